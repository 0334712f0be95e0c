/*
 * Tests the SDK core against SdkServer: init values and the init callback, HttpClient's reports of
 * refusals and unreachable servers, the phone-number rule and MessageDialog's default button.
 * Recorder prefixes each answer with main or other, so the assertions also prove that callbacks
 * arrive on the main thread.
 */
package com.weldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.game.platform.GameTest;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.PayPrefs;
import com.weldeno.core.SdkManager;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;
import com.weldeno.ui.widget.MessageDialog;
import com.weldeno.utils.UserNameUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkCoreTest extends GameTest {

    /**
     * Records each answer with the thread it came on.
     */
    static class Recorder<T> implements Callback<T>, InitCallBack {
        final List<String> got = new ArrayList<>();

        private void record(String what) {
            // Compares loopers to tell the main thread from HttpClient's pool threads.
            got.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + what);
        }

        public void onSuccess(T parsed) {
            record("ok " + parsed);
        }

        public void onFailure(int code, String msg) {
            record(code + " " + msg);
        }

        public void initFinished(boolean needUpdate) {
            record("init " + needUpdate);
        }

        public void updateDialogClosed() {
        }

        public void exit() {
        }
    }

    @Test
    public void startInitsTheSdkFromTheServer() {
        SdkManager sdk = SdkManager.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), sdk.getContext());
        assertEquals(1, sdk.getOrientation());
        assertEquals("[20,24,2,23,22]", sdk.getPayConfig().payTypes);
        // Waits separately for the "ad_link" entry in the PayPrefs file, since launch only waited
        // for the pay config.
        await(() -> sdk.getContext().getSharedPreferences(PayPrefs.NAME, 0).contains("ad_link"));

        Recorder<Void> init = new Recorder<>();
        WeldeNo.init(activity, 1, init);
        await(() -> !init.got.isEmpty());
        // A second init answers on the main thread with needUpdate false.
        assertEquals("[main init false]", init.got.toString());
    }

    @Test
    public void httpFailuresReachOnFailureOnTheMainThread() {
        Request request = new Request();
        request.setPath("login/userLogin");
        request.addParam("un", "player01");
        request.addParam("pwd", "wrong");
        Recorder<Map<String, String>> refused = new Recorder<>();
        HttpClient.sendForMap(request, refused);
        await(() -> !refused.got.isEmpty());
        // The server's own code 1 and its message pass straight to onFailure.
        assertEquals("[main 1 账号或密码错误]", refused.got.toString());

        // Points the "weldeno.server" manifest entry at port 1 on localhost, where nothing
        // listens; init is then called again so the SDK reads the new URL.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("weldeno.server", "http://127.0.0.1:1/");
        Recorder<Void> init = new Recorder<>();
        WeldeNo.init(activity, 1, init);
        Recorder<Void> unreachable = new Recorder<>();
        HttpClient.send(request, unreachable);
        // Waits on the sum because the two answers may arrive in either order.
        await(() -> init.got.size() + unreachable.got.size() == 2);
        assertEquals("[main init false]", init.got.toString());
        // Only the prefix is checked: code -1 from HttpClient's catch, followed by exception text
        // that varies.
        assertTrue(unreachable.got.toString(), unreachable.got.get(0).startsWith("main -1 "));
    }

    @Test
    public void isPhoneTakesElevenDigitMobileNumbersOnly() {
        assertTrue(UserNameUtil.isPhone("13812345678"));
        assertFalse(UserNameUtil.isPhone("player01"));
        // Ten digits fail, and so does a first digit other than 1.
        assertFalse(UserNameUtil.isPhone("1381234567"));
        assertFalse(UserNameUtil.isPhone("23812345678"));
        assertFalse(UserNameUtil.isPhone(null));
    }

    @Test
    public void messageDialogNullListenerCloses() {
        MessageDialog message = new MessageDialog(activity);
        message.showDialog();
        // With a null listener the cancel button dismisses on its own.
        message.setNegativeButton("取消", null);
        Dialog shown = dialog();
        assertNotNull(shown);
        click(shown, "ch_dialog_alert_cancel");
        assertFalse(shown.isShowing());
    }
}
