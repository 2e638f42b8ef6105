/*
 * Static helpers for the plugin core: MD5 and CRC32 digests of strings, byte arrays and files,
 * certificate fingerprints of installed packages and signed jar entries, reading one entry out of
 * a zip, extracting a zip into a directory, recursive deletion, stream and file copying, and small
 * device queries. Digests are rendered as lowercase hex through toCharsString, and signature lists
 * are built by appending each fingerprint followed by "|". Many methods report failure by printing
 * the stack trace and returning null, 0, false or an empty result rather than throwing.
 */
package org.elteria.apkplug.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 工具类
 */
public class Tools {

	private Tools() {
	}

	/**
	 * 判断当前是否处于开发模式
	 * 
	 * @return true：开发模式,false:非开发模式
	 */
	public static boolean isDevMode() {
		// True only when the DevMode class is found and was loaded by the same class loader as
		// Tools; a ClassNotFoundException gives false.
		boolean result = false;
		try {
			Class.forName("org.elteria.apkplugin.dev.DevMode");
			result = Class.forName("org.elteria.apkplugin.dev.DevMode")
					.getClassLoader() == Tools.class.getClassLoader();
			return result;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			// Any RuntimeException, including NumberFormatException for null or malformed text,
			// falls back to the default: parseInt("12x", 7) returns 7.
			return Integer.parseInt(value);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static long getMD5(String text) {
		long tmp = -1;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes());
			byte[] retVal = md.digest();
			// Packs the first 8 digest bytes little-endian into a long, byte 0 in the lowest 8
			// bits and byte 7 in the highest: digest bytes 01 02 03 04 05 06 07 08 give
			// 0x0807060504030201. Masking each byte with 0xFF stops negative bytes from
			// sign-extending over the higher bits. Any exception leaves -1.
			tmp = (((long) retVal[0] & 0xFFL) | ((long) retVal[1] & 0xFFL) << 8
					| ((long) retVal[2] & 0xFFL) << 16 | ((long) retVal[3] & 0xFFL) << 24
					| ((long) retVal[4] & 0xFFL) << 32 | ((long) retVal[5] & 0xFFL) << 40
					| ((long) retVal[6] & 0xFFL) << 48 | ((long) retVal[7] & 0xFFL) << 56);
		} catch (Exception e) {
		}
		return tmp;
	}

