/*
 * Lets the user pick a date and time on five linked wheels: year, month, day, hour and minute.
 * onCreate binds the wheels, registers this activity as their change listener, fills the label
 * arrays and then wraps them in adapters. The arrays must exist before initAdapter reads them. The
 * day wheel gets its own adapter inside updateArrayDay, which is rebuilt whenever the year or
 * month wheel moves, so its length and weekday labels follow the chosen month. Chosen labels are
 * held as text in the mCurrent* strings.
 */
package com.zenvotec.passenger.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenvotec.passenger.common.province.wheel.ArrayWheelAdapter;
import com.zenvotec.passenger.common.province.wheel.CalendarUtil;
import com.zenvotec.passenger.common.province.wheel.OnWheelChangedListener;
import com.zenvotec.passenger.common.province.wheel.WheelView;
import com.zenvotec.passenger.lianyungang.R;

public class DianZhaoAppointActivity extends Activity implements OnClickListener, OnWheelChangedListener {

    /**
     * 开始年份
     */
    private static int START_YEAR = 2016, END_YEAR = 2100;
    /**
     * Weekday characters indexed from Sunday at 0; updateArrayDay reads it with the day-of-week
     * value minus one, so that value must be 1 to 7.
     */
    static char[] weekArray = {'日', '一', '二', '三', '四', '五', '六'};

    private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinutes;

    private TextView tvStartPos;
    private TextView tvEndPos;

    /**
     * 当前日期
     */
    private String mCurrentYear, mCurrentMonth, mCurrentDay, mCurrentHour, mCurrentMinutes;
    /**
     * dayArray is replaced on each year or month change, while hourArray and minutesArray are
     * allocated once here and filled in place by updateTime.
     */
    private String[] yearArray, monthArray, dayArray;
    private String[] hourArray = new String[24], minutesArray = new String[60];
    /**
     * Numeric year and month parsed back from the selected labels and passed to CalendarUtil.
     */
    private int intCurrentYear, intCurrentMonth;


    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianzhao_appoint);
        initView();
        initListener();
        // initData must run before initAdapter, which wraps yearArray, monthArray, hourArray and
        // minutesArray; yearArray is still null before it.
        initData();
        initAdapter();
    }

    private void initView() {
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinutes = (WheelView) findViewById(R.id.wv_minutes);

        tvStartPos = (TextView) findViewById(R.id.tv_start_content);
        tvEndPos = (TextView) findViewById(R.id.tv_end_content);
    }

    private void initListener() {
        wvYear.addChangingListener(this);
        wvMonth.addChangingListener(this);
        wvDay.addChangingListener(this);
        wvHour.addChangingListener(this);
        wvMinutes.addChangingListener(this);
    }

    private void initData() {
        // updateArrayYearMonth itself ends with a day rebuild; the call below repeats it with the
        // same wheel positions.
        updateArrayYearMonth();
        updateArrayDay();
        updateTime();
    }

    @SuppressLint("ResourceAsColor")
    private void initAdapter() {
        wvYear.setVisibleItems(3);// 设置显示行数
        wvMonth.setVisibleItems(3);
        wvDay.setVisibleItems(3);
        wvHour.setVisibleItems(3);
        wvMinutes.setVisibleItems(3);

        wvYear.setDrawShadows(false);
        wvMonth.setDrawShadows(false);
        wvDay.setDrawShadows(false);
        wvHour.setDrawShadows(false);
        wvMinutes.setDrawShadows(false);

        // No day adapter is set here; updateArrayDay has already attached one.
        ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<>(this, yearArray);
        yearAdapter.setTextSize(15);
        wvYear.setViewAdapter(yearAdapter);

        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<>(this, monthArray);
        monthAdapter.setTextSize(15);
        wvMonth.setViewAdapter(monthAdapter);

        ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<>(this, hourArray);
        hourAdapter.setTextSize(15);
        wvHour.setViewAdapter(hourAdapter);

        ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<>(this, minutesArray);
        minutesAdapter.setTextSize(15);
        wvMinutes.setViewAdapter(minutesAdapter);
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A year or month change can alter the month length, so the day list is rebuilt and the
        // day wheel returns to its first item.
        if (wheel == wvYear) {
            updateArrayDay();
        }
        if (wheel == wvMonth) {
            updateArrayDay();
        }
        if (wheel == wvDay) {
            // Stores the label text, such as "05日周二", not a number.
            mCurrentDay = dayArray[newValue];
        }
        if (wheel == wvHour) {
            mCurrentHour = hourArray[newValue];
        }
        if (wheel == wvMinutes) {
            mCurrentMinutes = minutesArray[newValue];
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 更新年份与月份
     */
    private void updateArrayYearMonth() {
        // The range is inclusive: 2016 to 2100 gives 85 entries, labelled like "2016年".
        int len = END_YEAR - START_YEAR + 1;
        yearArray = new String[len];
        for (int i = 0; i < len; i++) {
            yearArray[i] = String.format("%d年", START_YEAR + i);
        }

        monthArray = new String[]{"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月",
                "12月"};

        // 更新日数组
        updateArrayDay();
    }

    /**
     * 更新日
     */
    private void updateArrayDay() {
        // 获取年
        int yCurrent = wvYear.getCurrentItem();
        mCurrentYear = yearArray[yCurrent];
        // The year label's first four characters are the digits, so "2016年" parses to 2016; the
        // month label "02月" likewise gives 2 from its first two.
        intCurrentYear = Integer.parseInt(mCurrentYear.substring(0, 4));
        // 获取月
        int monCurrent = wvMonth.getCurrentItem();
        mCurrentMonth = monthArray[monCurrent];
        intCurrentMonth = Integer.parseInt(mCurrentMonth.substring(0, 2));

        // 获取天
        int maxDay = CalendarUtil.getMonthMaxDay(intCurrentYear, intCurrentMonth);
        // One label per day. For example, if day 5 gets day-of-week 3, weekArray[2] yields
        // "05日周二".
        dayArray = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            int intWhatDay = CalendarUtil.getDayOfWeek(intCurrentYear, intCurrentMonth, i + 1);
            char chWeek = weekArray[intWhatDay - 1];
            dayArray[i] = String.format("%02d日周%s", i + 1, chWeek);
        }

        ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<>(this, dayArray);
        dayAdapter.setTextSize(15);
        wvDay.setViewAdapter(dayAdapter);
        // The fresh adapter starts the wheel at the first day, whatever day was shown before.
        wvDay.setCurrentItem(0);
    }

    private void updateTime() {
        // 设置时间
        for (int i = 0; i < 24; i++) {
            // Zero-padded labels run from 00时 to 23时 and from 00分 to 59分; the loop bounds match
            // the fixed array sizes of 24 and 60.
            hourArray[i] = String.format("%02d时", i);
        }

        for (int i = 0; i < 60; i++) {
            minutesArray[i] = String.format("%02d分", i);
        }
    }

}
