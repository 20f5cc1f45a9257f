/*
 * Builds scrolling indicator tabs as Buttons, with titles taken from a map's values in its
 * iteration order. The titles live in a static array shared by all instances.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.impl.ITabsAdapter;

import java.util.Map;
import java.util.Set;

public class IndicatorTabAdapter implements ITabsAdapter {
	/**
	 * Static, so the latest constructor given a non-empty map sets the titles for every instance;
	 * a null or empty map leaves the previous titles in place.
	 */
	public static String[] mTitles;

	private Context mContext;

	public IndicatorTabAdapter(Activity ctx, Map<String, String> categMap){
		mContext = ctx;
		if ( categMap!= null && categMap.size() > 0 ) {
			Set<Map.Entry<String, String>> entrys = categMap.entrySet();
			int i = 0;
			mTitles = new String[categMap.size()];
			for (Map.Entry<String,String> entry : entrys) {
				// Only values are kept, in the map's iteration order, so tab order depends on the
				// map type passed in.
				mTitles[i] = entry.getValue();
				i++;
			}
		}
	}
	
	@Override
	public View getView(int position) {
		// The layout root must be a Button for this cast; position must be within mTitles.
		Button tab = (Button) View.inflate(mContext, R.layout.indicator_tab_scrolling, null);
		tab.setText(mTitles[position]);
        return tab;
	}

}
