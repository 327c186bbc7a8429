/*
 * Turns one finished HTTP response into a result for the caller: raw text, an object built by
 * Gson, a bitmap or a saved file path, or a ServerError saying why not. Each wrapper can be read
 * only once, because every as-method sets a consumed flag and any later call throws. Timeouts and
 * transport exceptions map to the shared TIMEOUT_ERROR and IO_ERROR instances. Status 200 goes
 * through decoding, and other statuses become ServerError objects that carry the status code.
 * Errors are returned rather than thrown, so callers must check the type of the returned Object.
 */
package com.s1.lib.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wrapper of BaseResponse, which will transform the response to object.
 *
 */

public class ResponseWrapper {
	private static final String TAG = "ResponseWrapper";
	/**
	 * Set by the first as-method call; consumeSafely does not set it.
	 */
	private boolean mIsConsumed;
	private BaseResponse mResponse;
	/**
	 * Sentinel code placed in the shared errors below, so they can be told apart from errors that
	 * carry a real HTTP status.
	 */
	private static final int ERROR_CODE_UNSET = -75124;
	/**
	 * These are shared instances with assignable fields, so any change to them is seen by every
	 * later caller that receives them.
	 */
	public static final ServerError TIMEOUT_ERROR = new ServerError();
	public static final ServerError IO_ERROR = new ServerError();
	public static final ServerError PARSE_JSON_OBJECT_ERROR = new ServerError();
	public static final ServerError DATA_ERROR = new ServerError();
	public static final ServerError SHIT_LIKE_CMCC_ERROR = new ServerError();

	static {
		TIMEOUT_ERROR.err_code = ERROR_CODE_UNSET;
		TIMEOUT_ERROR.err_detail = "Timeout error";

		IO_ERROR.err_code = ERROR_CODE_UNSET;
		IO_ERROR.err_detail = "IO error";

		PARSE_JSON_OBJECT_ERROR.err_code = ERROR_CODE_UNSET;
		PARSE_JSON_OBJECT_ERROR.err_detail = "Parse JSON object error";

		DATA_ERROR.err_code = ERROR_CODE_UNSET;
		DATA_ERROR.err_detail = "Data error";

		SHIT_LIKE_CMCC_ERROR.err_code = ERROR_CODE_UNSET;
		SHIT_LIKE_CMCC_ERROR.err_detail = "Please reset your network, don't use Hot Spot like CMCC";
	}

	public ResponseWrapper(BaseResponse response) {
		mResponse = response;
	}

