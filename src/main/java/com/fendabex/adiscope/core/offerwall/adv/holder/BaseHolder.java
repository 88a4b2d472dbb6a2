/*
 * Base for view holders; position starts at -1 until a row is assigned.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

public class BaseHolder {
	public int position = -1;
}
