package com.telravel.loadsofwords.utils;

import com.android.vending.billing.InAppBillingService;

/**
 * Outcome of a billing call, as the store's response code.
 */
public class IabResult {
	private int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
