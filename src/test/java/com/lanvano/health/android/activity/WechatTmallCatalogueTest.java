/*
 * Walks the logged-in app from the device catalogue to a bind, and then checks the bracelet's
 * WeChat-sports code and the Tmall screen. The bind reply stores a code in UserBean. That code
 * must reach WechatSportsActivity from the device tab and, once the kept codes are cleared, again
 * from the device-settings screen, where it has to be fetched anew. Each screen is started by
 * replaying the intent that the previous one started, so the test follows the app's own navigation
 * rather than building the intents itself.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device catalogue to the bind, the bracelet's WeChat-sports code, the Tmall screen's MAC. */
@RunWith(RobolectricTestRunner.class)
public class WechatTmallCatalogueTest {

    @Test
    public void catalogueBindWechatCodeAndTmall() throws Exception {
        MainActivity main = LoggedIn.start();
        StandIns s = LoggedIn.standIns;
        DeviceSortActivity sorts = Robolectric.buildActivity(DeviceSortActivity.class).setup().get();
        ListView list = sorts.findViewById(R.id.mListview);
        // Clicking the first category starts DeviceSortActivity again, now listing that category's
        // models, and started() hands back the intent used for it.
        list.performItemClick(null, 0, 0);
        DeviceSortActivity models = Robolectric.buildActivity(DeviceSortActivity.class,
                started(sorts, DeviceSortActivity.class)).setup().get();
        ListView modelList = models.findViewById(R.id.mListview);
        assertEquals(2, modelList.getCount());
        modelList.performItemClick(null, 0, 0);
        Intent bind = started(models, BindDeviceActivity.class);
        // The model's name and code are passed to the bind screen as extras, and the bind uses
        // them.
        assertEquals("Band A0", bind.getStringExtra("extra_name"));
        assertEquals("0xA0", bind.getStringExtra("extra_code"));
        BindDeviceTest.bind(bind);
        // the server's bind reply carries the bracelet's WeChat-sports code
        JobHost.await(() -> !UserBean.getInstance().getBandDeviceWechatCode(s.bracelet.mac).isEmpty());
        String code = UserBean.getInstance().getBandDeviceWechatCode(s.bracelet.mac);
        // The code is checked only for its prefix, so its remainder can be anything the server
        // sends.
        assertEquals(true, code.startsWith("wxsports:"));

        View tab = BindDeviceTest.deviceTab(main);
        tab.findViewById(R.id.wechat_sports_tv).performClick();
        Intent wx = started(main, WechatSportsActivity.class);
        assertEquals(code, wx.getStringExtra("extra_code"));
        WechatSportsActivity w = Robolectric.buildActivity(WechatSportsActivity.class, wx).setup().get();
        // The QR image view must hold a real bitmap, so the code was rendered and not just stored.
        assertNotNull(((BitmapDrawable) ((ImageView) w.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap());

        // with none kept, the device settings ask the server's appDealDeviceWechat for it
        for (DeviceBean d : UserBean.getInstance().deviceList) {
            // Clearing every kept code leaves the settings screen nothing in memory to read, so it
            // has to ask the server.
            d.wxqrcode = "";
        }
        main.findViewById(R.id.battery_hv).performClick();
        DeviceSettingsActivity set = Robolectric.buildActivity(DeviceSettingsActivity.class,
                started(main, DeviceSettingsActivity.class)).setup().get();
        set.findViewById(R.id.wechat_sports_tv).performClick();
        // The started intent is found by its component name. Its code must equal the one from the
        // bind, so the server returns the same code for this bracelet both times.
        assertEquals(code, LoggedIn.started(set, i -> String.valueOf(i.getComponent()).contains("WechatSportsActivity")).getStringExtra("extra_code"));

        tab.findViewById(R.id.tmall_tv).performClick();
        TmallActivity t = Robolectric.buildActivity(TmallActivity.class, started(main, TmallActivity.class)).setup().get();
        // The Tmall screen shows the bound bracelet's MAC exactly as the bracelet reports it.
        assertEquals(s.bracelet.mac, ((TextView) t.findViewById(R.id.mac_tv)).getText().toString());
        t.findViewById(R.id.copy_tv).performClick();
        ClipboardManager cm = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(s.bracelet.mac, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy is confirmed both by the clipboard's first item and by the copy_succ toast.
        assertEquals(t.getString(R.string.copy_succ), LoggedIn.toast());
        s.stop();
    }
}
