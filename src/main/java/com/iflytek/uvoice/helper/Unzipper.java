/*
 * Extracts every entry of a zip archive into a target directory, creating that directory and any
 * parent folders first. Each output path goes through resolveEntry, which rejects entries that
 * resolve outside the target. The first IOException stops extraction and is rethrown with a
 * prefixed message, and files already written stay in place. Streams and the ZipFile are closed on
 * all paths.
 */
package com.iflytek.uvoice.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzipper {
	/**
	 * 解压缩zip包
	 * 
	 * @param zipFilePath
	 *            zip文件路径
	 * @param unzipFilePath
	 *            要解压的目录
	 * @throws IOException
	 */
	public static void unzip(String zipFilePath, String unzipFilePath)
			throws IOException {
		ZipFile zipFile=null;
		try {
			zipFile = new ZipFile(zipFilePath);
			Enumeration<?> e = zipFile.entries();
			File file = new File(unzipFilePath);
			file.mkdirs();
			while (e.hasMoreElements()) {
				ZipEntry zipEnt = (ZipEntry) e.nextElement();
				String name = zipEnt.getName();
				InputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					if (zipEnt.isDirectory()) {
						name = zipEnt.getName();
						// Directory entry names end in a separator, so the last character is
						// removed, e.g. "img/a/" becomes "img/a".
						name = name.substring(0, name.length() - 1);
						file = resolveEntry(unzipFilePath, name);
						file.mkdirs();
					} else {
						// Parent folders are created for both backslash and forward-slash
						// separators in entry names.
						int index = name.lastIndexOf("\\");
						if (index != -1) {
							file = resolveEntry(unzipFilePath,
									name.substring(0, index));
							file.mkdirs();
						}
						index = name.lastIndexOf("/");
						if (index != -1) {
							file = resolveEntry(unzipFilePath,
									name.substring(0, index));
							file.mkdirs();
						}
						file = resolveEntry(unzipFilePath, zipEnt.getName());
						inputStream = zipFile.getInputStream(zipEnt);
						outputStream = new FileOutputStream(file);
						int readNumber = 0;
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1.
						while ((readNumber = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, readNumber);
						}
						outputStream.flush();
					}
				} catch (IOException exception) {
					exception.printStackTrace();
					throw new IOException("解压失败：" + exception.toString());
				} finally {
					try {
						if (null != inputStream) {
							inputStream.close();
						}
					} catch (IOException eee) {
					}

					try {
						if (null != outputStream) {
							outputStream.close();
						}
					} catch (IOException eee) {
					}
				}
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			throw new IOException("解压失败：" + exception.toString());
		} finally {
			try {
				if (null != zipFile) {
					zipFile.close();
				}
			} catch (IOException exception) {

			}
		}
	}

	private static File resolveEntry(String unzipFilePath, String name)
			throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before the two paths are
		// compared.
		String basePath = new File(unzipFilePath + File.separator)
				.getCanonicalPath();
		File target = new File(unzipFilePath + File.separator + name)
				.getCanonicalFile();
		// The trailing separator on the prefix stops a sibling such as "/data/out2" from matching
		// the base "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// For example, base "/data/out" and name "../x" give "/data/x", which fails both tests and
		// is refused.
		if (!target.getPath().equals(basePath)
				&& !target.getPath().startsWith(prefix)) {
			throw new IOException("zip entry outside target directory: " + name);
		}
		return target;
	}
}
