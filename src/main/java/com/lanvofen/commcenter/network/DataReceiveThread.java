/*
 * Runs one looper thread that waits for commands: message 1 quits its loop, and message 1280 asks
 * the shared OnLineManager to receive network data. Once the handler exists, the thread passes it
 * to the main thread as message 256, so the thread must be started before anyone can send it work.
 */
package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DataReceiveThread extends Thread {
	private static DataReceiveThread receiveThread = null;
	private OnLineManager mOnLineClient = null;
	private static Handler receiveHandler = null;
	
	
	public static DataReceiveThread getInstance() {
		return receiveThread;
	}
	
	public static Handler getHandler() {
		return receiveHandler;
	}
	
	public static DataReceiveThread getInstance(Handler mainHandler,
						OnLineManager clientSocket) {
		// Only the first call's arguments are used; every later call returns that same thread.
		if (receiveThread == null) {
			receiveThread = new DataReceiveThread(mainHandler, clientSocket);
		}
		
		return receiveThread;
	}
	
	private DataReceiveThread (Handler mainHandler, OnLineManager clientSocket) {
		mOnLineClient = clientSocket;
	}
	
	public void run() {
		Looper.prepare();
		
		receiveHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// quit the receive loop
				case 1:
				{
					Looper.myLooper().quit();
				}
				break;
				
				// start receiving network data
				case 1280:
				{
					if (mOnLineClient != null) {
						mOnLineClient.receiveNetData();
					}
				}
				break;
				
				default:
				break;
				}
			}
			
		};
		
		// hand the receive handler over to the main thread
		NetworkCenter.postMainThreadMessage(256, receiveHandler);
		
		Looper.loop();		
	}
	
}
