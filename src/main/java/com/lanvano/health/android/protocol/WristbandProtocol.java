/*
 * Builds the packets this app sends to the wristband service and decodes the messages it receives.
 * makeLoginPacket produces a type-4352 packet holding the current time, a login serial number and
 * the app version. makeDataPackets first groups records with subPacket so that no group's body
 * passes MAX_SIZE except around a single oversized record. makeSubPacket then writes each group as
 * a type-4354 packet whose header carries the group count and that group's sequence number, and
 * keeps the grouping in mapLists. decodeRecivePacket reads an incoming body and yields a message
 * only for the offline type.
 */
package com.lanvano.health.android.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WristbandProtocol extends Protocols {
    private static final String TAG = "EnergycarsProtocols";
    static final short FLAG_CHAT = 0x1001;
    /**
     * Message type that decodeRecivePacket turns into an OfflineMsg; as a signed short it is
     * negative, which matches the signed value that readShort returns.
     */
    static final short FLAG_OFFLINE = (short) 0xcc01;
    /**
     * Groups from the latest makeSubPacket call, keyed by sequence number; each call replaces it.
     */
    public HashMap<Short, _SubPacket> mapLists;
    /**
     * 子包最大长度，大于该值开始分包
     */
    private static final int MAX_SIZE = 1000;

    public WristbandProtocol(Context mContext) {
        super(mContext);
    }


    @Override
    public byte[] makeLoginPacket() {
        byte[] versionDesDatas = getVersionDesBytes();
        // The capacity of 8 + 2 + n covers a 6-byte time, a 2-byte serial number, a 2-byte length
        // and n version bytes.
        SendPacketOper oper = new SendPacketOper(8 + 2 + versionDesDatas.length);
        // 时间
        oper.write(Calendar.getInstance());
        // 登录序列号
        short serialNumber = Increaser.increase_login();
        oper.write(serialNumber);
        // 版本描述长度
        oper.write((short) versionDesDatas.length);
        // 版本描述
        oper.write(versionDesDatas);
        byte[] _body = oper.getData();
        // The header carries the login type 4352, the body length and the device identity.
        return createPacket(createHeader((short) 4352, (short) _body.length,
                getDeviceIdentfy()), _body);
    }

    /**
     * 获取apk版本
     */
    private byte[] getVersionDesBytes() {
        // Falls back to "unknow" when package info can't be read, and to an empty array when GBK
        // encoding fails. This means callers always get a non-null array for the length field.
        String versionDes = "unknow";
        String packetName = mContext.getPackageName();
        try {
            versionDes = mContext.getPackageManager().getPackageInfo(packetName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        byte[] versionDesDatas = null;
        try {
            versionDesDatas = versionDes.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (null == versionDesDatas) {
            versionDesDatas = new byte[]{};
        }
        return versionDesDatas;
    }

    /**
     * Returns null for null or empty input, and also whenever makeSubPacket returns null;
     * otherwise it returns one packet per group.
     */
    public List<byte[]> makeDataPackets(List<ProtocolModelItem> lists) {
        if (null == lists || lists.isEmpty()) {
            return null;
        }
        //将Model分割，并且获取子包信息
        HashMap<Short, _SubPacket> subPackets = subPacket(lists);
        return makeSubPacket(subPackets);
    }

    /**
     * 分割ProtocolModel，获取子包序列信息
     *
     * @param lists
     * @return
     */
    private HashMap<Short, _SubPacket> subPacket(List<ProtocolModelItem> lists) {
        // Groups records greedily in list order. The running size is the data bytes, plus 2 code
        // bytes per record, plus 20 fixed bytes (6 time, 4 user ID, 10 bracelet ID). For example,
        // with 300-byte records the sizes are 322, then 624, then 926. A fourth record would make
        // 1228, which is over 1000, so the first three records become group 0 with a length of
        // 926.
        HashMap<Short, WristbandProtocol._SubPacket> subPackets = new HashMap<>();
        //子包序列号
        short subSerialNumber = 0;
        //数据长度
        int length = 0;
        //数据code长度
        int count = 0;
        List<ProtocolModelItem> _models = new ArrayList<>();
        for (ProtocolModelItem model : lists) {
            //每个数据code占2字节
            count += 2;
            int _tempLength = model.getData().length;
            length += _tempLength;
            if (length + count + 6 + 4 + 10 > MAX_SIZE) {
                _SubPacket subpacket = this.new _SubPacket();
                // The group's length leaves out the record that triggered the split, removing both
                // its data and its 2 code bytes: 1200 - 300 + 8 - 2 + 20 = 926 in the example
                // above.
                subpacket.length = length - _tempLength + count - 2 + 6 + 4 + 10;
                subpacket.lists.addAll(_models);
                subPackets.put(subSerialNumber, subpacket);
                _models.clear();
                subSerialNumber++;
                // The triggering record starts the next group, so the counters restart from its
                // data length and its single code.
                length = _tempLength;
                count = 2;
            }
            _models.add(model);
        }
        // Flushes the last partial group, whose size never crossed the limit inside the loop.
        if (!_models.isEmpty()) {
            _SubPacket subpacket = this.new _SubPacket();
            subpacket.length = length + count + 6 + 4 + 10;
            subpacket.lists.addAll(_models);
            subPackets.put(subSerialNumber, subpacket);
            _models.clear();
        }
        return subPackets;
    }

    private List<byte[]> makeSubPacket(HashMap<Short, _SubPacket> mapLists) {
        if (mapLists == null || mapLists.isEmpty()) {
            return null;
        }
        String sn = getBraceletSN();
        if (TextUtils.isEmpty(sn))
            return null;
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // getBraceletSN falls back to the MAC, so this returns null when the resolved identity is
        // only the last connected MAC.
        if (mac.equals(getBraceletSN()))
            return null;
        this.mapLists = mapLists;
        List<byte[]> respsLists = new ArrayList<>();
        Set<Map.Entry<Short, _SubPacket>> entrySet = this.mapLists.entrySet();
        //子包总数
        short subCount = (short) this.mapLists.size();
        // List order follows HashMap iteration, and each header carries its own sequence number.
        for (Map.Entry<Short, _SubPacket> entry : entrySet) {
            //子包序列
            short subSerialNumber = entry.getKey();
            _SubPacket _subPacket = entry.getValue();

            int length = _subPacket.length;
            List<ProtocolModelItem> lists = _subPacket.lists;
            // The buffer is sized from the length computed in subPacket, which matches the fixed
            // 20 bytes plus the code and data of each record.
            SendPacketOper packetOper = new SendPacketOper(length);
            packetOper.write(Calendar.getInstance());
            //用户ID
            int uid = 0;
            try {
                uid = Integer.parseInt(UserBean.getInstance().userid);
            } catch (Exception e) {
            }
            packetOper.write(uid);
            //手环ID
            byte[] identityBytes = BCDUtil.str2Bcd(getBraceletSN(), 10);
            packetOper.write(identityBytes);

            for (ProtocolModelItem model : lists) {
                // Converts the record's integer code to the protocol code; an unmatched code is
                // written as -1.
                Short code = Protocols.ModelCode.getInstance(model.getCode());
                packetOper.write(code.shortValue());
                packetOper.write(model.getData());
            }
            byte[] _body = packetOper.getData();
            short bodyLength = (short) _body.length;
            // The header carries data type 4354, the body length, the group count, the sequence
            // number and the device identity.
            respsLists.add(createPacket(createHeader((short) 4354, bodyLength, subCount,
                    subSerialNumber, getDeviceIdentfy()), _body));
        }
        return respsLists;
    }

    public static String getBraceletSN() {
        // Looks up the device serial number for the last connected MAC and returns the MAC itself
        // when none is found. The result is an empty string if no MAC is stored.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        DebugLogger.d(TAG, "sn=" + sn);
        return TextUtils.isEmpty(sn) ? mac : sn;
    }


    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] data) {
        // Reads a 6-byte time (which is read but not used), a 2-byte type and a UTF-8 string. It
        // returns one OfflineMsg for the offline type and an empty list for every other type; the
        // type -1 is only logged as an end marker.
        List<ReciveMsg> msgs = new ArrayList<>();
        RecPacketOper recivePacket = new RecPacketOper(data, data.length);
        byte[] timeBytes = new byte[6];
        recivePacket.readPacket(timeBytes, 6);
        //消息类型
        short flag = recivePacket.readShort();
        StringBuffer sb = new StringBuffer();
        recivePacket.readSpecialStrW_utf8(sb);
        String content = sb.toString();
        DebugLogger.d(TAG, "--content-->" + content);
        DebugLogger.i(TAG, "flag:" + String.valueOf(flag));
        if (flag == -1) {
            DebugLogger.d(TAG, "read data complete,dataSize is:" + msgs.size());
        } else if (flag == FLAG_OFFLINE) {
            OfflineMsg msg = new OfflineMsg();
            msg.content = content;
            msgs.add(msg);
        } else {
            DebugLogger.d(TAG, "unknow!!!");
        }
        return msgs;
    }

    /**
     * An inner class created through this.new: length is the full body size used for the buffer,
     * and lists holds the records in their grouping order.
     */
    public class _SubPacket {
        /**
         * 子包长度
         */
        public int length;
        /**
         * 子包数据列表
         */
        public List<ProtocolModelItem> lists = new ArrayList<ProtocolModelItem>();
    }
}
