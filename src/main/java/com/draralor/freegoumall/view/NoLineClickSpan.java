/*
 * Styles a label span in the base pink color without an underline; tapping it opens
 * TopicLabelActivity with the span text, minus every '#', passed as the "label" extra.
 */
package com.draralor.freegoumall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.TopicLabelActivity;

/**
 * 标签的自己定义属性
 *
 */
public class NoLineClickSpan extends ClickableSpan {
	String text;
	Context context;
	String label;

	public NoLineClickSpan(Context context, String text) {
		this.text = text;
		// Strips all '#' characters, so "#sale#" is sent as "sale".
		label = text.replace("#", "");
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.base_pink));
		ds.setUnderlineText(false); // 不显示下划线
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, TopicLabelActivity.class);
		intent.putExtra("label", label);
		// context must be an Activity: after starting the screen it is cast to set the slide-in
		// transition.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out_stay);
	}
}
