/*
 * Inflates the rate layout and binds its yes, later and no buttons to the matching RateMeService
 * action. The service is built once in onCreate and shared by all three listeners.
 */
package com.telravel.loadsofwords;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telravel.loadsofwords.service.RateMeService;

/**
 * Dialog asking whether the player would rate the game. Each answer goes to RateMeService and
 * closes the dialog.
 */
public class RateActivity extends Activity {

	private RateMeService rateMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		// This must be set before the buttons are wired, since every click handler reads this
		// field.
		rateMe = new RateMeService(this);

		findViewById(R.id.buttonRateYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action runs first and finish second, so the answer is handed over before the
				// dialog closes.
				rateMe.actionYes();
				finish();
			}
		});
		findViewById(R.id.buttonRateLater).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateMe.actionLater();
				finish();
			}
		});
		findViewById(R.id.buttonRateNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateMe.actionNo();
				finish();
			}
		});
	}
}
