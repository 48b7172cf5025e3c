/*
 * Asks StatFs afresh on every call, so the free space reported is always current for the directory
 * fixed at construction.
 */
package com.fentavik.seamless.model;

import android.os.StatFs;

import java.io.File;

/**
 * Space on the file system that holds a directory.
 */
public class Storage {

	private final File file;

	public Storage(final File file)
	{
		this.file = file;
	}

	public long getFreeBytes()
	{
		return new StatFs(file.getPath()).getAvailableBytes();
	}
}
