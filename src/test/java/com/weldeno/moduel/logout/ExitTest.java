/*
 * Checks each way out of the game: the exit confirmation, the login dialog's back button and
 * destroyGame must finish the activity and ask System.exit for status 0. Leaving also logs the
 * user out on the server, clears session state and releases the SDK. NoExit is installed before
 * each test and removed after it; it records each exit status and throws, so the JVM keeps running
 * and each test catches that exception. A last test checks that the exit ad is fetched into
 * preferences and the cache at most once a day and never offline.
 */
package com.weldeno.moduel.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.game.platform.GameTest;
import com.game.platform.PlatformCaohua;
import com.weldeno.core.PayPrefs;
import com.weldeno.core.SdkManager;
import com.weldeno.moduel.state.StateManager;
import com.weldeno.moduel.user.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExitTest extends GameTest {

    /**
     * Refuses System.exit and remembers that it was asked.
     */
    static class NoExit extends SecurityManager {
        final List<Integer> asked = new ArrayList<>();

        /**
         * Left empty so every other check passes, including the one setSecurityManager(null) makes
         * in allowExit; only exits are refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            asked.add(status);
            // Throwing stops System.exit from ending the test JVM. The exception unwinds out of
            // the caller of exit, so tests catch it there.
            throw new SecurityException("exit " + status);
        }
    }

    private final NoExit noExit = new NoExit();

    @Before
    public void refuseExit() {
        System.setSecurityManager(noExit);
    }

    @After
    public void allowExit() {
        // Removed after each test so the refusal does not outlive it in the same JVM.
        System.setSecurityManager(null);
    }

    private void leave() {
        PlatformCaohua.exitGame(1);
        Dialog ask = dialog();
        assertEquals("确定要退出游戏吗？", text(ask, "ch_dialog_alert_content"));
        try {
            // The exit may come inside the click or later while awaiting, and either way the
            // exception lands in this catch. Afterwards exactly one exit with status 0 must have
            // been asked.
            click(ask, "ch_dialog_alert_ok");
            await(() -> !noExit.asked.isEmpty());
        } catch (SecurityException expected) {
            // the process would end here
        }
        assertEquals(Collections.singletonList(0), noExit.asked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stayingClosesTheDialogOnly() {
        PlatformCaohua.exitGame(1);
        Dialog ask = dialog();
        click(ask, "ch_dialog_alert_cancel");
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(Collections.emptyList(), noExit.asked);
    }

    @Test
    public void leavingLogsOutReleasesTheSdkAndExits() {
        // The token is the third '|' field of the login result, kept so it can be tried again
        // after logging out.
        String token = login("player01", "secret01").split("\\|")[2];
        PlatformCaohua.submitLoginInfo("loginSuccess", "r1", "hero", "s1", "一区", 10);
        leave();
        assertNull(UserSession.getUserId());
        assertNull(StateManager.getServerName());
        assertNull("released", SdkManager.getInstance().getContext());

        // The SDK is set up again and the old session restored by hand. The server no longer
        // accepts that token, so the user-info request fails with the expired-session message.
        SdkManager.getInstance().init(activity, 1);
        UserSession.set("player01", "10001", token);
        List<String> refused = new ArrayList<>();
        com.weldeno.moduel.account.UserInfoApi.requestUserInfo(new com.weldeno.net.Callback<String>() {
            public void onSuccess(String un) {
                refused.add("still logged in");
            }

            public void onFailure(int code, String msg) {
                refused.add(msg);
            }
        });
        await(() -> !refused.isEmpty());
        assertEquals("[登录已失效，请重新登录]", refused.toString());
    }

    @Test
    public void leavingWithNobodyLoggedInSkipsTheServer() {
        leave();
        // The test takes a shown progress dialog as the sign of a logout request, so none may
        // appear when nobody is logged in.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no logout request", shown instanceof ProgressDialog);
        }
    }

    @Test
    public void exitAdIsSavedAndCachedAtMostOncePerDay() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(PayPrefs.NAME, 0);
        // The ad is fetched with no call in this test. Its link and image URL are stored, and the
        // image is cached as one nonempty file.
        await(() -> prefs.contains("ad_link"));
        assertEquals("http://passport.sdk.example/sdk/ad", prefs.getString("ad_link", null));
        assertEquals("http://127.0.0.1:8090/ad.png", prefs.getString("ad_image_url", null));
        await(() -> {
            File[] cached = context.getCacheDir().listFiles();
            return cached != null && cached.length == 1 && cached[0].length() > 0;
        });

        long hour = 60 * 60 * 1000L;
        // A request time 23 hours old is within a day, so requestExitAd does nothing and the
        // cleared preferences stay empty. At 25 hours it fetches again.
        prefs.edit().clear().putLong("ad_request_time", System.currentTimeMillis() - 23 * hour).commit();
        LogoutHelper.requestExitAd();
        settle();
        assertFalse("within a day", prefs.contains("ad_link"));

        prefs.edit().putLong("ad_request_time", System.currentTimeMillis() - 25 * hour).commit();
        LogoutHelper.requestExitAd();
        await(() -> prefs.contains("ad_link"));

        prefs.edit().clear().commit();
        // With no active network the fetch is skipped too, though the cleared preferences hold no
        // request time.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LogoutHelper.requestExitAd();
        settle();
        assertFalse("offline", prefs.contains("ad_link"));
    }

    private static void settle() {
        // Lets await poll 51 times on a condition that only counts, giving queued background work
        // time to finish before the test asserts that nothing happened.
        int[] rounds = {0};
        await(() -> ++rounds[0] > 50);
    }

    @Test
    public void backInTheLoginDialogExitsTheGame() {
        PlatformCaohua.login(1);
        try {
            click(dialog(), "ch_dialog_login_back");
        } catch (SecurityException expected) {
            // the process would end here
        }
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList(0), noExit.asked);
    }

    @Test
    public void destroyGameFinishesAndEndsTheProcess() {
        try {
            PlatformCaohua.destroyGame();
        } catch (SecurityException expected) {
            // the process would end here
        }
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList(0), noExit.asked);
    }
}
