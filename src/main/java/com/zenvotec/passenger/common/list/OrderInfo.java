/*
 * Holds one order as a plain bean: route endpoints by name and integer coordinates, vehicle and
 * driver details, a state code, the fare, time strings and type codes. Each field has a getter and
 * a setter that store and return values with no checks. The class implements Serializable, and
 * every field is a primitive or a String, so the whole object can go through Java serialization.
 * Any field added later must also be serializable.
 */
package com.zenvotec.passenger.common.list;

import java.io.Serializable;

/**
 * 订单信息列表
 */
public class OrderInfo implements Serializable {
	
	private static final String TAG = "OrderInfo";
	//订单id
	private int orderId;
	//起点名称
	private String startSite;
	//终点名称
	private String endSite;
	//起点经度
	private int startLon;
	//起点纬度
	private int startLat;
	//终点经度
	private int endLon;
	//终点纬度
	private int endLat;
	//车牌号
	private String lpn;
	//取消订单原因
	private String cancelReason;
	//订单状态
	private int state;
	//打车费用
	private double amount;
	//下单时间
	private String ct;
	//下单方式
	private int appOrCall;
	//订单类型 0即时  1预约 
	private int callType = -1;
	
	/**
	 * Shown in OrderInfoAdapter as the row's date in place of ct, but only when callType is 1.
	 */
	private String reserve;
	//车辆型号	
	private int carType = -1;
	//车辆Vid
	private String vid;
	//司机电话
	private String driverTel;
	
	private String flag;
	
	private String leixing;
	
	private String driverName;
	
	//投诉记录
	private int isComplain;
	
	private String driverHeadImg;
	
	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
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

	/**
	 * Coordinates are plain ints and no conversion happens here, so the scale is whatever value
	 * the setter was given.
	 */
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

	/**
	 * A numeric code that OrderInfoAdapter.getStateStr turns into text. Code 17, for example,
	 * reads as completed only when amount is above zero.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * A value of zero or below leaves the fare blank in OrderInfoAdapter and makes state 17 read
	 * as boarded.
	 */
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * The order time, which OrderInfoAdapter shows as the row date for every callType except 1.
	 */
	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	/**
	 * OrderInfoAdapter shows the call drawable only for 0; every other value gets the phone
	 * drawable.
	 */
	public int getAppOrCall() {
		return appOrCall;
	}

	public void setAppOrCall(int appOrCall) {
		this.appOrCall = appOrCall;
	}

	/**
	 * Returns -1 until setCallType is called, because the field starts at -1. That value matches
	 * neither 0 nor 1, so the adapter shows no type label and the order time.
	 */
	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	/**
	 * Returns -1 until setCarType is called, because the field starts at -1, which keeps an unset
	 * type distinct from 0.
	 */
	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getDriverTel() {
		return driverTel;
	}

	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getLeixing() {
		return leixing;
	}

	public void setLeixing(String leixing) {
		this.leixing = leixing;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public int getIsComplain() {
		return isComplain;
	}

	public void setIsComplain(int isComplain) {
		this.isComplain = isComplain;
	}

	public String getDriverHeadImg() {
		return driverHeadImg;
	}

	public void setDriverHeadImg(String driverHeadImg) {
		this.driverHeadImg = driverHeadImg;
	}
	
	
}
