package com.quabemex.dianjing;

/**
 * 编译信息
 */
public final class BuildInfo {

    /** 编译号 */
    public static final String BUILD_CODE = "030100010001";
    /** 包名 */
    public static final String PACKAGE_NAME = "com.quabemex.dianjing";
    /** 构建类型*/
    public static final String BUILD_TYPE = "release";
    /** 构建版本*/
    public static final String VERSION_NAME = "V2.2.0";
    /** 版本号 */
    public static final int VERSION_CODE = 13;
    /** 是否为调试版 */
    public static final boolean DEBUG = false;
}
