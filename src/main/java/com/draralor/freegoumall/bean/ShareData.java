/*
 * Plain holder for a share url, image and title.
 */
package com.draralor.freegoumall.bean;

public class ShareData {
	public String url;
	public String image;
	public String title;
}
