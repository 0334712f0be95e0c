/*
 * Walks one game session as a test that only prints: login through the dialog, a role report, then
 * a pay. Each step idles the main looper until Lua has received its answer.
 */
package com.game.caohuagjjp;

import android.app.Dialog;

import com.game.platform.GameTest;
import com.game.platform.PlatformCaohua;

import org.junit.Test;

/**
 * Plays the Lua side of the game against the server stand-in: logs in through the SDK's dialog,
 * reports the role, pays 6 yuan with platform coins and prints what Lua received.
 * Run: mvn -B test -Dtest=LuaSideExample
 */
public class LuaSideExample extends GameTest {

    @Test
    public void playTheLuaSide() {
        PlatformCaohua.login(1);
        typeLogin("player01", "secret01");
        await(() -> lua().size() == 1);
        System.out.println("Lua received for login: " + lua().get(0));

        PlatformCaohua.submitLoginInfo("loginSuccess", "r1", "hero", "s1", "一区", 10);
        PlatformCaohua.pay(2, "cp-0001", 6, 60, "元宝");
        Dialog pay = loaded();
        // Waits until the balance label stops ending in " 0个", so the printed line shows the
        // loaded balance.
        await(() -> !text(pay, "ch_dialog_pay_balance").endsWith(" 0个"));
        System.out.println("Pay dialog: " + text(pay, "ch_dialog_pay_game_money") + ", "
                + text(pay, "ch_dialog_pay_balance") + ", coupon " + text(pay, "ch_dialog_pay_coupon_type") + " "
                + text(pay, "ch_dialog_pay_coupon_value") + ", " + text(pay, "ch_dailog_pay_sumbit"));
        click(pay, "ch_dailog_pay_sumbit");
        // Submitting opens an alert; its ok button is found among the dialogs still showing and
        // tapped before Lua's second answer is awaited.
        click(shown("ch_dialog_alert_ok"), "ch_dialog_alert_ok");
        await(() -> lua().size() == 2);
        System.out.println("Lua received for pay: " + lua().get(1));
    }
}
