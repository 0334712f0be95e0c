/*
 * Gives the game its calls into the SDK: init, login, account switch, payment, back-key exit and
 * role reports. All of them share static state: SdkManager holds the context and pay config,
 * UserSession and UserData hold the logged-in user, and StateManager holds the last reported role,
 * which onlinePay and roleRequest read. The calls need an order. init comes first, because
 * UserSession reaches its preferences through SdkManager's context; login comes before paying;
 * enterGame comes before onlinePay or updateLevel, so the role fields are filled. Server answers
 * arrive through Callback and are turned into calls on the game's callback interfaces.
 */
package com.weldeno.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.weldeno.core.SdkManager;
import com.weldeno.moduel.config.PayConfig;
import com.weldeno.moduel.coupon.PayCallbackHolder;
import com.weldeno.moduel.coupon.PayDialog;
import com.weldeno.moduel.coupon.PayInfo;
import com.weldeno.moduel.logout.LogoutHelper;
import com.weldeno.moduel.state.StateManager;
import com.weldeno.moduel.user.UserData;
import com.weldeno.moduel.user.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;
import com.weldeno.ui.widget.MessageDialog;
import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ResourceUtil;

import java.util.Map;

/**
 * The SDK's entry points for the game. Callbacks run on the main thread.
 */
public class WeldeNo {

