/*
 * Drives login, auto-login, account switching, logout, role reports and the real-name check
 * through PlatformCaohua. It checks what Lua receives and what UserSession and StateManager hold.
 * Lua's login answer reads "<handler> success|<uid>|<token>" or "<handler> failed", where handler
 * is the number passed to the call.
 */
package com.weldeno.moduel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.game.platform.GameTest;
import com.game.platform.PlatformCaohua;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.state.StateManager;
import com.weldeno.moduel.user.UserSession;
import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AccountTest extends GameTest {
    /**
     * Matches 36 lowercase hex digits and dashes, the shape of the tokens checked in login
     * answers.
     */
    private static final String TOKEN = "[0-9a-f-]{36}";

    @Test
    public void loginThroughTheDialog() {
        PlatformCaohua.login(7);
        Dialog login = dialog();
        typeLogin("player01", "secret01");
        await(() -> lua().size() == 1);
        // Handler 7 gets success, uid 10001 and a token; the dialog closes and the session keeps
        // the user name.
        assertTrue(lua().get(0), lua().get(0).matches("7 success\\|10001\\|" + TOKEN));
        assertFalse(login.isShowing());
        assertEquals("player01", UserSession.getUserName());
    }

    @Test
    public void emptyFieldKeepsTheDialogAndWrongPasswordFails() {
        PlatformCaohua.login(7);
        Dialog login = dialog();
        // An empty password is refused locally: a toast appears, the dialog stays open and Lua
        // hears nothing.
        typeLogin("player01", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertEquals(Collections.emptyList(), lua());

        // The same dialog accepts a second try; a wrong password closes it and handler 7 gets "7
        // failed".
        typeLogin("player01", "secret02");
        await(() -> lua().size() == 1);
        assertEquals("7 failed", lua().get(0));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isShowing());
    }

    @Test
    public void autoLoginUsesTheSavedSession() {
        String first = login("player01", "secret01");
        Dialog login = dialog();
        // The helper logged in with handler 1, so swapping that leading digit for 8 gives the
        // expected answer: same uid and same token, with no dialog.
        PlatformCaohua.login(8);
        await(() -> lua().size() == 2);
        assertEquals("8" + first.substring(1), lua().get(1));
        // assertSame on the latest dialog shows that auto-login created no new one.
        assertSame("no dialog", login, dialog());
    }

    @Test
    public void switchAccountEndsTheOldSessionAndLogsInAgain() {
        // The third field of "1 success|uid|token" is the token.
        String oldToken = login("player01", "secret01").split("\\|")[2];
        Dialog oldDialog = dialog();
        PlatformCaohua.switchAccount(2);
        // Waits until the latest dialog is a new one that holds the login fields.
        await(() -> dialog() != oldDialog && view(dialog(), "ch_dialog_login_edit_user") != null);
        assertNull(UserSession.getUserId());

        // Logging in again with the old token is refused, showing that the switch also ended the
        // session on the server.
        List<String> old = new ArrayList<>();
        Request request = new Request();
        request.setPath("login/tokenLogin");
        request.addParam("un", "player01");
        request.addParam("token", oldToken);
        HttpClient.sendForMap(request, new Callback<Map<String, String>>() {
            public void onSuccess(Map<String, String> parsed) {
                old.add("accepted");
            }

            public void onFailure(int code, String msg) {
                old.add(msg);
            }
        });
        await(() -> !old.isEmpty());
        assertEquals("[登录已失效，请重新登录]", old.toString());

        // The phone-number account logs in as user 10002.
        typeLogin("13812345678", "secret02");
        await(() -> lua().size() == 2);
        assertTrue(lua().get(1), lua().get(1).matches("2 success\\|10002\\|" + TOKEN));

        // A second switch, with handler 4; a wrong password then reports "4 failed" to that
        // handler.
        PlatformCaohua.switchAccount(4);
        await(() -> view(dialog(), "ch_dialog_login_edit_user") != null && dialog().isShowing());
        typeLogin("13812345678", "nope");
        await(() -> lua().size() == 3);
        assertEquals("4 failed", lua().get(2));
    }

    @Test
    public void logoutNotifiesTheLogoutHandlerEachTime() {
        // The logout handler is registered once, before login, and must fire on each logout.
        PlatformCaohua.goubleLogout(9);
        login("player01", "secret01");
        PlatformCaohua.logout("0");
        await(() -> lua().contains("9 success"));
        assertNull(UserSession.getUserId());
        PlatformCaohua.logout("0");
        await(() -> Collections.frequency(lua(), "9 success") == 2);
        // No log line releases handler 9, which is why it can still fire on the second logout.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            assertFalse("never released", item.msg.equals("releaseLuaFunction 9"));
        }
    }

    @Test
    public void roleReportsReachTheServerAndStay() {
        login("player01", "secret01");
        // createRole with an empty role name stores "default".
        PlatformCaohua.submitLoginInfo("createRole", "r1", "", "s1", "一区", 1);
        assertEquals(Arrays.asList("s1", "一区", "r1", "default", 1), state());
        PlatformCaohua.submitLoginInfo("levelUp", "r1", "hero", "s1", "一区", 5);
        assertEquals(Arrays.asList("s1", "一区", "r1", "hero", 5), state());
        // A logout report changes nothing; the stored server, role and level stay.
        PlatformCaohua.submitLoginInfo("logout", "r2", "other", "s2", "二区", 9);
        assertEquals(Arrays.asList("s1", "一区", "r1", "hero", 5), state());
        // enterGame overwrites all five values, again turning an empty name into "default".
        PlatformCaohua.enterGame("r3", "", "s3", "三区", 2);
        assertEquals(Arrays.asList("s3", "三区", "r3", "default", 2), state());

        List<String> got = new ArrayList<>();
        UpdateRoleCallBack record = new UpdateRoleCallBack() {
            public void success() {
                got.add("success");
            }

            public void failed(String msg) {
                got.add(msg);
            }
        };
        // With a session the level update succeeds; after UserSession.clear() the server refuses
        // it with the expired-login message.
        WeldeNo.updateLevel("hero", 6, record);
        await(() -> got.size() == 1);
        UserSession.clear();
        WeldeNo.updateLevel("hero", 7, record);
        await(() -> got.size() == 2);
        assertEquals("[success, 登录已失效，请重新登录]", got.toString());
    }

    private static List<Object> state() {
        return Arrays.asList(StateManager.getServerId(), StateManager.getServerName(), StateManager.getRoleId(),
                StateManager.getRoleName(), StateManager.getLevel());
    }

    @Test
    public void realNameCheckOffersToVerifyOrSkip() {
        login("player01", "secret01");
        // player01 needs no real-name check, while the phone account 13812345678 does.
        assertFalse(LoginChecker.shouldCheck(activity));
        login("13812345678", "secret02");
        assertTrue(LoginChecker.shouldCheck(activity));

        List<String> ran = new ArrayList<>();
        // The callback must run only when the user skips verification.
        LoginChecker.check(activity, () -> ran.add("pay"));
        Dialog ask = dialog();
        // OK opens ProxyWebActivity at VERIFY_URL and closes the alert without running the
        // callback.
        click(ask, "ch_dialog_alert_ok");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LoginChecker.VERIFY_URL, page.getStringExtra(ProxyWebActivity.EXTRA_URL));
        assertFalse(ask.isShowing());
        assertEquals(Collections.emptyList(), ran);

        // A second check builds a new alert; cancel runs the callback once and starts no activity.
        LoginChecker.check(activity, () -> ran.add("pay"));
        assertNotSame(ask, dialog());
        click(dialog(), "ch_dialog_alert_cancel");
        assertEquals(Collections.singletonList("pay"), ran);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
