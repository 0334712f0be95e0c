/*
 * Drives the pay dialog end to end from the calls Lua makes. PlatformCaohua.pay opens the dialog,
 * and each test picks a pay type by the tag on its slot and a coupon from the list, then submits.
 * The result is read three ways: the lines Lua received, the balances queried back through PayApi,
 * and the hand-offs PayApp logged. playerPays must log in and submit a role before pay runs. Later
 * pay calls in the same test reuse that session, so each payment sees what earlier ones spent.
 */
package com.weldeno.moduel.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.game.platform.GameTest;
import com.game.platform.PlatformCaohua;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SdkManager;
import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.net.Callback;
import com.weldeno.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.PayApp;

public class PayTest extends GameTest {
    private static final String COUPON_HELP = "http://passport.sdk.example/sdk/couponHelp";
    /**
     * The pay type a slot stands for is its tag, not its position, because the server's type list
     * decides which type sits where.
     */
    private static final String[] TYPE_VIEWS = {"ch_dialog_pay_type_0", "ch_dialog_pay_type_1", "ch_dialog_pay_type_2",
            "ch_dialog_pay_type_3", "ch_dialog_pay_type_4"};

    /**
     * Logs in as the player, enters the game with a role and opens the pay dialog through Lua.
     */
    private Dialog playerPays(int luaFunc, int yuan) {
        login("player01", "secret01");
        PlatformCaohua.submitLoginInfo("loginSuccess", "r1", "hero", "s1", "一区", 10);
        return pay(luaFunc, yuan);
    }

    private Dialog pay(int luaFunc, int yuan) {
        // Game money is ten per yuan, so pay(5, 6) asks for 6 yuan and shows 60, and the order id
        // differs per Lua function.
        PlatformCaohua.pay(luaFunc, "cp" + luaFunc, yuan, yuan * 10, "元宝");
        return loaded();
    }

    private void chooseType(Dialog pay, int payType) {
        for (String id : TYPE_VIEWS) {
            // Boxing lets equals match an Integer tag. A slot with a null or other tag never
            // matches, and if no slot matches the test fails naming the type.
            if (Integer.valueOf(payType).equals(view(pay, id).getTag())) {
                click(pay, id);
                return;
            }
        }
        throw new AssertionError("no pay type " + payType);
    }

    private String coupon(Dialog pay) {
        return text(pay, "ch_dialog_pay_coupon_type") + " " + text(pay, "ch_dialog_pay_coupon_value");
    }

