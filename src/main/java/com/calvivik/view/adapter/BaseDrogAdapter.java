/*
 * Abstract adapter with empty drag hooks that subclasses override for dropping and swapping.
 */
package com.calvivik.view.adapter;

import android.widget.BaseAdapter;

/**
 * 长按拖动虚拟逻辑适配器
 *
 *
 */
public abstract class BaseDrogAdapter extends BaseAdapter {

    public void setShowDropItem(boolean show) {

    }

    public void exchange(int startPosition, int endPosition) {
    }
}
