/*
 * Plain holder pairing a name string with a num string.
 */
package com.talrivex.lkm.watermark;

public class WaterMarkInfo {

    public String name;

    public String num;

    public WaterMarkInfo(String name, String num) {
        this.name = name;
        this.num = num;
    }
}
