package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File helpers of the NDK installer and the breadcrumbs.
 */
final class IoUtil {

	static String getBasePath() {
		return "/nmscrash";
	}

	// Copies an asset of the app to a path under the files directory; false when the asset is missing
	static boolean copyAsset(Context context, String assetPath, String destUnderFilesDir) {
		try {
			return copy(context.getAssets().open(assetPath), new File(context.getFilesDir(), destUnderFilesDir));
		} catch (IOException e) {
			return false;
		}
	}

	static boolean copyFile(File src, File dst) {
		try {
			return src.exists() && copy(new FileInputStream(src), dst);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean copy(InputStream in, File dst) throws IOException {
		dst.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[ReportFiles.getBufferSize()];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} finally {
			in.close();
			out.close();
		}
	}

	// MD5 of the file in hex, or null when it can't be read
	static String getFileHash(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[ReportFiles.getBufferSize()];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			in.close();
			StringBuilder builder = new StringBuilder();
			for (byte b : digest.digest()) {
				builder.append(String.format("%02x", b & 255));
			}
			return builder.toString();
		} catch (Exception e) {
			return null;
		}
	}

	static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
