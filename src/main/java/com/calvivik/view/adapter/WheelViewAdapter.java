package com.calvivik.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter
{
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 功能:得到某一项的视图
     * @param index 第几项
     * @param convertView 视图对象
     * @param parent 父视图
     * @return 该项的视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets view for empty wheel item
     * 
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
