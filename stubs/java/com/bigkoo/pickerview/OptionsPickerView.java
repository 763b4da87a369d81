/*
 * Stand-in for the options picker (com.bigkoo.pickerview): the served line has another API (the app
 * calls a six-argument setPicker). A dialog with three linked columns; confirming calls
 * onOptionsSelect(o1, o2, o3).
 */
package com.bigkoo.pickerview;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerviewdemo.bean.ProvinceBean;

public class OptionsPickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private final NumberPicker[] wheels = new NumberPicker[3];
	private ArrayList<ProvinceBean> options1;
	private ArrayList<ArrayList<String>> options2;
	private ArrayList<ArrayList<ArrayList<String>>> options3;
	private String title;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
		for (int i = 0; i < 3; i++) {
			wheels[i] = new NumberPicker(context);
		}
		NumberPicker.OnValueChangeListener link = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(picker == wheels[0] ? 1 : 2);
			}
		};
		wheels[0].setOnValueChangedListener(link);
		wheels[1].setOnValueChangedListener(link);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	/** Three linked columns: the second follows the first, the third both. */
	public void setPicker(ArrayList<ProvinceBean> options1, ArrayList<ArrayList<String>> options2,
			ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage, int hourFlag, int minuteFlag) {
		// linkage, hourFlag and minuteFlag are ignored; the columns are always linked.
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
		fill(0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		wheels[0].setWrapSelectorWheel(cyclic1);
		wheels[1].setWrapSelectorWheel(cyclic2);
		wheels[2].setWrapSelectorWheel(cyclic3);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		wheels[0].setValue(option1);
		fill(1);
		wheels[1].setValue(option2);
		fill(2);
		wheels[2].setValue(option3);
	}

	public void show() {
		LinearLayout columns = new LinearLayout(context);
		for (NumberPicker wheel : wheels) {
			if (wheel.getParent() != null) {
				((LinearLayout) wheel.getParent()).removeView(wheel);
			}
			columns.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		new AlertDialog.Builder(context).setTitle(title).setView(columns)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Refills the columns from the given one on, after the columns before it. */
	private void fill(int from) {
		if (from <= 0) {
			String[] names = new String[options1.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = options1.get(i).getPickerViewText();
			}
			set(wheels[0], names);
		}
		if (from <= 1) {
			set(wheels[1], options2.get(wheels[0].getValue()).toArray(new String[0]));
		}
		set(wheels[2], options3.get(wheels[0].getValue()).get(wheels[1].getValue()).toArray(new String[0]));
	}

	private static void set(NumberPicker wheel, String[] values) {
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(Math.max(0, values.length - 1));
		wheel.setDisplayedValues(values.length == 0 ? null : values);
	}
}
