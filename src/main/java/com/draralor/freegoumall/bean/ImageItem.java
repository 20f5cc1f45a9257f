package com.draralor.freegoumall.bean;

import java.io.Serializable;

/**
 * 图片选择器中的一张图片. Serializable because ImageSet holds it.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String path;
}
