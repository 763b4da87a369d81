/*
 * Posts JSON request bodies to the server and holds the URL of every server endpoint. One of
 * several fixed base addresses is chosen as baseURL, and each endpoint field is that base plus a
 * "call/...do" path. setURL swaps the base and rebuilds all the endpoints together. Callers use
 * the static doPost, which goes through the single instance to getData and gets back the response
 * body as a string, or null.
 */
package com.zenvotec.passenger.common.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequester 
{
	private final static String TAG = "HttpRequester";
	
    public static final String URL_meiYa = "http://203.0.113.2:8060/vn-taxi-api/";
    public static final String URL_ChengDuKaiTian = "http://203.0.113.3:8282/vn-taxi-api/";
    public static final String URL_LiaoNingAoXing= "http://203.0.113.6:8080/vn-taxi-api/";
    public static final String URL_LianYunGang_CTI= "http://203.0.113.5:8080/vn-taxi-api/";
    public static final String URL_18002= "http://203.0.113.1:18002/vn-taxi-api/";
    public static final String URL_18005= "http://203.0.113.2:10270/vn-taxi-api/";
    public static final String URL_ZenvoTec= "http://203.0.113.1:14023/vn-taxi-api/";
    public static final String URL_HuaiAn= "http://203.0.113.4:8081/vn-taxi-api/";

    public static String baseURL = URL_HuaiAn;
    /**
     * These fields are computed once when the class loads. Assigning baseURL directly leaves them
     * pointing at the old server, so change the base through setURL.
     */
    public static String upCurGpsURL = baseURL+"call/upCurGps.do";//上传经纬度URL
    public static String callInfoURL = baseURL+"call/callInfo.do";//叫车URL
    public static String registerURL = baseURL+"call/register.do";//登陆URL
    public static String getVehPositionURL = baseURL+"call/getVehPosition.do";//获取车辆位置URL
    public static String assessURL = baseURL+"call/assess.do";//评价URL
    public static String getOrderStateURL = baseURL+"call/getOrderState.do";//获取订单状态URL
    public static String cancelCallURL = baseURL+"call/cancelCall.do";//取消叫车URL
    public static String getOrderInfoURL = baseURL+"call/getOrderInfo.do";//获取订单信息URL
    public static String versionURL = baseURL+"call/version.do";//版本相关URL
    public static String getBreakRecordURL = baseURL+"call/getBreakRecord.do";//违约记录相关URL
    public static String getHisOrderListURL = baseURL+"call/getHisOrderList.do";//历史订单相关URL
    public static String getDiZhiURL = baseURL+"call/getUsuallyAddress.do";//常用地址URL
    public static String getCurrentServerURL = baseURL+"call/getServerUrlByCity.do";////getCurrentServerURL接口URL
    public static String threeCalls = baseURL+"call/threeCalls.do";//三次叫车接口
    public static String complain = baseURL+"call/complain.do";//投诉URL
    public static void setURL(String serverURL){
    	baseURL = serverURL;
    	upCurGpsURL = baseURL+"call/upCurGps.do";//上传经纬度URL
        callInfoURL = baseURL+"call/callInfo.do";//叫车URL
        registerURL = baseURL+"call/register.do";//登陆URL
        getVehPositionURL = baseURL+"call/getVehPosition.do";//获取车辆位置URL
        assessURL = baseURL+"call/assess.do";//评价URL
        getOrderStateURL = baseURL+"call/getOrderState.do";//获取订单状态URL
        cancelCallURL = baseURL+"call/cancelCall.do";//取消叫车URL
        getOrderInfoURL = baseURL+"call/getOrderInfo.do";//获取订单信息URL
        versionURL = baseURL+"call/version.do";//版本相关URL
        getBreakRecordURL = baseURL+"call/getBreakRecord.do";//违约记录相关URL
        getHisOrderListURL = baseURL+"call/getHisOrderList.do";//历史订单相关URL
        getDiZhiURL = baseURL+"call/getUsuallyAddress.do";//常用地址URL
        getCurrentServerURL = baseURL+"call/getServerUrlByCity.do";////getCurrentServerURL接口URL
        threeCalls = baseURL+"call/threeCalls.do";//三次叫车接口
        complain = baseURL+"call/complain.do";//投诉URL
    }

	/**
	 * Created eagerly; it holds no state and only routes doPost into getData.
	 */
	private static HttpRequester ourInstance = new HttpRequester();
	
	public static HttpRequester getInstance() 
	{
		return ourInstance;
	}
	
	private HttpRequester() 
	{
		
	}

	/**
	 * Sends obj as a UTF-8 JSON POST to strUrl. Returns the body on status 200, a fixed text
	 * message on 404, and null on any other status or on any exception, timeouts included. A new
	 * client is built for every call.
	 */
	private String getData(JSONObject obj, String strUrl)
	{
	    String jsonString = null;
	    HttpResponse response = null;

	    try 
	    {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(strUrl);
	        httppost.addHeader("accept", "*/*");
	        httppost.addHeader("Content-Type", "application/json");
	        httppost.addHeader("connection", "Keep-Alive");
	        httppost.addHeader("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");	        
	   
	        // Allows up to 10000 ms to connect and up to 10000 ms of silence while waiting for
	        // data.
	        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	        httppost.setEntity(new StringEntity(obj.toString(), "UTF-8"));
	        response = httpclient.execute(httppost);
	        int resCode = response.getStatusLine().getStatusCode();
	    	
            if(resCode == HttpStatus.SC_OK)// 请求和响应都成功了 
            { 
                jsonString = EntityUtils.toString(response.getEntity()); 
            }
	        else if(resCode == 404)
	        {
	        	// This text is not JSON, so a caller that parses the result must handle it as well
	        	// as null.
	        	jsonString = "找不到服务器";
	        }
	        
	    } catch (Exception e)
	    {
	        // The exception is only printed, and jsonString stays null for the caller.
	        e.printStackTrace();
	    }
	    
	    return jsonString;
	}
	
	/**
	 * Blocks the calling thread until a response, an error or a timeout.
	 */
	public static String doPost(JSONObject obj, String strUrl)
	{
	    return getInstance().getData(obj, strUrl);
	}
	
	public static String getURL()
	{
		return baseURL;
	}
}
