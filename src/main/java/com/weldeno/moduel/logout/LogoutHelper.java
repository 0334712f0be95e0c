/*
 * Groups three exit actions: a server logout request, an exit-ad fetch made at most once a day,
 * and a local teardown of SDK state. logout and requestExitAd work asynchronously through
 * HttpClient callbacks, while exitSdk runs synchronously.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.core.PayPrefs;
import com.weldeno.core.SdkManager;
import com.weldeno.moduel.floating.FloatingManager;
import com.weldeno.moduel.state.StateManager;
import com.weldeno.moduel.user.UserData;
import com.weldeno.moduel.user.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ImageLoader;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtil;
import com.weldeno.utils.UserNameUtil;

import java.util.Map;

/**
 * 功能描述：处理游戏方法调用<br/>
 * <ul>
 * <li>退出游戏请求<br/>
 * <li>退出SDK操作
 * </ul>
 */
public class LogoutHelper
{
	static final String TAG = LogoutHelper.class.getSimpleName();

	/**
	 * 退出游戏
	 * 
	 * @param activity
	 */
	public static void logout(Activity activity, final Callback<String> callback)
	{
		// With no logged-in user, the callback gets success with null, and neither a request nor a
		// loading dialog is made.
		if (TextUtils.isEmpty(SdkManager.getInstance().getUserId()))
		{
			if (callback != null)
				callback.onSuccess(null);
			return;
		}
		final LoadingDialog dialog = new LoadingDialog(activity, "正在退出游戏");
		dialog.show();
		Request request = new Request();
		request.setPath("login/userLogout");
		request.addCommonParams();
		String un = SdkManager.getInstance().getUserName();
		// ut is 2 when the user name passes the phone check and 1 otherwise.
		request.addIntParam("ut", UserNameUtil.isPhone(un) ? 2 : 1);
		request.addParam("un", un);
		HttpClient.send(request, new Callback<Void>()
		{
			@Override
			public void onSuccess(Void parsed)
			{
				// The caller's callback runs before the loading dialog is dismissed, in both
				// outcomes.
				if (callback != null)
					callback.onSuccess(null);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int code, String message)
			{
				if (callback != null)
					callback.onFailure(code, message);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 请求退出广告，距上次请求满一天才会再次请求
	 */
	public static void requestExitAd()
	{
		final Context context = SdkManager.getInstance().getContext();
		// Offline, nothing is sent; online, a call within 86,400,000 ms (24 hours) of the last
		// saved time is skipped, so a call 23 hours later is dropped.
		if (NetworkUtil.isConnected(context))
		{
			long last = PayPrefs.getAdRequestTime(context);
			long now = System.currentTimeMillis();
			if (now - last < 24 * 60 * 60 * 1000)
				return;
		}
		else
		{
			return;
		}

		Request request = new Request();
		request.setPath("login/adLogout");
		request.addCommonParams();
		request.addParam("si", "1");
		HttpClient.sendForMap(request, new Callback<Map<String, String>>()
		{
			@Override
			public void onSuccess(Map<String, String> parsed)
			{
				if (parsed != null)
				{
					String url = parsed.get("img_url");
					String link = parsed.get("img_link");
					// The ad is stored and its image loaded only when both url and link are
					// present.
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(link))
					{
						PayPrefs.saveAdLink(context, link);
						PayPrefs.saveAdImageUrl(context, url);
						ImageLoader.load(context, url, null);
					}
				}
				else
				{
					LogUtil.error(TAG, "未知错误,接收参数失败(120)");
				}
				// Saved on every successful response, even with no usable ad; a failure saves
				// nothing, so the next call retries.
				PayPrefs.saveAdRequestTime(context);
			}

			@Override
			public void onFailure(int code, String message)
			{
				LogUtil.debug(TAG, message);
			}
		});
	}

	/**
	 * 退出SDK
	 */
	public static void exitSdk()
	{
		UserSession.clear();
		UserData.clear();
		// FloatingManager.release takes its context from SdkManager, which is released only after
		// it.
		FloatingManager.release(SdkManager.getInstance().getContext());
		StateManager.reset(true);
		SdkManager.release();
	}
}
