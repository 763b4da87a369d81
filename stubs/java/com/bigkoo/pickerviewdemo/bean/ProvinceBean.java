/*
 * Stand-in for the options picker (com.bigkoo.pickerview): the served line has another API (the app
 * calls a six-argument setPicker). A dialog with three linked columns; confirming calls
 * onOptionsSelect(o1, o2, o3).
 */
package com.bigkoo.pickerviewdemo.bean;

/**
 * Only the name is kept, unlike the library demo's bean, which also stores and returns id,
 * description and others.
 */
public class ProvinceBean {

	private final String name;

	public ProvinceBean(long id, String name, String description, String others) {
		this.name = name;
	}

	public String getPickerViewText() {
		return name;
	}
}
