/*
 * Extends the base response with a typed list of data and a separate length count.
 */
package com.calvivik.view.bean;

import com.calvivik.view.base.BaseResponseBean;

import java.util.List;

public class HrmResponseBean<T> extends BaseResponseBean {

    private List<T> data;
    private int length;

    public List<T> getData() {
        return data;
    }

    /**
     * Returns the raw HrmResponseBean so calls can chain. The type argument is lost on the
     * returned value.
     */
    public HrmResponseBean setData(List<T> data) {
        this.data = data;
        return this;
    }

    public int getLength() {
        return length;
    }

    /**
     * Stored as given and never derived from data.size().
     */
    public HrmResponseBean setLength(int length) {
        this.length = length;
        return this;
    }
}
