/*
 * Holds a file's name and size text exactly as given; both are only read back, through getters,
 * when a list row is built.
 */
package com.lorvodex.downloader;

/**
 * One row of the Files tab: a saved file's name and its size in MB.
 */
public class FilesItem {

	private String fileName;
	private String fileSize;

	public FilesItem(String fileName, String fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}
}
