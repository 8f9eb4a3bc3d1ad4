package com.telravel.loadsofwords.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * The app's billing helper over the store's in-app billing service. Setup and the inventory query
 * answer later on the main thread. A purchase is started for a result, and the activity hands its
 * onActivityResult to handleActivityResult, which calls the purchase listener.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/** Response of a call whose purchase data could not be read */
	private static final int BAD_RESPONSE = -1002;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private InAppBillingService service;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * The key would check the store's signatures; the store here signs nothing, so it is not used.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Connects to the service and asks whether in-app billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		service = new InAppBillingService();
		final int response = service.isBillingSupported(context.getPackageName());
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(response));
			}
		});
	}

	/**
	 * Asks the service which of moreSkus the user owns. Items have no details to query here, so
	 * querySkuDetails changes nothing.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		int response = InAppBillingService.BILLING_RESPONSE_RESULT_OK;
		try {
			for (String purchaseData : service.getPurchases(context.getPackageName(), moreSkus)) {
				inventory.addPurchase(new Purchase(purchaseData));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data: " + e.getMessage());
			response = BAD_RESPONSE;
		}
		final IabResult result = new IabResult(response);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * Opens the store's purchase screen for sku, for a result with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(service.getBuyIntent(act, sku), requestCode);
	}

	/**
	 * Takes the store's answer to a purchase. Returns false for results of other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		int response = InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (data != null) {
			response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, response);
		}
		if (resultCode != Activity.RESULT_OK || response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
			listener.onIabPurchaseFinished(new IabResult(response), purchase);
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data: " + e.getMessage());
			listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE), null);
		}
		return true;
	}

	/**
	 * Drops the service and any answer not yet delivered.
	 */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
		service = null;
		purchaseListener = null;
	}
}
