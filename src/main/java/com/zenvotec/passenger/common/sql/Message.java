/*
 * Read-only record of one message row, serializable so it can travel in an Intent or Bundle. Only
 * leixing and orderId are public fields that can also be written directly.
 */
package com.zenvotec.passenger.common.sql;

import java.io.Serializable;

/**
 * 消息（message表的一行）
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	public String leixing;
	private String lpn;
	private long vid;
	private long uid;
	private long tel;
	public long orderId;
	private int lon;
	private int lat;
	private int amount;
	private String flag;

	/**
	 * Note the argument order: lon comes before lat.
	 */
	public Message(String leixing, String lpn, long vid, long uid, long tel, long orderId, int lon, int lat, int amount, String flag) {
		this.leixing = leixing;
		this.lpn = lpn;
		this.vid = vid;
		this.uid = uid;
		this.tel = tel;
		this.orderId = orderId;
		this.lon = lon;
		this.lat = lat;
		this.amount = amount;
		this.flag = flag;
	}

	public String getLeixing() {
		return leixing;
	}

	public String getLpn() {
		return lpn;
	}

	public long getVid() {
		return vid;
	}

	public long getUid() {
		return uid;
	}

	public long getTel() {
		return tel;
	}

	public long getOrderId() {
		return orderId;
	}

	public int getAmount() {
		return amount;
	}

	public String getFlag() {
		return flag;
	}
}