    private static int[] balance() {
        int[] got = new int[2];
        // Fills got[0] with platform coins and got[1] with bind silver when the answer arrives.
        // The call returns first, so await polls until either count is nonzero and takes that as
        // the answer.
        PayApi.queryBalance(1, new Callback<List<String>>() {
            public void onSuccess(List<String> list) {
                got[0] = Integer.parseInt(list.get(0));
                got[1] = Integer.parseInt(list.get(1));
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> got[0] + got[1] > 0);
        return got;
    }

    private static List<String> paidWith() {
        List<String> got = new ArrayList<>();
        // Each hand-off logs one message, "channel payArg", so the list holds this run's hand-offs
        // in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayApp")) {
            got.add(item.msg);
        }
        return got;
    }

    @Test
    public void payWithPlatformCoinsOrBindSilver() {
        Dialog pay = playerPays(5, 6);
        // 6 yuan is 60 coins, and the 5-yuan coupon leaves 1 yuan, which is the 10 coins the
        // submit button shows and the balance later loses.
        int[] before = balance();
        assertEquals("60元宝 【一区】", text(pay, "ch_dialog_pay_game_money"));
        assertEquals("60个", text(pay, "ch_dialog_pay_money"));
        await(() -> text(pay, "ch_dialog_pay_balance").equals("平台币余额:   " + before[0] + "个"));
        assertEquals("满6元减5元 -5.0元", coupon(pay));
        assertEquals("确认支付10个", text(pay, "ch_dailog_pay_sumbit"));

        click(pay, "ch_dailog_pay_sumbit");
        Dialog confirm = shown("ch_dialog_alert_ok");
        assertEquals("是否支付10平台币", text(confirm, "ch_dialog_alert_content"));
        click(confirm, "ch_dialog_alert_ok");
        await(() -> lua().contains("5 success"));
        assertFalse(pay.isShowing());
        assertEquals(before[0] - 10, balance()[0]);

        Dialog second = pay(6, 6);
        // Type 24 moves the balance line to bind silver, and the same 10 then comes off that
        // count.
        chooseType(second, 24);
        await(() -> text(second, "ch_dialog_pay_balance").equals("绑银余额:   " + before[1] + "个"));
        click(second, "ch_dailog_pay_sumbit");
        click(shown("ch_dialog_alert_ok"), "ch_dialog_alert_ok");
        await(() -> lua().contains("6 success"));
        assertEquals(before[1] - 10, balance()[1]);

        Dialog third = pay(7, 6);
        // No type is chosen here, yet the dialog opens on bind silver because the last payment's
        // type is kept.
        assertTrue("last pay type remembered", text(third, "ch_dialog_pay_balance").startsWith("绑银余额"));
    }

    @Test
    public void balanceTooLowMakesNoOrder() {
        // This account has 30 coins and no coupons, so the 60 needed cannot be met. A dialog with
        // a cancel button comes first, and cancelling it reaches the balance check.
        login("13812345678", "secret02");
        Dialog pay = pay(5, 6);
        assertEquals("优惠劵 无", coupon(pay));
        await(() -> text(pay, "ch_dialog_pay_balance").equals("平台币余额:   30个"));
        click(pay, "ch_dailog_pay_sumbit");
        await(() -> shown("ch_dialog_alert_cancel") != null);
        Dialog verify = shown("ch_dialog_alert_cancel");
        assertEquals("跳过", text(verify, "ch_dialog_alert_cancel"));
        click(verify, "ch_dialog_alert_cancel");
        assertEquals("平台币余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());
        assertNull("no confirmation", shown("ch_dialog_alert_ok"));
        // The check only toasts: the dialog stays up, no confirmation appears and Lua hears
        // nothing after its first entry.
        assertEquals(Collections.emptyList(), lua().subList(1, lua().size()));
    }

    @Test
    public void couponRowAndListFollowThePayType() {
        Dialog pay = playerPays(5, 6);
        assertEquals("满6元减5元 -5.0元", coupon(pay));
        // The auto-picked coupon follows the type: type 23 gets the 10-yuan coupon instead of the
        // 5-yuan one.
        chooseType(pay, 23);
        assertEquals("10元无门槛 -10.0元", coupon(pay));
        chooseType(pay, 20);

        click(pay, "ch_dialog_pay_coupon_layout");
        Dialog list = shown("ch_dialog_coupon_list_view");
        ListView rows = view(list, "ch_dialog_coupon_list_view");
        List<String> order = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            order.add(((Coupon) rows.getAdapter().getItem(i)).couponId);
        }
        assertEquals("[c500, c1000, c3000]", order.toString());
        Coupon first = (Coupon) rows.getAdapter().getItem(0), second = (Coupon) rows.getAdapter().getItem(1);
        // compareTo must give opposite results in the two directions for the two usable coupons,
        // as a consistent sort needs.
        assertEquals("two usable coupons tie", -first.compareTo(second), second.compareTo(first));
        // An unusable row only toasts and keeps the list open. A usable row closes it and applies
        // the coupon. The 10-yuan coupon exceeds the 6-yuan price, so 0 coins are due rather than
        // a negative count.
        rows.getAdapter().getView(2, null, rows).performClick();
        assertEquals("该券不符合使用条件", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isShowing());
        rows.getAdapter().getView(1, null, rows).performClick();
        assertFalse(list.isShowing());
        assertEquals("10元无门槛 -10.0元", coupon(pay));
        assertEquals("确认支付0个", text(pay, "ch_dailog_pay_sumbit"));

        click(pay, "ch_dialog_pay_coupon_layout");
        // The list's button drops the coupon: the row returns to its prompt and the full 60 coins
        // are due again.
        click(shown("ch_dialog_coupon_list_btn"), "ch_dialog_coupon_list_btn");
        assertEquals("优惠劵 选择", coupon(pay));
        assertEquals("确认支付60个", text(pay, "ch_dailog_pay_sumbit"));
    }

    @Test
    public void couponCoveringThePriceSettlesWithoutAChannel() {
        Dialog pay = playerPays(5, 6);
        // Type 2 is priced in yuan, as the submit text shows. With the 10-yuan coupon nothing is
        // left to pay, so a special confirmation appears and success reaches Lua with no hand-off
        // to a channel.
        chooseType(pay, 2);
        click(pay, "ch_dialog_pay_coupon_layout");
        ListView rows = view(shown("ch_dialog_coupon_list_view"), "ch_dialog_coupon_list_view");
        rows.getAdapter().getView(1, null, rows).performClick();
        assertEquals("确认支付0.0元", text(pay, "ch_dailog_pay_sumbit"));
        click(pay, "ch_dailog_pay_sumbit");
        Dialog confirm = shown("ch_dialog_alert_ok");
        assertEquals("抵扣后需要支付金额为0元,确认是否支付?", text(confirm, "ch_dialog_alert_content"));
        click(confirm, "ch_dialog_alert_ok");
        await(() -> lua().contains("5 success"));
        assertEquals(Collections.emptyList(), paidWith());
    }

    @Test
    public void failedCouponLoadRetriesOnTap() {
        // Without a login the coupon request fails with the expired-session message and the row
        // shows none. Once logged in, a tap on the row fetches the coupons again.
        Dialog pay = pay(5, 6);
        assertTrue(ShadowToast.showedToast("获取优惠券信息失败:登录已失效，请重新登录"));
        assertEquals("优惠劵 无", coupon(pay));
        login("player01", "secret01");
        click(pay, "ch_dialog_pay_coupon_layout");
        await(() -> coupon(pay).equals("满6元减5元 -5.0元"));
    }

    @Test
    public void channelsGetTheirOrderAndLuaLearnsItIsUnpaid() {
        // For 20 yuan (2000 cents) the auto coupons take 500 cents off for type 2 and 1000 for
        // types 23 and 22, and each channel gets the rest in its pay argument. PayApp answers
        // unpaid unless told otherwise, so each Lua function hears failed.
        int[] types = {2, 23, 22};
        String[] channels = {"alipay", "wechat_quick", "unionpay"};
        String[] due = {"1500", "1000", "1000"};
        // Opened only to log in and submit the role, which the loop's payments reuse.
        playerPays(1, 20).dismiss();
        for (int i = 0; i < types.length; i++) {
            Dialog pay = pay(10 + i, 20);
            chooseType(pay, types[i]);
            click(pay, "ch_dailog_pay_sumbit");
            int luaFunc = 10 + i;
            await(() -> lua().contains(luaFunc + " failed"));
            String arg = paidWith().get(i);
            assertTrue(arg, arg.matches(channels[i] + " order=CH\\d+&payType=" + types[i] + "&amount=" + due[i]));
        }

        // With the pay config cleared, the dialog uses the default types, which put 25 in slot 3
        // where the server list had 23.
        SdkManager.getInstance().setPayConfig(null);
        List<String> got = new ArrayList<>();
        WeldeNo.onlinePay(activity, "cp20", 20f, 200, "元宝", "cp20", new PayCallBack() {
            public void success(String orderNo) {
                got.add("success " + orderNo);
            }

            public void failed(String msg) {
                got.add(msg);
            }
        });
        Dialog pay = loaded();
        assertEquals(25, view(pay, "ch_dialog_pay_type_3").getTag());
        chooseType(pay, 25);
        // PayApp's answer is static, so finally resets it and a failure or timeout cannot leave
        // later payments paid.
        PayApp.setPaid(true);
        try {
            click(pay, "ch_dailog_pay_sumbit");
            await(() -> !got.isEmpty());
        } finally {
            PayApp.setPaid(false);
        }
        String arg = paidWith().get(3);
        // Type 25 goes to the wechat channel, and the order number in its pay argument is the one
        // the success callback got.
        assertEquals("wechat " + arg.substring(arg.indexOf(' ') + 1), arg);
        assertTrue(arg, arg.startsWith("wechat order=" + got.get(0).substring("success ".length()) + "&payType=25"));
    }

    @Test
    public void closingTheDialogFails() {
        Dialog pay = playerPays(5, 6);
        click(pay, "ch_dialog_pay_exit");
        assertFalse(pay.isShowing());
        assertTrue(lua().contains("5 failed"));
    }

    @Test
    public void helpLinksOpenTheirPageAndBackCloses() {
        Dialog pay = playerPays(5, 6);
        click(pay, "ch_dialog_pay_quest");
        assertEquals("http://passport.sdk.example/sdk/sdkHelp", page());
        click(pay, "ch_dialog_pay_custom");
        assertEquals("http://gm.sdk.example", page());
        click(pay, "ch_dialog_pay_coupon_layout");
        click(shown("ch_dialog_coupon_list_quest"), "ch_dialog_coupon_list_quest");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(COUPON_HELP, help.getStringExtra(ProxyWebActivity.EXTRA_URL));

        ProxyWebActivity web = Robolectric.buildActivity(ProxyWebActivity.class, help).setup().get();
        assertEquals(COUPON_HELP, shadowOf((WebView) web.findViewById(ResourceUtil.getId(web, "ch_web_layout")))
                .getLastLoadedUrl());
        web.findViewById(ResourceUtil.getId(web, "ch_web_title_back")).performClick();
        assertTrue(web.isFinishing());
    }

    private String page() {
        // Takes the next started activity, so each call must follow its own click, and checks that
        // the target is ProxyWebActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(ProxyWebActivity.EXTRA_URL);
    }

    @Test
    public void serverPayTypesReplaceTheDefaultsAndLandscapeHasOneRow() {
        Dialog pay = playerPays(5, 6);
        List<Object> tags = new ArrayList<>();
        for (String id : TYPE_VIEWS) {
            tags.add(view(pay, id).getTag());
        }
        // The server's type list replaces the defaults in its order, and before re-init the five
        // types take two rows.
        assertEquals("[20, 24, 2, 23, 22]", tags.toString());
        assertEquals("微信", text(pay, "ch_dialog_pay_type_3"));
        assertEquals(View.VISIBLE, view(pay, "ch_dialog_pay_layout_two").getVisibility());
        click(pay, "ch_dialog_pay_exit");

        boolean[] done = new boolean[1];
        // init answers through the callback, so the test waits for it before opening a dialog in
        // the layout the test name calls landscape.
        WeldeNo.init(activity, 2, new InitCallBack() {
            public void initFinished(boolean needUpdate) {
                done[0] = true;
            }

            public void updateDialogClosed() {
            }

            public void exit() {
            }
        });
        await(() -> done[0]);
        Dialog land = pay(6, 6);
        // That layout has no second-row view at all, and the fifth slot shows in the single row.
        assertNull(view(land, "ch_dialog_pay_layout_two"));
        assertEquals(View.VISIBLE, view(land, "ch_dialog_pay_type_4").getVisibility());
    }
}
