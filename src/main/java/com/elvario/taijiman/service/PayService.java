package com.elvario.taijiman.service;

import android.os.Handler;
import android.widget.Toast;

import com.elvario.taijiman.telecom.HelloCpp;
import com.umeng.analytics.MobclickAgent;

/**
 * Static bridge between native code and the HelloCpp activity. The activity field must be set
 * before any call.
 */
public class PayService {
	
	static long m_imei;
	public static Boolean isPayBack = false;
	public static Boolean isRepeat = true;
	public static Boolean isCheckTempPayId = false;
	public static Boolean isResume = false;
	public static HelloCpp activity;
	public static int m_iPayId = 0;
	public PayService(){
		
	}
	
	/**
	 * The int id is sent as a string event id.
	 */
	public static void onEvent(int id) {
		MobclickAgent.onEvent(activity, id+"");
	}
	
	public static void onInit() {
	}
	
	public static void onPause(){
		activity.OnPause();
	}
	
	public static void onResume() {
		activity.OnResume();
	}
	
	public static void UpdataScore(final int _score)
	{
		// The handler uses the looper of HelloCpp.activity while the call goes to this class's
		// activity field, so both must be set.
		Handler mhandler = new Handler(HelloCpp.activity.getMainLooper());
	    mhandler.post(new Runnable() {
	    public void run() {
	    	activity.UpdataScore(_score);}});
	}
	
	public static void ShowBar()
	{
		activity.ShowBar();
	}
	
	public static void HideBar()
	{
		activity.HideBar();
	}
	
	public static void SetImei(long p0)
	{
		m_imei = p0;
	}
	
	public static long GetImei()
	{
		return m_imei;
	}

	public static void pay(final int id){
		// The id is stored before posting, so it can be read before activity.Pay runs on the main
		// thread.
		m_iPayId = id;
		Handler mhandler = new Handler(HelloCpp.activity.getMainLooper());
	    mhandler.post(new Runnable() {
	    public void run() {
			activity.Pay(id);
		}});
	}
	
	public static void exitGame(int id) {
		activity.gameExit(id);
		return;
	}
	
	/**
	 * These are bound from a loaded native library. Calling one before it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void sendSuccess();
	public static native void sendFail();
	
	public static native void setSound(boolean p, boolean m);
	
	public static native void pauseSound();
	public static native void resumeSound();
	public static native void setVersion(int i);
	
	public static native void ShareOK();
	public static native void ShareCancle();
	public static native void ShareTencentAuth();
	public static native void GetPay(int _id);
	public static native void CanclePay(int _id);
	
	public static void OnSendTencentAuth(int _iErrCode)
	{
	}
	
	public static void OnSendTencent(int _iErrCode)
	{
	}
	
	public static void OnSendSina(int _iErrCode)
	{
	}
	
	public static void OnSendWX(int _iErrCode)
	{
	}
	
	public static void showToast() {
		Handler mhandler = new Handler(HelloCpp.activity.getMainLooper());
		mhandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, "正版验证之后开启购买!", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
			
	public static void setCheckTrue(){
	}
			
	/**
	 * Returns true for every id.
	 */
	public static boolean isPayById(int _payId){
		return true;
	}

}
