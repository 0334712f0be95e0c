/*
 * Rule data with title, type, value and payment channels; only types "1" and "2" count as enabled,
 * and a null type does not.
 */
package com.weldeno.moduel.coupon;

import java.util.List;

public class CouponRule {

    /**
     * 优惠卷类名称
     */
    public String title;

    public String type;

    public String value;

    /**
     * 适用支付方式
     */
    public List<String> usableIds;

    public CouponRule() {
    }

    public boolean isEnabled() {
        // 仅 type 为 "1" 或 "2" 时生效
        return "1".equals(type) || "2".equals(type);
    }

}
