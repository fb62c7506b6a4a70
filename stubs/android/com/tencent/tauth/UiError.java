// Stand-in for the QQ SDK's error report (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {
}
