/*
 * Static constants: two arrays of product id strings, the second repeating the first four and
 * adding a fifth, plus two mutable integer settings.
 */
package com.galverix.rounded.corner.util;

public class DonateProducts {
	/**
	 * SystemHelper.hasDonated checks only these four ids, never the extended list.
	 */
	public static final String[] productIds={"com.galverix.rounded.corner.donate.fifty_dolar","com.galverix.rounded.corner.donate.twenty_dolar","com.galverix.rounded.corner.donate.ten_dolar","com.galverix.rounded.corner.donate.five_dolar"};
	public static final String[] extendedProductIds={"com.galverix.rounded.corner.donate.fifty_dolar","com.galverix.rounded.corner.donate.twenty_dolar","com.galverix.rounded.corner.donate.ten_dolar","com.galverix.rounded.corner.donate.five_dolar", "com.galverix.rounded.corner.donate.two_dolar"};
	public static int maxRetries=7;
	public static int codeOffset=89;
}
