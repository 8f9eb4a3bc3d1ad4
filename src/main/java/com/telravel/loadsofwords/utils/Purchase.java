package com.telravel.loadsofwords.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought in the store, read from the store's purchase data (JSON).
 */
public class Purchase {
	private String sku;
	private int purchaseState;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.getString("productId");
		purchaseState = json.getInt("purchaseState");
	}

	public String getSku() {
		return sku;
	}

	/**
	 * 0 means purchased.
	 */
	public int getPurchaseState() {
		return purchaseState;
	}
}
