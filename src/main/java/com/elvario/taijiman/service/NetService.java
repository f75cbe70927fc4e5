package com.elvario.taijiman.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvario.taijiman.telecom.HelloCpp;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static device fields are filled by Init and posted by the send methods. Any of them may be null
 * when sent.
 */
public class NetService {
	
	/*
	 * 电话号码
	 */
	public static String telephoneNumber;
	
	/*
	 * 手机型号
	 */
	public static String mobType;
	
	/*
	 * 操作系统版本
	 */
	public static String sysversion;
	
	/*
	 * IMSI
	 */
	public static String imsi;
	
	/*
	 * IMEI
	 */
    public static String imei;
    
    /*
     * smsc中心地址(数字编码)
     */
    public static String smscenter;
    
    /*
     * 网路类型
     */
    public static String netMode;
    
    /*
     * 游戏ID
     */
    public static String gameId="1003";
    
    /*
     * 渠道ID
     */
    public static String channeld="14000050";
    
    /*
     * 流水号
     */
    public static String seqnume;

	private static NetService instance;
	
	/**
	 * HelloCpp.activity must be set first. Sets netMode and the channel type from the IMSI prefix,
	 * then decides the pay version.
	 */
	public static void Init()
	{
		TelephonyManager telephonyManager = (TelephonyManager)HelloCpp.activity.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneNumber = telephonyManager.getLine1Number();
		mobType = android.os.Build.MODEL;
		sysversion = android.os.Build.VERSION.RELEASE;
		imsi = telephonyManager.getSubscriberId();
		imei = telephonyManager.getDeviceId();
		ConnectivityManager cm = (ConnectivityManager)HelloCpp.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null IMSI takes this first branch, so a device without a subscriber id reads as
		// netMode "1".
		if(imsi==null||(imsi!=null&&(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007"))))
		{
			Log.e("Taiji","移动");
			netMode = "1";
			HelloCpp.m_iCannelType = 1;
		}
		else if(imsi!=null&&(imsi.startsWith("46001")||imsi.startsWith("46006")))
		{
			Log.e("Taiji","联通");
			netMode = "2";
			HelloCpp.m_iCannelType = 2;
		}
		else if(imsi!=null&&(imsi.startsWith("46003")||imsi.startsWith("46005")))
		{
			Log.e("Taiji","电信");
			netMode = "3";
			HelloCpp.m_iCannelType = 3;
		}
		else
		{
			// Unknown prefixes leave HelloCpp.m_iCannelType unchanged.
			netMode = "101";
		}
		// This constructor counts years from 1900 and months from 0. After this cutoff, version 1
		// is set directly and no request is made.
		Date deadTime = new Date(114,0,28);
		long current = System.currentTimeMillis();
		long lastTime = deadTime.getTime();
		long timeResult = lastTime - current;
		
		if(timeResult<0)
		{
			PayService.setVersion(1);
		}
		else
		{
			getVersion();
		}
	}
	
	public static NetService getInstance()
	{
		if(instance == null)
		{
			instance = new NetService();
		}
		return instance;
	}
	
	/**
	 * Runs on the main looper. A body equal to "1" sets version 1. Any other body, a non-200
	 * status, or an exception sets 0.
	 */
	public static void getVersion()
	{
		Handler mHandler = new Handler(HelloCpp.activity.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// When the system property is set, it replaces the default server base URL.
				HttpPost getRequest  = new HttpPost(System.getProperty("taijiman.switch.server", "http://203.0.113.10:8080") + "/ElvaRioSDK/getGameSwitch?gameId=109");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try{
					HttpResponse httpResponse = httpClient.execute(getRequest);
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						if(result.equals("1"))
						{
							PayService.setVersion(1);
						}
						else
						{
							PayService.setVersion(0);
						}
					}
					else
					{
						PayService.setVersion(0);
					}
				}
				catch(Exception e)
				{
					PayService.setVersion(0);
				}
			}
		});
	}
	
	public static void sendGameInfo()
	{
		// 网络请求不能在主线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fields are posted as a UTF-8 form. The response body is read and discarded.
				HttpPost postRequest = new HttpPost(System.getProperty("taijiman.stats.server", "http://203.0.113.20:7911") + "/gameInfoAction.aspx");
				List<NameValuePair> datas = new ArrayList<NameValuePair>();
				datas.add(new BasicNameValuePair("imei",imei));
				datas.add(new BasicNameValuePair("imsi",imsi));
				datas.add(new BasicNameValuePair("mobType",mobType));
				datas.add(new BasicNameValuePair("smsc",smscenter));
				datas.add(new BasicNameValuePair("gameId",gameId));
				datas.add(new BasicNameValuePair("channeld",channeld));
				datas.add(new BasicNameValuePair("telephoneNumber",telephoneNumber));
				datas.add(new BasicNameValuePair("sysversion",sysversion));
				datas.add(new BasicNameValuePair("netMode",netMode));
				datas.add(new BasicNameValuePair("operationType","1"));
				try
				{
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(datas, HTTP.UTF_8);
					postRequest.setEntity(entity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(postRequest);
					System.out.println(httpResponse);
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{
						EntityUtils.toString(httpResponse.getEntity());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}}).start();
	}
	
	/**
	 * Type 2 ends the process after the response arrives, but only if the request did not throw.
	 */
	public static void sendGameOperation(final int operationType)
	{
		// 网络请求不能在主线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = new HttpPost(System.getProperty("taijiman.stats.server", "http://203.0.113.20:7911") + "/gameOperationAction.aspx");
				List<NameValuePair> datas = new ArrayList<NameValuePair>();
				datas.add(new BasicNameValuePair("imei",imei));
				datas.add(new BasicNameValuePair("gameId",gameId));
				datas.add(new BasicNameValuePair("channeld",channeld));
				datas.add(new BasicNameValuePair("seqnume",seqnume));
				datas.add(new BasicNameValuePair("operationType",operationType+""));
				try
				{
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(datas, HTTP.UTF_8);
					postRequest.setEntity(entity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(postRequest);
					System.out.println(httpResponse);
					if(operationType == 2)
					{
						if(httpResponse.getStatusLine().getStatusCode() == 200)
						{
							EntityUtils.toString(httpResponse.getEntity());
						}
						System.exit(0);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}}).start();
	}
}
