package com.weldeno.moduel.coupon;

import java.util.List;

/**
 * Coupon object with context-dependent fields (usable status, scene).
 * <p>
 * See {@link #copyForScene} for the boundary between constant and
 * context-dependent fields.
 */
public class Coupon implements Comparable {
    /**
     * 优惠卷ID
     */
    String couponId;

    /**
     * 优惠卷名称
     */
    String title;

    String code;

    /**
     * 优惠卷类型
     */
    String type;

    /**
     * 有效时间
     */
    String validTime;

    /**
     * 描述
     */
    String description;

    /**
     * 是否可用
     */
    boolean usable;

    int amount;

    /**
     * 适用支付方式
     */
    List<String> usableIds;

    /**
     * 上下文场景
     */
    int scene;

    public Coupon() {
    }

    @Override
    public int compareTo(Object another) {
        return compareUsability((Coupon) another);
    }

    /**
     * A coupon marked unusable is never usable. A null or empty usableIds list means any channel.
     * Otherwise the channel is matched as a decimal string, so 3 matches "3".
     */
    public boolean isUsableWith(int paymentChannel) {
        if (!usable) {
            return false;
        }
        if (usableIds == null || usableIds.size() == 0) {
            // The constraint is not provided which means this coupon conforms
            // to all scenes
            return true;
        }
        return usableIds.contains(String.valueOf(paymentChannel));
    }

    /**
     * 可用的券排在最前面
     */
    public int compareUsability(Coupon another) {
        // Equal couponIds compare as 0 whatever their usability. A usable coupon sorts ahead of an
        // unusable one, and two coupons of the same usability compare as 0. couponId must not be
        // null.
        if (couponId.equals(another.couponId) || usable == another.usable) {
            return 0;
        }
        if (another.usable) {
            return 1;
        }
        if (usable) {
            return -1;
        }
        return 0;
    }

    /**
     * Copies the coupon and recalculates its usability for the given scene.
     */
    public static Coupon copyForScene(Coupon source, int paymentChannel) {
        Coupon result = new Coupon();
        result.couponId = source.couponId;
        result.title = source.title;
        result.code = source.code;
        result.type = source.type;
        result.validTime = source.validTime;
        result.description = source.description;
        // These fields should be recalculated for a new scene
        result.usable = source.isUsableWith(paymentChannel);
        result.amount = source.amount;
        result.usableIds = source.usableIds;
        result.scene = paymentChannel;
        return result;
    }
}
