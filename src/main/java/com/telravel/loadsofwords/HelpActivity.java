/*
 * Shows the help layout and tells GameAudio when this screen resumes and when it pauses.
 */
package com.telravel.loadsofwords;

import android.app.Activity;
import android.os.Bundle;

import com.telravel.loadsofwords.gamestate.GameAudio;

/**
 * Shows how to play. One of GameAudio's music screens.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameAudio.onResumeActivity(this);
	}

	@Override
	protected void onPause() {
		// The call comes before super.onPause, mirroring onResume where GameAudio is told after
		// super.onResume.
		GameAudio.onPauseActivity(this);
		super.onPause();
	}
}
