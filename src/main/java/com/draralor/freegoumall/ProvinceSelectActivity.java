/*
 * Lets the user pick a province, city and district on three linked wheels and returns them as one
 * space-separated string. initData parses an asset text file into three structures: a province
 * list, a province-to-cities map, and a districts map keyed by province name plus city name. It
 * then fills the province wheel. Scrolling a wheel calls onItemSelected, which cascades through
 * updateCities and updateDistricts so the lower wheels and the current names follow the higher
 * choice. Confirm puts the joined names in the "province" extra with RESULT_OK, while the top
 * area, cancel and back close without a result.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 省市区选择，返回"省 市 区"（空格分隔）
 */
public class ProvinceSelectActivity extends BaseActivity implements
        OnItemSelectedListener {

    private View topView;
    private LoopView mViewProvince, mViewCity, mViewDistrict;// 省、市、区滚动视图
    private TextView mBtnConfirm, mBtnCancel;
    private List<String> mProvinceDatas = new ArrayList<String>();// 全部省
    private Map<String, List<String>> mCitisDatasMap = new HashMap<String, List<String>>();// 省 - 市
    private Map<String, List<String>> mDistrictDatasMap = new HashMap<String, List<String>>();// 省市 - 区
    private String mCurrentProviceName, mCurrentCityName, mCurrentDistrictName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_province_select;
    }

    @Override
    protected void setupViews() {
        setSwipeBackEnable(false);// 设置不允许滑动返回
        tintManager.setStatusBarTintResource(R.color.transparency);// 透明状态栏
        topView = findViewById(R.id.view_top);
        mViewProvince = (LoopView) findViewById(R.id.id_province);
        mViewCity = (LoopView) findViewById(R.id.id_city);
        mViewDistrict = (LoopView) findViewById(R.id.id_district);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        for (LoopView loopView : new LoopView[]{mViewProvince, mViewCity, mViewDistrict}) {
            loopView.setViewHrCounts(2);// 显示行数
            loopView.setTextSize(15);// 设置字体大小
        }
    }

    @Override
    protected void initData() {
        // assets/province_data.txt 每行：省 市 区 区 ...
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("province_data.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line "P C D1 D2" gives names [P, C, D1, D2]: P is the province, C is a city
                // under it, and D1 and D2 are its districts.
                String[] names = line.trim().split(" ");
                // Lines with fewer than three tokens name no district and are skipped.
                if (names.length < 3)
                    continue;
                // Only the first line for a province adds it to mProvinceDatas and gives it an
                // empty city list, so later lines for that province only append cities.
                if (!mCitisDatasMap.containsKey(names[0])) {
                    mProvinceDatas.add(names[0]);
                    mCitisDatasMap.put(names[0], new ArrayList<String>());
                }
                mCitisDatasMap.get(names[0]).add(names[1]);
                // The key is province and city joined with no separator, so the line above stores
                // [D1, D2] under "PC".
                mDistrictDatasMap.put(names[0] + names[1],
                        Arrays.asList(names).subList(2, names.length));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mViewProvince.setItems(mProvinceDatas);
        // Selects the first province so that both lower wheels and all three current names are
        // filled before the user scrolls.
        updateCities(0);
    }

    @Override
    protected void setListener() {
        topView.setOnClickListener(this);
        mViewProvince.setListener(this);
        mViewCity.setListener(this);
        mViewDistrict.setListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.view_top:
            case R.id.btn_cancel:
                animTop2BottomFinish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                intent.putExtra("province", mCurrentProviceName + " "
                        + mCurrentCityName + " " + mCurrentDistrictName);
                setResult(RESULT_OK, intent);
                animTop2BottomFinish();
                break;
        }
    }

    /**
     * 选项滚动中会不断回调该方法
     */
    @Override
    public void onItemSelected(LoopView loopView, int index) {
        // The firing wheel is told apart by reference; a district change only sets the current
        // district name, since no wheel depends on it.
        if (loopView == mViewProvince)
            updateCities(index);
        else if (loopView == mViewCity)
            updateDistricts(index);
        else if (loopView == mViewDistrict)
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentProviceName + mCurrentCityName)
                    .get(index);
    }

    /**
     * 选中第index个省，更新市
     */
    private void updateCities(int index) {
        mCurrentProviceName = mProvinceDatas.get(index);
        mViewCity.setItems(mCitisDatasMap.get(mCurrentProviceName));
        mViewCity.setInitPosition(0);
        // After a province change, the city wheel goes back to its first entry and
        // updateDistricts(0) makes the district wheel follow it.
        updateDistricts(0);
    }

    /**
     * 选中第index个市，更新区
     */
    private void updateDistricts(int index) {
        // mCurrentProviceName must already be set, because both the cities and the district key
        // are looked up under it.
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName).get(index);
        List<String> districts = mDistrictDatasMap.get(mCurrentProviceName + mCurrentCityName);
        mViewDistrict.setItems(districts);
        mViewDistrict.setInitPosition(0);
        mCurrentDistrictName = districts.get(0);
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
        // The exit animation is set right after finish so that it applies to this activity's
        // closing.
        overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
    }
}
