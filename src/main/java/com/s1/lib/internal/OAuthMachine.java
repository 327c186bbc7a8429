/*
 * Runs a three-step OAuth 1.0-style handshake (request token, authorization, access token) on one
 * background thread, while subclasses supply each network step. begin starts the thread once. Each
 * step returns either a token object or a ServerError and stores the token in a protected field
 * for the next step. The chain stops at the first error, which is passed to the listener's onFail;
 * only the last step reports success, through onSuccess. shutDown sets a one-way flag that each
 * step checks first, and clears the tokens and listener. The static resolve helpers parse
 * form-encoded responses into tokens or errors.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ThreeLegs oauth machine class. 
 * To implement a specific oauth machine, some abstract methods need to be override.
 */
public abstract class OAuthMachine {
	private static final String TAG =  "OAuthMachine";
	
	/**
	 * Unauthorized token and secret produced by the first step.
	 */
	public static class RequestToken {
		public String requestToken;
		public String requestTokenSecret;
		public RequestToken(String token, String secret){
			requestToken = token;
			requestTokenSecret = secret;
		}
	}

	/**
	 * Token and verifier produced by the authorize step.
	 */
	public static class AuthorizedToken {
		public String authorizedToken;
		public String authorizedVerifier;
		public AuthorizedToken(String token, String verifier){
			authorizedToken = token;
			authorizedVerifier = verifier;
		}
	}

	/**
	 * Final token and secret handed to the listener on success.
	 */
	public static class AccessToken {
		public String accessToken;
		public String accessTokenSecret;
		public AccessToken(String token, String secret){
			accessToken = token;
			accessTokenSecret = secret;
		}
	}
	
	/**
	 * Callbacks run on the oauth thread, not the main thread, and at most one of them fires per
	 * run.
	 */
	public interface OAuthMachineListener {
		void onSuccess(String accessToken, String accessTokenSecret);
		void onFail(ServerError error);
	}
	
	//A pattern that helps resolve the 'oauth_token' string in response
	private static final Pattern Pattern_Token = Pattern.compile("oauth_token=([\\s\\S]+?)&");
	//A pattern that helps resolve the 'oauth_token_secret' string in response
	private static final Pattern Pattern_Secret = Pattern.compile("oauth_token_secret=([\\s\\S]+)");
	//A pattern that helps resolve the 'oauth_token=' string in authorize response
	private static final Pattern Pattern_AuthorizedToken = Pattern.compile("oauth_token=([\\s\\S]+?)&");
	//A pattern that helps resolve the 'oauth_verifier' string in authorize response
	private static final Pattern Pattern_AuthorizedVerifier = Pattern.compile("oauth_verifier=([\\s\\S]+)");
	
	//A machine has only one thread that does the real oauth work.
	private Thread mOAuthThread;
	
	//The listener
	private OAuthMachineListener mListener;

	//Extra parameters in building oauth url string. You may add additional parameters
	//according to the oauth server you're using.
	private HashMap<String, String> mExtraParameter;
	
	//All three tokens generated due to oauth work.
	protected RequestToken mRequestToken;
	/**
	 * These token fields are filled in step order by the running thread and reset to null by
	 * shutDown.
	 */
	protected AuthorizedToken mAuthorizedToken;
	protected AccessToken mAccessToken;
	
	// Indicating whether the machine has been shut down. This flag makes sure
	// the machine can only be shut down once.
	private boolean mIsShutDown;
	
	/**
	 * Extra parameters start empty; subclasses read them through the getters when building
	 * requests.
	 */
	protected OAuthMachine() {
		mExtraParameter = new HashMap<String, String>();
	}
	
	/**
	 * Makes the machine begin to work.
	 */
	public synchronized void begin(){
	    if(SkynetConfig.DEBUG_VERSION){
	        Log.i(TAG, "machine begins to work...");
	    }
		// A shut-down machine cannot be restarted; calling begin throws instead of silently doing
		// nothing.
		if (mIsShutDown) {
			throw new IllegalStateException("Machine is already shut down.");
		}
		
		// The thread field is never cleared while the machine is live, so each machine runs the
		// handshake at most once and later begin calls do nothing.
		if (mOAuthThread == null) {
			mOAuthThread = new Thread("oauth_thread") {
				public void run() {
					super.run();
					// Each step returns false on error or shutdown, which skips every later step.
					boolean next = callRequestToken();
					if (next) {
						next = callAuthorize();
					}
					if (next) {
						callAccessToken();
					}
				}
			};
			mOAuthThread.start();
		}
	}
	
	/**
	 * Sets all the listeners.
	 * @param listener
	 */
	public void setMachineListener(OAuthMachineListener listener) {
		mListener = listener;
	}
	
	/**
	 * Add additional single parameter as needed. The parameters are generated as StringBuilder 
	 * in building oauth url string. You may add additional parameters according to the oauth 
	 * server you're using.
	 * 
	 * @param key
	 * The key of the parameter
	 * @param value
	 * The value of the parameter.
	 */
	public void addExtraParameter(String key, String value) {
		// A key that is already present has its value replaced.
		mExtraParameter.put(key, value);
	}
	
	/**
	 * Add multiple additional parameters.
	 * @param extras
	 */
	public void addExtraParameters(HashMap<String, String> extras) {
		mExtraParameter.putAll(extras);
	}
	
	/**
	 * Returns a HashMap that holds all the additional parameters.
	 * @return
	 */
	public HashMap<String, String> getExtraParameters() {
		// Returns the live map rather than a copy, so edits through it change what the machine
		// uses.
		return mExtraParameter;
	}

	/**
	 * Returns the additional parameter with specified key.
	 * @param key
	 * The key of the parameter
	 * @return
	 * The value of the parameter
	 */
	public String getExtraParameter(String key) {
		return mExtraParameter.get(key);
	}
	