	/**
	 * Reads the whole body as UTF-8 before checking for a timeout or an exception, so the stream
	 * is drained on those paths too.
	 */
	public Object asObject(Class<?> clazz) {
		if (mIsConsumed)
			throw new IllegalStateException("The response has been consumed.");

		mIsConsumed = true;

		BaseResponse res = mResponse;

		String _string = Utils.getInputStreamAsString(
				res.mResponseStream, "utf-8");
		final int code = res.mResponseCode;

		if (res.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[TIMEOUT], " + code
						+ "," + res.exception.getMessage());
				res.exception.printStackTrace();
			}
			return TIMEOUT_ERROR;

		} else if (res.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG,
						res.getUrl() + "---[EXCEPTION], " + code + ","
								+ res.exception.getMessage());
				res.exception.printStackTrace();
			}
			return IO_ERROR;
		}

		if (SkynetConfig.DEBUG_VERSION) {
			LogUtil.i(TAG, res.getUrl() + "---" + _string + ", "
					+ code);
		}
		if (code == 200) {
			// With status 200, a null class or String.class returns the raw text without any JSON
			// parsing.
			if (clazz == null || clazz.equals( String.class)) {
				return _string;
			}

			Gson gson = new Gson();

			// Example: {"result":{"id":1}} deserializes {"id":1} into clazz, and a body with no
			// result key is deserialized whole. {"result":5} matches neither branch and yields
			// PARSE_JSON_OBJECT_ERROR.
			try {
				JSONObject jObj = new JSONObject(_string);
				if (jObj.has("result")) {
					Object resultObj = jObj.get("result");
					if (resultObj instanceof JSONObject) {
						JSONObject obj = (JSONObject) resultObj;
						return gson.fromJson(obj.toString(), clazz);
					}
					if (resultObj instanceof JSONArray) {
						JSONArray arr = (JSONArray) resultObj;
						return gson.fromJson(arr.toString(), clazz);
					}
				} else {
					return gson.fromJson(_string, clazz);
				}

				return PARSE_JSON_OBJECT_ERROR;
			} catch (Exception e) {
				// Reached when the body is not a JSON object, such as a top-level array, or when
				// Gson fails. The whole body is retried with Gson, and only if that also fails is
				// an error key looked for.
				try {
					return gson.fromJson(_string, clazz);
				} catch (Exception e1) {
					try {
						JSONObject j = new JSONObject(_string);
						if (j.has("error")) {
							ServerError se = new ServerError();
							se.err_code = code;
							// A missing msg key throws into the catch below, which leaves
							// PARSE_JSON_OBJECT_ERROR as the result.
							se.err_detail = j.getString("msg");
							return se;
						}
					} catch (Exception e2) {
						if (SkynetConfig.DEBUG_VERSION) {
							LogUtil.i(TAG, e2.getMessage());
						}
					}
				}

			}
			return PARSE_JSON_OBJECT_ERROR;

		} else if (code >= 400 && code <= 499) {
			// Client errors first try the body as ServerError JSON. If that fails, the raw body
			// becomes the detail, except for 403, which gets a fixed message instead.
			try {
				Gson g = new Gson();
				ServerError se = g.fromJson(_string, ServerError.class);
				return se;
			} catch (Exception e) {
				if (SkynetConfig.DEBUG_VERSION)
					e.printStackTrace();
				ServerError se = new ServerError();
				if (code != 403) {
					se.err_detail = _string;
					se.err_code = code;
				} else {
					se.err_detail = "网络错误";
					se.err_code = code;
				}
				return se;
			}

		}
		else {
			// Any other status, including 3xx and 5xx, returns the raw body together with the
			// status code.
			ServerError se = new ServerError();
			se.err_detail = _string;
			se.err_code = code;
			return se;
		}

	}

	/**
	 * Follows the same flow as the Class overload but takes a Type, so generic targets such as
	 * lists can be built. Here only a null type returns the raw text.
	 */
	public Object asObject(Type type) {
		if (mIsConsumed)
			throw new IllegalStateException("The response has been consumed.");

		mIsConsumed = true;

		BaseResponse res = mResponse;

		String _string = Utils.getInputStreamAsString(
				res.mResponseStream, "utf-8");
		final int code = res.mResponseCode;

		Header[] headers = res.mAllHeaders;
		if (headers != null && headers.length <= 0) {
			for (int i = headers.length, j = 0; j < i; ++j) {
				final Header h = headers[j];
				final String name = h.getName();
				if (name != null
						&& name.equalsIgnoreCase("ServerInfo")) {
					break;
				}
			}
		}

		if (res.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[TIMEOUT], " + code);
			}
			return TIMEOUT_ERROR;

		} else if (res.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[EXCEPTION], " + code);
				res.exception.printStackTrace();
			}
			return IO_ERROR;
		}

		if (SkynetConfig.DEBUG_VERSION) {
			LogUtil.i(TAG, res.getUrl() + "---" + _string + ", "
					+ code);
		}
		if (code == 200) {
			if (type == null)
				return _string;

			Gson gson = new Gson();
			try {
				JSONObject jObj = new JSONObject(_string);
				if(jObj.has("result")) {
					Object resultObj = jObj.get("result");
					if (resultObj instanceof JSONObject) {
						JSONObject obj = (JSONObject) resultObj;
						return gson.fromJson(obj.toString(), type);
					}
	                if (resultObj instanceof JSONArray) {
	                    JSONArray arr = (JSONArray) resultObj;
	                    return gson.fromJson(arr.toString(), type);
	                }
				}else{
					return gson.fromJson(_string,type);
				}
				return PARSE_JSON_OBJECT_ERROR;
			} catch (Exception e) {
				try {
					return gson.fromJson(_string, type);
				} catch (Exception e1) {
					try {
						JSONObject j = new JSONObject(_string);
						if (j.has("error")) {
							ServerError se = new ServerError();
							se.err_code = code;
							se.err_detail = j.getString("msg");
							return se;
						}
					} catch (Exception e2) {
						if (SkynetConfig.DEBUG_VERSION) {
							LogUtil.i(TAG, e2.getMessage());
						}
					}
				}

			}
			return PARSE_JSON_OBJECT_ERROR;

		} else if (code >= 400 && code <= 499) {
			try {
				Gson g = new Gson();
				ServerError se = g.fromJson(_string, ServerError.class);
				// Gson yields null for an empty body. Throwing here sends that case into the
				// fallback, which builds the error from the status code.
				if (se == null)
					throw new IllegalStateException("Empty error body");
				return se;
			} catch (Exception e) {
				if (SkynetConfig.DEBUG_VERSION)
					e.printStackTrace();
				ServerError se = new ServerError();
				if (code != 403) {
					se.err_detail = _string;
					se.err_code = code;
				} else {
					se.err_detail = "网络错误";
					se.err_code = code;
				}
				return se;
			}

		}
		else {
			ServerError se = new ServerError();
			se.err_detail = _string;
			se.err_code = code;
			return se;
		}

	}

	/**
	 * Decodes the body straight from the stream without reading it as text first. A status other
	 * than 200, or data BitmapFactory cannot decode, gives a ServerError with the status and a
	 * fixed detail.
	 */
	public Object asBitmap() {
		if (mIsConsumed)
			throw new IllegalStateException("The response has been consumed.");

		mIsConsumed = true;

		BaseResponse res = mResponse;

		final int code = res.mResponseCode;

		if (res.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[TIMEOUT], " + code);
			}
			return TIMEOUT_ERROR;

		} else if (res.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG,
						res.getUrl() + "---[EXCEPTION], " + code);
			}
			return IO_ERROR;
		}

		if (code == 200) {
			Bitmap bm = BitmapFactory.decodeStream(res.mResponseStream);
			if (bm != null) {
				// Closes the stream once decoding succeeds; the failure path below closes it too.
				consumeSafely();
				return bm;
			}
		}

		consumeSafely();
		ServerError se = new ServerError();
		se.err_code = code;
		se.err_detail = "Decode bitmap error";
		return se;
	}

	/**
	 * Copies a 200 body to the given path and returns that path, overwriting any existing file
	 * there. A timeout, an exception, another status or a failed copy returns null rather than an
	 * error object.
	 */
	public String asFile(String path) {
		if (mIsConsumed)
			throw new IllegalStateException("The response has been consumed.");

		mIsConsumed = true;

		BaseResponse res = mResponse;

		final int code = res.mResponseCode;

		if (res.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[TIMEOUT], " + code);
			}
			return null;

		} else if (res.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, res.getUrl() + "---[EXCEPTION], " + code);
			}
			return null;

		} else if (code == 200) {
			try {
				Utils.copyStream(
						mResponse.mResponseStream,
						new FileOutputStream(path));

				consumeSafely();

				return path;
			} catch (Exception e) {
			}

		}

		// Reached after a non-200 status or a copy that threw.
		consumeSafely();

		return null;
	}

	/**
	 * Closes the response stream and ignores a null stream or a close failure. It does not mark
	 * the wrapper consumed, so an as-method can still be called afterwards.
	 */
	public void consumeSafely() {
		final InputStream is = mResponse.mResponseStream;
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
