/*
 * Shows a modal coupon picker for one payment scene and reports the choice through a
 * CouponSelectListener. The caller builds it with the coupons and scene, may set the listener and
 * a preselected coupon, then calls show(), which builds the dialog, wires its buttons and fills
 * the list with per-scene copies sorted usable-first. The last shown dialog is kept in a static
 * field so dismissCurrent can close it from anywhere, and dismiss clears that field.
 */
package com.weldeno.moduel.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldeno.moduel.web.ProxyWebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 功能描述： 选择优惠券<br>
 */
public class CouponDialog {

	/**
	 * Set by show and cleared by dismiss, so only the most recently shown dialog is reachable from
	 * dismissCurrent.
	 */
	private static CouponDialog instance;

	private AlertDialog dialog;

	Activity activity;

	/**
	 * 回调监听
	 */
	CouponSelectListener listener;

	/**
	 * 已选中
	 */
	Coupon selected;
	
	/**
	 * 场景
	 */
	int scene;

	/**
	 * 启动支付的优惠券列表
	 */
	private List<Coupon> coupons;
	
	/**
	 * 描述 不使用优惠
	 */
	private View couponButton;
	
	private View exitButton;
	
	private View questButton;
	
	/**
	 * 描述 优惠列表
	 */
	private ListView listView;
	
	/**
	 * 设置回调接口
	 * @param listener
	 */
	public void setListener(CouponSelectListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 设置默认选中的优惠券
	 * @param coupon
	 */
	public void setSelected(Coupon coupon)
	{
		this.selected = coupon;
	}

	public CouponDialog(Activity activity, List<Coupon> coupons, int scene) {
		this.activity = activity;
		this.coupons = coupons;
		this.scene=scene;
	}

	/**
	 * 功能描述：显示优惠券面板<br>
	 */
	public void show() {
		instance = this;
		dialog = new AlertDialog.Builder(activity,
				ResourceUtil.getStyle(activity, "ch_base_style")).create();
		dialog.show();
		int layout = ResourceUtil.getLayout(activity,
				"ch_dialog_coupon_list");
		View view = LayoutInflater.from(activity).inflate(layout, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// The content view is set after show(), once the AlertDialog has built its own window
		// content, so the custom layout replaces it.
		dialog.setContentView(view);
		bindViews(view);
		populateList();
	}

	/**
	 * 功能描述：显示优惠列表<br>
	 */
	private void populateList() {
		// A null or empty list leaves the ListView without an adapter.
		if (coupons == null || coupons.size() <= 0) {
			return;
		}
		List<Coupon> adapted = new ArrayList<Coupon>();
		for (Coupon coupon : coupons) {
			adapted.add(Coupon.copyForScene(coupon, scene));
		}
		// Collections.sort is stable and compareTo puts usable coupons first, so [unusable A,
		// usable B, unusable C] becomes [B, A, C].
		Collections.sort(adapted);
		listView.setAdapter(new CouponAdapter(this, adapted));
	}

	/**
	 * 功能描述：初始化控件<br>
	 */
	private void bindViews(View root) {

		couponButton = ResourceUtil.findView(root,
				getResId("ch_dialog_coupon_list_btn"));
		// This button closes the dialog and then reports null, which the listener contract reads
		// as no coupon chosen.
		couponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponDialog.this.dismiss();
				if (listener != null) {
					listener.onCouponSelected(null);
				}
			}
		});
		
		questButton = ResourceUtil.findView(root,
				getResId("ch_dialog_coupon_list_quest"));
		questButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProxyWebActivity.openCouponHelp(activity);
			}
		});
		
		listView=(ListView) ResourceUtil.findView(root, getResId("ch_dialog_coupon_list_view"));
		
		
		exitButton = ResourceUtil.findView(root,
				getResId("ch_dialog_coupon_list_exit"));
		// Exit closes the dialog without calling the listener.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponDialog.this.dismiss();
			}
		});
		adjustHeight(root);
	}

	private void adjustHeight(View root) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int dialogHeight = ResourceUtil.dpToPx(activity, 404);
		// The content is fixed to 314 dp only when the full 404 dp dialog fits the screen height;
		// on shorter screens the layout's own height stays.
		if (dialogHeight <= screenHeight) {
			int listHeight = ResourceUtil.dpToPx(activity, 314);
			View content = ResourceUtil.findView(root,
					getResId("ch_dialog_coupon_list_content"));
			ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
			layoutParams.height = listHeight;
			content.setLayoutParams(layoutParams);

		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		instance = null;
	}

	int getResId(String name) {
		return ResourceUtil.getId(activity, name);
	}

	/**
	 * 当屏幕发生切换时，自动关闭当前面板
	 */
	public static void dismissCurrent() {
		if (instance != null) {
			try {
				// Any exception from dismissing is logged and swallowed, and the field is cleared
				// either way.
				instance.dismiss();
			} catch (Exception e) {
				LogUtil.log("orientationChanged:" + e.getMessage());
			}
		}
		instance = null;
	}
}
