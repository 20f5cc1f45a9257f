/*
 * A single tag entry with an integer id and a String name.
 */
package com.draralor.freegoumall.bean;

public class PublishTopicTags {
	public int id;
	public String name;
}
