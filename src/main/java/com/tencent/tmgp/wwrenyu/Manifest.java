/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.tencent.tmgp.wwrenyu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tencent.tmgp.wwrenyu.permission.JPUSH_MESSAGE";
    }
}
