/*
 * Holds integer status constants named after their values and two range checks over HTTP-style
 * status codes.
 */
package com.daldato.appupdate;

public class HttpStatus {

	public static final int STATUS_200 = 200;
	public static final int STATUS_193 = 193;
	public static final int STATUS_194 = 194;
	public static final int STATUS_195 = 195;
	public static final int STATUS_196 = 196;
	public static final int STATUS_197 = 197;

	public static final int STATUS_488 = 488;
	public static final int STATUS_489 = 489;
	public static final int STATUS_490 = 490;
	public static final int STATUS_491 = 491;
	public static final int STATUS_492 = 492;
	public static final int STATUS_493 = 493;
	public static final int STATUS_494 = 494;
	public static final int STATUS_495 = 495;

	public static final int STATUS_497 = 497;
	public static final int STATUS_498 = 498;
	public static final int STATUS_499 = 499;

	public static final int STATUS_500 = 500;
	public static final int STATUS_503 = 503;

	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_FIVE = 5;

	/**
	 * True for any status from 400 through 599, so 404 and 503 give true while 399 and 600 give
	 * false.
	 */
	public static boolean isClientError(int status) {
		return status >= 400 && status < 600;
	}

	/**
	 * Final means 2xx or 400 through 599; 1xx codes such as 193 to 197 and all 3xx codes return
	 * false, so 200 and 499 give true and 195 gives false.
	 */
	public static boolean isFinalStatus(int status) {
		return (status >= 200 && status < 300) || (status >= 400 && status < 600);
	}
	
}
