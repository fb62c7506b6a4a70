/*
 * Computes a file's MD5 as a 32-character lowercase hex string by streaming the file through a
 * DigestInputStream.
 */
package com.daldato.appupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Utils {

	/**
	 * 计算指定文件的MD5值。注意，该方法是一个同步方法，不应出现在UI线程中。
	 * 
	 * @throws FileNotFoundException
	 */
	public static String computeMd5(File file) throws FileNotFoundException {
		if (!file.exists() || !file.isFile()) {
			throw new FileNotFoundException("File not exists");
		}

		FileInputStream is = new FileInputStream(file);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		DigestInputStream dis = new DigestInputStream(is, md);

		// The 1 KB buffer keeps memory use constant whatever the file size.
		byte[] buffer = new byte[1024];
		int size = -1;
		try {
			// Reading through the stream feeds the digest
			while ((size = dis.read(buffer, 0, buffer.length)) > 0) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] digest = md.digest();

		// Signum 1 makes the digest read as a positive number, and toString(16) drops leading zero
		// nibbles, so a digest whose first byte is 0x0a gives 31 digits and the loop below pads
		// one '0' back to 32.
		String md5 = new BigInteger(1, digest).toString(16);
		while (md5.length() < 32) {
			md5 = '0' + md5;
		}

		return md5;
	}
}
