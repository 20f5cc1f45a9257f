/*
 * A view-pager page that, once it is both prepared and visible, paints its background one of five
 * colors picked at random and sets a fixed label on its text view.
 */
package com.draralor.freegoumall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseViewPagerFragment;

public class DefaultFragment extends BaseViewPagerFragment{

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    protected void initView(LayoutInflater inflater) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void lazyLoad() {
        // Both flags are inherited fields. The work runs only when the view exists and the page is
        // showing, so the random color is picked again on each pass that gets past this check.
        if (!isPrePared || !isVisible) {
            return;
        }
        LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.fd_background);
        int[] colors = new int[5];
        colors[0] = R.color.alice_blue;
        colors[1] = R.color.antique_white;
        colors[2] = R.color.red;
        colors[3] = R.color.yellow;
        colors[4] = R.color.saddle_brown;
        // Math.random() lies in [0,1), so times 5 gives [0,5), and the cast truncates to an index
        // from 0 to 4. For example, 0.73 gives 3.65, which becomes 3 and picks yellow.
        int rd = (int)(Math.random()*5);
        // colors holds resource ids, resolve them to actual color values
        ll.setBackgroundColor(rootView.getResources().getColor(colors[rd]));

        TextView fimpl = (TextView)rootView.findViewById(R.id.textView1);
        fimpl.setText("指示器Fragment");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }
}
