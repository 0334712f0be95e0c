/*
 * Connects a Cocos2d-x Lua game to the WeldeNo SDK. Lua calls static methods here for init, login,
 * account switch, logout, payment, exit and role reporting, and each one runs its SDK call against
 * the stored activity, most of them on its UI thread. Results go back to Lua as strings, queued
 * onto the GL thread through Cocos2dxLuaJavaBridge. Two static handler ids route them: _luaFunc is
 * overwritten by login, switchAccount and pay and released after one result, while _luaFuncLogout
 * is set by goubleLogout and kept. initPlatform or setCurrentActivity must run first, because most
 * methods dereference _gameActivity.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformCaohua {
    private static final String TAG = "JNI_GameSdk";
    /**
     * Activity used for SDK calls, UI-thread posts and dialogs; it stays null until initPlatform
     * or setCurrentActivity runs.
     */
    private static Activity _gameActivity = null;
    /**
     * Lua handler id for the next login, switch or pay result; it starts at zero.
     */
    private static int _luaFunc = 0;
    /**
     * Lua handler id for logout results; it is never released here, so one registration serves
     * every later logout.
     */
    private static int _luaFuncLogout = 0;

    public static void setLuaFunc(int luaFunc) {
        Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
        _luaFunc = luaFunc;
    }

    public static void recallLua(String data){
        // The handler id is copied into the runnable when it is built, so a setLuaFunc call made
        // before the GL thread runs it does not redirect this result.
        class LuaRunnable implements Runnable{
            public int luaFunc;
            public String data ;

            public LuaRunnable(int lf ,String dt){
                luaFunc = lf;
                data = dt ;
            }
            @Override
            public void run() {
                try{
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
                    // The Lua reference is released right after the call, so each request must
                    // register a fresh handler through setLuaFunc, as login, switchAccount and pay
                    // do.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                }catch (Exception e){
                    e.printStackTrace() ;
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        LuaRunnable r = new LuaRunnable(_luaFunc,data);
        // queueEvent runs the callback on the GL thread, where the Lua state lives, rather than on
        // whatever thread the SDK used.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }

    public static void javaCallLuaFunc(final String luaFunctionName,final String value) {
        // Calls a global Lua function by name with one string, so no handler id is registered or
        // released.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName="+luaFunctionName + ";value="+value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName , value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void recallLuaGouble(String data){
        class LuaRunnable implements Runnable{
            public int luaFunc;
            public String data ;

            public LuaRunnable(int lf ,String dt){
                luaFunc = lf;
                data = dt ;
            }
            @Override
            public void run() {
                try{
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
                    // No release follows, so the same logout handler stays callable for the next
                    // logout.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
                }catch (Exception e){
                    e.printStackTrace() ;
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        LuaRunnable r = new LuaRunnable(_luaFuncLogout,data);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }
    public static void changeAccountTip(){
        // Builds a dialog with one button that cannot be cancelled; the empty click handler lets
        // the button's default behaviour close it, so play resumes only after the player confirms.
        AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity) ;
        ab.setMessage("请重新登录游戏！") ;
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }) ;
        ab.setCancelable(false) ;
        ab.show() ;
    }
    public static void destroyGame(){
        // finish is requested first, then System.exit ends the whole process, making this a hard
        // quit rather than a normal activity close.
        _gameActivity.finish();
        System.exit(0);
    }

    public static Activity getGameActivity(){ return _gameActivity;}
    //初始化平台sdk
    public static void initPlatform(Activity gameActivity) {
        _gameActivity = gameActivity;
        try{
            // Initializes the SDK in portrait mode; the init result and update flag are ignored,
            // and the SDK's exit callback ends the process the same way destroyGame does.
            WeldeNo.init(_gameActivity, Configuration.ORIENTATION_PORTRAIT, new InitCallBack() {
                @Override
                public void initFinished(boolean needUpdate) {//初始化结果回调
                    //无特殊情况需要处理。
                }
                @Override
                public void updateDialogClosed() {

                }
                @Override
                public void exit() {
                    _gameActivity.finish();
                    System.exit(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace() ;
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void goubleLogout(int luaFunc){
        Log.e(TAG, "login calling...");
        // Only records the id; logout later reports through recallLuaGouble with it.
        _luaFuncLogout = luaFunc;
    }

    //设置当前activity
    public static void setCurrentActivity(Activity gameActivity) {
        Log.e(TAG, "setCurrentActivity calling...");
        // Swaps the activity used by later calls without initializing the SDK again.
        _gameActivity = gameActivity;
    }

    //常规登录
    public static void login(final int luaFunc){
        Log.e(TAG, "login calling...");
        // The handler is registered on the UI thread just before login starts, so it is in place
        // before any login callback can deliver a result.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "login run calling...");
                    setLuaFunc(luaFunc);
                    WeldeNo.login(_gameActivity, new LoginCallBack() {
                        @Override
                        public void failed(String msg) {//登录失败
                            recallLua("failed");
                        }

                        @Override
                        public void success(String userName, String userId, String token) {//登录成功
                            // Lua receives "success|<userId>|<token>", so user 1001 with token abc
                            // gives "success|1001|abc"; the user name is dropped, and a failure
                            // sends only "failed" without its message.
                            String ret = "success|"+userId+"|"+token ;
                            recallLua(ret);
                        }
                        @Override
                        public void exit() {//退出游戏
                            _gameActivity.finish();
                            System.exit(0);
                        }
                    },true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //切换帐号
    public static void switchAccount(final int luaFunc){
        Log.e(TAG, "switchAccount calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "switchAccount run calling...");
                    setLuaFunc(luaFunc);
                    WeldeNo.switchAccount(_gameActivity, new SwitchAccountCallBack() {
                        @Override
                        public void finish() {//切换账号完成回调
                            Log.e(TAG, "切换账号完成");
                            // Once the switch finishes, a new login starts with the flag false,
                            // where login passes true, and its result reaches the handler
                            // registered above in the same format.
                            WeldeNo.login(_gameActivity, new LoginCallBack() {
                                @Override
                                public void failed(String msg) {//登录失败
                                    recallLua("failed");
                                }
                                @Override
                                public void success(String userName, String userId, String token) {//登录成功
                                    String ret = "success|"+userId+"|"+token ;
                                    recallLua(ret);
                                }
                                @Override
                                public void exit() {//退出游戏
                                    _gameActivity.finish();
                                    System.exit(0);
                                }
                            }, false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //登出当前账号
    public static void logout(String luaFunc) {
        Log.e(TAG, "logout calling...luaFunc="+luaFunc);
        // The string argument is only logged; the result goes to the id stored by goubleLogout,
        // which stays zero unless goubleLogout was called first.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "logout run calling...");
                    // Logout is carried out as an SDK account switch, and only its completion
                    // reaches Lua, always as "success".
                    WeldeNo.switchAccount(_gameActivity, new SwitchAccountCallBack() {
                        @Override
                        public void finish() {//切换账号完成回调
                            Log.e(TAG, "切换账号完成");
                            recallLuaGouble("success");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }


    //充值接口
    public static void pay(final int luaFunc,final String orderId ,final int money,final int gameMoney, final String productName) {
        Log.e(TAG, "pay calling...");
        Log.e(TAG, "luaFunc="+luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "pay run calling..." + gameMoney + "\\" + productName);
                    setLuaFunc(luaFunc);

                    // The order id fills two arguments and the currency label is fixed; money and
                    // gameMoney pass through unchanged, and productName is only logged.
                    WeldeNo.onlinePay(_gameActivity,
                            orderId, money,
                            gameMoney, "元宝",orderId,
                            new PayCallBack() {
                                @Override
                                public void success(String weldeNoOrderNo) {//支付完成
                                    // Lua sees only "success" or "failed"; the SDK order number
                                    // and the failure message are not passed on.
                                    recallLua("success");
                                }

                                @Override
                                public void failed(String msg) {//支付失败
                                    recallLua("failed");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //退出
    public static void exitGame(int luaFunc) {
        Log.e(TAG, "exit calling...");
        // luaFunc is only logged; this method sends no result back to Lua.
        Log.e(TAG, "luaFunc="+luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "exitGame run calling...");
                    // If the SDK invokes exit the process ends; any other outcome leaves the game
                    // running and tells Lua nothing.
                    WeldeNo.handleBackAction(_gameActivity, new ExitCallBack() {
                        @Override
                        public void exit() {//退出回调
                            _gameActivity.finish();
                            System.exit(0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * The lifecycle hooks have empty bodies, so nothing is forwarded to the SDK.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void submitLoginInfo(final String action,final String roleId,String roleName ,final String serverId ,final String serverName ,final int lv) {
        //上传角色信息
        if (roleName.equals("")) {
            roleName = "default";
        }

        // levelUp sends only the name and level; createRole and loginSuccess both go through
        // enterGame, and any other action is ignored.
        if (action.equals("levelUp")) { //调用角色升级接口
            WeldeNo.updateLevel(roleName, lv, new UpdateRoleCallBack() {
                @Override
                public void success() {//更新角色成功
                }

                @Override
                public void failed(String msg) {//更新角色失败
                }
            });
        } else if (action.equals("createRole")) {// 创建角色以及进入游戏
            enterGame(roleId ,roleName ,serverId ,serverName ,lv);
        }else if (action.equals("loginSuccess")) {//选择角色以及进入游戏
            enterGame(roleId ,roleName ,serverId ,serverName ,lv);
        }
    }
    public static void enterGame(String roleId ,String roleName ,String serverId ,String serverName ,int lv){
        // The empty-name check is repeated because enterGame is public and can be called directly.
        if(roleName.equals(""))
        {
            roleName = "default";
        }

        // Success is ignored, and the SDK's exit callback ends the process.
        WeldeNo.enterGame(_gameActivity, serverId, serverName, roleId, roleName, lv, new EnterGameCallBack() {
            @Override
            public void success() {//提交成功
            }

            @Override
            public void exit() {//退出游戏
                _gameActivity.finish();
                System.exit(0);
            }
        });
    }
}
