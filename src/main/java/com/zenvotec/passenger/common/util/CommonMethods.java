/*
 * Declares only a private logging tag and no methods.
 */
package com.zenvotec.passenger.common.util;

public class CommonMethods {

	private static final String TAG = "CommonMethods";

}
