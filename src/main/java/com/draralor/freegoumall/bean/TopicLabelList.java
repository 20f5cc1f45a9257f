/*
 * Holds a list of topic labels, each with only a name.
 */
package com.draralor.freegoumall.bean;

import java.util.ArrayList;

/**
 * 热门话题标签 (getLabels).
 */
public class TopicLabelList {

	public ArrayList<TopicLabel> list;

	public static class TopicLabel {
		public String name;
	}
}
