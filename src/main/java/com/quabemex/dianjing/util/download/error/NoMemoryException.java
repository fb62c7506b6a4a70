/*
 * Checked exception with only a message; callers must declare it or catch it.
 */
package com.quabemex.dianjing.util.download.error;

/**
 * 存储空间不足以保存下载的文件
 */
public class NoMemoryException extends Exception {

	public NoMemoryException(String message) {
		super(message);
	}
}
