package com.weldeno.moduel.coupon;

/**
 * <p>
 * 功能描述：支付时选择什么优惠券<br/>
 */
public interface CouponSelectListener {
    /**
     * 选择优惠券后回调
     *
     * @param coupon null 表示取消选择优惠券
     */
    void onCouponSelected(Coupon coupon);
}
