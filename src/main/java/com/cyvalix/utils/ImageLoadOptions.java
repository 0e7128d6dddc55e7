/*
 * Builds lazily, on first use, one shared set of display options that cache images in memory and
 * on disk.
 */
package com.cyvalix.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表和详情图片的显示选项
 */
public class ImageLoadOptions {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}
}
