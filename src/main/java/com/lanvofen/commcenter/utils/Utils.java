/*
 * Static helpers used across the app: they read the package's version name, hash strings to MD5
 * hex, load a JSON config file into a map under the KEY_ names declared here, check for an active
 * network, strip whitespace and build local download paths from URLs. The methods hold no state,
 * and getFilePath is the only one that calls another, naming the file through getFileName. Several
 * of them catch exceptions and return an empty string, null or false instead of throwing.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

	public static final String TOKEN = "token";

	/**
	 * Keys of the map returned by parseConfigFile; each holds one JSON field of the config file,
	 * e.g. the checkInIp field is stored under "ACCESS_IP".
	 */
	public static String KEY_CHECKIN_IP = "ACCESS_IP";
	public static String KEY_FILE_IP = "FILE_IP";

	public static String KEY_BIZ_TOKENKEY = "BIZ_TOKENKEY";

	public static String KEY_SENDMSG_IP = "SENDMSG_IP";
	public static String KEY_SENDMSG_TOKENKEY = "MSG_TOKENKEY";

	public static String KEY_SOCKET_IP = "SOCKET_IP";
	public static String KEY_SOCKET_PORT = "SOCKET_PORT";

	public static String DEFUALT_SOCKET_IP = "192.168.1.0";
	public static String DEFUALT_SOCKET_PORT = "8080";

	/**
	 * Returns headStr followed by the version name when headStr is non-null; otherwise it logs the
	 * version code and returns the bare name. A null or empty name, or any failure during lookup,
	 * yields an empty string.
	 */
	public static String getAppVersionName(Context context, String headStr) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			int versionCode = pi.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			} else {
				if (headStr != null) {
					return headStr + versionName;
				} else {
					CommCenterLog.e("VersionCode:", "" + versionCode);
				}
			}
		} catch (Exception e) {
			CommCenterLog.e("VersionInfo", e.toString());
		}
		return versionName;
	}

	public static String getAppPackName(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String pkName = context.getPackageName();
			return pkName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Hashes the UTF-8 bytes of str with MD5, renders the 16-byte digest as 32 lowercase hex
	 * characters, then returns the characters from index start up to but not including index len,
	 * so start 8 and len 24 give the middle 16. A null str yields an empty string.
	 */
	public static String getMD5Str(String str, int start, int len) {
		MessageDigest messageDigest = null;

		if (str == null) {
			return "";
		}

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// A runtime without MD5 ends the whole process here instead of returning.
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes with a leading zero, e.g. 0x05 becomes "05" instead of "5",
			// so every byte takes exactly two characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.substring(start, len).toString();
	}

	/**
	 * Reads the whole file, joining lines with no separator, and parses the result as one JSON
	 * object. It copies only the five recognised string fields into the map under the KEY_ names,
	 * and absent fields are left out. A missing file or invalid JSON returns null.
	 */
	public static HashMap<String, String> parseConfigFile(File file) {
		try {
			HashMap<String, String> dataMap = new HashMap<String, String>();

			StringBuffer stringBuffer = new StringBuffer("");
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			String resultStr = stringBuffer.toString();
			JSONObject jsonObject = new JSONObject(resultStr);
			if (jsonObject.has("checkInIp")) {
				dataMap.put(KEY_CHECKIN_IP, jsonObject.getString("checkInIp"));
			}
			if (jsonObject.has("bizTokenkey")) {
				dataMap.put(KEY_BIZ_TOKENKEY,
						jsonObject.getString("bizTokenkey"));
			}
			if (jsonObject.has("fileIp")) {
				dataMap.put(KEY_FILE_IP, jsonObject.getString("fileIp"));
			}
			if (jsonObject.has("sendMsgIp")) {
				dataMap.put(KEY_SENDMSG_IP, jsonObject.getString("sendMsgIp"));
			}
			if (jsonObject.has("msgTokenkey")) {
				dataMap.put(KEY_SENDMSG_TOKENKEY,
						jsonObject.getString("msgTokenkey"));
			}
			return dataMap;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// With no context, the network is assumed to be available.
		if (context == null) {
			CommCenterLog.i("Utils", "isNetworkAvailable context == null");
			return true;
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// Any available active network returns true; the type checks below only log and do not
			// change the result.
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				// 网络是否已经连接
				CommCenterLog.i("Utils", "网络可用");
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// WIFI
					if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
						CommCenterLog.i("Utils", "当前是WIFI网络");
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// 3G
					if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
						CommCenterLog.i("Utils", "当前是3G网络");

					}
				}
				return true;
			} else {
				CommCenterLog.i("Utils", "网络不可用！！！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 去除空白字符 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* also matches the empty string, but replacing empty matches adds nothing, so
			// every whitespace character is removed, e.g. " a  b " becomes "ab".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 根据Url获取附件文件的本地保存路径
	 * 
	 * @param url
	 *            文件服务器保存路径
	 * @return 下载到本地的路径
	 */
	public static String getFilePath(String url) {
		// Builds <external storage>/.apptore/download/<getFileName(url)>; the directory is not
		// created here.
		StringBuilder bf = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath());
		bf.append("/");
		bf.append(".apptore");
		bf.append("/");
		bf.append("download");
		bf.append("/");
		bf.append(getFileName(url));
		return bf.toString();
	}

	/**
	 * 根据Url解析文件名
	 */
	public static String getFileName(String url) {
		// Names the file with the decimal form of the URL's String.hashCode, e.g. "a" gives "97";
		// the value can be negative, and a null url throws NullPointerException.
		return String.valueOf(url.hashCode());
	}

	/**
	 * 把字节数组转换成16进制字符串
	 */
	public static final String bytesToHexString(byte[] bArray) {
		// Emits two uppercase hex digits per byte, padding with 0, e.g. {0x0A, -1} becomes "0AFF";
		// the capacity passed here is only a starting size.
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);

			if (sTemp.length() < 2) {
				sb.append(0);
			}
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}
}
