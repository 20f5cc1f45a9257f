package com.draralor.freegoumall.view.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.view.widget.LoopView;
import com.draralor.freegoumall.view.widget.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 年月日选择器：从屏幕底部弹出，年、月、日三个滚轮，点“确定”回调选中的日期
 */
public class DatePicker implements OnItemSelectedListener {
    private Activity activity;
    private int startYear = 1970;
    private int endYear = 2020;
    private int selectedYear = 1970;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnYearMonthDayPickListener onDatePickListener;

    private Dialog dialog;
    private LoopView yearView;
    private LoopView monthView;
    private LoopView dayView;

    public interface OnYearMonthDayPickListener {
        /**
         * @param year  年，如"1990"
         * @param month 月，两位，如"03"
         * @param day   日，两位，如"07"
         */
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置可选的年份范围
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * 设置初始选中的日期
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = createButton(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = createButton(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(
                            String.valueOf(startYear + yearView.getSelectedItem()),
                            String.format(Locale.US, "%02d", monthView.getSelectedItem() + 1),
                            String.format(Locale.US, "%02d", dayView.getSelectedItem() + 1));
                }
            }
        });
        topBar.addView(cancel);
        topBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(confirm);
        root.addView(topBar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearView = createWheel(wheels);
        monthView = createWheel(wheels);
        dayView = createWheel(wheels);
        root.addView(wheels);

        List<String> years = new ArrayList<String>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(y + "年");
        }
        yearView.setItems(years);
        yearView.setInitPosition(Math.max(0, Math.min(selectedYear, endYear) - startYear));
        List<String> months = new ArrayList<String>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        monthView.setItems(months);
        monthView.setInitPosition(Math.max(0, Math.min(selectedMonth, 12) - 1));
        updateDays(selectedDay - 1);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView createButton(int textRes) {
        TextView tv = new TextView(activity);
        tv.setText(textRes);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xff313131);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private LoopView createWheel(LinearLayout parent) {
        LoopView wheel = new LoopView(activity);
        wheel.setViewHrCounts(2);
        wheel.setTextSize(16);
        wheel.setListener(this);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 按选中的年、月重新生成日的列表，并选中dayIndex（超出当月天数时选最后一天）
     */
    private void updateDays(int dayIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + yearView.getSelectedItem(), monthView.getSelectedItem(), 1);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<String>();
        for (int d = 1; d <= count; d++) {
            days.add(d + "日");
        }
        dayView.setItems(days);
        dayView.setInitPosition(Math.max(0, Math.min(dayIndex, count - 1)));
    }

    @Override
    public void onItemSelected(LoopView loopView, int index) {
        if (loopView != dayView) {
            updateDays(dayView.getSelectedItem());
        }
    }
}
