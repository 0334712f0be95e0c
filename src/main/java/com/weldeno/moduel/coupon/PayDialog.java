/*
 * Shows a modal payment dialog for one order, lets the user pick a pay type and a coupon, then
 * creates the order and hands it to the matching payment step. The constructor builds the
 * position-indexed list of pay type ids with their labels and icon channels. show() then inflates
 * the layout, binds the views, restores the last used pay type by simulating a click, and loads
 * the balances and coupons asynchronously. selectedPayType, selectedCoupon, the coupon list and
 * the two cached balances are shared state: each pay type click and each coupon load recomputes
 * the coupon choice and the amount on the submit button. Submitting goes through an optional login
 * check, a balance or zero-amount confirmation, createOrder and then processPay, which charges a
 * coin balance or starts an Alipay, WeChat or UnionPay flow.
 */
package com.weldeno.moduel.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.net.Callback;
import com.weldeno.core.PayPrefs;
import com.weldeno.core.SdkManager;
import com.weldeno.utils.ResourceUtil;
import com.weldeno.moduel.account.LoginChecker;
import com.weldeno.moduel.account.UserInfoApi;
import com.weldeno.moduel.config.PayConfig;
import com.weldeno.moduel.track.PayTracker;
import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.MessageDialog;
import com.weldeno.ui.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the single click listener for every control in the dialog, and onClick tells them apart
 * by reference.
 */
public class PayDialog implements View.OnClickListener {
    Activity activity;
    PayInfo payInfo;
    private AlertDialog dialog;
    private TextView gameMoneyView;
    private TextView moneyView;
    private TextView balanceView;
    private Button submitButton;
    private TextView customerServiceView;
    private TextView questionView;
    private ImageView exitView;
    /**
     * payTypeIds maps a button position (0, 1, ...) to a pay type id; payTypeNames and
     * payTypeChannels map that id to its label and to the channel word used in icon resource
     * names.
     */
    private SparseArray<String> payTypeChannels;
    private SparseArray<String> payTypeNames;
    private SparseIntArray payTypeIds;

    /*当前选中的支付方式*/
    int selectedPayType;
    /**
     * Coin and bound balances from queryBalance; both stay 0 until that call succeeds, so an
     * earlier coin payment is refused as insufficient unless its price is 0.
     */
    int coinBalance;
    int bindBalance;
    private boolean landscape;
    /**
     * One view per position in payTypeIds, filled by setupPayTypes; each view's tag holds its pay
     * type id.
     */
    private TextView[] payTypeViews;

    private TextView couponTypeView;
    private TextView couponValueView;
    private View couponLayout;

    /**
     * coupons holds the last non-empty list from queryCoupons, selectedCoupon is the coupon
     * applied to the price or null, and couponLoadFailed makes a tap on the coupon row retry the
     * load instead of opening the picker.
     */
    List<Coupon> coupons;
    Coupon selectedCoupon;
    boolean couponLoadFailed;

