/*
 * Holds a decoded reply: the status code, the message text and the data payload kept as raw JSON
 * text.
 */
package com.quabemex.freedatasdk.model;

/**
 * 代表返回的JSON的结构
 * <pre>
 *     {
 *         st：1
 *         msg:成功错误信息“成功”
 *         dat:{
 *
 *         }
 *     }
 * </pre>
 */
public class Result {

    /**
     * Compared with CODE_SUCCESS. ApiImpl stores -1 here when the reply has no "st" field.
     */
    public int status;


    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = 0;

    public String message;

    public String data;

    @Override
    public String toString() {
        return "Result{" +
                "st=" + status +
                ", msg='" + message + '\'' +
                ", dat='" + data + '\'' +
                '}';
    }
}
