/*
 * Holds the custom permission name string that the SDK push feature needs, in a nested constants
 * class.
 */
package com.quabemex.dianjing;

/**
 * 管理App的permission
 * 
 * @ClassName: AppPermissions
 *
 */
public final class AppPermissions {

	/**
	 * SDK中的Push功能需要使用的Permission
	 * 
	 * @ClassName: PushPermissions
	 *
	 */
	public static final class PushPermissions {
		public static final String jpushMessagePermission = "com.quabemex.dianjing.permission.JPUSH_MESSAGE";
	}

}
