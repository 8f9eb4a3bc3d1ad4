/*
 * Stand-in for the Play Store's in-app billing service, a host that cannot be had here. It
 * reports billing as supported, owns no purchase and answers every purchase as not bought. Only
 * test code sets isPaid, after which it owns every item it is asked about and answers a purchase
 * as bought.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
	/* Response codes */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/* Extras of the buy Intent and of its answer */
	public static final String ITEM_ID = "ITEM_ID";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/** Set by test code only: the store then owns what it is asked about and sells it. */
	public static boolean isPaid = false;

	public int isBillingSupported(String packageName) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The purchase data (JSON) of the owned items among skus.
	 */
	public List<String> getPurchases(String packageName, List<String> skus) {
		List<String> purchases = new ArrayList<String>();
		if (isPaid) {
			for (String sku : skus) {
				purchases.add(purchaseData(sku));
			}
		}
		return purchases;
	}

	/**
	 * Opens the store's purchase screen for sku, which answers through the caller's
	 * onActivityResult.
	 */
	public Intent getBuyIntent(Context context, String sku) {
		Intent intent = new Intent(context, PurchaseActivity.class);
		intent.putExtra(ITEM_ID, sku);
		return intent;
	}

	static String purchaseData(String sku) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("productId", sku);
		data.put("purchaseState", 0); // purchased
		return new JSONObject(data).toString();
	}
}
