/*
 * Holds the single TCP connection to the business server along with its state. connectBusServer
 * opens it from NetWorkParams, and sendData writes through it. reciveData blocks reading it and
 * feeds each chunk to a Decoder_808 built around the OnLineManager, while disConnectBusServer
 * closes it. Reads and writes use the socket only while mConnectState is C_STATE_BUSINESS, which
 * is set after a successful connect and reset to C_STATE_NONE on disconnect.
 */
package com.lanvofen.commcenter.network;

import android.util.Log;

import com.lanvofen.commcenter.decoder.Decoder;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketManager {

	private static final String TAG = "SocketManager";
	private static SocketManager sSocketManager = null;
	private NetWorkParams mNetWorkParams = null;
	private Socket mBusSocket = null;
	private Decoder mDecoder;
	
	private static final int MAX_READBUF_LEN = 2048;
	/**
	 * This one buffer is reused for every read. Each decode call sees only its first nLen bytes,
	 * which the next read overwrites.
	 */
	private byte[] mReadData = new byte[MAX_READBUF_LEN];

	private BaseDefine.ConnectState mConnectState;
	
	private SocketManager(OnLineManager client, NetWorkParams netWorkParams) {
		mDecoder = new Decoder_808(client);
		mConnectState = BaseDefine.ConnectState.C_STATE_NONE;
		this.mNetWorkParams = netWorkParams;
	}
	
	public static SocketManager getInstance() {
		return sSocketManager;
	}
	
	/**
	 * The instance is created on the first call with non-null params; later calls return it
	 * unchanged. Null params return null even when an instance already exists.
	 */
	public static SocketManager getInstance(OnLineManager client, NetWorkParams netWorkParams) {

		if (netWorkParams == null) {
			return null;
		}

		if (sSocketManager == null) {
			sSocketManager = new SocketManager(client, netWorkParams);
		}

		return sSocketManager;
	}
	
	public NetWorkParams getNetWorkParams() {
		return this.mNetWorkParams;
	}

	/**
	 * New params only take effect at the next connect, because mNetWorkParams is read only when
	 * the socket is opened.
	 */
	public boolean setNetWorkParams(NetWorkParams netWorkParams) {

		if (netWorkParams == null) {
			return false;
		}

		this.mNetWorkParams = netWorkParams;

		return true;
	}
	
	/**
	 * 
	 * @return 成功 或者 失败
	 */
	public boolean connectBusServer() {
		
		// The decoder is reset on every call, including when an existing socket is kept and true
		// is returned.
		mDecoder.reset();
		
		if( mBusSocket != null ) {
			 return true;
		}
		
		try {
			CommCenterLog.d(TAG,"ip:"+mNetWorkParams.getBusinessAddress()+":"+mNetWorkParams.mBusinessPort) ;
			// The port is stored as a string and parsed here, so a non-numeric port throws
			// NumberFormatException and is reported as a failed connect. The Socket constructor
			// blocks until it connects or fails.
			mBusSocket = new Socket(mNetWorkParams.getBusinessAddress(),
					Integer.parseInt(mNetWorkParams.mBusinessPort));
		} catch (Exception e1) {
			e1.printStackTrace();
			CommCenterLog.e(TAG,"连接业务服务器失败") ;
			FileUtils.LogWriteByHour("commcenter", "连接业务服务器失败");

			return false;
		}

		mConnectState = BaseDefine.ConnectState.C_STATE_BUSINESS;
		CommCenterLog.d(TAG,"连接业务服务器成功") ;
		FileUtils.LogWriteByHour("commcenter", "连接业务服务器成功");
		return true;
	}
	
	
	/**
	 * 断开与业务服务器的连接
	 */
	public void disConnectBusServer() {
       
		if( mBusSocket == null) {
			return;
		}
		try {
			// An IOException in any of these steps skips the rest of the try, but the field and
			// state are still cleared below.
			mBusSocket.shutdownInput();
			mBusSocket.shutdownOutput();
			mBusSocket.close();
			CommCenterLog.d(TAG,"断开与业务服务器的连接") ;
			FileUtils.LogWriteByHour("commcenter", "断开与业务服务器的连接");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mBusSocket = null;
		mConnectState = BaseDefine.ConnectState.C_STATE_NONE;
	}

	public boolean sendData(byte[] data, int offset, int len) {
		
		if( data == null || len <= 0 ) {
			return false;
		}
		
		Socket socket = null;	
		// Only the business state exposes the socket, so sends before a connect or after a
		// disconnect return false.
		if (this.mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
			socket = mBusSocket;
		} 
		
		if( socket == null ) {
			return false;
		}
		
		
		try {
			OutputStream output = socket.getOutputStream();
			
			output.write(data, offset, len);
			output.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public InputStream getInputStream() {
		
		Socket socket = null;	
		if (this.mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
			socket = mBusSocket;
		}
		
		if( socket == null ) {
			return null; 
		}
		
		InputStream input;
		try {
			input = socket.getInputStream();
			return input;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * 
	 * @return
	 * 0 未连接
	 * 1 客户端socket已经异常
	 * -1 读取出错
	 * -2 服务器socket已经关闭
	 */
	public int reciveData() {
		
		Socket socket = null;	
		if (this.mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
			socket = mBusSocket;
		} 
		
		if( socket == null ) {
			return 0;
		}
		
		int nLen = 0;
		InputStream input;
		
		try {
			input = socket.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		CommCenterLog.d(TAG, "开始接收数据...");
		while (true) {
			
			try {
				// read blocks until bytes arrive, the stream ends (-1) or the socket throws.
				nLen = input.read(mReadData);
				CommCenterLog.d(TAG, "网络数据长度 Len = " + nLen);
				FileUtils.LogWriteByHour("commcenter", "网络数据长度 Len = " + nLen);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			
			// A -1 means end of stream. isClosed() turns true only after this side closes the
			// socket. So an open socket here means the server ended the stream (-2), and a closed
			// one means a local close (1).
			if (nLen == -1) {
				
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
				
				// check 是否是服务器问题
				if (!socket.isClosed()) {
					CommCenterLog.e(TAG, "服务器socket已经关闭");
					FileUtils.LogWriteByHour("commcenter", "服务器socket已经关闭");
					return -2;
				} else { // 客户端问题
					CommCenterLog.d(TAG,"客户端socket已经异常") ;
					FileUtils.LogWriteByHour("commcenter", "客户端socket已经异常");
					return 1;
				}
					
			} else {
                // Each chunk read goes to the decoder, and the loop reads again. The method only
                // returns on end of stream or an exception.
                if (mDecoder != null) {
                	Log.e(TAG, "realLen:" + nLen);
					mDecoder.decode(mReadData,nLen );
				}
			}
		}	
	}
	
	public BaseDefine.ConnectState getConnectState() {
		return this.mConnectState;
	}
}
