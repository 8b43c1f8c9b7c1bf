package com.calvivik.view.adapter;

/**
 * Implemented by adapters behind a draggable grid; positions are adapter indices.
 */
public interface DynamicGridAdapterInterface {

    /**
     * Will be called when an item is dragged over another item in the GridView
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * Indicates whether an item can be dragged (and dropped somewhere else)
     * @param position
     * @return true if the item at position can be dragged, false otherwise
     */
    public boolean canReorder(int position);
    
    public int getColumnCount();

}
