/*
 * Plain holder for a topic post's content, star, sku, picture path, tag ids, tag names and a
 * sendAgain flag. Its getters and setters read and write the fields directly, with no checks or
 * side effects.
 */
package com.draralor.freegoumall.bean;

public class FailTopicBean {

	private String content;
	private String star;
	private String sku;
	private String picPath;
	/**
	 * The tag ids and the tag names are each held as one String; any joining or splitting happens
	 * in the callers.
	 */
	private String tagsIdStr;
	private String tagsNameStr;
	/**
	 * Starts false on a new instance until setSendAgain is called.
	 */
	private boolean sendAgain;
	
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getTagsIdStr() {
		return tagsIdStr;
	}
	public void setTagsIdStr(String tagsIdStr) {
		this.tagsIdStr = tagsIdStr;
	}
	public String getTagsNameStr() {
		return tagsNameStr;
	}
	public void setTagsNameStr(String tagsNameStr) {
		this.tagsNameStr = tagsNameStr;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isSendAgain() {
		return sendAgain;
	}
	public void setSendAgain(boolean sendAgain) {
		this.sendAgain = sendAgain;
	}
	
	
}
