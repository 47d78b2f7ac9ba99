package com.drarivik.base.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the maker's zip helper, which is not in the tree: writes the given files, each
 * under its own name, into one zip file.
 */
public final class ZipUtils {
	private ZipUtils() {
	}

	/** Returns false, and leaves no partial zip behind, when any file cannot be read or written. */
	public static boolean zipFiles(File[] files, File zipFile) {
		if (files == null || zipFile == null) {
			return false;
		}
		byte[] buffer = new byte[8192];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
				out.closeEntry();
			}
			return true;
		} catch (IOException e) {
			zipFile.delete();
			return false;
		}
	}
}
