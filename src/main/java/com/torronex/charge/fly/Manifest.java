/*
 * Holds the custom push message permission name as a nested string constant.
 */
package com.torronex.charge.fly;

public final class Manifest {

    public static final class permission {
        /**
         * 自定义 JPush 权限
         */
        public static final String JPUSH_MESSAGE = "com.xiaofu.dianxiaoping.permission.JPUSH_MESSAGE";
    }
}
