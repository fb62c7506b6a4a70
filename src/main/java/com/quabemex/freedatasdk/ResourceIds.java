/*
 * Exposes a single integer resource id constant through the nested IdRes class.
 */
package com.quabemex.freedatasdk;

/**
 * 此类自动生成 不要手动修改
 */
public final class ResourceIds {
	public static final class IdRes{
		public static final int resourceId = 2131099678;
	}
}
