/*
 * Persists a protocol model as its numeric code plus its bytes as Base64 text, so it fits a
 * LitePal string column. The model constructor encodes, and getData decodes with the same flag.
 */
package com.lanvano.health.android.database;

import android.util.Base64;

import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.litepal.crud.DataSupport;

/**
 * One upload queued for the IoT server: the model's code and the Base64 of its bytes (column
 * database64), so a model survives until the server accepts it.
 */
public class ProtocolModelItem extends DataSupport {

    private int id;
    private int code;
    private String dataBase64;

    /**
     * LitePal needs a no-argument constructor to build rows it reads back.
     */
    public ProtocolModelItem() {
    }

    public ProtocolModelItem(ProtocolModel model) {
        code = model.getCode();
        // NO_WRAP leaves out line breaks, and getData decodes with NO_WRAP too, so the bytes come
        // back unchanged.
        dataBase64 = Base64.encodeToString(model.getData(), Base64.NO_WRAP);
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getDataBase64() {
        return dataBase64;
    }

    public byte[] getData() {
        return Base64.decode(dataBase64, Base64.NO_WRAP);
    }
}
