/*
 * One image: id, thumbnail and full paths, plus selected and video flags.
 */
package com.calvivik.view.blog.photo;

import java.io.Serializable;

/**
 * 图片Item实体类
 * 标识具体某张图片
 *
 */
public class ImageItem implements Serializable{

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;//是否选中。
	public boolean isVideo = false;

}
