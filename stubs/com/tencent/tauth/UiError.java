// Stand-in for the QQ SDK's error value (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
    public String errorDetail;
}
