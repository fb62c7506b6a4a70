/*
 * Stores and checks the unlock pattern through PreferenceStore under one key. Saving turns the
 * cells into bytes, hashes them with SHA-1 and stores the lowercase hex text, and checking repeats
 * the same conversion and compares the strings. Both sides must keep using patternToBytes and hash
 * unchanged, or previously saved patterns stop matching.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Context;

import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 保存和校验图案密码。只保存图案的 SHA-1 摘要，不保存图案本身
 */
public class GesturePasswordManager {
	public static final String KEY_GESTURE_PASSWORD = "gesture_password";
	private final Context context;

	public GesturePasswordManager(Context context) {
		this.context = context;
	}

	/** 图案按点的序号 0-8 排成字节 */
	public static byte[] patternToBytes(List<LockPatternView.PatternCell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.PatternCell cell = pattern.get(i);
			// Row-major index, e.g. row 1, column 2 gives 1*3+2 = 5. Cell order is kept, so the
			// same dots drawn in another order give a different hash.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return bytes;
	}

	private static String hash(List<LockPatternView.PatternCell> pattern) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(patternToBytes(pattern));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff removes the sign, so every byte prints as exactly two hex
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.logException("GesturePasswordManager", e);
			return "";
		}
	}

	public void saveLockPattern(List<LockPatternView.PatternCell> pattern) {
		PreferenceStore.setString(KEY_GESTURE_PASSWORD, hash(pattern));
	}

	/** 没有保存过图案时任何图案都不对 */
	public boolean checkPattern(List<LockPatternView.PatternCell> pattern) {
		String saved = PreferenceStore.getString(KEY_GESTURE_PASSWORD);
		return pattern != null && !pattern.isEmpty() && saved != null && !saved.equals("")
				&& saved.equals(hash(pattern));
	}
}
