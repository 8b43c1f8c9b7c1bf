/*
 * Face flow kinds with fixed int values; FACE_SEARCH has ordinal 2 but value 5.
 */
package com.briradex.facesdk.utils;

public enum FaceType {
    FACE_SET(1) ,FACE_CHECK(2),FACE_SEARCH(5),FACE_AUTHORIZE(3),FACE_NO_PWD_AUTHORIZE(4);
    public int value;
    FaceType(int value) {
        this.value= value;
    }

    public int getValue() {
        return value;
    }
}
