/*
 * Callback that draws one grid cell from its CardGridItem.
 */
package com.calvivik.view.calendarcard;

public interface OnItemRender {
    public void onRender(CheckableLayout cell, CardGridItem item);
}
