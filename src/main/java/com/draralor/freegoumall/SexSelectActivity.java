/*
 * Picker screen for choosing male or female on a single LoopView wheel and returning the choice to
 * the caller. The sex code passed in and sent back under the "sex" extra is 1-based, with 1 for
 * the first item and 2 for the second, while the wheel works with 0-based indexes.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.Arrays;

public class SexSelectActivity extends BaseActivity implements
        OnItemSelectedListener {

    private View view_close;
    private LoopView mViewSex;
    private TextView mBtnConfirm;
    public static final int RESULT_CODE_SELECT_SEX = 0;

    private Bundle bundle;
    private String[] mSexDatas;

    /**
     * Current choice as a 1-based code, kept in step with the wheel and sent back on confirm.
     */
    private int pCurrent;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sex_select;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);

        view_close =  findViewById(R.id.view_close);
        mViewSex = (LoopView) findViewById(R.id.aty_sex_select_view);
        mBtnConfirm = (TextView) findViewById(R.id.aty_sex_select_confirm);
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();

        // Defaults to 1 when the intent has no extras or no "sex" key.
        int mySex = 1;
        if (bundle != null)
            mySex = bundle.getInt("sex", 1);

        mSexDatas = new String[]{getString(R.string.user_info_male),
                                getString(R.string.user_info_female)};
        mViewSex.setViewHrCounts(1);
        mViewSex.setItems(Arrays.asList(mSexDatas));
        // Converts the 1-based code to a wheel index, so sex 2 starts the wheel on index 1, the
        // second item.
        mViewSex.setInitPosition(mySex - 1);
        mViewSex.setTextSize(18);
        // Set here so that confirming without scrolling returns the starting value.
        pCurrent = mViewSex.getSelectedItem() + 1;
    }

    @Override
    protected void setListener() {
        view_close.setOnClickListener(this);
        mViewSex.setListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId())
        {
            case R.id.view_close:
                // Closing sets no result, so the caller receives no "sex" extra.
                finish();
                break;
            case  R.id.aty_sex_select_confirm:
                Intent intent = new Intent();
                intent.putExtra("sex", pCurrent);
                setResult(RESULT_CODE_SELECT_SEX, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(LoopView loopView, int index) {
        if (loopView == mViewSex) {
            // Maps the selected index back to the 1-based code, so index 0 gives 1.
            pCurrent = mViewSex.getSelectedItem() + 1;
        }
    }

}
