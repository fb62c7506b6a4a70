/*
 * Groups the update permission name under a nested Permission holder class.
 */
package com.daldato.appupdate;

public final class UpdatePermissions {
	public static final class Permission {
		public static final String UPDATE_PERMISSION = "com.example.permission.UPDATE";
	}
}
