/*
 * Holds error codes as static fields together with one eagerly created instance, whose private
 * constructor runs once and assigns the same values again. getUnauthorizedCode exposes the private
 * 401 code.
 */
package com.dorvelio.xqwk.util;

public final class ErrorStatus {
	public static final ErrorStatus instance = new ErrorStatus();
	public static int serverErrorCode = 1002;
	public static int paramErrorCode = 1003;
	public static int networkErrorCode = 1004;
	public static final int timeoutErrorCode = 1005;
	private static int unauthorizedCode = 401;

	private ErrorStatus() {
		serverErrorCode = 1002;
		paramErrorCode = 1003;
		unauthorizedCode = 401;
		networkErrorCode = 1004;
	}

	public final int getUnauthorizedCode() {
		return unauthorizedCode;
	}
}
