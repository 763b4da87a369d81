/*
 * Holds one past order as a plain serializable bean: trip endpoints as names and integer
 * coordinates, the vehicle's lpn, the cancel reason, state, amount, ct and appOrCall. The full
 * constructor sets every field at once, and each getter or setter reads or writes a single field
 * without checks.
 */
package com.zenvotec.passenger.common.sql;

import java.io.Serializable;

public class HistoryOrderInfo implements Serializable {
	/**
	 * Kept fixed so serialized instances still match this class after compatible field changes.
	 */
	private static final long serialVersionUID = 1l;
	private long uid;
	private long ID;
	private String startSite;
	private String endSite;
	private int startLon;
	private int startLat;
	private int endLon;
	private int endLat;
	private String lpn;
	private String cancelReason;
	private int state;
	private float amount;
	private String ct;
	private int appOrCall;
	public HistoryOrderInfo(){
		
	}
	public HistoryOrderInfo(long uid, long id, String startSite,
			String endSite, int startLon, int startLat, int endLon,
			int endLat, String lpn, String cancelReason, int state,
			float amount, String ct, int appOrCall) {
		super();
		this.uid = uid;
		this.ID = id;
		this.startSite = startSite;
		this.endSite = endSite;
		this.startLon = startLon;
		this.startLat = startLat;
		this.endLon = endLon;
		this.endLat = endLat;
		this.lpn = lpn;
		this.cancelReason = cancelReason;
		this.state = state;
		this.amount = amount;
		this.ct = ct;
		this.appOrCall = appOrCall;
	}
	public long getUid() {
		return uid;
	}
	/**
	 * Takes an int although uid is a long, so a uid outside the int range can only be set through
	 * the constructor.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}
	public long getID() {
		return ID;
	}
	/**
	 * As with setUid, the int argument widens into the long ID field.
	 */
	public void setID(int id) {
		this.ID = id;
	}
	public String getStartSite() {
		return startSite;
	}
	public void setStartSite(String startSite) {
		this.startSite = startSite;
	}
	public String getEndSite() {
		return endSite;
	}
	public void setEndSite(String endSite) {
		this.endSite = endSite;
	}
	public int getStartLon() {
		return startLon;
	}
	public void setStartLon(int startLon) {
		this.startLon = startLon;
	}
	public int getStartLat() {
		return startLat;
	}
	public void setStartLat(int startLat) {
		this.startLat = startLat;
	}
	public int getEndLon() {
		return endLon;
	}
	public void setEndLon(int endLon) {
		this.endLon = endLon;
	}
	public int getEndLat() {
		return endLat;
	}
	public void setEndLat(int endLat) {
		this.endLat = endLat;
	}
	public String getLpn() {
		return lpn;
	}
	public void setLpn(String lpn) {
		this.lpn = lpn;
	}
	public String getCancelReason() {
		return cancelReason;
	}
	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}
	public int getState() {
		return state;
	}
	/**
	 * Takes a byte, so through this setter state is limited to -128..127, while the constructor
	 * accepts any int.
	 */
	public void setState(byte state) {
		this.state = state;
	}
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public String getCt() {
		return ct;
	}
	public void setCt(String ct) {
		this.ct = ct;
	}
	public int getAppOrCall() {
		return appOrCall;
	}
	/**
	 * This setter is also limited to byte values, while the constructor takes a full int.
	 */
	public void setAppOrCall(byte appOrCall) {
		this.appOrCall = appOrCall;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
