/*
 * Reads the "referrer" extra of an install-referrer broadcast, parses it as '&'-separated
 * key=value pairs into a JSON object and saves that text through Prefs. It then hands the same
 * intent to the analytics library's CampaignTrackingReceiver.
 */
package com.telravel.loadsofwords.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.telravel.loadsofwords.db.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrersReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		
		Bundle extras = intent.getExtras();
		
		if(extras!=null) {
			String referrer = extras.getString("referrer");
			
			if(referrer!=null) {
			
				JSONObject referrerJson = new JSONObject();
				
				String[] referrerCampaigns = referrer.split("&");
				
				for(String referrerCampaign : referrerCampaigns) {
					
					String[] campaign = referrerCampaign.split("=");
					
					// A piece with no '=' or an empty value splits to one element and is skipped,
					// so "a=1&b&c=" stores only {"a":"1"}.
					if(campaign.length>1) {
						try {
							// A repeated key overwrites the earlier value, so the last pair wins.
							referrerJson.put(campaign[0], campaign[1]);
						}
						catch(JSONException e) {
							Log.d("debug", e.getMessage());
						}
					}					
					
				}
				
				Prefs pref = new Prefs(context);
				pref.saveInstallReferrer(referrerJson.toString());
				
			}
			
		}
		

		//pass to google analytics service
		CampaignTrackingReceiver trackingReceiver = new CampaignTrackingReceiver();
		// This runs even when there are no extras or no referrer.
		trackingReceiver.onReceive(context, intent);
		
		
	}

}
