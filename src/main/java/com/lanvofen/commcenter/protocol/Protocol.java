/*
 * Builds outgoing frames for the business server. A header holds the command id, attribute word,
 * BCD device identity, sequence number and optional subcontract field, followed by an optional
 * zlib-compressed body. The make methods build the body, and createHeader fills a HeadInfo with a
 * fresh Increaser sequence number. createPacket then serialises header and body, appends a check
 * byte, escapes the result and wraps it in FLAG bytes. The identity comes from the logged-in
 * Device's serial number.
 */
package com.lanvofen.commcenter.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.databuffer.ByteUtil;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.BCDUtil;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ZLibUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Protocol implements ProtocolInterface {

	/**
	 * This delimiter is written as the first and last byte of every packet built by createPacket.
	 */
	public static final byte FLAG = 0x7e;

	public final static short CID_HEARTBEAT = 0x0002;
	public final static short CID_RESPONE_TO_SEREVER = 0x0001;
	public final static short CID_LOGIN = (short) 0x1100;
	public final static short CID_LOGOUT = (short) 0x1003;
	public final static short CID_DATA = (short) 0x1102;

	public final static short CID_RESPONE_SERVER_TO_CLIENT = (short) 0x8001;

	public final static short CID_DATA_SERVER_TO_CLIENT = (short) 0x9101;

	private static final String TAG = "Protocol";

	protected Context mContext;

	public enum Encryption {
		// 0:不加密;1:RSA加密
		RSA, // 1
		NONE //0
	}

	/**
	 * subLength is the body length that goes into the attribute word, and a subCount above 1 turns
	 * on the subcontract field.
	 */
	public static class SubcontractOption {

		public SubcontractOption(short subCount, short subNum, short subLength) {
			this.subCount = subCount;
			this.subNum = subNum;
			this.subLength = subLength;
		}

		public short subCount;
		public short subNum;
		public short subLength;
	}

	public static class HeadInfo {

		/**
		 * The head is 16 bytes without the 4-byte subcontract option and 20 with it.
		 */
		public final static int MIN_HEADINFO_LENGTH = 16;// 字节数
		public final static int MAX_HEADINFO_LENGTH = 20;

		public short cid;
		public short attribute;
		public String identity;
		public short serialNumber;
		/**
		 * -1 means no subcontract option, so createPacket writes no option bytes.
		 */
		public int option = -1;

		private boolean needSub = false;



		public HeadInfo(short cid, Encryption encryption,
				SubcontractOption subcontractOption, String identity) {
			this.needSub = subcontractOption.subCount > 1 ? true : false;
			this.cid = cid;
			this.attribute = this.handleAttribute(encryption,
					subcontractOption.subLength, this.needSub);
			this.identity = identity;
			// Constructing a HeadInfo takes the next shared sequence number, whether or not the
			// packet is sent.
			this.serialNumber = Increaser.increase();
			if (needSub) {
				// The option int is built from subCount's two bytes followed by subNum's two
				// bytes.
				byte[] option = new byte[4];
				byte[] subCount = ByteUtils.shortToByte(subcontractOption.subCount);
				option[0] = subCount[0];
				option[1] = subCount[1];
				byte[] subNum = ByteUtils.shortToByte(subcontractOption.subNum);
				option[2] = subNum[0];
				option[3] = subNum[1];
				this.option = ByteUtils.bytesToInt(option);
			}
		}

		public HeadInfo() {

		}

		public int getHeadLength() {
			return getHeadLength(this.needSub);
		}

		public int getHeadLength(boolean needSub) {
			return needSub ? MAX_HEADINFO_LENGTH : MIN_HEADINFO_LENGTH;
		}

		/**
		 * Builds the attribute as a binary string, most significant bit first: "00", one
		 * subcontract bit, the encryption-mode bits from getBitArr, then the body-length bits. The
		 * string is then parsed in base 2.
		 */
		private short handleAttribute(Encryption encryption,
				short message_body_len, boolean needSubcontract) {
			String buffer_string = "00";
			if (needSubcontract) {
				buffer_string += "1";
			} else {
				buffer_string += "0";
			}
			short encryption_mode = 0;
			switch (encryption) {
			case RSA:
				encryption_mode = 1;
				break;
			case NONE:
				encryption_mode = 0;
				break;
			default:
				break;
			}
			String encryption_mode_bits = ByteUtil.getBitArr(encryption_mode, 0,
					2);
			buffer_string += encryption_mode_bits;
			String message_body_len_bits = ByteUtil.getBitArr(message_body_len,
					0, 9);
			buffer_string += message_body_len_bits;
			return Short.parseShort(buffer_string, 2);
		}
		
		/**
		 * getEncryption, getBodySize and needSub read the attribute back with ByteUtil.readByte
		 * over bit ranges 10–12, 0–9 and 13. needSub also refreshes the cached flag.
		 */
		public Encryption getEncryption(){
			short encryption_mode = (short) ByteUtil.readByte(attribute, 10, 12);
			return encryption_mode==1?Encryption.RSA:Encryption.NONE;
		}
		
		public int getBodySize(){
			return (short) ByteUtil.readByte(attribute, 0,9);
		}
		
		public boolean needSub(){
			int needSub = ByteUtil.readByte(attribute, 13, 13);
			this.needSub = (needSub==1);
			return this.needSub;
		}
		
	}

	public Protocol(Context context) {

		this.mContext = context;
	}


	protected HeadInfo createHeader(short cid, String identity) {

		// A header with no body records a body length of 0.
		return createHeader(cid, (short) 0, identity);

	}


	protected HeadInfo createHeader(short cid, short message_body_len,
			String identity) {

		// With the single-part defaults, subCount 1 makes needSub false, so there is no option and
		// the head is 16 bytes.
		return createHeader(cid, message_body_len, (short) 1, (short) 1,
				identity);

	}


	protected HeadInfo createHeader(short cid, short message_body_len,
			short subcontractCount, short subcontractNumber, String identity) {

		HeadInfo header = new HeadInfo(cid, Encryption.NONE, new SubcontractOption(
				subcontractCount, subcontractNumber, message_body_len),
				identity);

		return header;

	}

	protected byte[] createPacket(HeadInfo head) {
		return createPacket(head, null);
	}

	protected byte[] createPacket(HeadInfo head, byte[] body) {

		int bodyLen = 0;
		if (body != null) {
			bodyLen = body.length;
		}

		// The capacity is the head length for this header's needSub plus the body length.
		SendPacketOper oper = new SendPacketOper(head.getHeadLength(head.needSub)
				+ bodyLen);

		oper.write(head.cid);

		oper.write(head.attribute);
		byte[] identityBytes = BCDUtil.str2Bcd(head.identity);
		Log.e(TAG, "sourceidentityStr:" + head.identity);
		Log.e(TAG, "identityBytes:" + bytesToHexString(identityBytes));
		Log.e(TAG, "identityStr:" + BCDUtil.bcd2Str(identityBytes));
		oper.write(identityBytes);

		oper.write(head.serialNumber);
		if (head.option != -1) {
			oper.write(head.option);
		}


		if (bodyLen > 0) {
			oper.write(body);
		}

		byte[] operDatas = oper.getData();

		// The check byte covers header and body before escaping. It is appended and then escaped
		// together with them.
		byte checkcode = ByteUtils.genCode(operDatas);

		byte[] datas = new byte[operDatas.length + 1];
		System.arraycopy(operDatas, 0, datas, 0, operDatas.length);
		datas[datas.length - 1] = checkcode;

		datas = ByteUtils.escape(datas);
		// Two extra slots hold the FLAG bytes. For example, 20 escaped bytes give a 22-byte frame,
		// with data at 1..20 and FLAG at 0 and 21.
		byte[] source = new byte[datas.length + 2];
		source[0] = FLAG;
		System.arraycopy(datas, 0, source, 1, source.length - 2);
		source[source.length - 1] = FLAG;
		return source;
	}

	@Override
	public byte[] makeLoginPacket() {
		// The body is the current time, the login id and a zero byte. It is compressed, and the
		// header records the compressed length.
		SendPacketOper packetOper = new SendPacketOper(7 + 2);
		packetOper.write(Calendar.getInstance());
		// This takes a new login id, which makeLogoutPacket later reuses through
		// getLastLoginIncrease.
		short packetId = Increaser.increase_login();
		packetOper.write(packetId);
		packetOper.write((byte) 0x00);
		byte[] bodyData = ZLibUtils.compress(packetOper.getData());
		return createPacket(createHeader(CID_LOGIN, (short)bodyData.length, getDeviceIdentfy()), bodyData);
	}

	@Override
	public byte[] makeLogoutPacket() {
		SendPacketOper packetOper = new SendPacketOper(6 + 2);
		packetOper.write(Calendar.getInstance());

		// No new id is taken here; the logout carries the id of the most recent login packet.
		short packetId = Increaser.getLastLoginIncrease();
		packetOper.write(packetId);
		byte[] bodyData = ZLibUtils.compress(packetOper.getData());

		return createPacket(createHeader(CID_LOGOUT, (short)bodyData.length, getDeviceIdentfy()), bodyData);
	}

	@Override
	public byte[] makeHeartbeatPacket() {

		// A heartbeat is a header only, with no body.
		return createPacket(createHeader(CID_HEARTBEAT, getDeviceIdentfy()));
	}

	@Override
	public byte[] makeResponsePacket(short serialNumber, short cid, byte result) {

		// The body echoes the serial number and command id of the server message being answered,
		// plus a one-byte result.
		SendPacketOper packetOper = new SendPacketOper(3 + 2);
		packetOper.write(serialNumber);
		packetOper.write(cid);
		packetOper.write(result);

		byte[] bodyData = ZLibUtils.compress(packetOper.getData());
		return createPacket(
				createHeader(CID_RESPONE_TO_SEREVER, (short)bodyData.length, getDeviceIdentfy()),
				bodyData);
	}

	@Override
	public List<byte []> makeDataPacket(List<ProtocolModel> list) {
		List<byte[]> result = new ArrayList<byte[]>();


		byte[] datas = {0x00,0x01,0x02,0x03};
		result.add(datas);
		return result;
	}

	@Override
	public List<ReciveMsg> decodeRecivePacket(byte[] datas) {
		return null;
	}

	/**
	 * Falls back to "unknow" when no device is logged in or its serial number is empty.
	 */
	protected String getDeviceIdentfy(){
		String identity = "unknow";
		Device device = LoginDataSource.getInstance().getDevice();
		if(device==null){
			return identity;
		}
		if(!TextUtils.isEmpty(device.sn)) {
			identity = device.sn;
		}
		return identity;

	}


	/**
	 * 字节数组转换为16进制字符串
	 */
	public static String bytesToHexString(byte[] src) {

		StringBuilder stringBuilder = new StringBuilder("");

		// Null or empty input returns null instead of an empty string.
		if (src == null || src.length <= 0) {

			return null;

		}

		for (int i = 0; i < src.length; i++) {

			// Masking with 0xFF maps negative bytes to 0–255, so (byte)0xFF prints as "ff" rather
			// than a sign-extended value.
			int v = src[i] & 0xFF;

			String hv = Integer.toHexString(v);

			// Single hex digits get a leading zero, so 0x0A becomes "0a" and every byte yields
			// exactly two characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}

			stringBuilder.append(hv);

		}

		return stringBuilder.toString();

	}
}
