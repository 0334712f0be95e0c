/*
 * Checks the Java-to-Lua bridge through the log lines that lua() reads. Calls to Lua are queued
 * until the main looper idles, and clipboard text round-trips. The account-change tip is a
 * one-button dialog that back cannot close, and setCurrentActivity picks the activity that later
 * dialogs attach to.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class BridgeTest extends GameTest {

    @Test
    public void javaCallLuaFuncReachesTheGlobalFunctionOnTheGlThread() {
        PlatformCaohua.javaCallLuaFunc("onNotice", "hello");
        // Nothing is logged until lua() idles the looper, so both calls then appear together and
        // in order.
        assertTrue("queued, not called at once", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
        PlatformCaohua.javaCallLuaFunc("onNotice", "again");
        assertEquals(Arrays.asList("onNotice hello", "onNotice again"), lua());
    }

    @Test
    public void clipboardTextReadsBack() {
        assertEquals("", AppUtils.getClipText());
        AppUtils.setClipText("邀请码 A1B2");
        // lua() is called here only to idle the main looper, so the clipboard write runs before it
        // is read back.
        lua();
        assertEquals("邀请码 A1B2", AppUtils.getClipText());
        AppUtils.setClipText("second");
        lua();
        assertEquals("second", AppUtils.getClipText());
    }

    @Test
    public void changeAccountTipHasOneButtonAndIgnoresBack() {
        PlatformCaohua.changeAccountTip();
        AlertDialog tip = (AlertDialog) dialog();
        assertEquals("请重新登录游戏！", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(tip.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        tip.onBackPressed();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void setCurrentActivityIsUsedByLaterCalls() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformCaohua.setCurrentActivity(other);
        PlatformCaohua.login(3);
        // Dialogs wrap their context in a ContextThemeWrapper, so the base context is compared.
        // Login with no one logged in sends nothing to Lua yet.
        assertSame(other, ((ContextWrapper) dialog().getContext()).getBaseContext());
        assertEquals(Collections.emptyList(), lua());
    }
}
