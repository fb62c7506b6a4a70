/*
 * Compile-time switch copied into UpdateManager.DEBUG; while it is false, the log calls guarded by
 * it never run.
 */
package com.daldato.appupdate;

public final class UpdateConfig {
	/** Turns on the update library's debug logging. */
	public static final boolean DEBUG = false;
}
