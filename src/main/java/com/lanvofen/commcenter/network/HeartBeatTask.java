/*
 * Schedules a one-shot exact alarm that broadcasts a private action; when that broadcast arrives,
 * it posts the stored message id to the stored handler, so callers must rearm it after each
 * firing. The receiver is registered on the first setTimer and stays registered until stopTimer,
 * which also cancels the pending alarm.
 */
package com.lanvofen.commcenter.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

class HeartBeatTask {
	
	private Context mContext = null;
	private AlarmManager mAlarmManager = null;
	private PendingIntent mSender = null;
	private static final String ACTION_HEARTBEAT = "com.android.lanvofen.action.heartbeat";
	private AlarmReceiver mAlarmReceiver;
	private Handler mMainHandler = null;
	private int mnTimerId = 0;
	
	public HeartBeatTask(Context context) {
		mContext = context;
	}
	
	/**
	*@描述 设定计时器
	*@param nSecond 计时器计时时间 
	*/
	public void setTimer(Handler mainHandler, int msgHeartbeat,int nSecond) {
		mMainHandler = mainHandler;
		mnTimerId = msgHeartbeat;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(ACTION_HEARTBEAT);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this action before a new one
		// is made.
		mSender = PendingIntent.getBroadcast (mContext, 0, intent,
												PendingIntent.FLAG_CANCEL_CURRENT);
		
		// nSecond is added to wall-clock milliseconds, so it is a delay in milliseconds;
		// DataSendThread passes 300000.
		mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis()+nSecond, mSender);
		
		registerReceivers();
	}
	
	private void registerReceivers() {
		if( mAlarmReceiver != null ){
			return;
		}
		
		mAlarmReceiver = new AlarmReceiver();
		
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction(ACTION_HEARTBEAT);
		
		mContext.registerReceiver(mAlarmReceiver, intentFilter);
	}
	
	
	/**
	*@描述 销毁计时器 
	*/
	public void stopTimer() {
		if (mAlarmManager != null && mSender != null) {
			mAlarmManager.cancel(mSender);
		}
		
		if (mAlarmReceiver != null) {
			mContext.unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}
	
	public class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_HEARTBEAT.equals(intent.getAction())) {
				// A timer id of 0 means setTimer has not run yet, so nothing is posted.
				if (mMainHandler != null && mnTimerId != 0) {
					Message message = mMainHandler.obtainMessage(mnTimerId);
					message.sendToTarget();
				}
				
				return;
			}
		}
		
	}
}
