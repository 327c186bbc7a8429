/*
 * Runs a looper thread that does the socket writes and the login handshake off the main thread.
 * NetworkCenter posts commands to mHandler: 512 sends data, 514 sends a logout packet and then
 * reports 259 with arg1 251, 513 connects, sends the login data, arms the heartbeat and tells the
 * receive thread to start reading, and 4096 sends a heartbeat and rearms the timer. Send failures
 * go to the main handler as 259 so it can reset the session. mHandler stays null until run has
 * executed initHandler, which then signals 4097 to the main handler.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.io.UnsupportedEncodingException;

class DataSendThread extends Thread {
	
	private static DataSendThread sendThread = null;
	private OnLineManager mOnLineClient = null;
	public Handler mHandler = null;
	private Handler mMainHandler = null;
	private Protocol mProtocol = null;
	private HeartBeatTask mTimerThread = null;
	/**
	 * Heartbeat interval in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	private final static int TIMER_DELAYER = 5 * 60 * 1000;
	public static DataSendThread getInstance(Handler mainHandler, Context context, OnLineManager clientSocket) {
		if (sendThread == null) {
			sendThread = new DataSendThread(mainHandler, context, clientSocket);
		}
		
		return sendThread;
	}

	private DataSendThread(Handler mainHandler, Context context, OnLineManager clientSocket) {
		mOnLineClient = clientSocket;
		mMainHandler = mainHandler;
		mProtocol = new Protocol(context);
		mTimerThread = new HeartBeatTask(context);
	}
	
	@Override
    public void run() {
    	Looper.prepare();
    	
    	initHandler();
    	
    	Looper.loop();
    }
    
    /**
     *   发送数据
     * @param buf    需要发送数据    
     * @return 是否发送成功
     */
    private boolean send(byte[] buf) {
    	if (buf == null) {
    		return false;
    	}
    	
		boolean bRet = mOnLineClient.sendData(buf);
		
		// Reports the byte count in arg1 as message 261, so the main thread can add it to the
		// traffic total whether or not the send succeeded.
		Message msg = mMainHandler.obtainMessage(261, buf.length, 0);
		msg.sendToTarget();
		return bRet;
    }
    
	/**
	 * @描述 发送心跳数据
	 * @param buf    发送数据
	 * @return 是否发送成功
	 */
	private boolean send2(byte[] buf) {
		if (buf == null) {
			return false;
		}
		
		// Heartbeat sends skip the 261 traffic report that send posts.
		return mOnLineClient.sendData(buf);
	}
    
    private void initHandler() {
    	mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				/**
				 * 消息队列中心请求离开队列消息
				 */
				case 1:
				{
					mTimerThread.stopTimer();
					Looper.myLooper().quit();
				}
				break;
				
				/**
				 * 发送socket数据
				 */
				case 512:
				{
					CommCenterLog.d("开始发送数据...");
					
					if (msg.obj == null) {
						CommCenterLog.w("发送的数据为空！！！");
						break;
					}
					
					if (!send((byte[])msg.obj)) {
						Message reconnect = mMainHandler.obtainMessage(259);
	    				reconnect.sendToTarget();
					}
				}
				break;
				
				case 514:
				{
					send((byte[])msg.obj);
					
					Message reconnect = mMainHandler.obtainMessage(259);
					reconnect.arg1 = 251;
    				reconnect.sendToTarget();
    				
				}
				break;
				
				case 513:
				{
					// Any result other than 1 counts as a failed connect, and the login caller is
					// told through message 263 with code -17.
					if (1 != mOnLineClient.connectBusService()) {
											
						Message tmsg = null;
						try {
							tmsg = mMainHandler.obtainMessage(263,
																	-17,
																	0,
																	"-17".getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tmsg.sendToTarget();
						break;
					}
					
					// 发送正确的数据
					if (send((byte[])msg.obj)) {
						// Heartbeats start only after a successful login send, and each 4096
						// message arms the next one.
						mTimerThread.setTimer(mHandler, 4096, TIMER_DELAYER);
						Message msg2 = DataReceiveThread.getHandler().obtainMessage(1280);
						msg2.sendToTarget();
					} else {
						CommCenterLog.e("CommCenterService", "send fail+++++++++++++++++++++");
						Message reconnect = mMainHandler.obtainMessage(259);
						reconnect.sendToTarget();
					}
				}
				break;
				
				case 4096:
				{
					byte[] Heartbeat = mProtocol.makeHeartbeatPacket();
					if (!send2(Heartbeat)) {
						Message reconnect = mMainHandler.obtainMessage(259);
						reconnect.sendToTarget();
						CommCenterLog.e("DataSendThread", "heartbeat send fail");
					}
					mTimerThread.setTimer(mHandler, 4096, TIMER_DELAYER);
				}
				break;
				default:
				break;
				}
			}
    		
    	};
    	NetworkCenter.getInstance().getMainHandler()
    				.sendEmptyMessage(4097);
    }

}