	/**
	 * 获取byte[]数组的MD5
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getMD5(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bytes);
			byte[] retVal = md.digest();
			// The 16-byte MD5 digest becomes a 32-character lowercase hex string.
			return toCharsString(retVal);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取文件的MD5
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getMD5FromFile(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		// A missing file returns null before this point; once opened, the stream is closed in
		// finally on every path.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			int nread = 0;
			byte[] data = new byte[1024];
			while ((nread = fis.read(data)) > 0) {
				md.update(data, 0, nread);
			}
			byte[] retVal = md.digest();
			return toCharsString(retVal);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static long getCRC32(String fileName) {
		FileInputStream fi;
		try {
			fi = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file and a read error both return 0.
			return 0;
		}
		CRC32 crc32 = new CRC32();
		try {
			crc32.reset();
			byte[] data = new byte[1024];
			int nread = 0;
			while ((nread = fi.read(data)) > 0) {
				crc32.update(data, 0, nread);
			}
			// CRC32.getValue holds the unsigned 32-bit checksum in the low bits of the long.
			return crc32.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fi.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 返回指定包的签名
	 * 
	 * @return
	 */
	public static String getPackageSignature(Context context, String pkgname) {
		PackageManager pck = context.getPackageManager();
		try {
			PackageInfo packinfo = pck.getPackageInfo(pkgname,
					PackageManager.GET_SIGNATURES);
			// Each signature's MD5 hex is followed by "|", so two signatures give "hex1|hex2|";
			// null when the package is not installed or has no signatures.
			if (packinfo != null && packinfo.signatures != null
					&& packinfo.signatures.length > 0) {
				StringBuffer stb = new StringBuffer();
				for (Signature sign : packinfo.signatures) {
					stb.append(Tools.getMD5(sign.toByteArray()) + "|");
				}
				return stb.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取对应APK的签名信息
	 * 
	 * @param f
	 * @return 返回文件的签名，多个签名用|分开
	 * @throws IOException
	 */
	public static String getSignaturesFromApk(File f) throws IOException {
		// Fingerprints the certificates that signed the AndroidManifest.xml entry.
		return getSignatures(f, "AndroidManifest.xml");
	}

	/**
	 * 获取对应APK的签名信息
	 * 
	 * @param f
	 * @return 返回文件的签名，多个签名用|分开
	 * @throws IOException
	 */
	public static String getSignatures(File f, String entryName)
			throws IOException {
		StringBuffer stb = new StringBuffer();
		// The JarFile constructor's IOException reaches the caller; after that, any exception
		// returns whatever fingerprints were appended so far, possibly an empty string.
		JarFile localJarFile = new JarFile(f);
		try {
			JarEntry localJarEntry = localJarFile.getJarEntry(entryName);
			Certificate[] arrayOfCertificate = loadCertificates(localJarFile,
					localJarEntry, new byte[8192]);

			if ((arrayOfCertificate != null) && (arrayOfCertificate.length >= 1)) {
				for (int i = 0; i < arrayOfCertificate.length; i++) {
					stb.append(getMD5(arrayOfCertificate[i].getEncoded()) + "|");
				}
			}
		} catch (Exception localException) {

		}
		return stb.toString();
	}

	private static Certificate[] loadCertificates(JarFile localJarFile,
			JarEntry localJarEntry, byte[] paramArrayOfByte) {
		try {
			InputStream localInputStream = localJarFile
					.getInputStream(localJarEntry);
			// JarEntry.getCertificates returns certificates only after the entry's data has been
			// read to the end, so the bytes are read and discarded into the scratch buffer first.
			while (localInputStream.read(paramArrayOfByte, 0,
					paramArrayOfByte.length) != -1) {
			}
			localInputStream.close();
			// Null is returned on an IOException or a null entry.
			if (localJarEntry != null)
				return localJarEntry.getCertificates();
		} catch (IOException localIOException) {
		}

		return null;
	}

	public static byte[] getBytesFromZip(String path, String name) {
		byte[] buffer = new byte[4 * 1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			JarFile jar = new JarFile(path);
			// A missing entry or an IOException returns an empty array rather than null.
			JarEntry entry = jar.getJarEntry(name);
			if (entry != null) {
				InputStream is = null;
				int cnt;
				is = jar.getInputStream(entry);
				while ((cnt = is.read(buffer, 0, buffer.length)) != -1) {
					output.write(buffer, 0, cnt);
				}
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			;
		}
		return output.toByteArray();
	}

	public static byte[] getBytesFromZip(InputStream is, String path) {
		byte[] buffer = new byte[4 * 1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int cnt;
		try {
			// Scans entries in order, copies only the first whose name equals path exactly, then
			// stops. The stream is not closed here, so closing it stays with the caller, as
			// CoreBooter.needupdate does.
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.getName().equals(path)) {
					while ((cnt = zis.read(buffer)) > 0) {
						output.write(buffer, 0, cnt);
					}
					break;
				} else {
					zis.closeEntry();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		}

		// A missing entry and an empty one both give an empty array; CoreBooter then fails to
		// parse a version and treats it as -1.
		return output.toByteArray();
	}

	private static String toCharsString(byte[] ba) {
		int length = ba.length;
		char[] buf = new char[length * 2];
		for (int i = 0, j = 0, k; i < length;) {
			// ba[i] sign-extends, so byte 0xAB gives k = -85; (k >>> 4) & 0x0F = 10 and k & 0x0F =
			// 11 still select "a" and "b", so each byte always becomes exactly two digits.
			k = ba[i++];
			buf[j++] = hexDigits[(k >>> 4) & 0x0F];
			buf[j++] = hexDigits[k & 0x0F];
		}
		return new String(buf);
	}

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static void unZip(String inFileName, String toDirName) {
		unZip(inFileName, toDirName, null);
	}

	public static void unZip(String inFileName, String toDirName,
			FileFilter fileFilter) {
		// 输入流
		ZipInputStream zin = null;
		// 用来保存每个ZIP_ENTRY
		ZipEntry entry = null;
		// 创建不同的文件夹
		File mFile = null;
		// The trailing slash lets entry names be appended directly as children of the target
		// directory.
		if (!toDirName.endsWith("/")) {
			toDirName = toDirName + "/";
		}
		byte[] b = new byte[4 * 1024];
		try {
			zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(inFileName)));
			// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" that
			// lands outside toDirName is skipped rather than written. The separator on basePrefix
			// keeps a sibling such as /out2 from matching a base of /out.
			String basePath = new File(toDirName).getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			// 开始读取每个ZIP_ENTRY
			while ((entry = zin.getNextEntry()) != null) {
				// 用压缩的ZIP_ENTRY的名称创建File类 如果是文件类型不会创建的
				mFile = new File(toDirName + entry.getName());
				String entryPath = mFile.getCanonicalPath();
				if (!entryPath.equals(basePath)
						&& !entryPath.startsWith(basePrefix)) {
					zin.closeEntry();
					continue;
				}
				if (entry.isDirectory()) {
					mFile.mkdirs();
				} else {
					// 是文件就创建
					File parent = mFile.getParentFile();
					// The filter sees the target File; rejected files are skipped, but directory
					// entries are always created. Parents are created here because a file entry
					// may come before, or without, its directory entry.
					if (fileFilter == null || fileFilter.accept(mFile)) {
						if (!parent.exists()) {
							parent.mkdirs();
						}

						int cnt;
						// 创建一个输出流
						FileOutputStream out = new FileOutputStream(mFile);
						// 开始写入硬盘
						while ((cnt = zin.read(b)) > 0) {
							out.write(b, 0, cnt);
						}
						out.close();
					}
				}
				// 关闭此条项 开始读取下一演示的ZipEntry
				zin.closeEntry();
			}
		} catch (IOException e) {
			// An IOException stops extraction; files already written remain.
			e.printStackTrace();
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Files are deleted directly; directories are emptied recursively first, because
		// File.delete removes only empty directories. The method returns true whatever the
		// individual deletes report.
		if (!file.isDirectory()) {
			file.delete();
		} else if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				File delfile = new File(path + File.separator + filelist[i]);
				if (!delfile.isDirectory()) {
					delfile.delete();
				} else if (delfile.isDirectory()) {
					deleteFile(path + File.separator + filelist[i]);
				}
			}
			file.delete();
		}
		return true;
	}

	/**
	 * 返回cpu信息
	 * 
	 * @return cpu信息
	 */
	public static String getCpuInfo() {
		String str = "";
		String[] cpuInfo = { "", "", "" };
		String[] arrayOfString;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			str = localBufferedReader.readLine();
			// Only the first line is read; splitting on whitespace and keeping tokens from index 2
			// drops the key and colon, so "model : X Y" gives "X Y " with a trailing space. An
			// IOException returns "".
			arrayOfString = str.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = (cpuInfo[0] + arrayOfString[i] + " ");
			}

			localBufferedReader.close();
		} catch (IOException localIOException) {
		}
		return cpuInfo[0];
	}

	public static long getFreeSpace(Context context) {
		// File.getFreeSpace exists only from API level 9; older devices get Integer.MAX_VALUE,
		// widened to long.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			File dir = context.getFilesDir();
			return dir.getFreeSpace();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Both streams are closed in finally, so the caller gives up ownership of input even when
	 * copying fails; FileOutputStream creates or truncates dest.
	 */
	public static void copy(InputStream input, File dest) throws IOException {
		OutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buf = new byte[4 * 1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Returns false when src is missing or any step throws; an existing dest is overwritten.
	 */
	public static boolean copy(File src, File dest) {

		if (!src.exists()) {
			return false;
		}
		if (!dest.exists()) {
			try {
				dest.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			copy(new FileInputStream(src), dest);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
