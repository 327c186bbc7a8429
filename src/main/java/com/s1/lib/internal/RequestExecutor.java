/*
 * Sends HTTP requests for the library on a shared ten-thread pool and reports results on the main
 * thread. httpRequest queues a RequestTask, which fills a RequestBuilder; build turns it into a
 * GET, POST or upload request whose hooks read the builder back and whose base class adds OAuth
 * and User-Agent headers according to the flags. The two upload entry points bypass that path and
 * write a multipart body over HttpURLConnection themselves. The flag bits choose both the headers
 * and, in wrapUrl, the server base URL.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.GetRequest;
import com.s1.lib.request.OAuthUtils;
import com.s1.lib.request.PostRequest;
import com.s1.lib.request.RetryInterface;
import com.s1.lib.request.UploadRequest;
import com.s1.lib.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class RequestExecutor {

	static final String TAG = "RequestExecutor";
	/**
	 * Bound to the main looper, so every callback posted through it runs on the UI thread
	 * whichever pool thread posts it.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Need OAuth
	 */
	public static final int FLAG_NEED_OAUTH = 0x00000001;
	/**
	 * Use secure URL
	 */
	public static final int FLAG_SECURE = 0x00000010;
	/**
	 * Need social oauth
	 */
	public static final int FLAG_NEED_SOCIAL_OAUTH = 0x00000002;
	/**
	 * With user agent header
	 */
	public static final int FLAG_NEED_USER_AGENT = 0x00000100;
	/**
	 * USE JSON
	 */
	public static final int FLAG_CONTENT_TYPE_JSON = 0x00001000;
	/**
	 * Do not encode JSON content
	 */
	public static final int FLAG_DO_NOT_ENCODE_JSON_CONTENT = 0x00010000;
	/**
	 * Payment url
	 */
	public static final int FLAG_PAYMENT = 0x00100000;
	/**
	 * Common sns url
	 */
	public static final int FLAG_SNS = 0x10000000;
	public static final int FLAG_NO_UDID = 0x01000000;
	
	/**
	 * Shared by httpRequest and both upload entry points; created once in the static block.
	 */
	static ThreadPoolExecutor sThreadPoolExecutor;
	static HttpClient sClient;
	/**
	 * 0x101: an OAuth header when the access token is ready plus a User-Agent header; with no host
	 * bit set, wrapUrl would pick SKYNET_FEED_URL.
	 */
	public static final int DEFAULT_GET_FLAG = FLAG_NEED_OAUTH|FLAG_NEED_USER_AGENT;
	
	/**
	 * 15 secs
	 */
	private static final int HTTP_TIMEOUT = 1000 * 15;

	static {
		// One params object configures both the connection manager and the client: at most 100
		// pooled connections overall and 20 per host route.
		HttpParams params = new BasicHttpParams();

		// Increase max total connection to 100
		ConnManagerParams.setMaxTotalConnections(params, 100);
		// Increase default max connection per route to 20
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// With expect-continue off, a POST body is sent right after its headers instead of waiting
		// for a 100 Continue reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

		// Ten core and ten maximum threads over an unbounded queue: at most ten requests run at
		// once and the rest wait in order.
		sThreadPoolExecutor = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						// A rejected task is only logged, so its RequestCallback is never called.
						LogUtil.w(TAG, "reject runnable " + r);
					}
				});
	}
	
	public static HttpClient getHttpClient() {
		return sClient;
	}


	public static ThreadPoolExecutor getThreadPoolExecutor() {
		return sThreadPoolExecutor;
	}

	/**
	 * Same as the full overload with no extra headers.
	 */
	public static void httpRequest(final String method, final String url,
			final HashMap<String, ?> params, final Type responseType,
			final RequestCallback cb){
		httpRequest(method, url, params, null, responseType, cb);
	}

	public static void httpRequest(final String method, final String url,
			final HashMap<String, ?> params, final HashMap<String, String> headers,
			final Type responseType, final RequestCallback cb){
		// Returns at once; the request, parsing and callback all happen later in RequestTask on a
		// pool thread.
		sThreadPoolExecutor.execute(new RequestTask(method, url, params, headers, responseType, cb));
	}
	
	
	/**
	 * Uploads on the pool. The file sent is the path stored under key "f" in params, and the other
	 * entries become text fields. An exception is printed, and a non-null cb then gets onFail.
	 */
	public static void makeUploadFileRequest(final String fileName, final String url,
			final HashMap<String, ?> params,
			final RequestCallback cb)  {
		
		sThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					requestHttpPostFile(url, params, cb);
				} catch (Exception e) {
					e.printStackTrace();
					// Failures anywhere in the upload, including a missing file or a non-String
					// field value, end here; onFail is posted to the main thread like a normal
					// result.
					if (cb != null) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								cb.onFail(new ServerError());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Writes a multipart/form-data POST by hand: a text part for every entry except "f", then one
	 * file part named "f" holding the bytes of the file at that path, then the closing delimiter.
	 * The 200 body or a ServerError goes to cb on the main thread; exceptions propagate to
	 * makeUploadFileRequest.
	 */
	private static void requestHttpPostFile(String actionUrl ,HashMap<String, ?> params ,final RequestCallback cb) throws Exception
	{
	
		// A fresh random UUID per call serves as the delimiter; the same value must appear in the
		// Content-Type header and before every part.
		final String BOUNDARY = UUID.randomUUID().toString(); //数据分隔线
		final String PREFIX = "--" ;
		final String LINEND = "\r\n";
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";
		final StringBuilder sb2 = new StringBuilder();
		URL uri = new URL(actionUrl);
		HttpURLConnection mHttpURLConnection = (HttpURLConnection)uri.openConnection();
		// Only the read timeout is set here, 15 seconds; the connect timeout stays at the
		// connection's default.
		mHttpURLConnection.setReadTimeout(HTTP_TIMEOUT); // 读取超时
		mHttpURLConnection.setDoInput(true);// 允许输入
		mHttpURLConnection.setDoOutput(true);// 允许输出
		mHttpURLConnection.setUseCaches(false); // 不允许使用缓存
		mHttpURLConnection.setRequestMethod("POST");
		mHttpURLConnection.setRequestProperty("connection", "keep-alive");
		mHttpURLConnection.setRequestProperty("Charsert", "UTF-8");
		mHttpURLConnection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary="+BOUNDARY);
	
		// 首先组拼文本类型的参数
		StringBuilder sb = new StringBuilder();
		String strFilePath="";
		// HashMap iteration order decides the order of text parts. Every value other than "f" is
		// cast to String, so any other type throws ClassCastException and the upload fails. If no
		// "f" key exists the path stays empty and opening the file later throws.
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			
			if ("f".equals(entry.getKey())) {
				strFilePath = (String) entry.getValue();
				continue;
			}
			// Each text part is "--" plus boundary, CRLF, disposition, text/plain type, 8bit
			// encoding, a blank line, the value, then CRLF.
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
			sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
			sb.append(LINEND);
			sb.append((String) entry.getValue());
			sb.append(LINEND);
		}

		// Opening the output stream starts the connection, so every request property must be set
		// before this line.
		DataOutputStream outStream = new DataOutputStream(mHttpURLConnection.getOutputStream());
		outStream.write(sb.toString().getBytes());		
		
		
		InputStream is = null;
		File postFile = new File(strFilePath.trim());
		// Takes the text after the last "/" or, failing that, the last "\"; "/sdcard/a/pic.jpg"
		// gives "pic.jpg".
		String fileName = getFileName(strFilePath);
		LogUtil.e("requestHttpPostFile","fileName = "+fileName);
		if (fileName == null) {
			return;
		}
		StringBuilder sb1 = new StringBuilder();
		sb1.append(PREFIX);
		sb1.append(BOUNDARY);
		sb1.append(LINEND);
		// The file part always uses form field "f", the same key that carried the path in params.
		sb1.append("Content-Disposition: form-data; name=\"f\"; filename=\"" + fileName + "\"" + LINEND);
		sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
		sb1.append(LINEND);
		
		outStream.write(sb1.toString().getBytes());
		
		is = new FileInputStream(postFile);
		// Copies in 1024-byte chunks, so the file is never loaded whole; a short final read writes
		// only len bytes.
		byte[] buffer = new byte[1024];
		int len = 0;
		int temp = 0;
		while ((len = is.read(buffer)) != -1) {
			temp++;
			outStream.write(buffer, 0, len);
		}
		temp=0+temp;
		LogUtil.e("requestHttpPostFile","===>> File Size "+temp+"KB");
		is.close();
		// CRLF ends the file data before the closing delimiter.
		outStream.write(LINEND.getBytes());
		
		/* 结束标记 */
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		// The closing delimiter is the boundary with "--" on both sides, telling the server no
		// parts follow.
		outStream.write(end_data);
		outStream.flush();

		int _ret;
		try {
			// Reading the code completes the exchange; if it throws, it is asked once more, and a
			// second exception propagates to the caller's catch and onFail.
			_ret = mHttpURLConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			_ret = mHttpURLConnection.getResponseCode();
			LogUtil.e(TAG, "_ret:" + _ret );
		}
		
		final int ret = _ret;

		// Only exactly 200 counts as success; a 201 or 204 still goes to onFail and its body is
		// not read.
		if (ret == 200) {
			InputStream in = mHttpURLConnection.getInputStream();
			InputStreamReader reader = new InputStreamReader(in, CHARSET);
			int ch;
			// Reads one decoded UTF-8 char at a time into sb2, the string later handed to
			// onSuccess.
			while ((ch = reader.read()) != -1) {
				sb2.append((char) ch);
			}
			
			in.close();
		}

		if (ret != 200) {
			LogUtil.e("requestHttpPostFile", "post file error ret: " + ret);
		}
		
		outStream.close();
		mHttpURLConnection.disconnect();
		if( cb != null ){
			
			// Results are posted so cb runs on the main thread; ret and sb2 are final so this
			// Runnable can capture them.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if (ret != 200) {
						cb.onFail(new ServerError());
					} else {
						
						cb.onSuccess(sb2.toString());
						LogUtil.i("requestHttpPostFile", "-----response:"+sb2.toString());
					}
				}
			});
		}
	}
	
	/**
	 * Same request format as makeUploadFileRequest, but with 10-minute timeouts. An exception is
	 * printed, and a non-null cb then gets onFail.
	 */
	public static void makeUploadVideoFileRequest(final String fileName, final String url, final HashMap<String, ?> params, final RequestCallback cb)  {
		
		sThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					requestHttpPostVideoFile(url, params, cb);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a timeout after the ten-minute limits, is reported
					// as onFail on the main thread.
					if (cb != null) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								cb.onFail(new ServerError());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Same multipart layout as requestHttpPostFile, with ten-minute timeouts and chunked
	 * streaming; on success it does not log the response body.
	 */
	private static void requestHttpPostVideoFile(String actionUrl ,HashMap<String, ?> params ,final RequestCallback cb) throws Exception
	{
		final String BOUNDARY = UUID.randomUUID().toString(); //数据分隔线
		final String PREFIX = "--" ;
		final String LINEND = "\r\n";
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";
		final StringBuilder sb3 = new StringBuilder();
		URL uri = new URL(actionUrl);
		HttpURLConnection mHttpURLConnection = (HttpURLConnection)uri.openConnection();
		// 600000 ms is 10 minutes; here the connect timeout is set as well, unlike the 15-second
		// file upload.
		mHttpURLConnection.setReadTimeout(600000); // 读取超时
		mHttpURLConnection.setConnectTimeout(600000);
		mHttpURLConnection.setDoInput(true);// 允许输入
		mHttpURLConnection.setDoOutput(true);// 允许输出
		mHttpURLConnection.setUseCaches(false); // 不允许使用缓存
		mHttpURLConnection.setRequestMethod("POST");
		mHttpURLConnection.setRequestProperty("connection", "keep-alive");
		mHttpURLConnection.setRequestProperty("Charsert", "UTF-8");
		mHttpURLConnection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary="+BOUNDARY);
		mHttpURLConnection.setChunkedStreamingMode(0); // 分块发送，视频不整个留在内存
	
		// 首先组拼文本类型的参数
		StringBuilder sb = new StringBuilder();
		String strFilePath="";
		// As in requestHttpPostFile, the "f" entry names the file and every other value must be a
		// String.
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			
			if ("f".equals(entry.getKey())) {
				strFilePath = (String) entry.getValue();
				continue;
			}
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
			sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
			sb.append(LINEND);
			sb.append((String) entry.getValue());
			sb.append(LINEND);
		}

		DataOutputStream outStream = new DataOutputStream(mHttpURLConnection.getOutputStream());
		outStream.write(sb.toString().getBytes());		
		
		
		InputStream is = null;
		File postFile = new File(strFilePath.trim());
		String fileName = getFileName(strFilePath);
		LogUtil.e("requestHttpPostVideoFile","fileName = "+fileName);
		if (fileName == null) {
			return;
		}
		StringBuilder sb1 = new StringBuilder();
		sb1.append(PREFIX);
		sb1.append(BOUNDARY);
		sb1.append(LINEND);
		sb1.append("Content-Disposition: form-data; name=\"f\"; filename=\"" + fileName + "\"" + LINEND);
		sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
		sb1.append(LINEND);
		
		outStream.write(sb1.toString().getBytes());
		
		is = new FileInputStream(postFile);
		byte[] buffer = new byte[1024];
		int len = 0;
		int temp = 0;
		// Streams the video in 1024-byte reads straight into the chunked output.
		while ((len = is.read(buffer)) != -1) {
			temp++;
			outStream.write(buffer, 0, len);
		}
		temp=0+temp;
		LogUtil.e("requestHttpPostVideoFile","===>> File Size "+temp+"KB");
		is.close();
		outStream.write(LINEND.getBytes());
		
		/* 结束标记 */
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		outStream.close(); // 分块发送须在读回复前结束

		int _ret;
		try {
			_ret = mHttpURLConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			_ret = mHttpURLConnection.getResponseCode();
			LogUtil.e(TAG, "_ret:" + _ret );
		}
		
		final int ret = _ret;

		// Only 200 reads the body; every other code reaches onFail.
		if (ret == 200) {
			InputStream in = mHttpURLConnection.getInputStream();
			InputStreamReader reader = new InputStreamReader(in, CHARSET);
			int ch;
			while ((ch = reader.read()) != -1) {
				sb3.append((char) ch);
			}
			
			in.close();
		}

		
		if (ret != 200) {
			LogUtil.e("requestHttpPostVideoFile", "post file error ret: " + ret);
		}
		
		outStream.close();
		mHttpURLConnection.disconnect();
		if( cb != null ){
			
			// Posted to the main thread; a null cb gets nothing.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if (ret != 200) {
						cb.onFail(new ServerError());
					} else {
						
						cb.onSuccess(sb3.toString());
					}
				}
			});
		}
	}

	
	/**
	 * Returns the part after the last "/", else after the last "\", else the whole string:
	 * "dir\clip.mp4" gives "clip.mp4", "a/b" gives "b", and a trailing "/" gives "". A null
	 * argument throws NullPointerException.
	 */
	public static String getFileName(String pathandname){
		int start=pathandname.lastIndexOf("/");
		int end=pathandname.length();
		if(start!=-1){
			return pathandname.substring(start+1, end);
		}else if(start==-1){
			start=pathandname.lastIndexOf("\\");
			if(start!=-1){
				return pathandname.substring(start+1, end);
			}else{
				return pathandname;
			}
		}
		return pathandname;
	}
	
	
	/**
	 * Collects request settings and turns them into a BaseRequest. The built request keeps this
	 * builder and reads its fields on every hook call, so changing the builder after build changes
	 * the request.
	 */
	public static class RequestBuilder {
		
		
		/**
		 * Separates "never set" from an explicit value, so setTimeout(0) still overrides the
		 * request default.
		 */
		boolean mTimeoutSet = false;
		String mContentType;
		String mUrl;
		long mTimeout;
		private String mMethod = "GET";
		/**
		 * May stay null; the request classes replace null with an empty map stored back here.
		 */
		HashMap<String, ?> mParams;
		int mFlags;
		RetryInterface mRetryInterface;
		String mFileName;
		/**
		 * Never null; its entries are copied onto the request after the OAuth and User-Agent
		 * headers.
		 */
		HashMap<String, String> mHeaders = new HashMap<String, String>();
		String mUploadKey;
		

		public RequestBuilder() {

		}
		
		/**
		 * Builds a full URL from a path. Absolute http or https URLs pass through; otherwise the
		 * first matching flag in the order payment, SNS, secure, social OAuth, then feed picks one
		 * base URL to prefix. Example: path "/user" with FLAG_SECURE|FLAG_NEED_SOCIAL_OAUTH gives
		 * SKYNET_SECURE_URL + "/user". A null base URL leaves just the path.
		 */
		public static String wrapUrl(String path, int flags) {
			StringBuilder url = new StringBuilder();
			if( path.startsWith("https://") || path.startsWith("http://") ){
				url.append(path);
			}else {
				if( (flags & FLAG_PAYMENT) != 0 ){
					String serverUrl = SkynetConfig.SKYNET_PAYMENT_URL;
					if (serverUrl != null)
						url.append(serverUrl);
				}else if( (flags & FLAG_SNS) != 0 ){
					String serverUrl = SkynetConfig.SKYNET_SNS_URL;
					if (serverUrl != null)
						url.append(serverUrl);
				}else if( (flags & FLAG_SECURE) != 0 ) {
					String serverUrl  = SkynetConfig.SKYNET_SECURE_URL;
					if (serverUrl != null)
						url.append(serverUrl);
				}else
				if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
					String serverUrl = SkynetConfig.SKYNET_ONLINE_FEED_URL;
					
					if (serverUrl != null)
						url.append(serverUrl);
				} else {
					String serverUrl = SkynetConfig.SKYNET_FEED_URL;
					if (serverUrl != null)
						url.append(serverUrl);
				}
				
				url.append(path);
				
			}
			return url.toString();
			
		}
		
		public RequestBuilder setTimeout(long timeout) {
			mTimeout = timeout;
			mTimeoutSet = true;
			return this;
		}

		/**
		 * 不要传入带参数的url
		 */
		public RequestBuilder setUrl(String url) {
			mUrl = url;
			return this;
		}

		/**
		 * 设置请求标志.
		 */
		public void setFlags(int flags) {
			mFlags = flags;
		}

		/**
		 * only used for file upload.
		 */
		public void setUpload(String mime, String fileName) {
			// build chooses an upload only when both are set: a non-null mime and a non-empty
			// fileName.
			mContentType = mime;
			mFileName = fileName;
		}
		
		public void setUploadKey(String uploadKey) {
			mUploadKey = uploadKey;
		}
		
		public void setHeader(String key, String value) {
			// A repeated key replaces the earlier value.
			mHeaders.put(key, value);
		}

		public RequestBuilder setMethod(String method) {
			mMethod = method;
			return this;
		}

		public RequestBuilder setParams(final HashMap<String, ?> data) {
			mParams = data;
			return this;
		}

		/**
		 * retry on failure.
		 */
		public RequestBuilder setRetryInterface(RetryInterface i) {
			mRetryInterface = i;
			return this;
		}

		/**
		 * Method matching ignores case, so "post" and "Get" work, but anything else such as "PUT"
		 * throws IllegalArgumentException. A POST becomes an upload only when a MIME type and a
		 * non-empty file name are both set; otherwise it is a plain POST.
		 */
		public BaseRequest build() {
			BaseRequest request = null; 
			if (mMethod.equalsIgnoreCase("POST")) {
				if( mContentType != null && !TextUtils.isEmpty(mFileName) ){
					request = new RequestBuilderUploadRequest(this);
				}else{
					request = new RequestBuilderPostRequest(this);
				}
			} else if (mMethod.equalsIgnoreCase("GET")) {
				request = new RequestBuilderGetRequest(this);
			}else{
				throw new IllegalArgumentException("Method '"+mMethod+"' is not supported.");
			}
			
			return request;
		}
	}

	/**
	 * GET base that adds authorization and User-Agent headers chosen by getFlags before the
	 * request runs; subclasses supply flags, data, token state and user agent.
	 */
	static abstract class GetRequestImpl extends GetRequest {

		public GetRequestImpl() {
			super();
		}

		@Override
		protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
			// Superclass setup runs first, so the headers added below come after its own.
			super.onBeforeExecute(client, req);
			
			int flags = getFlags();
			// Both flags are checked independently. With FLAG_NEED_OAUTH and
			// FLAG_NEED_SOCIAL_OAUTH both set and both tokens ready, two Authorization headers are
			// added, since addHeader does not replace. If a token is not ready its header is left
			// out without error.
			if( (flags & FLAG_NEED_OAUTH) !=0 ) {
				if( isAccessTokenReady() )
					addOAuthHeader(req, false);

			}
			
			if( (flags & FLAG_NEED_SOCIAL_OAUTH) != 0 ) {
				if( SkynetCache.get().isSocialTokenReady() ) {
					addOAuthHeader(req, true);
				}
			}
			
			if( (flags & FLAG_NEED_USER_AGENT) != 0 ) {
				req.addHeader("User-Agent", getUserAgent());
			}
			
		}

		protected abstract String getUserAgent();

		protected abstract boolean isAccessTokenReady();

		/**
		 * Signs the request twice with HMAC-SHA1 using one nonce: once over the OAuth fields
		 * alone, and once, as oauth_signature_v2, over those fields plus the request data. Both
		 * signatures and the OAuth fields go into one Authorization header. The social flag
		 * switches the token and token secret; the consumer key and secret stay the same.
		 */
		private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String accessToken = isSocialOAuth?SkynetCache.get().getSocialAccessToken()
					:SkynetCache.get().getAccessToken();
			String tokenSecret = isSocialOAuth?SkynetCache.get().getSocialTokenSecret()
					:SkynetCache.get().getTokenSecret();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method", signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			// The v2 field set shares this nonce but takes its own value from generateTimestamp.
			HashMap<String, String> signV2Params=getV2SignParams(nonce);
			
			try {
				// getMethod and getFinalUrl come from the base request, so both signatures cover
				// the URL that getFinalUrl returns.
				String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params, consumerSecret, tokenSecret);
				String signature_v2=OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params, consumerSecret, tokenSecret);
				
				// Name/value pairs in order, giving prepareOAuthHeader eight fields including both
				// signatures.
				String[] kvs = { "oauth_consumer_key", consumerKey,
						"oauth_token", accessToken,
						"oauth_signature_method", signatureMethod,
						"oauth_signature", signature,
						"oauth_timestamp", timeStamp,
						"oauth_nonce", nonce,
						"oauth_version", version, "oauth_signature_v2",signature_v2 };

				String header = OAuthUtils.prepareOAuthHeader(kvs);
				request.addHeader("Authorization", header);
			} catch (Exception e) {
				// A signing failure is only printed; the request then goes out without this
				// Authorization header.
				e.printStackTrace();
			}
		}

		/**
		 * Returns the six OAuth fields merged with the request data. Data keys are added last, so
		 * a data key of the same name replaces an OAuth value. Values become strings: {"page": 2,
		 * "q": null} adds page="2" and q="". Null keys are skipped.
		 */
		private HashMap<String, String> getV2SignParams(String nonce) {

			String consumerKey = SkynetCache.get().getConsumerKey();
			String accessToken = SkynetCache.get().getAccessToken();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method",signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			HashMap<String, ?> params2 = getData();

			if (params2 != null) {
				Set<String> keySet = params2.keySet();
				for (String key : keySet) {
					if (key != null) {
						String value;
						if (params2.get(key) == null) {
							value = "";
						} else {
							value = params2.get(key).toString();
						}
						params.put(key, value);
					}
				}

				return params;
			} else {
				return params;
			}

		}
	}

	/**
	 * POST base with the same header logic as GetRequestImpl, plus a choice of request body from
	 * the flags.
	 */
	static abstract class PostRequestImpl extends PostRequest {
		public PostRequestImpl() {
			super();
		}

		@Override
		protected HttpEntity onSetEntity(HttpUriRequest req) throws UnsupportedEncodingException {

			// With FLAG_CONTENT_TYPE_JSON the data map becomes a JSON entity, and
			// FLAG_DO_NOT_ENCODE_JSON_CONTENT is read only in this branch. Example: flags 0x11000
			// call generateJsonEntity with needsNoEncode true, while 0x10000 alone leaves the
			// default body.
			if ((getFlags() & FLAG_CONTENT_TYPE_JSON) != 0) {
				HashMap<String, ?> data = getData();
				String encoder = getDefaultEncoder();
				boolean needsNoEncode = (getFlags() & FLAG_DO_NOT_ENCODE_JSON_CONTENT) != 0;
				return generateJsonEntity(data, encoder, needsNoEncode);

			} else {

				// Without the JSON bit the superclass builds its default body.
				return super.onSetEntity(req);
			}
		}

		@Override
		protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
			super.onBeforeExecute(client, req);

			int flags = getFlags();

			// As in GetRequestImpl, each of the two OAuth flags may add its own Authorization
			// header, and nothing is added while a token is not ready.
			if ((flags & FLAG_NEED_OAUTH) != 0) {
				if (isAccessTokenReady())
					addOAuthHeader(req, false);

			}

			if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
				if (SkynetCache.get().isSocialTokenReady()) {
					addOAuthHeader(req, true);
				}
			}

			if ((flags & FLAG_NEED_USER_AGENT) != 0) {
				req.addHeader("User-Agent", getUserAgent());
			}

		}

		protected abstract String getUserAgent();

		protected abstract boolean isAccessTokenReady();

		/**
		 * when do post, and in need of oauth,you can use this to add a oauth header inside
		 */
		private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {

			// Same signing as GetRequestImpl.addOAuthHeader, using this class's getV2SignParams
			// over the POST data.
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String accessToken = isSocialOAuth?SkynetCache.get().getSocialAccessToken()
					:SkynetCache.get().getAccessToken();
			String tokenSecret = isSocialOAuth?SkynetCache.get().getSocialTokenSecret()
					:SkynetCache.get().getTokenSecret();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method", signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			HashMap<String, String> signV2Params=getV2SignParams(nonce);
			
			try {
				String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params, consumerSecret, tokenSecret);
				String signature_v2=OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params, consumerSecret, tokenSecret);
				 
				String[] kvs = { "oauth_consumer_key", consumerKey,
						"oauth_token", accessToken,
						"oauth_signature_method", signatureMethod,
						"oauth_signature", signature,
						"oauth_timestamp", timeStamp,
						"oauth_nonce", nonce,
						"oauth_version", version, "oauth_signature_v2",signature_v2 };

				String header = OAuthUtils.prepareOAuthHeader(kvs);
				request.addHeader("Authorization", header);
			} catch (Exception e) {
				// A failure is only printed, and the POST goes out without this header.
				e.printStackTrace();
			}
		}

		/**
		 * Same merge as in GetRequestImpl: OAuth fields first, then data entries as strings, with
		 * null values as "" and null keys skipped.
		 */
		private HashMap<String, String> getV2SignParams(String nonce) {

			String consumerKey = SkynetCache.get().getConsumerKey();
			String accessToken = SkynetCache.get().getAccessToken();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method",signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			HashMap<String, ?> params2 = getData();

			if (params2 != null) {
				
				Set<String> keySet = params2.keySet();
				for (String key : keySet) {
					if (key != null) {
						String value;
						if (params2.get(key) == null) {
							value = "";
						} else {
							value = params2.get(key).toString();
						}
						 
						
						params.put(key, value);
					}
				}
		
				return params;
			} else {
				return params;
			}


		}
		
		
	}

	/**
	 * Upload base with the same flag-driven OAuth and User-Agent headers as the GET and POST
	 * bases.
	 */
	static abstract class UploadRequestImpl extends UploadRequest {
		public UploadRequestImpl() {
			super();
		}

		@Override
		protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
			super.onBeforeExecute(client, req);

			int flags = getFlags();
			// A missing token skips the header rather than failing the upload.
			if ((flags & FLAG_NEED_OAUTH) != 0) {
				if (isAccessTokenReady())
					addOAuthHeader(req, false);

			}
			
			if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
				if (SkynetCache.get().isSocialTokenReady()) {
					addOAuthHeader(req, true);
				}
			}
			
			if( (flags & FLAG_NEED_USER_AGENT) != 0 ) {
				req.addHeader("User-Agent", getUserAgent());
			}

		}

		protected abstract String getUserAgent();

		protected abstract boolean isAccessTokenReady();

		/**
		 * when do post, and in need of oauth,you can use this to add a oauth header inside
		 */
		private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {

			// The fields for the upload signature come from SkynetCache; the v2 signature also
			// covers the map returned by getData.
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String accessToken = isSocialOAuth?SkynetCache.get().getSocialAccessToken()
					:SkynetCache.get().getAccessToken();
			String tokenSecret = isSocialOAuth?SkynetCache.get().getSocialTokenSecret()
					:SkynetCache.get().getTokenSecret();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method", signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			HashMap<String, String> signV2Params=getV2SignParams(nonce);
			
			try {
				String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params, consumerSecret, tokenSecret);
				String signature_v2=OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params, consumerSecret, tokenSecret);
				 
		
				
				String[] kvs = { "oauth_consumer_key", consumerKey,
						"oauth_token", accessToken,
						"oauth_signature_method", signatureMethod,
						"oauth_signature", signature,
						"oauth_timestamp", timeStamp,
						"oauth_nonce", nonce,
						"oauth_version", version, "oauth_signature_v2",signature_v2 };

				String header = OAuthUtils.prepareOAuthHeader(kvs);
				request.addHeader("Authorization", header);
			} catch (Exception e) {
				// A signing exception is printed, and the upload proceeds without this header.
				e.printStackTrace();
			}
		}

		/**
		 * Same merge rules as the GET and POST versions.
		 */
		private HashMap<String, String> getV2SignParams(String nonce) {

			String consumerKey = SkynetCache.get().getConsumerKey();
			String accessToken = SkynetCache.get().getAccessToken();

			String signatureMethod = "HMAC-SHA1";
			String timeStamp = OAuthUtils.generateTimestamp();
			String version = "1.0";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", consumerKey);
			params.put("oauth_token", accessToken);
			params.put("oauth_signature_method",signatureMethod);
			params.put("oauth_timestamp", timeStamp);
			params.put("oauth_nonce", nonce);
			params.put("oauth_version", version);

			HashMap<String, ?> params2 = getData();

			if (params2 != null) {
				Set<String> keySet = params2.keySet();
				for (String key : keySet) {
					if (key != null) { 
						String value;
						if (params2.get(key) == null) {
							value = "";
						} else {
							value = params2.get(key).toString();
						}  
						
						params.put(key, value);
					}
				}

				return params;
			} else {
				return params;
			}
		}
	}

}
