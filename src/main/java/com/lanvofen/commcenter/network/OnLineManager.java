/*
 * Sits between NetworkCenter and the SocketManager singleton. It opens and closes the
 * business-server connection, sends packets and runs the blocking receive. It turns receive
 * results and incoming data into numbered messages on NetworkCenter's main handler. SocketManager
 * hands this object to its decoder, which is how onTransactData gets called.
 */
package com.lanvofen.commcenter.network;

import android.os.Message;

import com.lanvofen.commcenter.utils.CommCenterLog;

public class OnLineManager
{
	private static final String TAG = "OnLineManager";
	private NetworkCenter mNetCenter;
	private SocketManager mSocketManager;
	
	public OnLineManager( NetworkCenter netCenter, NetWorkParams netWorkParams) {
		// With a null center the constructor logs and returns early, leaving mNetCenter and
		// mSocketManager unset.
		if (netCenter == null) {
			CommCenterLog.e(TAG, "OnLineManager == null");
			return;
		}
		
		mNetCenter = netCenter;
		// If a SocketManager already exists, this returns it and ignores the manager and params
		// given here.
		mSocketManager = SocketManager.getInstance(this, netWorkParams);
	}
	
	/**
	 * @return 1 连接成功 0 连接失败
	 */
	public int connectBusService() {
		
		boolean ret = mSocketManager.connectBusServer();
		
		if( ret == true )
		{
		
			return 1;
		
		}else {
			CommCenterLog.e("CommCenterService", "cleanNetWorkConnection connectBusService");
			// Before 0 is returned, the center cleans up the connection with report code 255.
			mNetCenter.cleanNetWorkConnection(255);
			return 0;
		}
	}
	/*
	 * 断开与业务服务器的连接
	 */
	public void disConnectBusinessService() {
		
		CommCenterLog.d(TAG, "断开与业务服务器的连接");
		mSocketManager.disConnectBusServer();
	}
	
	
	/**
	 * 
	 * @param data 来自接收服务器的数据
	 * @return
	 */
	public boolean onTransactData(byte[] data) {
		
		// Null data posts message 260 and returns false. Non-null data is posted as message 257
		// with the array as obj and returns true. Without a main handler nothing is posted and
		// false is returned.
		if( data == null  )
		{
			if(mNetCenter.getMainHandler() != null)
			{
				
				Message msg = mNetCenter.getMainHandler().obtainMessage(260);
				msg.sendToTarget();
				return false;
				
				
			}else{
				return false;
			}
			
		}else{
			
			if( mNetCenter.getMainHandler() != null )
			{				
				Message msg = mNetCenter.getMainHandler().obtainMessage(257, data);
				msg.sendToTarget();
			}else{
				return false;
			}
			

		}
		
		return true;
	}
			
	
	/**
	 * 
	 * @param packetData 要发送的数据
	 * @return false 发送失败 true 发送成功
	 */
	
	public boolean sendData(byte[] packetData) {
		
		if (packetData == null) {
			return false;
		}
		
		// The whole array is sent, starting at offset 0.
		return this.mSocketManager.sendData(packetData, 0, packetData.length);
	}
	
	/**
	 * Server->Client
	 * @return
	 * -1 读取出错
	 * -2 服务器socket已经关闭
	 */
	public int receiveNetData() {
		
		// This blocks until the stream ends or a read fails. Only -2 (posted as 258) and -1
		// (posted as 259) reach the handler; 0 and 1 are just returned.
		int ret = mSocketManager.reciveData();
		
		if( ret == -2 )
		{	
			if(mNetCenter.getMainHandler() != null)
			{
				CommCenterLog.d("接收网络数据 ret == -2");
				Message msg = mNetCenter.getMainHandler().obtainMessage(258);
				msg.sendToTarget();
			}
		}else if( ret == -1 ) // error
		{	
			if(mNetCenter.getMainHandler() != null)
			{
				CommCenterLog.e("CommCenterService", "receiveNetData ret == -1");
				Message msg = mNetCenter.getMainHandler().obtainMessage(259);
				msg.sendToTarget();
			}
			
		}
		return ret;
	}
    
	
}
