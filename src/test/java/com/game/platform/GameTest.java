/*
 * Base class for Robolectric tests that drive the game through its UI. Before each test, launch
 * starts SdkServer on port 8090, releases SdkManager and builds AppActivity. It then clears
 * session, user and state, and waits for the pay config from init. The helpers idle the main
 * looper before reading, because HttpClient and the Lua bridge deliver by posting to it. Lua's
 * answers are read back from log lines tagged Cocos2dxLuaJavaBridge.
 */
package com.game.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.caohuagjjp.AppActivity;
import com.weldeno.core.SdkManager;
import com.weldeno.moduel.state.StateManager;
import com.weldeno.moduel.user.UserData;
import com.weldeno.moduel.user.UserSession;
import com.weldeno.utils.ResourceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Starts the game as a user does: the server stand-in runs, AppActivity launches and the SDK's
 * init has answered. Helpers play the user and read what Lua received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected AppActivity activity;

    @Before
    public void launch() throws Exception {
        try {
            // The server stays up for later tests in the same JVM; a second start fails to bind
            // the port, and that is taken to mean it is already running.
            SdkServer.main(new String[]{"8090"});
        } catch (BindException alreadyRunning) {
            // started by an earlier test
        }
        // Runs before the activity is built, so this launch sets the SDK up again instead of
        // keeping the previous test's instance.
        SdkManager.release();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after launching, so every test starts logged out with default state, whatever
        // the previous test left.
        UserSession.clear();
        UserData.clear();
        StateManager.reset(true);
        // Init answers asynchronously; tests may rely on the pay config only after this returns.
        await(() -> SdkManager.getInstance().getPayConfig() != null);
    }

    /**
     * Runs the main looper until the condition holds, for at most about ten seconds.
     */
    protected static void await(BooleanSupplier condition) {
        // Up to 1000 rounds of idling plus a 10 ms sleep, hence about ten seconds. The sleep lets
        // pool threads finish and post, and the idle runs what they posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * What Lua's handlers received, in order.
     */
    protected static List<String> lua() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith("callLua")) {
                // Keeps only lines starting with callLua and drops their first word, so a line
                // "callLua x y" yields "x y".
                got.add(item.msg.substring(item.msg.indexOf(' ') + 1));
            }
        }
        return got;
    }

    /**
     * Fills the open login dialog and taps enter.
     */
    protected void typeLogin(String userName, String password) {
        Dialog login = dialog();
        ((EditText) view(login, "ch_dialog_login_edit_user")).setText(userName);
        ((EditText) view(login, "ch_dialog_login_edit_pwd")).setText(password);
        click(login, "ch_dialog_login_entergame");
    }

    /**
     * Lua's login through the dialog; returns what Lua received.
     */
    protected String login(String userName, String password) {
        // Counts Lua's answers first, so the wait ends on this login's answer even when earlier
        // answers exist.
        int before = lua().size();
        // Cleared so the call shows the dialog instead of logging in again with the saved session.
        UserSession.clear();
        PlatformCaohua.login(1);
        typeLogin(userName, password);
        await(() -> lua().size() > before);
        return lua().get(before);
    }

    protected static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog created, which may already be dismissed; shown() instead looks for one
        // still on screen.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The newest dialog still showing that holds the view.
     */
    protected Dialog shown(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searches newest first, skipping dismissed dialogs and those without the id; returns null
        // when none matches.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && view(all.get(i), id) != null) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * The pay dialog once its coupons have loaded.
     */
    protected Dialog loaded() {
        Dialog pay = shown("ch_dailog_pay_sumbit");
        // The pay dialog counts as loaded once no ProgressDialog, the spinner LoadingDialog uses,
        // is showing.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return pay;
    }

    protected <T extends View> T view(Dialog dialog, String id) {
        // Ids are found by name the same way the SDK finds them; the cast to T is unchecked, so a
        // wrong type fails where the result is used.
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idles so that anything the click posted has run before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
