package com.telravel.loadsofwords;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.telravel.loadsofwords.BaseGameUtils.BaseGameActivity;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameAudio;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.service.RateMeService;
import com.telravel.loadsofwords.service.ShareService;
import com.telravel.loadsofwords.utils.IabHelper;
import com.telravel.loadsofwords.utils.IabResult;
import com.telravel.loadsofwords.utils.Inventory;
import com.telravel.loadsofwords.utils.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main menu. Every button starts disabled and is only re-enabled by refreshUI, after sign-in fails
 * or cloud progress has been loaded. The class also tracks premium status from in-app billing and
 * merges cloud save data into GameState.
 */
public class MainMenuActivity extends BaseGameActivity {
	public static final int CLOUD_SLOT = 0;
	public static final String CLOUD_MULTIPLIER = "multiplier";
	public static final String CLOUD_SCORE = "score";
	/**
	 * Keys of the JSON save payload (int multiplier, long score, crossword string), shared by
	 * snapshots, App State and conflict resolution.
	 */
	public static final String CLOUD_CROSSWORD = "crossword";
	// number of retries to resolve snapshot conflict
	public static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	// request codes we use when invoking an external activity
	private static final int REQUEST_LEADERBOARDS = 1;
	private static final int REQUEST_ACHIEVEMENTS = 2;
	/**
	 * The billing helper sees onActivityResult first and claims results for this request code.
	 */
	private static final int IAB_PREMIUM_UPGRADE_REQUEST = 1001;
	public static final String CURRENT_SAVE_NAME = "CROSSWORD_PROGRESS";


	private boolean isProfileSynced = false; //used to determine if user logged in succesfully and snapshots were accessed for the first time
	private boolean isPremium = false;
	private boolean isIabStarted = false;
	private boolean isAdRequestSent = false;
	/**
	 * These two flags serialize billing calls. purchasePremium returns early while either is set,
	 * and each listener clears its own flag.
	 */
	private boolean isIabPurchaseAsyncInProgress = false;
	private boolean isIabInventoryAsyncInProgress = false;

	private ImageButton btnSign, btnStartNew, btnResume, btnOtherGames,
			btnLeaderboards, btnAchievements, btnCredits, btnPremium,
			btnSettings, btnShare, btnHelp;
	private AdView ad;
	private TextView textSign;
	private byte[] mSaveGameData;
	private AdRequest adRequest;
	private IabHelper iabHelper;
	private RateMeService rateMe;
	private IabHelper.QueryInventoryFinishedListener iabQueryFinishedListener;
	private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//initialize Google Api Services (games, app state and snapshots)
		setRequestedClients(13);
		super.onCreate(savedInstanceState);
		// Limits automatic sign-in to a single attempt; after that the user must press the sign
		// button.
		mHelper.setMaxAutoSignInAttempts(1);
		mHelper.enableDebugLog(false);
		rateMe = new RateMeService(this);
		setContentView(R.layout.activity_main_menu);

		// fetch buttons
		btnSign = (ImageButton) findViewById(R.id.buttonSign);
		btnStartNew = (ImageButton) findViewById(R.id.buttonStartNewGame);
		btnResume = (ImageButton) findViewById(R.id.buttonResumePreviousGame);
		btnOtherGames = (ImageButton) findViewById(R.id.buttonOtherGames);
		btnLeaderboards = (ImageButton) findViewById(R.id.buttonLeaderboards);
		btnAchievements = (ImageButton) findViewById(R.id.buttonAchievements);
		btnCredits = (ImageButton) findViewById(R.id.buttonCredits);
		btnPremium = (ImageButton) findViewById(R.id.buttonPremium);
		btnSettings = (ImageButton) findViewById(R.id.buttonSettings);
		btnShare = (ImageButton) findViewById(R.id.buttonShare);
		btnHelp = (ImageButton) findViewById(R.id.buttonHelp);

		// get necessary views
		textSign = (TextView) findViewById(R.id.textSigning);

