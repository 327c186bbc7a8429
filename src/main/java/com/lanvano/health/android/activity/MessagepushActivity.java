/*
 * Shows a bracelet's message switches as checkboxes and lets the user flip them and send the
 * result back to the device. onCreate finds the checkboxes and hides the rows not enabled under
 * "KEY_MSG" in the local config. bindService then registers for "onMessageSwitchReceived" and gets
 * a switch list: the copy cached under "key_msg_switch" if there is one, otherwise a read from the
 * device behind a progress dialog. onMessageSwitchReceived keeps that list and points each
 * per-type field at its entry. onClick changes those same objects in place, so resending
 * msgSwithList carries the change to the device and the cache.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvofen.ifit.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagepushActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each field holds the list entry whose type matches, set in onMessageSwitchReceived. A field
	 * stays null while no received entry has that type, and a click on its row is then ignored.
	 */
	private MsgSwith sms, wechat, qq, taobao, airpay, call, line,
			twitter, skype, facebook, whatsapp, instagram, linkedin, messenger,
			kakaotalk, gmail, snapchat, other;

	private CheckBox cbCall, cbSms, cbFacebook, cbEmail, cbWechat, cbQQ,
			cbTaobao, cbPay, cbKakaotalk, cbLine, cbTwitter, cbSkype,
			cbWhatsapp, cbInstagram, cbMessenger, cbLinkedin, cbGmail,
			cbSnapchat, cbOther;

	/**
	 * This is the last list received. Its elements are the same objects as the fields above, so a
	 * setMode call in onClick changes this list too.
	 */
	private List<MsgSwith> msgSwithList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagepush);
		initTitleBar(R.string.settings_app_push);

		// These lookups must run before bindService, because a cached list makes bindService call
		// onMessageSwitchReceived at once, and that sets these checkboxes.
		cbCall = (CheckBox) findViewById(R.id.call_switch);
		cbSms = (CheckBox) findViewById(R.id.sms_switch);
		cbEmail = (CheckBox) findViewById(R.id.email_switch);
		cbWechat = (CheckBox) findViewById(R.id.wechat_switch);
		cbQQ = (CheckBox) findViewById(R.id.qq_switch);
		cbTaobao = (CheckBox) findViewById(R.id.taobao_switch);
		cbPay = (CheckBox) findViewById(R.id.pay_switch);

		cbKakaotalk = (CheckBox) findViewById(R.id.takaotalk_switch);
		cbLine = (CheckBox) findViewById(R.id.line_switch);
		cbTwitter = (CheckBox) findViewById(R.id.twitter_switch);
		cbSkype = (CheckBox) findViewById(R.id.skype_switch);
		cbWhatsapp = (CheckBox) findViewById(R.id.whatsapp_switch);
		cbFacebook = (CheckBox) findViewById(R.id.facebook_switch);
		cbInstagram = (CheckBox) findViewById(R.id.instagram_switch);
		cbMessenger = (CheckBox) findViewById(R.id.messenger_switch);
		cbLinkedin = (CheckBox) findViewById(R.id.linkedin_switch);
		cbGmail = (CheckBox) findViewById(R.id.gmail_switch);
		cbSnapchat = (CheckBox) findViewById(R.id.snapchat_switch);
		cbOther = (CheckBox) findViewById(R.id.other_switch);

		findViewById(R.id.notification_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NotificationService.openNotificationAccess(MessagepushActivity.this);
					}
				});
		// showView only sets row visibility and needs no device data, so it runs before the switch
		// list is requested.
		showView();
		bindService();
	}

	private void showView() {
		// If the config map, its "KEY_MSG" entry or that entry's contents are missing or empty,
		// nothing is changed and every row keeps its layout visibility.
		Map<String, HashMap<Integer, Boolean>> map = initLocalData.configMap;
		if (map != null) {
			HashMap<Integer, Boolean> sportMap = map.get("KEY_MSG");
			if (sportMap != null && sportMap.size() > 0) {
				
				// Each integer key is read for one row. For example, key 304 drives pay_rl and 302
				// drives call_rl.
				Boolean alipay = sportMap.get(304);
				Boolean call = sportMap.get(302);
				Boolean fackbook = sportMap
						.get(306);
				Boolean in = sportMap.get(311);
				Boolean instagram = sportMap
						.get(312);
				Boolean line = sportMap.get(310);
				Boolean message = sportMap.get(303);

				Boolean messenger = sportMap
						.get(313);
				Boolean qq = sportMap.get(301);
				Boolean skype = sportMap.get(307);
				Boolean taobao = sportMap.get(305);
				Boolean twitter = sportMap.get(308);
				Boolean wechat = sportMap.get(300);
				Boolean whatsapp = sportMap
						.get(309);

				Boolean kakaotalk = sportMap
						.get(314);
				Boolean gmail = sportMap.get(315);
				Boolean snapchat = sportMap.get(316);
				Boolean other = sportMap.get(317);

				LinearLayout ll_alipay = (LinearLayout) findViewById(R.id.pay_rl);
				LinearLayout ll_call = (LinearLayout) findViewById(R.id.call_rl);
				LinearLayout ll_fackbook = (LinearLayout) findViewById(R.id.facebook_rl);
				LinearLayout ll_in = (LinearLayout) findViewById(R.id.linkedin_rl);
				LinearLayout ll_instagram = (LinearLayout) findViewById(R.id.instagram_rl);
				LinearLayout ll_line = (LinearLayout) findViewById(R.id.line_rl);
				LinearLayout ll_message = (LinearLayout) findViewById(R.id.sms_rl);

				LinearLayout ll_messenger = (LinearLayout) findViewById(R.id.messenger_rl);
				LinearLayout ll_qq = (LinearLayout) findViewById(R.id.qq_rl);
				LinearLayout ll_skype = (LinearLayout) findViewById(R.id.skype_rl);
				LinearLayout ll_taobao = (LinearLayout) findViewById(R.id.taobao_rl);
				LinearLayout ll_twitter = (LinearLayout) findViewById(R.id.twitter_rl);
				LinearLayout ll_wechat = (LinearLayout) findViewById(R.id.wechat_rl);
				LinearLayout ll_whatsapp = (LinearLayout) findViewById(R.id.whatsapp_rl);

				LinearLayout ll_kakaotalk = (LinearLayout) findViewById(R.id.takaotalk_rl);
				LinearLayout ll_gmail = (LinearLayout) findViewById(R.id.gmail_rl);
				LinearLayout ll_snapchat = (LinearLayout) findViewById(R.id.snapchat_rl);
				LinearLayout ll_other = (LinearLayout) findViewById(R.id.other_rl);

				visibleOrgone(alipay, ll_alipay);
				visibleOrgone(call, ll_call);
				visibleOrgone(fackbook, ll_fackbook);
				visibleOrgone(in, ll_in);
				visibleOrgone(instagram, ll_instagram);
				visibleOrgone(line, ll_line);
				visibleOrgone(message, ll_message);

				visibleOrgone(messenger, ll_messenger);
				visibleOrgone(qq, ll_qq);
				visibleOrgone(skype, ll_skype);
				visibleOrgone(taobao, ll_taobao);
				visibleOrgone(twitter, ll_twitter);
				visibleOrgone(wechat, ll_wechat);
				visibleOrgone(whatsapp, ll_whatsapp);

				visibleOrgone(kakaotalk, ll_kakaotalk);
				visibleOrgone(gmail, ll_gmail);
				visibleOrgone(snapchat, ll_snapchat);
				visibleOrgone(other, ll_other);

			}
		}
	}

	/**
	 * Only a non-null true shows the row. False, or a key missing from the map (null), removes the
	 * row from layout with GONE.
	 */
	private void visibleOrgone(Boolean check, View view) {
		if (check != null && check == true) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		// Each case inverts the checkbox's current state, not the stored mode, and writes the new
		// state to the checkbox and to the switch mode. For example, if cbPay is unchecked,
		// isChecked becomes true, the box is checked and airpay becomes ON. A click on a row whose
		// field is null changes nothing.
		switch (v.getId()) {
		case R.id.pay_rl:
			if (airpay != null) {
				boolean isChecked = !cbPay.isChecked();
				cbPay.setChecked(isChecked);
				airpay.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.sms_rl:
			if (sms != null) {
				boolean is=!cbSms.isChecked();
				cbSms.setChecked(is);
				sms.setMode(is?SwithMode.ON:SwithMode.OFF);
			}
			break;
		case R.id.call_rl:
			if (call != null) {
				boolean is = !cbCall.isChecked();
				cbCall.setChecked(is);
				call.setMode(is? SwithMode.ON:SwithMode.OFF);
			}
			break;
		case R.id.facebook_rl:
			if (facebook != null) {
				boolean isChecked = !cbFacebook.isChecked();
				cbFacebook.setChecked(isChecked);
				facebook.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.instagram_rl :
			if (instagram != null) {
				boolean isChecked = !cbInstagram.isChecked();
				cbInstagram.setChecked(isChecked);
				instagram.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.line_rl:
			if (line != null) {
				boolean isChecked = !cbLine.isChecked();
				cbLine.setChecked(isChecked);
				line.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.linkedin_rl:
			if (linkedin != null) {
				boolean isChecked = !cbLinkedin.isChecked();
				cbLinkedin.setChecked(isChecked);
				linkedin.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.messenger_rl:
			if (messenger != null) {
				boolean isChecked = !cbMessenger.isChecked();
				cbMessenger.setChecked(isChecked);
				messenger.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.qq_rl:
			if (qq != null) {
				boolean isChecked = !cbQQ.isChecked();
				cbQQ.setChecked(isChecked);
				qq.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.skype_rl:
			if (skype != null) {
				boolean isChecked = !cbSkype.isChecked();
				cbSkype.setChecked(isChecked);
				skype.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.taobao_rl:
			if (taobao != null) {
				boolean isChecked = !cbTaobao.isChecked();
				cbTaobao.setChecked(isChecked);
				taobao.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.twitter_rl:
			if (twitter != null) {
				boolean isChecked = !cbTwitter.isChecked();
				cbTwitter.setChecked(isChecked);
				twitter.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.wechat_rl:
			if (wechat != null) {
				boolean isChecked = !cbWechat.isChecked();
				cbWechat.setChecked(isChecked);
				wechat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.whatsapp_rl:
			if (whatsapp != null) {
				boolean isChecked = !cbWhatsapp.isChecked();
				cbWhatsapp.setChecked(isChecked);
				whatsapp.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.takaotalk_rl:
			if (kakaotalk != null) {
				boolean isChecked = !cbKakaotalk.isChecked();
				cbKakaotalk.setChecked(isChecked);
				kakaotalk.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.gmail_rl:
			if (gmail != null) {
				boolean isChecked = !cbGmail.isChecked();
				cbGmail.setChecked(isChecked);
				gmail.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.snapchat_rl:
			if (snapchat != null) {
				boolean isChecked = !cbSnapchat.isChecked();
				cbSnapchat.setChecked(isChecked);
				snapchat.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		case R.id.other_rl:
			if (other != null) {
				boolean isChecked = !cbOther.isChecked();
				cbOther.setChecked(isChecked);
				other.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
			}
			break;
		default:
			break;

		}
		// This runs after every click, even an unmatched id. The whole list goes to the device and
		// is written to the cache only when a command sender exists and a list has been received.
		// Without a sender, a toggle changes only the checkbox and the in-memory mode, and it is
		// not saved.
		if (BraceletManager.getManager().getCmdSender() != null&&msgSwithList!=null) {
			BraceletManager.getManager().getCmdSender().setMessageSwitch(msgSwithList);
			Settings.bracelet().putObject("key_msg_switch", msgSwithList);
		}

	}

	/**
	 * This is the request code that onActivityResult checks.
	 */
	private final int REQUEST_CODE_ASK_WRITE_SETTINGS = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The collector is restarted for this request code whatever the resultCode is.
		if (requestCode == REQUEST_CODE_ASK_WRITE_SETTINGS) {
			NotificationService.ensureCollectorRunning(getApplicationContext());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the addCallback done in bindService, so the manager drops its link to this
		// activity.
		unbindService();
	}

	private void bindService() {
		// The activity is registered under the handler's method name as a string. If
		// onMessageSwitchReceived is renamed, this string has to change with it.
		BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
		// A cached list always wins, and the device is read only when there is none. If there is
		// no cache and no command sender, nothing loads: the checkboxes keep their defaults and
		// every field stays null.
		List<MsgSwith> list = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
		if (list != null) {
			onMessageSwitchReceived(list);
		} else if (BraceletManager.getManager().getCmdSender() != null) {
			// The progress dialog shown here is closed in onMessageSwitchReceived when the device
			// replies.
			DialogUtil.showProgress(this, R.string.loading);
			BraceletManager.getManager().getCmdSender()
					.readMessageSwitch();
		} 
	}
	private void unbindService() {
		BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
	}

	//==================== 接收消息  =======================
	public void onMessageSwitchReceived(final List<MsgSwith> list) {
		// The list is stored on the caller's thread, before the UI work runs. That lets a click
		// that comes before the UI update still resend it.
		msgSwithList = list;
		// Replies may arrive off the main thread, so checkbox updates are posted to the UI thread.
		// On the cached path this code is already on the UI thread, so the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closing here also covers the cached path, where no dialog was opened.
				DialogUtil.closeProgress();
				for (MsgSwith item : list) {
					// If two items share a type, the later one replaces the earlier in the field
					// and the checkbox. Types not listed here fall to default and get no field or
					// checkbox.
					switch (item.getType()) {
					case CALL:
						call = item;
						cbCall.setChecked(item.getMode()== SwithMode.ON);
						break;
					case SMSS:
						sms = item;
						cbSms.setChecked(item.getMode()== SwithMode.ON);
						break;
					case WETCHAT:
						wechat = item;
						cbWechat.setChecked(item.getMode()== SwithMode.ON);
						break;
					case QQ:
						qq = item;
						cbQQ.setChecked(item.getMode()== SwithMode.ON);
						break;
					case TAOBAO:
						taobao = item;
						cbTaobao.setChecked(item.getMode()== SwithMode.ON);
						break;
					case ALIPAY:
						airpay = item;
						cbPay.setChecked(item.getMode()== SwithMode.ON);
						break;
					case LINE:
						line = item;
						cbLine.setChecked(item.getMode()== SwithMode.ON);
						break;
					case TWITTER:
						twitter = item;
						cbTwitter.setChecked(item.getMode()== SwithMode.ON);
						break;
					case SKYPE:
						skype = item;
						cbSkype.setChecked(item.getMode()== SwithMode.ON);
						break;
					case FACEBOOK:
						facebook = item;
						cbFacebook.setChecked(item.getMode()== SwithMode.ON);
						break;
					case WHATSAPP:
						whatsapp = item;
						cbWhatsapp.setChecked(item.getMode()== SwithMode.ON);
						break;
					case INSTAGRAM:
						instagram = item;
						cbInstagram.setChecked(item.getMode()== SwithMode.ON);
						break;
					case LINKEDIN:
						linkedin = item;
						cbLinkedin.setChecked(item.getMode()== SwithMode.ON);
						break;
					case MESSENGER:
						messenger = item;
						cbMessenger.setChecked(item.getMode()== SwithMode.ON);
						break;
					case KAKAOTALK:
						kakaotalk = item;
						cbKakaotalk.setChecked(item.getMode()== SwithMode.ON);
						break;
					case GMAIL:
						gmail = item;
						cbGmail.setChecked(item.getMode()== SwithMode.ON);
						break;
					case SNAPCHAT:
						snapchat = item;
						cbSnapchat.setChecked(item.getMode() == SwithMode.ON);
						break;
					case OTHER:
						other = item;
						cbOther.setChecked(item.getMode()== SwithMode.ON);
						break;
					default:
						break;
					}
				}
			}
		});
	}

}
