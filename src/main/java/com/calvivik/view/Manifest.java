/*
 * Declares the two custom permission name strings, both under the com.calvivik.view.permission
 * prefix, as constants.
 */
package com.calvivik.view;

public final class Manifest {
    public static final class permission {
        /**
         * Permission names scoped under the com.calvivik.view prefix.
         */
        public static final String JPUSH_MESSAGE = "com.calvivik.view.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.calvivik.view.permission.MIPUSH_RECEIVE";
    }
}
