/*
 * Stand-in for the Google Play in-app billing helper's result, which cannot be had here.
 * Response 0 is success; anything else is a failure.
 */
package com.dorronor.hellocolorpencil.util;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
