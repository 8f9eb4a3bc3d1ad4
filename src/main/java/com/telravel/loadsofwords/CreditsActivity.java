/*
 * Shows the credits layout and reports each trip to the front and back of the screen to GameAudio.
 */
package com.telravel.loadsofwords;

import android.app.Activity;
import android.os.Bundle;

import com.telravel.loadsofwords.gamestate.GameAudio;

/**
 * Shows the credits. One of GameAudio's music screens.
 */
public class CreditsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameAudio.onResumeActivity(this);
	}

	@Override
	protected void onPause() {
		// GameAudio hears of the pause before super.onPause, the reverse of onResume, so its two
		// calls sit inside the resumed span.
		GameAudio.onPauseActivity(this);
		super.onPause();
	}
}
