/*
 * The fields of one payment, copied by WeldeNo.onlinePay from the game's arguments and
 * StateManager.
 */
package com.weldeno.moduel.coupon;

/**
 * One payment the game asked for.
 */
public class PayInfo {
    /**
     * The game's order number.
     */
    public String cpOrder;

    /**
     * Price in yuan.
     */
    public float amount;

    /**
     * Game money count and name joined, e.g. "60Gold".
     */
    public String productName;

    public String serverId;

    public String serverName;

    public String roleId;
}
