/*
 * Wraps a NetworkCenter obtained from NetworkCenter.getInstance and forwards every call to it,
 * giving callers one object for validation, logout, raw sends, listener registration, traffic
 * counters and connection state.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;

public class NetworkCenterProxy  {

 
	private NetworkCenter mNetworkCenter = null;
   
	 public NetworkCenterProxy(Context context,String NetIp,String NetPort, IErrorRespone handler,ProtocolAdapter adapter ){
		 mNetworkCenter = NetworkCenter.getInstance(context,NetIp,NetPort,handler,adapter);
		
		 // Networking starts as soon as the proxy is built; StopNetServiceProxy is the matching
		 // teardown through uninitNetwork.
		 mNetworkCenter.initNetwork();
	 }



 

	
	public void StopNetServiceProxy()
	{
		
		mNetworkCenter.uninitNetwork();
	}
	
	public int userValidate(byte[] data,INetResult result)
	{
		// The return value is whatever NetworkCenter.validate returns; this proxy does not
		// interpret it.
		return mNetworkCenter.validate(data,result);
		
	}
	public int userLoginOut(byte[] data,INetResult result)
	{
		
		return mNetworkCenter.loginOut(data,result);
			
		
	}

	public int sendSocketData(byte[] netData , INetResult netResult)
	{

		return mNetworkCenter.sendSocketData(netData,netResult);

	}

	public void registerNetworkListener(IOnNetworkStateChangeListener listener)
	{
		mNetworkCenter.registerNetworkListener(listener);
	
     
	}
	public void unregisterNetworkListener(IOnNetworkStateChangeListener listener)
	{
		mNetworkCenter.unregisterNetworkListener(listener);
	}
    public int getNetworkFlow() {
	    return mNetworkCenter.getNetworkFlow();
    }

    public void setNetworkFlow(int nByte) {
	    mNetworkCenter.setNetworkFlow(nByte);
    }

	public void clearSeqList() {
    	mNetworkCenter.clearSeqList();
    }

	public int getNetworkState() {
		return mNetworkCenter.getNetworkState();
	}

	public void cleanConnections(int errorReport) {
		// Only the method name differs here; errorReport is passed through unchanged to
		// cleanNetWorkConnection.
		mNetworkCenter.cleanNetWorkConnection(errorReport);
	}

	public void networkStateChanged(int network_State) {
    	mNetworkCenter.networkStateChanged(network_State);
	}
}
