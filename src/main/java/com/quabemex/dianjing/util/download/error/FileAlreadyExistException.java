/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.quabemex.dianjing.util.download.error;

/**
 * 目标文件已完整存在，无需再下载
 */
public class FileAlreadyExistException extends Exception {

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
