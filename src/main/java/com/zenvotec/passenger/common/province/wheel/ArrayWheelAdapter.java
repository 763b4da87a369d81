/*
 * Feeds a WheelView from a fixed array. Each item becomes a centred TextView showing its
 * toString(), and padding rows outside the data use the same TextView left blank.
 */
package com.zenvotec.passenger.common.province.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的WheelView适配器
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	/**
	 * Given in scaled pixels, as TextView.setTextSize(float) takes it; a change only affects rows
	 * built afterwards.
	 */
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Building on getEmptyItem keeps filled and blank rows the same size. The index must be in
		// 0..length-1, and a null item fails at toString().
		TextView view = (TextView) getEmptyItem(convertView, parent);
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView, and its old text is cleared first.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText("");
		view.setTextSize(textSize);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// the items never change, so there is nothing to tell an observer
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
