/*
 * Stand-in for the Play Store's purchase screen, a host that cannot be had here. It answers at
 * once: not bought (RESULT_CANCELED), or bought when test code has set InAppBillingService.isPaid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		if (InAppBillingService.isPaid) {
			answer.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK);
			answer.putExtra(InAppBillingService.INAPP_PURCHASE_DATA,
					InAppBillingService.purchaseData(getIntent().getStringExtra(InAppBillingService.ITEM_ID)));
			setResult(RESULT_OK, answer);
		} else {
			answer.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, answer);
		}
		finish();
	}
}