	/**
	 * Shuts down
	 */
	public synchronized void shutDown() {
		
		// Repeated calls are no-ops.
		if (mIsShutDown) {
			return;
		}
		mIsShutDown = true;

		if (mOAuthThread != null) {
			// Clearing the field does not stop a running thread: a step already in progress
			// finishes, and only the next step sees the flag and returns.
			mOAuthThread = null;
		}
		mRequestToken = null;
		mAuthorizedToken = null;
		mAccessToken = null;
		// With the listener cleared, results from a step still in flight are dropped, because each
		// step reads the listener into a local variable and checks it for null.
		mListener = null;
	}

	/* ************************************************
	 *       Oauth work should be done in these three
	 *               following methods
	 * ************************************************/
	private boolean callRequestToken() {
		if (mIsShutDown) {
			return false;
		}
	    if(SkynetConfig.DEBUG_VERSION){
	        Log.i(TAG, "callRequestToken");
	    }
		
		Object obj = retrieveRequestToken();
		// Anything that is not a RequestToken is cast to ServerError, so subclasses must return
		// one of those two types; a null return reaches onFail as null.
		if (obj instanceof RequestToken){
			mRequestToken = (RequestToken) obj;
			return true;
		}else {
			// local copy, shutDown() may clear the field meanwhile
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				listener.onFail((ServerError) obj);
			}
		}
		return false;
	}

	private boolean callAuthorize() {
		if (mIsShutDown) {
			return false;
		}
	    if(SkynetConfig.DEBUG_VERSION){
	        Log.i(TAG, "callAuthorize");
	    }
		
		Object obj = authorizeRequestToken();
		if (obj instanceof AuthorizedToken){
			mAuthorizedToken = (AuthorizedToken) obj;
			return true;
		}else {
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				listener.onFail((ServerError) obj);
			}
		}
		return false;
	}

	private void callAccessToken() {
		if (mIsShutDown) {
			return;
		}
	    if(SkynetConfig.DEBUG_VERSION){
	        Log.i(TAG, "callAccessToken");
	    }
		
		Object obj = retrieveAccessToken();
		if (obj instanceof AccessToken){
			AccessToken token = (AccessToken) obj;
			mAccessToken = token;
			OAuthMachineListener listener = mListener;
			if(listener != null) {
				listener.onSuccess(token.accessToken, mAccessToken.accessTokenSecret);
			}
		}else {
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				listener.onFail((ServerError) obj);
			}
		}
	}

	/**
	 * To retrieve the request token
	 * @return
	 * Returns a RequestToken if success or ServerError if failed.
	 */
	protected abstract Object retrieveRequestToken();

	/**
	 * To authorize the request token
	 * @return
	 * Returns an AuthorizedToken if success or ServerError if failed.
	 */
	protected abstract Object authorizeRequestToken();

	/**
	 * To retrieve the access token
	 * @return
	 * Returns an AccessToken if success or ServerError if failed.
	 */
	protected abstract Object retrieveAccessToken();

	/**
	 * Resolves the AuthorizedToken from authorize response string.
	 * @param authorizedResponse
	 * The authorize response string
	 * @return
	 * Returns a AuthorizedToken if success else ServerError
	 */
	protected static Object resolveAuthorizedToken(String authorizedResponse) {
		// Example: "oauth_token=abc&oauth_verifier=xyz" yields token "abc" and verifier "xyz". The
		// token pattern needs a following '&', so with "oauth_verifier=xyz&oauth_token=abc" the
		// token match fails and an error is returned. That error has err_code -1 and the raw
		// response as its detail.
		AuthorizedToken token = null;
		
		Matcher mToken = Pattern_AuthorizedToken.matcher(authorizedResponse);
		Matcher mVerifier = Pattern_AuthorizedVerifier.matcher(authorizedResponse);
		if (mVerifier.find() && mToken.find()){
			String value1 = mToken.group(1);
			String value2 = mVerifier.group(1);
			token = new OAuthMachine.AuthorizedToken(value1, value2);
		}else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = authorizedResponse;
			return error;
		}
		
		return token;
	}
	
	/**
	 * Resolves the RequestToken from response string.
	 * @param response
	 * The response string
	 * @return
	 * Returns a RequestToken if success else ServerError
	 */
	protected static Object resolveUnauthorizedRequestTokenResponse(String response) {
		RequestToken token = null;
		
		Matcher mToken = Pattern_Token.matcher(response);
		Matcher mSecret = Pattern_Secret.matcher(response);
		// Example: "oauth_token=t1&oauth_token_secret=s1" yields t1 and s1. The token must be
		// followed by '&', and the secret runs to the end of the string, so it must be the last
		// field.
		if (mSecret.find() && mToken.find()){
			String value1 = mToken.group(1);
			String value2 = mSecret.group(1);
			token = new OAuthMachine.RequestToken(value1, value2);
		}else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = response;
			return error;
		}
		
		return token;
	}

	/**
	 * Resolves the AccessToken from response string.
	 * @param response
	 * The response string
	 * @return
	 * Returns a AccessToken if success else ServerError
	 */
	protected static Object resolveAccessToken(String response) {
		AccessToken token = null;
		
		Matcher mToken = Pattern_Token.matcher(response);
		Matcher mSecret = Pattern_Secret.matcher(response);
		// Uses the same patterns as the request-token parser, so the access-token response must
		// have the same shape.
		if (mSecret.find() && mToken.find()){
			String value1 = mToken.group(1);
			String value2 = mSecret.group(1);
			token = new OAuthMachine.AccessToken(value1, value2);
		}else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = response;
			return error;
		}
		
		return token;		
	}

}