    /**
     * @param orientation a Configuration orientation; 2 is landscape
     */
    public static void init(Activity activity, int orientation, final InitCallBack callBack) {
        // Must run before login or any session call, since UserSession opens its preferences
        // through the context kept here.
        SdkManager.getInstance().init(activity, orientation);
        Request request = new Request();
        request.setPath("sdk/init");
        HttpClient.sendForMap(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // A new PayConfig replaces any earlier one; if the request fails, the config is
                // left as it was, which is null on a first init.
                PayConfig config = new PayConfig();
                config.payTypes = data.get("payTypes");
                SdkManager.getInstance().setPayConfig(config);
                // Only the exact text "1" gives true; "0", any other value or a missing key gives
                // false.
                callBack.initFinished("1".equals(data.get("needUpdate")));
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.error("WeldeNo", "init: " + msg);
                // A failed init still reports that it finished, with no update needed, so the game
                // goes on.
                callBack.initFinished(false);
            }
        });
        // Sent at once, without waiting for sdk/init's answer.
        LogoutHelper.requestExitAd();
    }

    /**
     * With autoLogin and a saved session, logs in with its token; otherwise, or if the token is
     * refused, shows the login dialog.
     */
    public static void login(final Activity activity, final LoginCallBack callBack, boolean autoLogin) {
        // Read from the preferences that UserSession.set wrote at an earlier login; both are null
        // after clear or before any login.
        final String savedName = UserSession.getSavedUserName();
        final String savedToken = UserSession.getSavedToken();
        // The dialog is shown when autoLogin is false, or when no token was saved (null or empty).
        // Example: autoLogin true with saved token "abc" goes on to tokenLogin.
        if (!autoLogin || TextUtils.isEmpty(savedToken)) {
            showLoginDialog(activity, callBack);
            return;
        }
        Request request = new Request();
        request.setPath("login/tokenLogin");
        request.addParam("un", savedName);
        request.addParam("token", savedToken);
        HttpClient.sendForMap(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                loggedIn(data, callBack);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A refused or failed token login falls back to the password dialog; the saved
                // token is not cleared here.
                showLoginDialog(activity, callBack);
            }
        });
    }

    private static void showLoginDialog(final Activity activity, final LoginCallBack callBack) {
        // The style and, below, the layout and views are looked up by resource name through
        // ResourceUtil.
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyle(activity, "ch_base_style")).create();
        // show() comes before setContentView because AlertDialog builds its own content when it is
        // first shown, which would replace a view set earlier.
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout(activity, "ch_dialog_login"), null);
        // Not cancelable, so the two buttons are the only ways to close it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        final EditText userView = (EditText) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_login_edit_user"));
        final EditText pwdView = (EditText) ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_login_edit_pwd"));
        ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_login_entergame")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String un = userView.getText().toString().trim();
                // Only the user name is trimmed; spaces in the password are sent as typed.
                String pwd = pwdView.getText().toString();
                // Both fields must be non-empty, the name after trimming; for example "  " as the
                // name stops here with a toast and no request.
                if (TextUtils.isEmpty(un) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(activity, "请输入账号和密码");
                    return;
                }
                Request request = new Request();
                request.setPath("login/userLogin");
                request.addParam("un", un);
                request.addParam("pwd", pwd);
                HttpClient.sendForMap(request, new Callback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // The dialog closes before loggedIn, so the game's success callback runs
                        // with it already gone.
                        dialog.dismiss();
                        loggedIn(data, callBack);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Any failure, such as a refused password, shows the message, closes the
                        // dialog and reports failed; there is no retry in the same dialog.
                        ToastUtil.show(activity, msg);
                        dialog.dismiss();
                        callBack.failed(msg);
                    }
                });
            }
        });
        ResourceUtil.findView(view, ResourceUtil.getId(activity, "ch_dialog_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the dialog and reports exit, not failed.
                dialog.dismiss();
                callBack.exit();
            }
        });
    }

    private static void loggedIn(Map<String, String> data, LoginCallBack callBack) {
        // Saves name and token for the next token login; verified is true only for "1".
        UserSession.set(data.get("un"), data.get("uid"), data.get("token"));
        UserData.setVerified("1".equals(data.get("verified")));
        callBack.success(data.get("un"), data.get("uid"), data.get("token"));
    }

    /**
     * Ends the session on the server, then forgets it here, whether the server answered or not.
     */
    public static void switchAccount(Activity activity, final SwitchAccountCallBack callBack) {
        // Whether logout succeeds or fails, the same clearing step runs after it, through either.
        LogoutHelper.logout(activity, either(new Runnable() {
            @Override
            public void run() {
                UserSession.clear();
                UserData.clear();
                // With false, the server id and name from the last enterGame stay; only the role
                // and level are forgotten.
                StateManager.reset(false);
                callBack.finish();
            }
        }));
    }

    /**
     * A callback that goes on with next whether the server answered or not.
     */
    private static Callback<String> either(final Runnable next) {
        // Both branches run next, so a failed server call never stops the local step that follows.
        return new Callback<String>() {
            @Override
            public void onSuccess(String parsed) {
                next.run();
            }

            @Override
            public void onFailure(int code, String msg) {
                next.run();
            }
        };
    }

    /**
     * Opens the pay dialog for a price in yuan; the result goes to callBack.
     */
    public static void onlinePay(Activity activity, String cpOrder, float amount, int gameMoney, String moneyName,
                                 String extra, PayCallBack callBack) {
        // The PayInfo is filled once here; later changes to StateManager do not reach this
        // payment.
        PayInfo info = new PayInfo();
        info.cpOrder = cpOrder;
        // Yuan as given; PayApi.createOrder turns it into cents, e.g. 6.0 becomes 600.
        info.amount = amount;
        // Plain string concatenation: gameMoney 60 and moneyName "Gold" give "60Gold".
        info.productName = gameMoney + moneyName;
        // These come from the last enterGame and are null if it has not run or reset cleared the
        // role.
        info.serverId = StateManager.getServerId();
        info.serverName = StateManager.getServerName();
        info.roleId = StateManager.getRoleId();
        PayCallbackHolder.setMode(0);
        // The game's callback is kept in PayCallbackHolder; results reach it through calls such as
        // PayCallbackHolder.onResult.
        PayCallbackHolder.setPrimaryCallback(callBack);
        PayDialog dialog = new PayDialog(activity, info);
        // Landscape only when the orientation given to init equals ORIENTATION_LANDSCAPE (2).
        dialog.setLandscape(SdkManager.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
        dialog.show();
    }

    /**
     * Asks whether to leave the game; leaving logs out, releases the SDK and calls exit.
     */
    public static void handleBackAction(final Activity activity, final ExitCallBack callBack) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.showDialog();
        dialog.setTitle("温馨提示");
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setNegativeButton("继续游戏", null);
        dialog.setPositiveButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question closes first; logout and SDK release follow, and the game's exit
                // runs last, whatever logout answered.
                dialog.dismissDialog();
                LogoutHelper.logout(activity, either(new Runnable() {
                    @Override
                    public void run() {
                        LogoutHelper.exitSdk();
                        callBack.exit();
                    }
                }));
            }
        });
    }

    public static void updateLevel(String roleName, int level, final UpdateRoleCallBack callBack) {
        // StateManager is updated before the request is built, because roleRequest reads the new
        // name and level from it.
        StateManager.updateLevel(roleName, level);
        HttpClient.send(roleRequest("role/level"), new Callback<Void>() {
            @Override
            public void onSuccess(Void parsed) {
                callBack.success();
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.failed(msg);
            }
        });
    }

    public static void enterGame(Activity activity, String serverId, String serverName, String roleId, String roleName,
                                 int level, final EnterGameCallBack callBack) {
        // As in updateLevel, the role is stored first so roleRequest sends these values.
        StateManager.enterGame(serverId, serverName, roleId, roleName, level);
        HttpClient.send(roleRequest("role/enter"), new Callback<Void>() {
            @Override
            public void onSuccess(Void parsed) {
                callBack.success();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.error("WeldeNo", "enterGame: " + msg);
            }
        });
    }

    /**
     * Reads StateManager when called, so the request carries the role at that moment; ids are null
     * before any enterGame.
     */
    private static Request roleRequest(String path) {
        Request request = new Request();
        request.setPath(path);
        request.addCommonParams();
        request.addParam("serverId", StateManager.getServerId());
        request.addParam("serverName", StateManager.getServerName());
        request.addParam("roleId", StateManager.getRoleId());
        request.addParam("roleName", StateManager.getRoleName());
        request.addIntParam("level", StateManager.getLevel());
        return request;
    }
}
