package com.draralor.freegoumall.impl;

import android.view.View;

/**
 * TABs paper adapter
 */
public interface ITabsAdapter {

    /**
     * Supplies the view shown for the tab at the given position.
     */
    View getView(int position);
}
