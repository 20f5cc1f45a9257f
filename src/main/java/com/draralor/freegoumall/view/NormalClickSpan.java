/*
 * Makes a span tappable without an underline; tapping opens TopicDetailUserActivity with the given
 * topic id as the "topicId" extra, using a slide-in transition.
 */
package com.draralor.freegoumall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.TopicDetailUserActivity;

/**
 * 一般TextView里面的可点击内容属性
 * 
 */
public class NormalClickSpan extends ClickableSpan {
	String text;
	Context context;
	String topic_id;

	public NormalClickSpan(Context context, String text, String topic_id) {
		this.context = context;
		this.text = text;
		this.topic_id = topic_id;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super is not called, so the base link color is not applied and the text keeps its
		// surrounding color.
		ds.setUnderlineText(false); // 不显示下划线
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, TopicDetailUserActivity.class);
		intent.putExtra("topicId", topic_id);
		// context must be an Activity, because it is cast afterwards to set the transition
		// animation.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out_stay);
	}

}
