/*
 * Shows two linked wheels, one for a category and one for its effects, and returns the chosen pair
 * to the caller. Categories come from the "categorys" extra. Effects come from the "effects" extra
 * and are grouped by matching each effect's getpName against a category name. Changing the
 * category refills the effect wheel from mEffectsDatasMap and resets it to the first entry. Effect
 * ids are found by position through getEffectId. Confirm returns a four-element String array under
 * "categoryLabel".
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Categ;
import com.draralor.freegoumall.bean.EffectModel;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述： 分类与功效选择
 */
public class CategorySelectActivity extends BaseActivity implements
		OnItemSelectedListener {

	private View topView;
	private LoopView mViewType, mViewEffect;// 选择分类、功效滚动视图
	/**
	 * Keyed by category name, so categories that share a name share one effect list.
	 */
	protected Map<String, List<String>> mEffectsDatasMap = new HashMap<String, List<String>>();
	/**
	 * An effect id of 0 stands for no effect chosen, as set by the bounds guard and by getEffectId
	 * when nothing matches.
	 */
	protected int mCurrentTypeId, mCurrentEffectId;
	protected String mCurrentTypeName, mCurrentEffectName;
	/**
	 * Category names in the same order as categObjArry, so one wheel position indexes both.
	 */
	private ArrayList<String> categorys = new ArrayList<String>();
	private TextView mBtnConfirm, mbtnCancel;
	private Intent lastIntent;
	private ArrayList<Categ> categObjArry;
	private ArrayList<EffectModel> effectObjAry;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_category_select;
	}

	@Override
	protected void setupViews() {
		setSwipeBackEnable(false);// 设置不允许滑动返回
		tintManager.setStatusBarTintResource(R.color.transparency);// 透明状态栏
		topView = findViewById(R.id.view_top);
		mViewType = (LoopView) findViewById(R.id.aty_category_select_type);
		mViewEffect = (LoopView) findViewById(R.id.aty_category_select_effect);
		mBtnConfirm = (TextView) findViewById(R.id.aty_category_select_confirm);
		mbtnCancel = (TextView) findViewById(R.id.aty_category_select_cancel);
		// 分类选择
		mViewType.setViewHrCounts(2);// 显示行数
		mViewType.setViewScaleX(1.13f);// 设置宽度缩放比效果
		mViewType.setTextSize(17);// 设置字体大小
		mViewEffect.setViewHrCounts(2);// 显示行数
		mViewEffect.setViewScaleX(1.13f);// 设置宽度缩放比效果
		mViewEffect.setTextSize(17);// 设置字体大小
		lastIntent = getIntent();

	}

	@Override
	protected void initData() {

		categObjArry = (ArrayList<Categ>) lastIntent
				.getSerializableExtra("categorys");
		for (Categ categ : categObjArry) {
			categorys.add(categ.getName());
		}
		mViewType.setItems(categorys);
		effectObjAry = (ArrayList<EffectModel>) lastIntent
				.getSerializableExtra("effects");
		// Each category's list keeps the order of effectObjAry, which getEffectId relies on to
		// turn a wheel position into an id.
		for (Categ categ : categObjArry) {// 遍历分类
			List<String> effects = new ArrayList<String>();
			for (EffectModel effModel : effectObjAry) {// 遍历功效列表
				if (categ.getName().equals(effModel.getpName()))
					effects.add(effModel.getName());
			}
			mEffectsDatasMap.put(categ.getName(), effects);
		}
		// Syncs the selection fields and the effect wheel with the category wheel's starting
		// position.
		updateTypes();
	}

	@Override
	protected void setListener() {
		topView.setOnClickListener(this);
		mViewType.setListener(this);
		mViewEffect.setListener(this);
		mBtnConfirm.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.view_top:
		case R.id.aty_category_select_cancel:
			animTop2BottomFinish();
			break;
		case R.id.aty_category_select_confirm:
			Intent intent = new Intent();
			intent.putExtra(
					"categoryLabel",
					new String[] { mCurrentTypeId + "", // 当前选择分类编号
							mCurrentTypeName,// 当前选择分类名称
							mCurrentEffectId + "", // 当前选择功效编号
							mCurrentEffectName });
			setResult(RESULT_OK, intent);
			animTop2BottomFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * 选项滚动中会不断回调该方法
	 * 
	 * @param loopView
	 * @param index
	 */
	@Override
	public void onItemSelected(LoopView loopView, int index) {
		if (loopView == mViewType)// 分类滚动中会不断回调该方法
			updateTypes();
		else if (loopView == mViewEffect) {// 功效滚动中会不断回调该方法
			int pCurrent = mViewEffect.getSelectedItem();
			// Guards against an empty or shorter effect list; for example, a category with no
			// effects gives id 0 and name "".
			if (pCurrent < 0 || pCurrent >= mEffectsDatasMap.get(mCurrentTypeName).size()) {
				mCurrentEffectId = 0;
				mCurrentEffectName = "";
			} else {
				mCurrentEffectId = getEffectId(mCurrentTypeName, pCurrent);
				mCurrentEffectName = mEffectsDatasMap.get(mCurrentTypeName)
						.get(pCurrent);
			}
		}
	}

	/**
	 * 更新分类
	 */
	private void updateTypes() {
		int pCurrent = mViewType.getSelectedItem();
		mCurrentTypeId = categObjArry.get(pCurrent).getId();
		mCurrentTypeName = categorys.get(pCurrent);
		List<String> effects = mEffectsDatasMap.get(mCurrentTypeName);
		mViewEffect.setItems(effects);
		// Each category change starts the effect wheel at its first entry.
		mViewEffect.setInitPosition(0);
		int currentItem = mViewEffect.getSelectedItem();

		// With an empty effect list, position 0 fails this test, the effect fields are left
		// unchanged, and the wheel is only nudged with scrollBy(0f).
		if (currentItem < effects.size()) {
			mCurrentEffectId = getEffectId(mCurrentTypeName, currentItem);
			mCurrentEffectName = effects.get(currentItem);
		} else {
			mViewEffect.scrollBy(0f);
		}
	}

	/**
	 * 取得指定分类下第position个功效的编号
	 */
	private int getEffectId(String typeName, int position) {
		// Counts only effects of the given category, in effectObjAry order. For example, with
		// effects A(X), B(Y), C(X), position 1 of X returns C's id. Out-of-range positions return
		// 0.
		int count = 0;
		for (EffectModel effModel : effectObjAry) {
			if (typeName.equals(effModel.getpName())) {
				if (count == position)
					return effModel.getId();
				count++;
			}
		}
		return 0;
	}

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		animTop2BottomFinish();
	}

	/**
	 * 关闭动画效果
	 */
	private void animTop2BottomFinish() {
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}
}