		// The buttons must be fetched first, because setButtonEnabled reads their state.
		disableAllButtons(); //to avoid possibility of starting before game state was synchronized
		initializeIAB();
		initializeButtonsOnClick();
		// onResume calls adsCheck, which uses ad, so ad must be assigned here in onCreate.
		initializeAds(); //TODO initialize in onResume()

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false; // no menu is needed
	}

	//set visibility of ads depending of settings in database and bought statys
	private void adsCheck(Prefs prefs) {
		boolean adsOn = prefs.areAdsEnabled();
		if (adsOn) {
			ad.setEnabled(true);
			ad.setVisibility(View.VISIBLE);
			if (!isAdRequestSent) {
				ad.loadAd(adRequest);
				isAdRequestSent = true;
			}
		} else {
			ad.setEnabled(false);
			ad.setVisibility(View.GONE);
		}
	}

	// used to bannerload ad
	private void initializeAds() {
		ad = (AdView) findViewById(R.id.adMainMenu);
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// Emulator
				.addTestDevice("A19AFF4DB04B286C820A6573F089FE45")
				// real test device
				.build();

	}
	
	//initialize Google Play IAB
	private void initializeIAB() {
		//create helper and start 
		iabHelper = new IabHelper(MainMenuActivity.this, getString(R.string.license_public_key));
		// Before the profile is synced all buttons stay disabled, so the premium button is only
		// touched once refreshUI has had its turn.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					if (isProfileSynced) setButtonEnabled(btnPremium, false);
				} else {
					//at this point IAB is started, so we can use iabHelper object			
					isIabStarted = true;
					
					ArrayList<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(getString(R.string.iab_premium_upgrade_sku));
					isIabInventoryAsyncInProgress = true; //set flag if asynch call in progress
					// The query listener field is assigned further down and is only read when
					// setup completes, so it must be set by then.
					iabHelper.queryInventoryAsync(true, additionalSkuList, iabQueryFinishedListener);
					
				}
			}
		});
		
		
		
		iabQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				if (result.isFailure()) {
					if (isProfileSynced) setButtonEnabled(btnPremium, false);
				} else {
					Purchase premiumPurchase = inv.getPurchase(getString(R.string.iab_premium_upgrade_sku));
					// Purchase state 0 (purchased) is the only state that grants premium; a
					// missing purchase or any other state clears it.
					if (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0 ) {
						isPremium = true;
						GameAudio.addPremiumMusicTrack(); 
					} else {
						isPremium = false;
					}
					if (isPremium) {
						switchToPremiumView();
					} else {
						Prefs prefs = new Prefs(getBaseContext());
						boolean adsOn = prefs.areAdsEnabled();
						//non-premium users get ads turned back on and premium settings reset
						if (!adsOn) {
							prefs.setAdsEnabled(true);
							adsCheck(prefs);
						}
						boolean isRandom = prefs.isRandom();
						if (isRandom) prefs.setRandom(false);
						String theme = prefs.getTheme();
						if (!theme.equals("white")) prefs.setTheme("white");
						int size = prefs.getSize();
						// The size is read as an int but written as a string.
						if (size != 15) prefs.setSize("15");
						// The button is enabled only after sync, so it does not undo
						// disableAllButtons while loading is still running.
						if (isProfileSynced) setButtonEnabled(btnPremium, true);
					}
				}
				isIabInventoryAsyncInProgress = false;
			}
		};
		
		iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isFailure()) {
					Toast.makeText(getBaseContext(),
							R.string.iab_purchase_failed, Toast.LENGTH_LONG)
							.show();
				} else if (info.getSku().equals(getString(R.string.iab_premium_upgrade_sku))) {
					isPremium = true;
					GameAudio.addPremiumMusicTrack();  
					Toast.makeText(getBaseContext(),
							R.string.iab_purchase_successful,
							Toast.LENGTH_LONG).show();
					Prefs prefs = new Prefs(getBaseContext());
					turnAdsOff(prefs);
					adsCheck(prefs);
					switchToPremiumView();
				}
				// The flag is cleared on every outcome, including failure and an unrelated SKU, so
				// later purchases are not blocked.
				isIabPurchaseAsyncInProgress = false;
			}
		};

	}

	private void purchasePremium() {
		if (isIabPurchaseAsyncInProgress || isIabInventoryAsyncInProgress) return; //skip while another IAB call is running
		isIabPurchaseAsyncInProgress = true; //set flag if asynch call in progress
		iabHelper.launchPurchaseFlow(MainMenuActivity.this, getString(R.string.iab_premium_upgrade_sku), IAB_PREMIUM_UPGRADE_REQUEST, iabPurchaseFinishedListener );
	}

	//turn ads off in profile
	private void turnAdsOff (Prefs prefs) {
		prefs.setAdsEnabled(false);
	}
	
	/**
	 * The premium button is made INVISIBLE, which setButtonEnabled skips, so no later refreshUI
	 * can enable it again.
	 */
	private void switchToPremiumView () { 
		textSign.setTextColor(Color.rgb(255, 255, 255));
		findViewById(R.id.llAds).setBackgroundColor(Color.rgb(23, 46, 80));
		findViewById(R.id.llSign).setBackgroundColor(Color.rgb(23, 46, 80));
		findViewById(R.id.imgMainMenuSigningLine2).setBackgroundColor(Color.rgb(23, 46, 80));
		if (isSignedIn()) {
			btnSign.setImageResource(R.drawable.sign_out_premium);
			btnSign.clearAnimation();
		} else {
			btnSign.setImageResource(R.drawable.sign_in_premium);
			Animation pulsateAnimation = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.pulsate);
			btnSign.startAnimation(pulsateAnimation);
		}
		findViewById(R.id.imgPremiumOrnament).setVisibility(View.VISIBLE);
		Animation hideAnimation = AnimationUtils.loadAnimation(
				getBaseContext(), R.anim.full_hide);
		btnPremium.startAnimation(hideAnimation);
		btnPremium.setEnabled(false);
		btnPremium.setVisibility(View.INVISIBLE);
	}
	
	


	private void initializeButtonsOnClick() {
		
		// triggers Help activity
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Intent dialogIntent = new Intent(getBaseContext(),
						HelpActivity.class);
				startActivity(dialogIntent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

		});

		// trigger sharing service
		final MainMenuActivity activity = MainMenuActivity.this;
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				ShareService ss = new ShareService(activity);
				ss.share();
			}

		});
		
		//trigger premium payment
		btnPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				purchasePremium();
			}

		});

		// triggers settings activity
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Intent dialogIntent = new Intent(getBaseContext(),
						SettingsActivity.class);
				dialogIntent.putExtra(SettingsActivity.EXTRA_PREMIUM, isPremium);
				startActivity(dialogIntent);

				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

		});

		// trigger sign-in button
		btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons return through refreshUI from the sign-in callbacks or from the sign-out
				// branch below.
				disableAllButtons();
				animateButton(v);
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				if (!isSignedIn()) {
					beginUserInitiatedSignIn();
				} else {
					// Local progress is loaded before signing out so GameState stops holding the
					// cloud copy. Clearing isProfileSynced forces a fresh snapshot load on the
					// next sign-in.
					restoreProgressOffline();
					signOut();
					isProfileSynced = false;
					refreshUI();
				}
			}
		});

		// trigger start new game button
		btnStartNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Prefs prefs = new Prefs(getBaseContext()); // need to 'ask' if advertisements are turned on ("show" parameter)
				boolean adsOn = prefs.areAdsEnabled();
				int size = prefs.getSize();
				//check if profile has 'Random' mode, making up new size
				if (prefs.isRandom()) { 
					Random rnd = new Random();
					String[] sizeArray = getResources().getStringArray(R.array.crossword_size_values);
					// The size values are stored as strings in the array resource, so the chosen
					// entry is parsed to an int.
					size = Integer.parseInt(sizeArray[rnd.nextInt(sizeArray.length)]);
				}
				Intent gameIntent = new Intent(getBaseContext(),
						SplashscreenActivity.class);
				gameIntent
						.putExtra(SplashscreenActivity.ACTIVATOR, SplashscreenActivity.ACTIVATOR_CROSSWORD_GENERATOR);
				// Ads are off only for a premium user who disabled them; a non-premium user always
				// gets ads.
				gameIntent.putExtra(SplashscreenActivity.EXTRA_ADS, (isPremium && !adsOn) ? false
						: true); //set up proper Ads-ON param for next activity
				// Non-premium games are always size 15, whatever the prefs hold.
				gameIntent.putExtra(SplashscreenActivity.EXTRA_SIZE, (isPremium) ? size : 15);//set proper size depending if user is premium or not
				startActivity(gameIntent);
			}
		});

		// trigger resume previous game button
		btnResume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Intent gameIntent = new Intent(getBaseContext(),
						CrosswordActivity.class);
				gameIntent.putExtra(CrosswordActivity.INTENT_EXTRA_RESUME_CROSSWORD, true);
				startActivity(gameIntent);
			}
		});

		// trigger 'more games' button, to show the publisher page
		// in the device store
		btnOtherGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Example Studio"));
				startActivity(intent);

				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// trigger leaderboard view
		btnLeaderboards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				// The request code lets onActivityResult spot a reconnect request coming back from
				// this screen.
				startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(
								getApiClient(),
								getString(R.string.leaderboards_id)),
						REQUEST_LEADERBOARDS); // unique id leaderboard

				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// trigger achievement view
		btnAchievements.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				startActivityForResult(
						Games.Achievements
								.getAchievementsIntent(getApiClient()),
						REQUEST_ACHIEVEMENTS);

				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		// trigger credits view
		btnCredits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableAllButtons();
				GameAudio.playSound(GameAudio.SOUND_BUTTON);
				Intent dialogIntent = new Intent(getBaseContext(),
						CreditsActivity.class);
				startActivity(dialogIntent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Prefs prefs = new Prefs(getBaseContext());

		adsCheck(prefs);

		// ad.resume runs after adsCheck, so a banner just hidden by adsCheck still receives it.
		ad.resume();
		
		GameAudio.onResumeActivity(this);

		if (isSignedIn()) {
			refreshUI();
		}
		if (rateMe.isDialogEligable()) {
			rateMe.showDialog();
		}

	}

	@Override
	protected void onDestroy() {
		ad.destroy(); // destroy ad on destroying activity
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ad.pause(); //pause ad when activity is paused

		GameAudio.onPauseActivity(this);

		super.onPause();
	}

	private void setButtonEnabled(ImageButton btn, boolean enable) {
		// Unchanged states are skipped so the enable and disable animations do not replay.
		// INVISIBLE buttons are never changed; GONE ones still are.
		if (btn.isEnabled() != enable && btn.getVisibility() != View.INVISIBLE) { //if button state was changed and it is visible
			btn.setEnabled(enable);
			if (enable) {
				Animation animation = AnimationUtils
						.loadAnimation(getBaseContext(), R.anim.enable);
				btn.startAnimation(animation);
			} else {
				Animation animation = AnimationUtils
						.loadAnimation(getBaseContext(), R.anim.disable);
				btn.startAnimation(animation);
			}
		}
	}

	// refresh activity UI depending if logged in or not
	private void refreshUI() {
		setButtonEnabled(btnStartNew, true);
		// Resume is offered only while GameState holds a root game block.
		setButtonEnabled(btnResume, GameState.rootGameBlock != null); // if there is game to resume allow to do that
		setButtonEnabled(btnOtherGames, true);
		setButtonEnabled(btnLeaderboards, isSignedIn());
		setButtonEnabled(btnAchievements, isSignedIn());
		setButtonEnabled(btnCredits, true);
		// Premium can be bought only once billing setup has succeeded and the user is not yet
		// premium.
		setButtonEnabled(btnPremium, (isIabStarted && !isPremium));
		setButtonEnabled(btnSettings, true);
		setButtonEnabled(btnSign, true);
		setButtonEnabled(btnShare, true);
		setButtonEnabled(btnHelp, true);

		textSign.clearAnimation();
		String info = getString(R.string.not_signed_in_info);

		if (isSignedIn()) {
			btnSign.setImageResource(isPremium ? R.drawable.sign_out_premium : R.drawable.sign_out);
			info = String.format(getString(R.string.signed_in_info), Games.Players
					.getCurrentPlayer(getApiClient()).getDisplayName());
			btnSign.clearAnimation();
		} else {
			btnSign.setImageResource(isPremium ? R.drawable.sign_in_premium : R.drawable.sign_in);
			Animation pulsateAnimation = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.pulsate);
			btnSign.startAnimation(pulsateAnimation);
		}

		textSign.setText(info);
	}

	private void disableAllButtons() {
		setButtonEnabled(btnStartNew, false);
		setButtonEnabled(btnResume, false);
		setButtonEnabled(btnOtherGames, false);
		setButtonEnabled(btnLeaderboards, false);
		setButtonEnabled(btnAchievements, false);
		setButtonEnabled(btnCredits, false);
		setButtonEnabled(btnSign, false);
		setButtonEnabled(btnPremium, false);
		setButtonEnabled(btnSettings, false);
		setButtonEnabled(btnShare, false);
		setButtonEnabled(btnHelp, false);
	}

	@Override
	public void onSignInFailed() {
		// Without sign-in, progress comes from the values stored in Prefs.
		restoreProgressOffline();
		refreshUI();
	}

	@Override
	public void onSignInSucceeded() {
		textSign.setText(R.string.syncing); // inform user of state change
		Animation pulsateAnimation = AnimationUtils.loadAnimation(
				getBaseContext(), R.anim.pulsate);
		textSign.startAnimation(pulsateAnimation);

		//if it is first time loading snapshots for current user this session, need to load them online
		if (!isProfileSynced) {
			loadSnapshot();
		} else {
			refreshUI();
		}
	}

	// load App State for signed in Player
	private void loadAppState() {
		// This fallback runs when no snapshot was returned, and it reads App State slot 0.
		AppStateManager.load(getApiClient(), CLOUD_SLOT).setResultCallback(
				new ResultCallback<AppStateManager.StateResult>() {
					@Override
					public void onResult(AppStateManager.StateResult result) {
						AppStateManager.StateConflictResult conflictResult = result
								.getConflictResult();
						AppStateManager.StateLoadedResult loadedResult = result
								.getLoadedResult();
						// A loaded result takes priority; the conflict branch runs only when there
						// is no loaded result.
						if (loadedResult != null) {
							processAppStateLoaded(loadedResult);
						} else if (conflictResult != null) {
							processAppStateConflict(conflictResult);
						}
					}
				});
	}

	// load Snapshots for signed in Player
	private void loadSnapshot() {

		// await() blocks, so the open and the conflict resolution run off the main thread.
		// onPostExecute then returns to the main thread for the UI work.
		AsyncTask<Void, Void, Snapshot> task = new AsyncTask<Void, Void, Snapshot>() {
			private Snapshots.OpenSnapshotResult result;

			@Override
			protected Snapshot doInBackground(Void... params) {
				// open save game
				result = Games.Snapshots.open(getApiClient(),
						CURRENT_SAVE_NAME, true).await();
				return processSnapshotOpenResult(result, 0);
			}

			protected Snapshot processSnapshotOpenResult(
					Snapshots.OpenSnapshotResult result, int retryCount) {
				retryCount++;
				int status = result.getStatus().getStatusCode();
				Log.i("loadSnapshot", "Save Result status: " + status);
				Snapshot resolvedSnapshot = null;
				if (status == GamesStatusCodes.STATUS_OK) {
					return result.getSnapshot();
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
					return result.getSnapshot();
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					Snapshot snapshot = result.getSnapshot();
					Snapshot conflictSnapshot = result
							.getConflictingSnapshot();

					// Resolve between conflicts by selecting the newest of the
					// conflicting snapshots.
					resolvedSnapshot = snapshot;
					// The newer last-modified timestamp wins. On a tie the opened snapshot is
					// kept.
					if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot
							.getMetadata().getLastModifiedTimestamp()) {
						resolvedSnapshot = conflictSnapshot;
					}

					Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
							.resolveConflict(getApiClient(),
									result.getConflictId(), resolvedSnapshot)
							.await();

					if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
						// Recursively attempt again; onPostExecute loads the resolved result.
						this.result = resolveResult;
						return processSnapshotOpenResult(resolveResult,
								retryCount);
					} else {
						// Failed, log error and return null
						Log.e("loadSnapshot",
								"Could not resolve snapshot conflicts");
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Snapshot result) {
				if (result != null) {
					processSnapshotLoaded(this.result);
				} else {
					//no snapshot available. Try to get progress from App State
					loadAppState();
				}
			}
		};

		task.execute();
	}

	public static void animateButton(View v) {
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				v.isEnabled() ? R.anim.touch : R.anim.touch_disable);
		v.startAnimation(animation);
	}

	/**
	 * Server data is the base. Local data replaces all three fields only when its score is
	 * strictly higher. For example, server score 120 against local 150 takes the local multiplier,
	 * score and crossword together. If a parse fails, the defaults stay as they are: 1 round,
	 * score 0, null crossword.
	 */
	private void processAppStateConflict(AppStateManager.StateConflictResult result) {
		int numberOfRounds = 1;
		long score = 0;
		String savedCrosswordSTR = null;
		byte[] dataOnline = result.getServerData();
		byte[] dataOffline = result.getLocalData();
		// read the server state
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(new String(dataOnline));
			numberOfRounds = jsonObj.getInt(CLOUD_MULTIPLIER);
			score = jsonObj.getLong(CLOUD_SCORE);
			savedCrosswordSTR = jsonObj.getString(CLOUD_CROSSWORD);
		} catch (JSONException e) {
			Log.d("debug", e.getMessage());
		}

		// check is offline has score grater then online
		try {
			jsonObj = new JSONObject(new String(dataOffline));
			// check if there are more points collected offline
			long localScore = jsonObj.getLong(CLOUD_SCORE);
			if (localScore > score) {
				score = localScore;
				numberOfRounds = jsonObj.getInt(CLOUD_MULTIPLIER);
				savedCrosswordSTR = jsonObj.getString(CLOUD_CROSSWORD);
			}

			// If the server crossword could not be read, the local one is used even when the local
			// score is not higher.
			if (savedCrosswordSTR == null) {
				savedCrosswordSTR = jsonObj.getString(CLOUD_CROSSWORD);
			}
		} catch (JSONException e) {
			Log.d("debug", e.getMessage());
		}

		// push result to server
		try {
			JSONObject resolvedJson = new JSONObject();
			resolvedJson.put(CLOUD_MULTIPLIER, numberOfRounds);
			resolvedJson.put(CLOUD_SCORE, score);
			// On Android, putting a null value removes the key, so the resolved state may have no
			// crossword entry.
			resolvedJson.put(CLOUD_CROSSWORD, savedCrosswordSTR);

			// The merged JSON is sent against the resolved version that came with the conflict.
			// The resolved state comes back as loaded, and is restored as a load is.
			AppStateManager.resolve(getApiClient(), result.getStateKey(),
					result.getResolvedVersion(), resolvedJson.toString().getBytes())
					.setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
						@Override
						public void onResult(AppStateManager.StateResult result) {
							if (result.getLoadedResult() != null) {
								processAppStateLoaded(result.getLoadedResult());
							}
						}
					});
		} catch (JSONException e) {
		}

	}

	private void processAppStateLoaded(AppStateManager.StateLoadedResult result) {
		// Slot keys 0, 3 and 2002 are handled alike. Any other key counts as a sync failure and
		// signs the player out.
		switch (result.getStateKey()) {
		case CLOUD_SLOT:
		case 3:
		case 2002: // fall through
			// A slot with no local data still counts as synced.
			if (result.getLocalData() != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(new String(result.getLocalData()));
					int multiplier = jsonObj.getInt(CLOUD_MULTIPLIER);
					long score = jsonObj.getLong(CLOUD_SCORE);
					String savedCrosswordSTR = jsonObj
							.getString(CLOUD_CROSSWORD);
					GameState.restoreProgress(multiplier, score,
							savedCrosswordSTR);
				} catch (JSONException e) {
					Log.d("debug", e.getMessage());
					
				}
			}
			isProfileSynced = true; //flag used to determine if snapshots were loaded at least once from eligable API
			refreshUI();
			break;
		default:
			restoreProgressOffline();
			signOut();
			isProfileSynced = false;
			refreshUI();
			// There was an error. Inform user.
			textSign.setText(R.string.synchronization_error);
		}
	}

	private void processSnapshotLoaded(Snapshots.OpenSnapshotResult result) {
		// A JSON parse failure still marks the profile synced. An IOException while reading is a
		// load error, as a failed open is.
		if (result.getStatus().isSuccess()) {
			Snapshot snapshot = result.getSnapshot();
			try {
				mSaveGameData = snapshot.getSnapshotContents()
						.readFully();
				try {
					JSONObject jsonObj;
					int multiplier;
					long score;
					String savedCrosswordSTR;
					jsonObj = new JSONObject(new String(mSaveGameData));
					multiplier = jsonObj.getInt(CLOUD_MULTIPLIER);
					score = jsonObj.getLong(CLOUD_SCORE);
					savedCrosswordSTR = jsonObj.getString(CLOUD_CROSSWORD);
					GameState.restoreProgress(multiplier, score,
							savedCrosswordSTR);
					Log.d("SNAPSHOTS", "read online");
				} catch (JSONException e) {
					Log.d("debug", e.getMessage());
				}
				
				isProfileSynced = true; //flag used to determine if snapshots were loaded at least once from eligable API
				refreshUI();
			} catch (IOException e) {
				Log.e("loadSnapshot", "Error while reading Snapshot.", e);
				restoreProgressOffline();
				signOut();
				refreshUI();
				textSign.setText(R.string.synchronization_error);
			}
		} else {
			Log.e("loadSnapshot",
					"Error while loading: "
							+ result.getStatus().getStatusCode());
			restoreProgressOffline();
			signOut();
			isProfileSynced = false;
			refreshUI();
			// There was an error. Inform user.
			textSign.setText(R.string.synchronization_error);
		}
	}

	private void restoreProgressOffline() {
		Prefs prefs = new Prefs(getBaseContext());
		GameState.restoreProgress(prefs.getOfflineMultiplier(),
				prefs.getOfflineScore(), prefs.getOfflineCrossword());
		Log.d("SNAPSHOTS", "read offline");
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Every start adds one. A stop that does not finish the activity takes it back, so only a
		// start whose activity then finishes stays counted.
		rateMe.increment();
		// register analytics
		Tracker t = ((LoadsOfWordsApplication) getApplication()).getTracker();
		t.setScreenName(getString(R.string.ACTIVITY_MAIN_MENU));
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	@Override
	protected void onStop() {
		if (!isFinishing()) {
			rateMe.decrement();
		}
		super.onStop();
		mHelper.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Billing gets the first look at results. The reconnect check below runs whatever billing
		// returned.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data) ) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		// if Achievements or Leaderboards ask for a reconnect (10001), sign off user
		if (resultCode == 10001
				&& (requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARDS)) {
			// Disconnecting and then taking the failed-sign-in path restores local progress and
			// re-enables the buttons. Clearing isProfileSynced forces a fresh snapshot load on the
			// next sign-in.
			mHelper.disconnect();
			isProfileSynced = false;
			onSignInFailed();
		}
	}

}
