/*
 * Coordinates a socket session through a singleton. initNetwork builds a main-looper handler and
 * then starts the send and receive threads. validate, sendSocketData and loginOut each queue a
 * RequestItem keyed by the packet's serial number before posting the bytes to the send thread.
 * Incoming packets reach the main handler as message 257, are decoded, and go to handlerResponse.
 * That method either acknowledges a server push and forwards it to the ProtocolAdapter, or matches
 * an 0x8001 reply to its waiting request. Errors clear the waiting queue, disconnect, update the
 * network state and notify the IErrorRespone.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NetworkCenter {

	private static final String TAG = "NetworkCenter";
	
	/* 请求应答线程池数量 */
	private static final int HTTP_THREAD_CAPACITY = 5;
	
	/**
	 * Result codes that handlerResponse writes into response packets: RESPONSE_SUCC for a push
	 * with data, RESPONSE_ERROR for a push without data, RESPONSE_UKNOW for any other command.
	 */
	private static final byte RESPONSE_SUCC = 0;
	private static final byte RESPONSE_FAIL = 1;
	private static final byte RESPONSE_ERROR = 2;
	private static final byte RESPONSE_UKNOW = 3;
	

	private IErrorRespone monError = null;
	
	private static NetworkCenter sNetworkCenter = null;
	private DataReceiveThread mReceiveThread = null;
	public DataSendThread mSendThread = null;
	
	private Handler mMainHandler = null;
	private Handler mSendHandler = null;
	private Handler mReceiveHandler = null;
	private Handler mHttpHandler = null;
	private OnLineManager mOnLineClient = null;
	
	/**
	 * Static running total of bytes reported by messages 261 and 262; as a plain int it wraps past
	 * Integer.MAX_VALUE.
	 */
	private static int sNetworkFlow = 0;
	
	/**
	 * Requests waiting for a reply, guarded by mNetQueueMutex; it is null until validate or an
	 * error reset creates it, and until then addNetCallBack returns -1.
	 */
	private List<RequestItem> mNetWaitResponseQueue = null;
	private Object mNetQueueMutex = new Object();
	private Object mHttpQueueMutex = new Object();
	//整个网络状态,默认是断开
	private int mNetworkState = 1; 
	private INetResult onConnectBussError = null;
	
	private RemoteCallbackList<IOnNetworkStateChangeListener> networkStateListeners = new RemoteCallbackList<>();
	public Context mContext;
	private int callingId=0;
	private Map<Integer,NetPacket> cachePacket = new HashMap<>();
	private ExecutorService executorService = Executors.newFixedThreadPool(HTTP_THREAD_CAPACITY);
	private ProtocolAdapter mAdapter;
	
	private NetworkCenter(Context context, String socketAddr,
			String nport,IErrorRespone onError,ProtocolAdapter adapter) {
		mContext = context;
		mOnLineClient = new OnLineManager(this, new NetWorkParams(socketAddr,nport));
		monError = onError;
		mAdapter = adapter;
	}
	
	private synchronized int getCallingId() {
		return callingId++;
	}
	
	public void registerNetworkListener(IOnNetworkStateChangeListener listener) {
		networkStateListeners.register(listener);
	}
	
	public void unregisterNetworkListener(IOnNetworkStateChangeListener listener) {
		networkStateListeners.unregister(listener);
	}
	
	/**
	 * Scratch list used during one broadcast to skip listeners already notified; it is cleared
	 * before finishBroadcast.
	 */
	private List<IOnNetworkStateChangeListener> listeners=new ArrayList<>();
	
	/**
	 * 网络状态通知
	 */
	public synchronized void networkStateChanged(int networkState) {
		mNetworkState = networkState;
		
		try{
			final int N= networkStateListeners.beginBroadcast();
			for(int i=0;i<N;i++){
				IOnNetworkStateChangeListener lis=networkStateListeners.getBroadcastItem(i);
				if(lis!=null){
					try{
						//不重复发送消息
						if(!listeners.contains(lis)){
							lis.onNetworkStateChange(networkState);
							listeners.add(lis);
						}
					}catch(RemoteException e){
						//注册listeners出异常
						e.printStackTrace();
						// The failing listener is unregistered before networkStateChanged is
						// called again with the same state.
						networkStateListeners.unregister(lis);
						networkStateChanged(networkState);
					}
				}
			}
			listeners.clear();
			networkStateListeners.finishBroadcast();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 *@描述 用户登陆验证
	 *@param netData	socket数据
	 *@param result	结果回调
	 */
	public int validate(byte[] netData, INetResult result) {
		
		//构造新的请求队列
		synchronized(mNetQueueMutex) {
			// Each login discards requests still waiting from an earlier session, even when result
			// is null.
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		
		if (result == null) {
			return -1;
		}
		
		onConnectBussError = result;
		
		// Returns the request's serial number, or -1 when the send thread's handler is not ready
		// yet.
		int bRet = postSendThreadMessage(netData, 513, result);
		
		if (bRet != -1) {
			networkStateChanged(5);
		}
		
		return bRet;
	}
	
	
	public Handler getMainHandler() {
		return mMainHandler;
	}
	
	/**
	 * Disconnects first, then broadcasts state 1, unless the state was 3, in which case it is set
	 * to 1 without a broadcast; any exception, including one from the error callback, is
	 * swallowed.
	 */
	private void errorHandler(int errorDeal) {
		try{
			mOnLineClient.disConnectBusinessService();
			if(mNetworkState!=3){
				networkStateChanged(1);
			}else{
				mNetworkState = 1;
			}
			monError.onErrorRespone(errorDeal);
		}catch(Exception e){}
	}
	
	public static NetworkCenter getInstance() {
		return sNetworkCenter;
	}
	
	/**
	 * Collects the fragments of one split packet; put returns true once packetSize pieces are
	 * held.
	 */
	class NetPacket{
		int length;
		int packetSize;
		List<byte[]> datas=new ArrayList<byte[]>();
		
		public boolean isFull(){
			return datas.size()>=packetSize;
		}
		
		public boolean put(byte[] data){
			datas.add(data);
			if(isFull()){
				return true;
			}
			return false;
		}
	}
	
	public static NetworkCenter getInstance(Context context, String socketAddr,
			String nport,IErrorRespone onError,ProtocolAdapter adapter) {
		if (sNetworkCenter== null) {
			sNetworkCenter= new NetworkCenter(context, socketAddr, nport, onError,adapter);
		}
		
		return sNetworkCenter;
	}
	
	/**
	 *  添加CALLBACK
	 */
	private int addNetCallBack(byte[] netData, INetResult result) {
		synchronized (mNetQueueMutex) {
			// A request is tracked only when it has a callback and a queue exists; sends with a
			// null callback get -1, but postSendThreadMessage still posts their bytes.
			if (null == result || mNetWaitResponseQueue == null) {
				return -1; 
			}
			
			RequestItem item = new RequestItem(netData ,result);
			mNetWaitResponseQueue.add(item);
			CommCenterLog.d(TAG, " seq = " 
					+ (item.serialNumber));
			
			return item.serialNumber;
		}
	}
	
	/**
	 * Static helper used by the receive thread; it needs getInstance to be set, and returns false
	 * until initHandler has built the main handler.
	 */
	public static boolean postMainThreadMessage(int whatID, Object obj) {
	
		if (getInstance().mMainHandler == null) {
			return false;
		}
		
		Message msg = getInstance().mMainHandler.obtainMessage(whatID);
		msg.obj = obj;
		msg.sendToTarget();
		
		return true;
	}
	
	private int postSendThreadMessage(byte[] netData, int msgWhat, INetResult result) {
		int ret=-1;
		// Read on every call because the send thread's handler stays null until that thread's
		// looper is running.
		mSendHandler = mSendThread.mHandler;
		
		if (mSendHandler == null) {
			return ret;
		}
		
		ret = addNetCallBack(netData, result);
	
		// The request is queued before the bytes are posted, so its entry exists before the send
		// thread writes them.
		Message reMessage = mSendHandler.obtainMessage(msgWhat);
		reMessage.obj = netData;
		reMessage.sendToTarget();
		
		return ret;
	}
	
	private void initHandler() {
		// Bound to the context's main looper, so each case below runs on the app's main thread.
		mMainHandler = new Handler(mContext.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 256:
				{
					//接收线程准备完成，备份接收线程的Handler
						mReceiveHandler = (Handler)msg.obj;
				}
				break;
				
				case 257:
				{
					if (msg.obj != null) {
						byte[] data = (byte[]) msg.obj;
						
						NetDataDecode paDecode = new NetDataDecode();
						Protocol.HeadInfo xt_head = new Protocol.HeadInfo();
					
						// getRealData fills xt_head from the header; its cid and serialNumber
						// choose the path taken in handlerResponse.
						byte[] realData = paDecode.getRealData(data, data.length, xt_head);
						
						if(xt_head.needSub()){
							NetPacket packet = cachePacket.get(xt_head.serialNumber);
							if(packet==null){
								packet=new NetPacket();
							}
						}
						
						handlerResponse(xt_head.cid, 0, xt_head.serialNumber, realData);
					}
				}
				break;
				
				case 261:
				{
					// 261 comes from DataSendThread.send, with the packet length in arg1.
					sNetworkFlow += msg.arg1;
				}
				break;
				
				case 262:
				{
					sNetworkFlow += msg.arg1;
				}
				break;
				
				case 258:
				{
					errorHandler(254);
				}
				break;
				
				case 259:
				case 264:
				{
					synchronized (mNetQueueMutex) {
						mNetWaitResponseQueue = new LinkedList<>();
					}
					
					// arg1 251 marks the logout path (case 514 of the send thread); any other 259
					// or 264 is reported as error 255.
					if (msg.arg1 == 251) {
						errorHandler(251);
					} else {
						CommCenterLog.e("CommCenterService", msg.what + "+++++++++++++++++++++");
						errorHandler(255);
					}
				}
				break;
				
				case 263:
				{
					try {
						// 263 carries the connect failure from the send thread: arg1 -17 and its
						// text bytes go to the login callback that validate saved.
						onConnectBussError.onNetResult(0, msg.arg1, (byte[])msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (mNetQueueMutex) {
						mNetWaitResponseQueue.clear();
					}
				}
				
				default:
				break;
				}
			}
			
		};
	}
	
	/**
	 * 初始化网络中心
	 * @return 
	 */
	public boolean initNetwork() {
		
		// The main handler must exist before the threads start, because the send thread reports
		// 4097 to it and the receive thread reports 256 to it.
		initHandler();
		
		startSendThread();
		
		startReceiveThread();
		
		return true;
	}
	
	public void uninitNetwork() {
		mOnLineClient.disConnectBusinessService();
		closeSendThread();
		closeReceiveThread();
	}
	
	private void startSendThread() {
		mSendThread = DataSendThread.getInstance(mMainHandler, mContext, mOnLineClient);
		mSendThread.start();
	}
	
	private boolean closeSendThread() {
		// Returns false without signalling when the send thread's handler is not yet set.
		if (mSendThread != null && mSendThread.mHandler != null) {
			CommCenterLog.i(TAG, "closeSendThread");
			Message msg = mSendThread.mHandler
					.obtainMessage(1);
			msg.sendToTarget();
			mSendThread = null;
			return true;
		}
		return false;			
	}
	
	/**
	 *@描述 申请接受线程
	 */
	private void startReceiveThread() {
		mReceiveThread = DataReceiveThread.getInstance(mMainHandler, mOnLineClient);
		mReceiveThread.start();
	}
	
	/**
	 * @描述 关闭接受线程
	 */
	private boolean closeReceiveThread(){
		
		// mReceiveHandler is set only once message 256 has been handled, so closing right after
		// start returns false.
		if( mReceiveThread != null && mReceiveHandler != null ){
			CommCenterLog.i(TAG, "关闭接收线程");
			Message msg = mReceiveHandler.obtainMessage(1);
			msg.sendToTarget();
			mReceiveThread = null;
			mReceiveHandler = null;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null for a null or empty array; each byte becomes two lowercase hex digits, so 0x0A
	 * gives 0a.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	
	public int loginOut(byte[] netData, INetResult result){
		return postSendThreadMessage(netData, 514, result);
	}
	
	/**
	 * 发送网络请求
	 * netData  数据内容 
	 * result   结果回调
	 */

	public int sendSocketData(byte[] netData, INetResult result) {
		return postSendThreadMessage(netData, 512, result);
	}
	
	/**
	 * 处理网络问题
	 */
	public void cleanNetWorkConnection(int errorReport) {
		synchronized (mNetQueueMutex) {
			mNetWaitResponseQueue = new LinkedList<>();
		}
		
		errorHandler(errorReport);
	}
	
	public int getNetworkFlow() {
		return sNetworkFlow;
	}
	
	class RequestItem {
		public short serialNumber = 0;
		public short cid = 0;
		public long mTickCount = SystemClock.elapsedRealtime();
		public Object mNetData = null;
		public INetResult mICallBack = null;
		
		public RequestItem (byte[] data, INetResult result) {
			mNetData = data;
			mICallBack = result;
			init(data);
		}
		
		/**
		 * Parses a descaped copy of the outgoing packet: a one-byte flag, the two-byte cid, a
		 * two-byte length, ten skipped bytes, then the two-byte serial number that replies are
		 * matched on.
		 */
		private void init(byte[] data){
			byte[] _data = new byte[data.length];
			System.arraycopy(data, 0, _data, 0, data.length);
			byte[] newData = ByteUtils.descape(_data);
			RecPacketOper _oper = new RecPacketOper(newData, newData.length);
			_oper.readByte();//headFlag 过滤
			cid = _oper.readShort();
			_oper.readShort();//sos length
			byte[] buffer = new byte[10];
			_oper.readPacket(buffer, buffer.length);
			serialNumber = _oper.readShort();
		}
	}
	
	
	public int getNetworkState() {
		return mNetworkState;
	}
	
	public void setNetworkFlow(int nByte) {
		sNetworkFlow = nByte;
	}
	
	public void clearSeqList() {
	}
	
	
	
	private boolean handlerResponse(short cmdId,int nret,short serialNumber,byte[] realData) {
		// 0x9101 is a server push: it is acknowledged at once, with RESPONSE_ERROR when there is
		// no payload, before the payload is decoded and passed to the adapter.
		if(cmdId==(short)0x9101){//P2P后台服务器通知
			if(realData==null){
				CommCenterLog.d(TAG, "数据为空 ,cmdId:"+String.valueOf(cmdId));
				FileUtils.LogWriteByHour("commcenter", "cmdId:"+String.valueOf(cmdId));
				byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber, cmdId, RESPONSE_ERROR);
				sendSocketData(data, null);
				return false;
			}
			//服务器发来的PUSH消息需要应答
			byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber, cmdId, RESPONSE_SUCC);
			sendSocketData(data, null);
			FileUtils.LogWriteByHour("commcenter", "收到消息应答服务器：");
			CommCenterLog.d(TAG, "发送P2P应答服务器协议!");
			//解析
			mAdapter.onReciveData(nret, mAdapter.getProtocol().decodeRecivePacket(realData));
			return true;
		}
		// 0x8001 is a reply: the first waiting request with the same serial number is removed and
		// its callback receives the payload; an unmatched reply returns false without an answer.
		if(cmdId==(short)0x8001){//应答返回
			RequestItem item = null;
			synchronized (mNetQueueMutex) {
				int j = mNetWaitResponseQueue.size();
				for (int i = 0; i < j; i++) {
					if (mNetWaitResponseQueue.get(i).serialNumber
							== serialNumber) {
						// 删除请求
						item = mNetWaitResponseQueue.remove(i);
						CommCenterLog.d(TAG, "find call back!");
						break;
					}
				}
				if (item == null) {
					return false;
				}
				try {
					item.mICallBack.onNetResult(serialNumber,nret,realData);
					return true;
				} catch (RemoteException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		// Any other command is answered with RESPONSE_UKNOW and still returns true.
		CommCenterLog.d(TAG, "消息不支持");
		byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber, cmdId, RESPONSE_UKNOW);
		sendSocketData(data, null);		
		return true;
	}
	
}
