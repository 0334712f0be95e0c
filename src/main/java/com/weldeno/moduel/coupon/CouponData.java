/*
 * Plain data holder: public fields, no behaviour or checks.
 */
package com.weldeno.moduel.coupon;

public class CouponData
{
	public String name;
	public float discount;
	public int type;
	public String desc;
	public String unit;
}
