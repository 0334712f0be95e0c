/*
 * Caches one row's child views, found once at inflation and stored as the row's tag, so rebinding
 * skips lookups.
 */
package com.weldeno.moduel.coupon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <p>
 * 功能描述：优惠券列表，使用ViewHolder提升性能<br>
 */
class CouponViewHolder {

    final CouponAdapter adapter;

    TextView desc;

    TextView desc2;

    View descLayout;

    TextView name;

    TextView time;

    ImageView checkBox;

    CouponViewHolder(CouponAdapter adapter) {
        this.adapter = adapter;
    }
}
