/*
 * Binds the dialog's sorted coupon copies to list rows. getView inflates a row, caches its child
 * views in a CouponViewHolder stored as the row's tag, and reads them back when a row is reused.
 * Each bind recomputes usability against the dialog's current scene, which sets the colours, the
 * check mark and what a click does. A click on a usable row closes the dialog and hands that
 * coupon to the dialog's listener; other rows only show a toast.
 */
package com.weldeno.moduel.coupon;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldeno.ui.widget.ToastUtil;
import com.weldeno.utils.ResourceUtil;

import java.util.List;

/**
 * <p>
 * 功能描述：优惠券列表适配器<br/>
 */
class CouponAdapter extends BaseAdapter {

    /**
     * The adapter reads the dialog's activity, scene, selected coupon and listener at bind and
     * click time, so changes to those fields show on the next bind.
     */
    final CouponDialog dialog;

    private LayoutInflater inflater;

    private List<Coupon> coupons;

    public CouponAdapter(CouponDialog dialog, List<Coupon> coupons) {
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(dialog.activity);
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    public Coupon getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        // A null convertView means there is no recycled row; the inflated row gets a holder so
        // later reuses skip the findViewById lookups.
        if (convertView == null) {
            holder = new CouponViewHolder(this);
            int layout = ResourceUtil.getLayout(dialog.activity,
                    "ch_dialog_coupon_list_item");
            convertView = inflater.inflate(layout, null);
            holder.descLayout = convertView
                    .findViewById(dialog
                            .getResId("ch_dialog_coupon_list_item_des_layout"));
            holder.desc = convertView
                    .findViewById(dialog
                            .getResId("ch_dialog_coupon_list_item_des"));
            holder.desc2 = convertView
                    .findViewById(dialog
                            .getResId("ch_dialog_coupon_list_item_des2"));
            holder.name = convertView
                    .findViewById(dialog
                            .getResId("ch_dialog_coupon_list_item_name"));
            holder.time = convertView
                    .findViewById(dialog
                            .getResId("ch_dialog_coupon_list_item_time"));
            holder.checkBox = convertView.findViewById(dialog
                    .getResId("ch_dialog_coupon_list_item_cbox"));
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        final Coupon coupon = coupons.get(position);
        final boolean usable = coupon.isUsableWith(dialog.scene);
        int badgeColor;
        int textColor;
        // The badge sits behind the description; the text colour is for name and time. Usable rows
        // get green and black, others get greys.
        if (usable) {
            badgeColor = Color.parseColor("#26bc5b");
            textColor = Color.parseColor("#000000");
        } else {
            badgeColor = Color.parseColor("#D5D5D5");
            textColor = Color.parseColor("#999999");
        }
        // 1:金额优惠券;2:折扣券
        if ("1".equals(coupon.type)) {
            holder.desc2.setText("¥");
        } else {
            holder.desc2.setText("折");
        }

        holder.descLayout.setBackgroundColor(badgeColor);
        holder.name.setTextColor(textColor);
        holder.time.setTextColor(textColor);
        // The check mark shows only when the row is usable and its couponId equals the selected
        // coupon's; a selected coupon that is unusable in this scene stays unchecked.
        if (!usable || dialog.selected == null || !coupon.couponId.equals(dialog.selected.couponId)) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.name.setText(coupon.title);
        // An empty or null validity string hides the time line with GONE so it takes no space.
        if (!TextUtils.isEmpty(coupon.validTime)) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(coupon.validTime);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        holder.desc.setText(coupon.description);
        // A new listener is set on each bind so a recycled row acts on the coupon now at this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usable) {
                    // Dismiss runs before the callback, and the coupon passed is the scene copy
                    // built by the dialog.
                    dialog.dismiss();
                    if (dialog.listener != null) {
                        dialog.listener.onCouponSelected(coupon);
                    }
                } else {
                    ToastUtil.show(dialog.activity, "该券不符合使用条件");
                }
            }
        });
        return convertView;
    }

}
