/*
 * Permission name constants: the platform flashlight permission and an app-specific push message
 * permission.
 */
package com.brilevo.kuaifan;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE = "com.brilevo.kuaifan.permission.JPUSH_MESSAGE";
    }
}
