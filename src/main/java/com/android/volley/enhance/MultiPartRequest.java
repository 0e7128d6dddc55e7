/*
 * Contract for upload requests: callers add named strings, single files and file arrays, and read
 * each kind back as its own map.
 */
package com.android.volley.enhance;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

	void addStringUpload(String paramName, String value);

	void addFileUpload(String param, File file);

	void addFilesUpload(String param, File[] file);

	Map<String, String> getStringUploads();

	Map<String, File> getFileUploads();

	Map<String, File[]> getFilesUploads();

}
