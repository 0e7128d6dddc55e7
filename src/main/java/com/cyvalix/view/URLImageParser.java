package com.cyvalix.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image getter for HTML text: each image starts as an empty placeholder, is loaded in the
 * background, and the text is laid out again once the picture has arrived.
 */
public class URLImageParser implements Html.ImageGetter {
	TextView textView;

	public URLImageParser(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// Called on the main thread, so the loader reports back on it too.
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Wide pictures are scaled down to the width of the text.
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					height = height * maxWidth / width;
					width = maxWidth;
				}
				urlDrawable.drawable = new BitmapDrawable(textView.getResources(), loadedImage);
				urlDrawable.drawable.setBounds(0, 0, width, height);
				urlDrawable.setBounds(0, 0, width, height);
				textView.setText(textView.getText());
			}
		});
		return urlDrawable;
	}

	static class URLDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
