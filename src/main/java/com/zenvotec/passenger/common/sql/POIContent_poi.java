/*
 * Mutable, serializable bean for one place row. It is built either in one call with every column,
 * or through the no-argument constructor and setters. Being Serializable lets a picked place
 * travel as an Intent extra, as the address tests do with "EndPOIContent".
 */
package com.zenvotec.passenger.common.sql;

import java.io.Serializable;

/**
 * 常用地址 / 选中的地点（dizhi表的一行）
 */
public class POIContent_poi implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int uid;
	private String type;
	private String title;
	private String decription;
	private double latitude;
	private double longitude;

	public POIContent_poi() {
	}

	/**
	 * Arguments run id, uid, type, title, description, then latitude before longitude.
	 */
	public POIContent_poi(int id, int uid, String type, String title, String decription, double latitude, double longitude) {
		this.id = id;
		this.uid = uid;
		this.type = type;
		this.title = title;
		this.decription = decription;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
