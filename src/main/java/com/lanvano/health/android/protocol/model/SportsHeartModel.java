/*
 * Collects heart-rate samples taken during exercise as JSON objects and sends them as text.
 * putData appends {"data": time, "val": value} to an array in call order, and getData writes the
 * array's UTF-8 JSON text as the whole payload. Its code 104 maps to protocol code 5.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsHeartModel extends ProtocolModel {
    private JSONArray array;

    public SportsHeartModel() {
        array = new JSONArray();
        setCode(104);
    }

    /**
     * 获取数据包
     */
    @Override
    public byte[] getData() {
        SendPacketOper oper = new SendPacketOper(8);
        try {
            // The payload is plain JSON text, such as [{"data":"...","val":80}], with no length
            // prefix written here.
            byte[] bytes = array.toString().getBytes("utf-8");
            oper.writePacket(bytes, bytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return oper.getData();
    }

    /**
     * 添加 心率数据
     *
     * @param data 时间
     * @param val  心率数值
     */
    public void putData(String data, int val) {
        JSONObject object = new JSONObject();
        // If building the object fails, that sample is skipped and the array is left unchanged.
        try {
            object.put("data", data);
            object.put("val", val);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
