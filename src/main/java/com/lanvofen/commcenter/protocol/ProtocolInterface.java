/*
 * Builds each kind of outgoing packet as bytes and decodes received bytes into messages;
 * makeDataPacket answers a list of packets for a list of records.
 */
package com.lanvofen.commcenter.protocol;

import java.util.List;

public interface ProtocolInterface {
    byte[] makeLoginPacket();

    byte[] makeLogoutPacket();

    byte[] makeHeartbeatPacket();

    byte[] makeResponsePacket(short serialNumber, short cid, byte result);

    List<byte[]> makeDataPacket(List<ProtocolModel> list);

    List<ReciveMsg> decodeRecivePacket(byte[] datas);
}
