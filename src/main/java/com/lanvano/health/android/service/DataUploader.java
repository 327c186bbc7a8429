/*
 * Uploads locally stored protocol models as packets through one shared instance. start() loads
 * every ProtocolModelItem row, lets WristbandProtocol turn them into packets and sends each one
 * with HoinIOT. A send that reports a non-negative serial number deletes the rows of its packet,
 * and the final packet's success posts REFRESH_FINISH. Any failure, or the main-thread timeout,
 * posts REFRESH_FAIL instead. isUploading is shared between start, the callbacks and the timeout,
 * and it blocks a second batch until one of those outcomes clears it. addProtocolModel is how rows
 * enter the table.
 */
package com.lanvano.health.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class DataUploader {
    private static final String TAG = "DataUploader";

    private static DataUploader instance;

    private Context mContext;

    /**
     * Set inside the send loop, so a batch with no packets never sets it. It is cleared by final
     * success, by failure or by the timeout.
     */
    private boolean isUploading;

    private final int MSG_TIMEOUT =1;

    private final int TIMEOUT_DELAY =20000;


    /**
     * Bound to the main looper, so the timeout runs on the main thread no matter which thread
     * called start.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_TIMEOUT:
                    EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FAIL));
                    isUploading = false;
                return true;
            }
            return false;
        }
    });

    private DataUploader(Context context){
        mContext = context;
    }

    /**
     * The first caller's context is kept; context arguments passed on later calls are ignored.
     */
    public synchronized static DataUploader getInstance(Context context){
        if(instance == null){
            instance = new DataUploader(context);
        }
        return instance;
    }

    /**
     * 开始同步数据
     */
    public void start(){
        // A second call during a running batch reports REFRESH_FINISH rather than starting another
        // upload.
        if(isUploading){
            DebugLogger.e(TAG,"DataUploader models isUploading");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }
        final List<ProtocolModelItem> models = DataSupport.findAll(ProtocolModelItem.class);
        if(models.isEmpty()) {
            DebugLogger.d(TAG,"DataUploader models is empty");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }

        final WristbandProtocol protocol = new WristbandProtocol(mContext);

        final List<byte[]> packets = protocol.makeDataPackets(models);
        if(packets == null){
            DebugLogger.d(TAG,"DataUploader packets is null");
            EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
            return;
        }
        // One timeout covers the whole batch; the last packet's result or any failure cancels it. When
        // packets is empty nothing is sent, and this timeout later posts REFRESH_FAIL.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,TIMEOUT_DELAY);

        int len = packets.size();
        for(short k = 0;k<len;k++) {
            isUploading = true;
            final byte[] data = packets.get(k);
            // Captured copy of the loop index, used as the key into protocol.mapLists for this
            // packet's rows.
            final short index = k;
            HoinIOT.getInstance(mContext).sendSocketData(data, new INetResult() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onNetResult(int serialNumber, int ret,byte[] result) throws RemoteException {
                    String val = "arg0:" + serialNumber + "   arg1:" + ret;
                    DebugLogger.e(TAG,"upload1，Result:" + val);
                    if (serialNumber >= 0) {
                        /**
                         * 连接成功之后才算完成一个包，所以如果这里需要对本地数据库进行删除的话
                         * 需要存下每个包的model
                         */
                        if(protocol.mapLists != null){
                            // Rows are deleted only after their own packet succeeds, so rows of
                            // failed or unanswered packets remain for the next start.
                            WristbandProtocol._SubPacket temp = protocol.mapLists.get(index);
                            if(temp!= null){
                                for(int i = 0;i<temp.lists.size();i++){
                                    ProtocolModelItem item = temp.lists.get(i);
                                    item.delete();
                                }
                            }
                        }
                         // Reference comparison with the last packet: only the final packet's
                         // callback ends the batch, whatever order the earlier results arrive in.
                         if(data == packets.get(packets.size()-1)){
                             mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                             EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FINISH));
                             isUploading = false;
                         }
                    }else{
                        // A failing packet ends the batch at once; rows already deleted for
                        // earlier successful packets stay deleted.
                        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                        EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FAIL));
                        isUploading = false;
                    }
                }
            });
        }
    }

    public void addProtocolModel(ProtocolModel model) {
        ProtocolModelItem item = new ProtocolModelItem(model);

        // The where-clause on code and Base64 data makes an identical model update its existing
        // row instead of adding a duplicate.
        item.saveOrUpdate("code=? AND database64=?",String.valueOf(item.getCode()),item.getDataBase64());
    }


}
