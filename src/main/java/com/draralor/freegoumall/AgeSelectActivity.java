/*
 * Lets the user pick one age bracket on a single-row wheel and hands the choice back to the
 * caller. The Age list arrives in the launching intent under "ages". BaseActivity calls
 * setupViews, initData and setListener in that order. The wheel callback keeps the chosen id and
 * name in two fields. Confirm returns them with RESULT_OK. Tapping the top area, cancel or back
 * closes the screen without setting a result.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Age;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.ArrayList;

/**
 * 
 * 类描述： 年龄段选择
 */
public class AgeSelectActivity extends BaseActivity implements
		OnItemSelectedListener {

	private View topView;
	private LoopView mViewAge;// 选择年龄段滚动视图
	private TextView mBtnConfirm, mBtnCancel;
	/**
	 * Display names kept in the same order as ageObjAry, so one wheel position indexes both lists.
	 */
	private ArrayList<String> ages = new ArrayList<String>();
	private int mCurrentAgeId;// 当前选择年龄段编号
	private String mCurrentAgeName; // 当前选择年龄段文字描述
	private ArrayList<Age> ageObjAry;
	private Intent lastIntent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_age_select;
	}

	@Override
	protected void setupViews() {
		setSwipeBackEnable(false);// 设置不允许滑动返回
		tintManager.setStatusBarTintResource(R.color.transparency);// 透明状态栏
		topView = findViewById(R.id.view_top);
		// 年龄段选择
		mViewAge = (LoopView) findViewById(R.id.aty_age_select_view);
		mBtnConfirm = (TextView) findViewById(R.id.aty_age_select_confirm);
		mBtnCancel = (TextView) findViewById(R.id.aty_age_select_cancel);
		lastIntent = getIntent();

	}

	@Override
	protected void initData() {
		// The caller must put a serializable ArrayList<Age> under "ages", because the loop below
		// iterates it directly.
		ageObjAry = (ArrayList<Age>) lastIntent.getSerializableExtra("ages");
		for (Age age : ageObjAry) {
			ages.add(age.getName());
		}
		if (ages != null && ages.size() > 0) {
			// Preselects the first bracket, so confirming without scrolling returns entry 0.
			mCurrentAgeName = ages.get(0);
			mCurrentAgeId = ageObjAry.get(0).getId();
			mViewAge.setViewHrCounts(1);// 显示行数
			mViewAge.setTextSize(18);// 设置字体大小
			mViewAge.setItems(ages);// 设置显示内容
		}
	}

	@Override
	protected void setListener() {
		topView.setOnClickListener(this);
		mViewAge.setListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.view_top:
		case R.id.aty_age_select_cancel:
			closeActiviy();
			break;
		case R.id.aty_age_select_confirm:
			Intent intent = new Intent();
			// The id goes out as text; for example, an Age with id 3 gives {"3", its name}.
			intent.putExtra(
					"ageLabel",
					new String[] { mCurrentAgeId + "", // 当前选择年龄段编号
							mCurrentAgeName });
			setResult(RESULT_OK, intent);
			closeActiviy();
			break;

		default:
			break;
		}
	}

	/**
	 * 选项滚动回调方法
	 * 
	 * @param loopView
	 * @param index
	 */
	@Override
	public void onItemSelected(LoopView loopView, int index) {
		if (loopView == mViewAge) {
			// Reads the wheel's own selected position rather than the index argument, then uses it
			// on both parallel lists.
			int pCurrent = mViewAge.getSelectedItem();
			mCurrentAgeName = ages.get(pCurrent);
			mCurrentAgeId = ageObjAry.get(pCurrent).getId();
		} 
	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActiviy();
	}

	/**
	 * 关闭activity
	 */
	private void closeActiviy() {
		// The exit animation is set right after finish so it replaces the default close
		// transition.
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}
}
