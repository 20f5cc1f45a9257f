/*
 * A bottom-up picker for one commodity grade, filled from the Grade list passed in the "grades"
 * extra and returning the chosen id and name to the caller. setupViews looks up the views and
 * keeps the launching intent. initData builds a list of names that runs parallel to the Grade list
 * and preselects the first entry. onItemSelected keeps the current id and name in step with the
 * wheel. Confirm sends them back with RESULT_OK, while the top area, cancel and back close without
 * calling setResult.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Grade;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.ArrayList;

public class CmdtyGradeSelectActivity extends BaseActivity implements OnItemSelectedListener{
	
	private View topView;
	private LoopView mViewCmdtyGrade;
	private TextView mBtnConfirm;
	private TextView mBtnCancel;
	
	private Intent lastIntent;
	
	private ArrayList<Grade> gradeObjAry;
	/**
	 * Names in the same order as gradeObjAry, so one index picks the same grade in both lists.
	 */
	private ArrayList<String> grades = new ArrayList<String>();
	
	/**
	 * These stay 0 and null when the list is empty, and confirm then sends {"0", null}.
	 */
	protected int mCurrentGradeId;
	protected String mCurrentGradeName;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cmdty_grade_select;
	}

	@Override
	protected void setupViews() {
		//禁止右滑关闭，切换到从下弹出的效果
		setSwipeBackEnable(false);
		//注意：要把状态栏设置全透明，默认状态栏有一层黑色透明样式
		tintManager.setStatusBarTintResource(R.color.transparency);
		
		topView = findViewById(R.id.view_top);
	    mViewCmdtyGrade = (LoopView)findViewById(R.id.aty_cmdty_grade_select_view);
	    mBtnConfirm = (TextView) findViewById(R.id.aty_cmdty_grade_select_confirm);
	    mBtnCancel = (TextView) findViewById(R.id.aty_cmdty_grade_select_cancel);
	    
	    mViewCmdtyGrade.setViewHrCounts(1);
	    mViewCmdtyGrade.setTextSize(18f);
		// initData reads its extras from this field, so it relies on setupViews having run first.
		lastIntent = getIntent();
	}

	@Override
	protected void initData() {
		gradeObjAry = (ArrayList<Grade>) lastIntent.getSerializableExtra("grades");
		
		for (Grade grade : gradeObjAry) {
			grades.add(grade.getName());
		}
		
		if (grades != null && grades.size() > 0) {
			// Preselecting index 0 means confirming without scrolling returns the first grade.
			mCurrentGradeId = gradeObjAry.get(0).getId();
			mCurrentGradeName = grades.get(0);
			mViewCmdtyGrade.setItems(grades);
			mViewCmdtyGrade.setInitPosition(0);
		}
	}

	@Override
	protected void setListener() {
		topView.setOnClickListener(this);
		mViewCmdtyGrade.setListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.view_top:
			closeActiviy();
			break;
		case R.id.aty_cmdty_grade_select_cancel:
			closeActiviy();
			break;
		case R.id.aty_cmdty_grade_select_confirm:
			Intent intent = new Intent();
			// The id becomes a string so both values fit in one String[]; id 3 gives {"3", name},
			// with the id at index 0 and the name at index 1.
			intent.putExtra("gradeLabel", new String[] {mCurrentGradeId+"", mCurrentGradeName});
			setResult(RESULT_OK, intent);
			closeActiviy();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(LoopView loopView, int index) {
		if (loopView == mViewCmdtyGrade) {
			// The wheel's selected position indexes both parallel lists, so they must stay the
			// same length.
			int pCurrent = mViewCmdtyGrade.getSelectedItem();
			mCurrentGradeId = gradeObjAry.get(pCurrent).getId();	//选择成色对应的id
			mCurrentGradeName = grades.get(pCurrent);
		}
	}

	// 物理返回键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActiviy();
	}

	/**
	 * The exit animation runs right after finish so the screen slides out at the bottom.
	 */
	private void closeActiviy() {
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}
}
