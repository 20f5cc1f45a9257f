/*
 * Shows a list of Skin entries, passed in as the serializable "skins" extra, in a LoopView and
 * returns the chosen one. initData preselects the first entry, and onItemSelected tracks the
 * current id and name. A confirm click returns them with RESULT_OK as a two-element String array
 * under "skinLabel". The top view, cancel and back close the screen without calling setResult,
 * each using the slide-down exit animation.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Skin;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.ArrayList;

public class SkinSelectActivity extends BaseActivity implements
        OnItemSelectedListener {
    private View topView;
    private LoopView mViewSkin;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    protected int mCurrentSkinId;
    protected String mCurrentSkinType;
    private Intent lastIntent;
    private ArrayList<String> skins = new ArrayList<String>();
    private ArrayList<Skin> skinObjAry;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_skin_select;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);
        tintManager.setStatusBarTintResource(R.color.transparency);
        topView = findViewById(R.id.view_top);
        mViewSkin = (LoopView) findViewById(R.id.aty_skin_select_view);
        mBtnConfirm = (TextView) findViewById(R.id.aty_skin_select_confirm);
        mBtnCancel = (TextView) findViewById(R.id.aty_skin_select_cancel);
        lastIntent = getIntent();
    }

    @Override
    protected void initData() {
        // skins is filled in the same order as skinObjAry, so one index serves both lists in
        // onItemSelected.
        skinObjAry = (ArrayList<Skin>) lastIntent
                .getSerializableExtra("skins");
        for (Skin skin : skinObjAry) {
            skins.add(skin.getName());
        }
        if (skins != null && skins.size() > 0) {
            // The first entry is the default, so confirming without scrolling returns it.
            this.mCurrentSkinType = skins.get(0);
            this.mCurrentSkinId = skinObjAry.get(0).getId();
            mViewSkin.setViewHrCounts(1);
            mViewSkin.setTextSize(18f);
            mViewSkin.setItems(skins);
        }
    }

    @Override
    protected void setListener() {
        topView.setOnClickListener(this);
        mViewSkin.setListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
        case R.id.view_top:
            closeActiviy();
            break;
        case R.id.aty_skin_select_cancel:
            closeActiviy();
            break;
        case R.id.aty_skin_select_confirm:
            Intent intent = new Intent();
            // The id is turned into a string so both values fit one String array, id at index 0
            // and name at index 1, for example {"3", "Red"}.
            intent.putExtra("skinLabel", new String[] {
                    new StringBuilder(String.valueOf(mCurrentSkinId))
                            .toString(), mCurrentSkinType });
            setResult(RESULT_OK, intent);
            closeActiviy();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemSelected(LoopView loopView, int index) {
        if (loopView == mViewSkin) {
            // Uses the view's getSelectedItem rather than the index argument.
            int pCurrent = mViewSkin.getSelectedItem();
            mCurrentSkinId = skinObjAry.get(pCurrent).getId();
            mCurrentSkinType = skins.get(pCurrent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActiviy runs after the default back handling so the slide-down exit animation is
        // applied.
        closeActiviy();
    }

    private void closeActiviy() {
        finish();
        overridePendingTransition(R.anim.push_bottom_stay,
                R.anim.push_bottom_out);
    }
}
