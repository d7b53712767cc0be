/*
 * Extracts zip archives onto the file system. The constructor stores the archive path and a target
 * prefix and creates the target directory; UnZip then streams each entry under that prefix, adds
 * up the bytes written and returns success as a boolean. The static unzip does the same for a
 * given destination, adds a trailing slash if it is missing, and rethrows failures. Both reject
 * entries with a ".." path segment and create missing parent directories before writing.
 */
package com.solrorel.me.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompression {
    /**
     * Location is joined to entry names by plain concatenation, e.g. "/data/out/" plus "a/b.txt"
     * gives "/data/out/a/b.txt", so it should end with a separator.
     */
    private String ZipFile, Location;
 
    /**
     * UnZip reads up to this many bytes into its own 1024-byte array, so the two sizes must stay
     * in step.
     */
    private static int BUFFER_SIZE = 1024; //size of the buffer to read from the zip file

    private int ZipFileMax;
    /**
     * Running total of bytes written by every UnZip call on this instance; nothing here resets it.
     */
    private int UnZipSize;

	public Decompression(String zipFile, String location) {
		ZipFile = zipFile;
		Location = location;
 
		// An empty dir appends nothing, so this creates Location itself.
		_dirChecker("");
	}

	public boolean UnZip() {
		InputStream fin = null;
 
		try {

			fin = new BufferedInputStream(new FileInputStream(ZipFile));
			ZipInputStream zis = new ZipInputStream(fin);

			byte[] buffer = new byte[1024];

			Log.v("Test", "ZipFileMax:" + ZipFileMax);

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {

				// This is checked before the entry's file is created, e.g. "../x" stops extraction
				// here, while files already written stay on disk.
				if (_isUnsafeEntry(ze.getName())) {
					throw new IOException("Invalid zip entry: " + ze.getName());
				}
				if (ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					File outFile = new File(Location + ze.getName());
					File outParent = outFile.getParentFile();
					// Creates the parent directories, because an archive need not list a directory
					// entry before the files inside it.
					if (outParent != null && !outParent.isDirectory()) {
						outParent.mkdirs();
					}
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
					int len;
					while ((len = zis.read(buffer, 0, BUFFER_SIZE)) > 0) {
						bufferedOutputStream.write(buffer, 0, len);
						UnZipSize += len;
					}
					zis.closeEntry();

					bufferedOutputStream.close();
				}

			}
			zis.close();

			// Any exception, including an unsafe entry, is logged and turned into false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Test", "unzip", e);
		}
		return false;
	}

	/**
	 * Uncompress the zip file.
	 * 
	 * @param zipPath
	 *            path of the zip file
	 * @param destDir
	 *            directory to extract into
	 * @throws Exception
	 */
	public static void unzip(String zipPath, String destDir) throws Exception {
		final byte[] buffer = new byte[BUFFER_SIZE];
		ZipInputStream zis = null;
		try {
			// Adds a separator so that entry names concatenate into child paths.
			if (!destDir.endsWith("/")) {
				destDir += "/";
			}
			File dirDes = new File(destDir);
			dirDes.mkdirs();

			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath), BUFFER_SIZE));
			try {
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null) {
					if (_isUnsafeEntry(ze.getName())) {
						throw new IOException("Invalid zip entry: " + ze.getName());
					}
					String destFile = destDir + ze.getName();
					File childFile = new File(destFile);
					if (ze.isDirectory()) {
						if (!childFile.isDirectory()) {
							childFile.mkdirs();

						}
						continue;
					}

					File parent = childFile.getParentFile();
					if (parent != null && !parent.isDirectory()) {
						parent.mkdirs();
					}
					// The false flag truncates an existing file instead of appending to it.
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(childFile, false), BUFFER_SIZE);
					try {
						int len;
						// -1 marks the end of the current entry, not of the whole archive.
						while ((len = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
							bufferedOutputStream.write(buffer, 0, len);
						}
						zis.closeEntry();
					} finally {
						// Runs even when a read fails, so the output file is always closed.
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
				}
			} finally {
				zis.close();
			}
		} catch (Exception e) {
			Log.e("XXX", "Unzip exception", e);
			// Rethrown unchanged, so callers see the original error after it is logged.
			throw e;
		}
	}

	private static boolean _isUnsafeEntry(String name) {
		// Splits only on "/" and matches whole segments, so "a/../b" is rejected while "a..b"
		// passes.
		for (String part : name.split("/")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private void _dirChecker(String dir) {
		File f = new File(Location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

}
