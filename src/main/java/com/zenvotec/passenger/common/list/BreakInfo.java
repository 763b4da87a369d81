/*
 * Mutable holder for one break record, filled field by field through setters. Callers read back
 * the flag, reason, ct, the two site names and appOrCall through getters.
 */
package com.zenvotec.passenger.common.list;

/**
 * 违约记录
 */
public class BreakInfo {

	private long id;
	private String tel;
	private int type;
	private String lpn;
	private int flag;
	private int reason;
	private String ct;
	/**
	 * The start and end sites are kept only as text, with no coordinates.
	 */
	private String startSite;
	private String endSite;
	private int appOrCall;

	public void setId(long id) {
		this.id = id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLpn(String lpn) {
		this.lpn = lpn;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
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

	public int getAppOrCall() {
		return appOrCall;
	}

	public void setAppOrCall(int appOrCall) {
		this.appOrCall = appOrCall;
	}
}
