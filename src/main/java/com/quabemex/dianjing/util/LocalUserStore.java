/*
 * Persists the registered user identity as a Properties file under DownloadPaths.rootDir plus
 * AppConfig.CONFIG_DIR. saveUser writes it, readUser loads it back into a map, and clearUser
 * deletes it. All three are synchronized on the class, so within this process a read never
 * overlaps a write.
 */
package com.quabemex.dianjing.util;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.util.download.DownloadPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 注册得到的用户身份（uid、atok、time），存于存储卡上的配置目录，卸载重装后仍可沿用。
 */
public class LocalUserStore {

    private static final String TAG = "LocalUserStore";

    /**
     * The path is fixed when the class loads, from the values rootDir and CONFIG_DIR have at that
     * moment.
     */
    private static final File USER_FILE = new File(DownloadPaths.rootDir + AppConfig.CONFIG_DIR, "user");

    /** 保存的用户；没有保存或文件损坏时返回空表 */
    public static synchronized HashMap<String, String> readUser() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A missing file, or a directory at that path, gives an empty map.
        if (!USER_FILE.isFile()) {
            return user;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(USER_FILE);
            props.load(in);
        } catch (IOException e) {
            LogUtil.logException(TAG, e);
            // A file that cannot be read also gives an empty map rather than partial data.
            return user;
        } finally {
            close(in);
        }
        String uid = props.getProperty("uid");
        // Without a non-empty uid the map stays empty. atok and time default to "" when absent,
        // and type is not copied into the map.
        if (uid != null && uid.length() > 0) {
            user.put("uid", uid);
            user.put("atok", props.getProperty("atok", ""));
            user.put("time", props.getProperty("time", ""));
        }
        return user;
    }

    public static synchronized void saveUser(String uid, String atok, String time, String type) {
        Properties props = new Properties();
        props.setProperty("uid", uid);
        props.setProperty("atok", atok);
        props.setProperty("time", time);
        props.setProperty("type", type);
        OutputStream out = null;
        try {
            // Creates the config directory on first save. Any write failure is logged and not
            // reported to the caller.
            USER_FILE.getParentFile().mkdirs();
            out = new FileOutputStream(USER_FILE);
            // Properties.store escapes the values and always writes a timestamp comment line; a
            // null comment adds nothing more.
            props.store(out, null);
        } catch (IOException e) {
            LogUtil.logException(TAG, e);
        } finally {
            close(out);
        }
    }

    /** 删除保存的用户，下次 registerOrLogin 会重新注册 */
    public static synchronized void clearUser() {
        USER_FILE.delete();
    }

    /**
     * Close errors are logged rather than thrown, so they never replace the caller's own result or
     * exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.logException(TAG, e);
            }
        }
    }
}
