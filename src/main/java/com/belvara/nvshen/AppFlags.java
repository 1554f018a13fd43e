package com.belvara.nvshen;

public class AppFlags {

    /** 因余额不足去充值 */
    public static boolean needRecharge;
}
