/*
 * Pairs an image path with whether it is selected. Both are set by the constructor and stay
 * public.
 */
package com.calvivik.view.bean;

public class ItemPicture {

	public String imagePath;
	
	public boolean isSelected;

	public ItemPicture(String imagePath,boolean isSelected)
	{
		this.imagePath = imagePath;
		this.isSelected = isSelected;
	}
}