    /**
     * 初始化支付窗口。
     *
     * @param activity 窗口宿主Activity
     * @param payInfo  订单信息
     */
    public PayDialog(Activity activity, PayInfo payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;

        // The pay type tables are built here so that they exist before show() binds the buttons.
        initPayTypes();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    private void initPayTypes() {
        payTypeNames = new SparseArray<>();
        payTypeChannels = new SparseArray<>();
        payTypeIds = new SparseIntArray();

        PayConfig config = SdkManager.getInstance().getPayConfig();
        // If parsing fails partway, the ids read before the JSONException are kept.
        if (config != null && !TextUtils.isEmpty(config.payTypes)) {
            try {
                JSONArray arr = new JSONArray(config.payTypes);
                for (int i = 0; i < arr.length(); i++) {
                    // Keys are positions, so payTypeIds.get(i) reads the i-th button's id and
                    // indexOfValue later returns a position.
                    payTypeIds.put(i, arr.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Default order, used when the config gives no ids, including when it gives an empty
        // array.
        if (payTypeIds.size() == 0) {
            payTypeIds.put(0, 20);
            payTypeIds.put(1, 24);
            payTypeIds.put(2, 2);
            payTypeIds.put(3, 25);
            payTypeIds.put(4, 22);
        }

        // Ids 23 and 25 share the same label and the wechat channel, so both buttons get the same
        // icon.
        payTypeNames.put(20, "平台币");
        payTypeNames.put(24, "绑银");
        payTypeNames.put(2, "支付宝");
        payTypeNames.put(23, "微信");
        payTypeNames.put(22, "银联");
        payTypeNames.put(25, "微信");

        payTypeChannels.put(20, "chpay");
        payTypeChannels.put(24, "bypay");
        payTypeChannels.put(2, "alipay");
        payTypeChannels.put(23, "wechat");
        payTypeChannels.put(25, "wechat");
        payTypeChannels.put(22, "unionpay");
    }

    public void show() {

        // The dialog is shown before setContentView because AlertDialog installs its own content
        // when it is first shown, and that would replace this layout.
        dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyle(activity, "ch_base_style")).create();
        dialog.show();

        String layout = landscape ? "ch_dialog_land_pay" : "ch_dialog_pay_total";


        View payView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout(activity, layout), null);

        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // exit view or a payment step that calls dismiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(payView);

        // The order of these calls matters: setupListeners needs the views and payTypeViews from
        // bindViews, and it selects a pay type before loadData so that the balance callback sees
        // selectedPayType.
        bindViews(payView);

        setupListeners();

        loadData();

    }

    private void loadData() {
        // The list holds the coin balance and then the bound balance as decimal strings; only the
        // visible balance line is refreshed, because the other pay types hide it.
        PayApi.queryBalance(1, new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                coinBalance = Integer.valueOf(list.get(0));
                bindBalance = Integer.valueOf(list.get(1));

                if (selectedPayType == 20) {
                    showBalance(1);
                } else if (selectedPayType == 24) {
                    showBalance(2);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, "获取余额失败:" + msg);
            }
        });

        // Coupons are requested right after the balance request, without waiting for its result.
        loadCoupons();
    }

    private void loadCoupons() {
        LoadingDialog.showLoading(activity);
        // Coupons are queried by amount in cents, read through its decimal string as in
        // getAmountDue. Example: 6.0 yuan becomes 600 and 0.53 becomes 53.
        PayApi.queryCoupons(new BigDecimal(String.valueOf(payInfo.amount)).multiply(new BigDecimal(100)).intValue(), new Callback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> list) {
                // An empty or null list leaves coupons as it was; refreshCoupon then replaces the
                // first-item pick with the first coupon usable with the current pay type.
                couponLoadFailed = false;
                LoadingDialog.hideLoading();
                if (list != null && list.size() > 0) {
                    coupons = list;
                    selectedCoupon = list.get(0);
                }
                refreshCoupon();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Flags the failure so that the next tap on the coupon row reloads, and redraws
                // the row from whatever coupons were already held.
                couponLoadFailed = true;
                LoadingDialog.hideLoading();
                ToastUtil.show(activity, "获取优惠券信息失败:" + msg);
                refreshCoupon();
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 初始化各个支付方式。
     *
     * @param view 支付主界面
     */
    private void setupPayTypes(View view) {
        int count = payTypeIds.size();
        //至少要有一个支付方式
        if (count > 0) {
            // For example, the five default types show the second row in portrait.
            ResourceUtil.findView(view, getResourceId("ch_dialog_pay_layout_one")).setVisibility(View.VISIBLE);
            //横屏时总是只有一行，竖屏时可以有多行
            if (!landscape && count > 3) {
                ResourceUtil.findView(view, getResourceId("ch_dialog_pay_layout_two")).setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < count; i++) {
            // The array is created on the first pass, sized to the number of configured types.
            if (payTypeViews == null) {
                payTypeViews = new TextView[count];
            }
            int channelId = payTypeIds.get(i);
            String channel = payTypeChannels.get(channelId);
            String name = payTypeNames.get(channelId);

            // Views are looked up as ch_dialog_pay_type_<position>, so the layout needs one such
            // view for each configured type.
            TextView tvChannel = (TextView) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_pay_type_" + i));
            tvChannel.setTag(channelId);
            tvChannel.setText(name);
            tvChannel.setVisibility(View.VISIBLE);

            payTypeViews[i] = tvChannel;
            // The icon name comes from the channel: for example, alipay gives
            // ch_dialog_pay_alipay_icon, and highlightPayType adds _p for the selected button.
            setPayIcon(ResourceUtil.getDrawableId(activity, "ch_dialog_pay_" + channel + "_icon"), tvChannel);
        }
    }

    private void bindViews(View view) {
        gameMoneyView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_game_money"));
        moneyView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_money"));
        balanceView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_balance"));
        submitButton = (Button) ResourceUtil.findView(view, getResourceId("ch_dailog_pay_sumbit"));
        questionView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_quest"));
        exitView = (ImageView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_exit"));
        customerServiceView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_custom"));
        couponTypeView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_coupon_type"));
        couponValueView = (TextView) ResourceUtil.findView(view, getResourceId("ch_dialog_pay_coupon_value"));
        couponLayout = ResourceUtil.findView(view, getResourceId("ch_dialog_pay_coupon_layout"));

        setupPayTypes(view);

        gameMoneyView.setText(payInfo.productName + " 【" + payInfo.serverName + "】");
        // Shows the amount in yuan until a pay type click rewrites this text.
        setMoneyText("￥" + payInfo.amount);
    }

    private void setupListeners() {
        submitButton.setOnClickListener(this);
        exitView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        //初始化支付方式按钮，设置监听器。
        for (TextView tv : payTypeViews) {
            tv.setOnClickListener(this);
        }

        // The default 0 matches no pay type, so a first run selects position 0, and a saved id
        // that is no longer configured also falls back to 0.
        int lastPayType = PayPrefs.getLastPayType(activity, 0);
        int index = payTypeIds.indexOfValue(lastPayType);
        if (index == -1) {
            index = 0;
        }
        if (index > payTypeViews.length - 1) {
            index = 0;
        }

        // performClick goes through onClick to onPayTypeClicked, exactly like a user tap; coupons
        // are not loaded yet, so the coupon row starts as 无.
        payTypeViews[index].performClick();
    }

    private void setMoneyText(String text) {
        moneyView.setText(text);
    }

    private void setBalanceVisible(boolean visible) {
        balanceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showBalance(int type) {
        // Type 1 shows the coin balance and any other value shows the bound balance.
        balanceView.setText((type == 1 ? "平台币余额:   " : "绑银余额:   ") + (type == 1 ? coinBalance : bindBalance) + "个");
        setBalanceVisible(true);
    }

    /**
     * Refreshes the user info first; if the SDK then reports the user as verified, pay() runs at
     * once, otherwise LoginChecker.check runs pay() as its continuation, and a failure only shows
     * a toast.
     */
    private void loadUserInfoThenPay() {

        LoadingDialog.showLoading(activity);
        UserInfoApi.requestUserInfo(new Callback<String>() {

            @Override
            public void onSuccess(String data) {
                LoadingDialog.hideLoading();
                if (SdkManager.getInstance().isVerified()) {
                    pay();
                } else {
                    LoginChecker.check(activity, new Runnable() {
                        @Override
                        public void run() {
                            pay();
                        }
                    });
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                LoadingDialog.hideLoading();
                ToastUtil.show(activity, "获取信息失败：" + msg);
            }
        });
    }

    final void pay() {
        // The type is saved before any check, so even a refused attempt becomes the default next
        // time.
        PayPrefs.saveLastPayType(activity, selectedPayType);
        // Coin types compare the cached balance with the price after the coupon: for example, 6.0
        // yuan with a 150-cent coupon costs 45 coins.
        if (selectedPayType == 20 || selectedPayType == 24) {
            int balance = selectedPayType == 20 ? coinBalance : bindBalance;
            int price = getPayCoinCount();

            if (balance < price) {
                String msg = selectedPayType == 20 ? "平台币余额不足" : "绑银余额不足";
                ToastUtil.show(activity, msg);
            } else {
                final MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.showDialog();
                messageDialog.setTitle("温馨提示");
                String coinName = selectedPayType == 20 ? "平台币" : "绑银币";
                messageDialog.setMessage(price == 0 ? ("抵扣后需要支付" + coinName + "个数为0,确认是否支付") : ("是否支付" + price + coinName));
                messageDialog.setNegativeButton("取消支付", null);
                messageDialog.setPositiveButton("立即支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismissDialog();
                        // Uses selectedPayType as it is when the confirm button is tapped.
                        createOrder(selectedPayType, payInfo);
                    }
                });
            }
        } else {
            // Cash types go through confirmPay, which only asks for confirmation when the coupon
            // brings the amount to zero.
            confirmPay();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == customerServiceView) {
            ProxyWebActivity.start(activity, "http://gm.sdk.example");
        } else if (v == submitButton) {
            if (LoginChecker.shouldCheck(activity)) {
                loadUserInfoThenPay();
            } else {
                pay();
            }
        } else if (v == exitView) {
            dismiss();
            // Closing by the exit view reports a cancelled result, with false, to
            // PayCallbackHolder.
            PayCallbackHolder.onResult("支付取消", false);
        } else if (v == questionView) {//常见问题按钮(充值常见问题)
            ProxyWebActivity.start(activity, "http://passport.sdk.example/sdk/sdkHelp");
        } else if (v == couponLayout) {
            showCoupons();
        } else {//支付方式的按钮点击事件(和exitButton,payButton点击事件要区分开!)
            // Any view not matched above is treated as a pay type button; onPayTypeClicked ignores
            // views that are not in payTypeViews.
            onPayTypeClicked(v);
        }
    }

    private void showCoupons() {
        // After a failed load, tapping the coupon row only retries the load and does not open the
        // picker.
        if (couponLoadFailed) {
            loadCoupons();
        } else if (coupons == null || coupons.size() == 0) {
            ToastUtil.show(activity, "您当前暂无优惠券，点击充值常见问题寻求答案");
        } else {
            // The picker gets all coupons and the current pay type, and the listener takes the
            // chosen coupon as it is, recomputing only whether any coupon is usable, which selects
            // the 选择 label when the choice is null.
            CouponDialog couponDialog = new CouponDialog(activity, coupons, selectedPayType);
            couponDialog.show();
            couponDialog.setSelected(selectedCoupon);
            couponDialog.setListener(new CouponSelectListener() {
                @Override
                public void onCouponSelected(Coupon coupon) {
                    selectedCoupon = coupon;
                    boolean hasCoupons = findAvailableCoupon() != null;
                    updateCouponView(hasCoupons);
                }
            });
        }
    }

    /**
     * Returns the first coupon, in list order, that is usable with selectedPayType, or null when
     * there is no list or no usable coupon.
     */
    final Coupon findAvailableCoupon() {
        if (coupons != null && coupons.size() > 0) {
            for (Coupon coupon : coupons) {
                if (coupon.isUsableWith(selectedPayType)) {
                    return coupon;
                }
            }
        }
        return null;
    }

    private void onPayTypeClicked(View v) {
        //看看v是哪个支付按钮
        for (int i = 0; i < payTypeViews.length; ++i) {
            TextView textView = payTypeViews[i];
            if (v == textView) {
                // The tag set in setupPayTypes turns the tapped position back into a pay type id.
                selectedPayType = (Integer) textView.getTag();
                highlightPayType(i);

                if (selectedPayType == 22) {
                    setMoneyText("￥" + payInfo.amount);
                    setBalanceVisible(false);
                } else if (selectedPayType == 2) {
                    setMoneyText("￥" + payInfo.amount);
                    setBalanceVisible(false);
                } else if (selectedPayType == 24) {
                    // Coin types show amount × 10 truncated to an int: 6.0 shows 60个 and 6.55
                    // shows 65个, since the cast drops the fraction.
                    setMoneyText((int) (payInfo.amount * 10) + "个");
                    showBalance(2);
                } else if (selectedPayType == 20) {
                    setMoneyText((int) (payInfo.amount * 10) + "个");
                    showBalance(1);
                } else if (selectedPayType == 23) {
                    setMoneyText("￥" + payInfo.amount);
                    setBalanceVisible(false);
                } else if (selectedPayType == 25) {
                    setMoneyText("￥" + payInfo.amount);
                    setBalanceVisible(false);
                }
                // Switching type replaces any coupon picked by hand with the first coupon usable
                // for the new type.
                refreshCoupon();
                break;
            }
        }
    }

    final void refreshCoupon() {
        // selectedCoupon and the has-coupons flag come from the same lookup, so this path never
        // shows the 选择 label.
        selectedCoupon = findAvailableCoupon();
        updateCouponView(selectedCoupon != null);
    }

    private void updateCouponView(boolean hasCoupons) {
        if (selectedCoupon != null) {
            couponTypeView.setText(selectedCoupon.title);
            // Coupon amounts are in cents: 150 shows -1.5元; Double.toString(0.01) is "0.01", so
            // the product is an exact decimal.
            BigDecimal amount = new BigDecimal(selectedCoupon.amount);
            BigDecimal money = amount.multiply(new BigDecimal(Double.toString(0.01)));
            couponValueView.setText("-" + money.doubleValue() + "元");
        } else {
            couponTypeView.setText("优惠劵");
            // With no coupon applied, the row shows 选择 when usable coupons exist, 暂无可用 when
            // coupons exist but none fits this type, and 无 when there are none.
            if (coupons != null && coupons.size() > 0 && hasCoupons) {
                couponValueView.setText("选择");
            } else if (coupons != null && coupons.size() != 0) {
                couponValueView.setText("暂无可用");
            } else {
                couponValueView.setText("无");
            }
        }
        // Cash types show yuan with a negative due clamped to 0, coin types show the coin count,
        // and unknown types leave the button text unchanged.
        switch (selectedPayType) {
            case 2:
            case 22:
            case 23:
            case 25:
                if (selectedCoupon != null) {
                    double due = getAmountDue();
                    if (due < 0) {
                        due = 0;
                    }
                    submitButton.setText("确认支付" + due + "元");
                } else {
                    submitButton.setText("确认支付" + payInfo.amount + "元");
                }
                break;
            case 20:
            case 24:
                submitButton.setText("确认支付" + getPayCoinCount() + "个");
                break;
            default:
                break;
        }
    }

    private int getPayCoinCount() {
        // The base price is amount × 10 coins truncated; a coupon of N cents is worth floor(N /
        // 100 × 10) coins.
        int price = (int) (payInfo.amount * 10);
        if (selectedCoupon != null) {
            BigDecimal amount = new BigDecimal(selectedCoupon.amount);
            BigDecimal money = amount.multiply(new BigDecimal(Double.toString(0.01)));
            BigDecimal coin = money.multiply(new BigDecimal(10));
            // Flooring drops the part below one coin: for example, 6.0 yuan with 150 cents gives
            // 60 - 15 = 45, while 5 cents is 0.5 coin, floors to 0 and deducts nothing.
            int couponCoin = (int) Math.floor(coin.doubleValue());
            if (couponCoin > 0) {
                price -= couponCoin;
            }
            // A coupon larger than the price gives 0, never a negative count: for example, 800
            // cents is 80 coins against 60, so the price is 0.
            if (price < 0) {
                price = 0;
            }
        }
        return price;
    }

    private void highlightPayType(int index) {
        for (int i = 0; i < payTypeViews.length; ++i) {
            TextView textView = payTypeViews[i];
            int payType = (Integer) textView.getTag();
            // Rebuilds every icon so that only the button at index gets the _p variant, which
            // clears the highlight on the previously selected button.
            String channel = payTypeChannels.get(payType);
            String name = "ch_dialog_pay_" + channel + "_icon";
            if (index == i) {
                name = name + "_p";
            }
            setPayIcon(ResourceUtil.getDrawableId(activity, name), textView);
        }
    }

    private void confirmPay() {
        boolean has0YuanPay = false;
        if (selectedCoupon != null) {
            double due = getAmountDue();
            if (due < 0) {
                due = 0;
            }
            // The due is 0 only when the coupon covers the whole amount: for example, 6.0 yuan
            // with an 800-cent coupon gives -2.0, which is clamped to 0 and asks for confirmation.
            if (due == 0) {
                has0YuanPay = true;
            }
        }
        if (!has0YuanPay) {
            createOrder(selectedPayType, payInfo);
        } else {
            final MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.showDialog();
            messageDialog.setTitle("温馨提示");
            messageDialog.setMessage("抵扣后需要支付金额为0元,确认是否支付?");
            messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismissDialog();
                    createOrder(selectedPayType, payInfo);
                }
            });
            // Cancelling closes only the message; the pay dialog stays open with its selection.
            messageDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismissDialog();
                }
            });
        }
    }

    private void createOrder(final int payType, final PayInfo info) {
        PayTracker.onCreateOrder();
        final LoadingDialog progressDialog = new LoadingDialog(activity, "正在生成订单号");
        progressDialog.show();

        String couponId = null;
        // The coupon amount is sent in cents, with a null id and 0 when no coupon is applied.
        int coupon = 0;
        if (selectedCoupon != null) {
            couponId = selectedCoupon.couponId;
            coupon = selectedCoupon.amount;
        }

        PayApi.createOrder(payType, info, couponId, coupon, new Callback<CouponRule>() {
            @Override
            public void onSuccess(CouponRule couponRule) {
                progressDialog.dismiss();
                // The result's title serves as the order id, so an empty title is treated as a
                // failed order.
                if (couponRule == null || TextUtils.isEmpty(couponRule.title)) {
                    ToastUtil.show(activity, "支付失败：获取结果错误");
                } else if (couponRule.isEnabled()) {
                    dismiss();
                    ToastUtil.show(activity, "支付成功");

                    PayCallbackHolder.onResult(couponRule.title, true);
                } else {
                    processPay(payType, couponRule);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                progressDialog.dismiss();
                ToastUtil.show(activity, msg);
            }
        });
    }

    private void processPay(final int payType, CouponRule couponRule) {
        final LoadingDialog progressDialog = new LoadingDialog(activity, "正在支付");
        progressDialog.show();

        final String orderId = couponRule.title;
        // Records the order id as pending before any branch starts its payment.
        PayCallbackHolder.setPendingOrder(orderId);

        if (payType == 2) {
            progressDialog.dismiss();
            dismiss();
            // Alipay gets a string amount: the full amount, or the due clamped to 0 when a coupon
            // applies, for example "4.5" for 6.0 yuan with a 150-cent coupon.
            String money = String.valueOf(payInfo.amount);
            if (selectedCoupon != null) {
                double due = getAmountDue();
                if (due < 0) {
                    due = 0;
                }
                money = String.valueOf(due);
            }
            AlipayPay pay = new AlipayPay(activity, payInfo, money, new Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    ToastUtil.show(activity, data);
                    PayCallbackHolder.onResult(orderId, true);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.show(activity, msg);
                    PayCallbackHolder.onResult(msg, false);
                }
            }, couponRule);

            pay.pay();
        } else if (payType == 25) {
            // The WeChat and UnionPay branches close both dialogs right after starting their flow
            // and report no result from this method.
            WechatPay.pay(activity, couponRule.usableIds.get(0));
            progressDialog.dismiss();
            dismiss();
        } else if (payType == 23) {
            WechatQuickPay.pay(activity, couponRule.usableIds.get(0));
            progressDialog.dismiss();
            dismiss();
        } else if (payType == 22) {
            UnionPay.getInstance().pay(activity, couponRule.usableIds.get(0));
            progressDialog.dismiss();
            dismiss();
        } else if (payType == 20 || payType == 24) {
            // Rechecks the same cached balance against a price recomputed with the current coupon;
            // if it is insufficient, both dialogs close and a failure is reported.
            int balance = payType == 20 ? coinBalance : bindBalance;
            int price = getPayCoinCount();

            if (balance < price) {
                String msg = payType == 20 ? "平台币余额不足" : "绑银余额不足";
                ToastUtil.show(activity, msg);
                progressDialog.dismiss();
                dismiss();
                PayCallbackHolder.onResult(msg, false);
            } else {
                // The first argument is true for the coin balance (type 20) and false for the
                // bound balance (type 24).
                PayApi.payWithCoin(payType == 20, orderId, price, new Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        progressDialog.dismiss();
                        dismiss();
                        ToastUtil.show(activity, "支付成功");
                        PayCallbackHolder.onResult(orderId, true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        progressDialog.dismiss();
                        dismiss();
                        ToastUtil.show(activity, "支付失败：" + msg);
                        PayCallbackHolder.onResult("支付失败：" + msg, false);
                    }
                });
            }
        }
    }

    /**
     * Requires a non-null selectedCoupon and works in cents: for example, 6.0 yuan gives 600,
     * minus a 150-cent coupon gives 450, and 450 × 0.01 returns 4.5; the result is negative when
     * the coupon exceeds the amount, which callers clamp.
     */
    private double getAmountDue() {
        // Going through String.valueOf keeps the decimal as printed, so 0.53 becomes exactly 53
        // cents rather than a value taken from the binary double.
        BigDecimal bd = new BigDecimal(String.valueOf(payInfo.amount));
        bd = bd.multiply(new BigDecimal(100));
        int rmb = bd.intValue();
        int offset = rmb - selectedCoupon.amount;
        bd = new BigDecimal(offset).multiply(new BigDecimal(Double.toString(0.01)));
        return bd.doubleValue();
    }

    private int getResourceId(String name) {
        return ResourceUtil.getId(activity, name);
    }

    /**
     * 给textView设置顶部图标
     *
     * @param icon     图标资源id
     * @param textView 文本框
     */
    private void setPayIcon(int icon, TextView textView) {
        Drawable drawable = activity.getResources().getDrawable(icon);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first;
        // here the icon gets its minimum size and is placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
