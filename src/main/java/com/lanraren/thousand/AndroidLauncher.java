/*
 * Hosts the libGDX card game on Android and links it to Google Play Games sign-in, leaderboards,
 * achievements, invitations and real-time rooms, to Firestore documents that carry game state and
 * chat, and to AdMob banner and interstitial ads chosen by stored consents. onCreate reads
 * consents, builds the game and its view and starts sign-in. The sign-in result reaches
 * onConnected, which loads the player profile and may restore a saved match. A match starts in one
 * of two ways: from a rooms or quick-game activity result (startGame then startNewGame), or from a
 * Play Games room once enough peers connect (startGame(Room)). Both ways set roomId, the Firestore
 * document id that setListeners, sendGameState and sendTextMessage rely on. setGameStarted(false)
 * ends a match: it deletes local files and calls cleanUp, which removes the room documents, the
 * saved preferences and the listeners.
 */
package com.lanraren.thousand;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lanraren.thousand.model.Variant;
import com.lanraren.thousand.screens.GameplayScreen;
import com.lanraren.thousand.screens.MainMenuScreen;

import dae.gdprconsent.ConsentHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Launches the Android
 * application.
 */
public class AndroidLauncher extends AndroidApplication implements PlayServices {
	
	/**
	 * Changed only through setGameStarted. startGame(Room) returns early while this is true, so a
	 * second peers-connected callback does not start the same match twice.
	 */
	private boolean gameStarted;
	
	/**
	 * Rules chosen in the menu. Its ordinal plus 25 gives the variant number, or plus 27 on the
	 * no-time path. For example ordinal 1 gives 26, or 28. Its toString is the ITEM_ID in
	 * analytics events.
	 */
	private GameRules selectedRules;
	/**
	 * Request code used to invoke sign in user interactions.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request codes are passed to startActivityForResult and matched again in onActivityResult.
	 * They must stay distinct, or a result would be routed to the wrong branch.
	 */
	private static final int RC_WAITING_ROOM = 9002;
	private static final int RC_INVITATION_INBOX_REAL_TIME = 9003;
	private static final int RC_SELECT_PLAYERS_REAL_TIME = 9004;
	private static final int RC_SELECT_PLAYERS_NO_TIME_REAL_TIME = 9005;
	/**
	 * onActivityResult has no branch for the leaderboard and achievement codes, so those results
	 * go only to the superclass.
	 */
	private static final int REQUEST_LEADERBOARDS = 8000;
	private static final int REQUEST_ACHIEVEMENTS = 8001;
	private static final int RC_INVITATION_INBOX = 9007;
	/**
	 * Results for both of these codes carry EXTRA_ROOM_ID. They either start the Firestore-backed
	 * match or clean up.
	 */
	private static final int REQUEST_CODE_QUICK_GAME = 100;
	private static final int REQUEST_CODE_ROOMS = 200;
	
	
	/**
	 * shouldStartGame needs this many connected participants, shouldCancelGame cancels below this
	 * many participants of any state, and showWaitingRoom passes it as the minimum to start.
	 */
	private static final int MIN_PLAYERS = 3;
	
	private static final String TAG = "AndroidLauncher";
	private GoogleSignInAccount signedInAccount;
	
	private List<String> playerNames = new ArrayList<>();
	/**
	 * Set from the current Player when onConnected's profile load succeeds.
	 */
	private String mPlayerId;
	
	private static final int GOOGLE_API_ERROR = 10001;
	/**
	 * Assigned at the very end of onCreate and returned by getInstance, so it is null until the
	 * first onCreate has finished.
	 */
	private static AndroidLauncher androidLauncher;
	/**
	 * Created in onCreate before hookView, because initializeForView needs the game. Callbacks
	 * test it for null because some can arrive before it exists.
	 */
	private ThousandGame thousandGame;
	
	/**
	 * Incoming message data waiting to be passed to the game.
	 */
	private BlockingQueue<byte[]> messagesQueue;
	/**
	 * Consumer thread started by takeDataFromQueue. onDestroy interrupts it, and the resulting
	 * InterruptedException breaks its loop.
	 */
	private Thread takeThread;
	/**
	 * Created and first loaded in onCreate. Its AdListener reloads it after each close, and
	 * startGame(Room) reloads it when it is not loaded. It is shown when the player leaves a
	 * finished game.
	 */
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Holds information about the current playing room, so that if we
	 * have to leave the room, we can give the room back up to the
	 * room configuration we used to join the room in the first place,
	 * in case we want to re-join it.
	 */
	private Room mRoom;
	/**
	 * Set when a room is created or an invitation is accepted. leaveRoom needs both this and mRoom
	 * to be non-null, and it clears both after leaving.
	 */
	private RoomConfig mJoinedRoomConfig;
	
	private Activity thisActivity = this;
	/**
	 * The libGDX view returned by initializeForView. hookView adds it to the layout first, so the
	 * banner sits above it.
	 */
	private View gameView;
	/**
	 * SMART_BANNER view aligned to the bottom centre in hookView. Its request type follows
	 * allowsPersonalAds.
	 */
	private AdView adView;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Firestore instance. Match state lives in collection "games" and chat in collection "chat",
	 * both keyed by roomId.
	 */
	private FirebaseFirestore db;
	/**
	 * Copy of the display name. It is handed to the game on the libGDX thread once the player
	 * loads.
	 */
	private String profileNickname;
	/**
	 * Built on the libGDX thread by ProfileLoaderListener. It stays null until the profile image
	 * has loaded.
	 */
	private Texture profileTexture;
	/**
	 * Replaced with an empty list on the UI thread by requestForPlayersImagesRealTime. Each
	 * MImageLoaderListener removes itself from it after uploading its texture.
	 */
	private ArrayList<MImageLoaderListener> mImageLoaderListeners;
	/**
	 * Set true by onConnected and false after a successful signOut. The network receiver starts
	 * sign-in only while this is false.
	 */
	private boolean connected;
	/**
	 * When true, onActivityResult ignores the waiting-room result entirely.
	 */
	private boolean mWaitingRoomFinishedFromCode = false;
	/**
	 * Both Firestore listeners are attached at most once by setListeners. cleanUp removes them and
	 * sets them to null, so the next setListeners call attaches listeners for the new roomId.
	 */
	private ListenerRegistration chatListener;
	private ListenerRegistration gameStateListener;
	/**
	 * Resolved in onConnectedToRoom from the current player id. sendToAllReliably uses it to skip
	 * sending to itself.
	 */
	private String mMyParticipantId;
	
	/**
	 * Read by onPeerDeclined. While this is false, a room that drops below MIN_PLAYERS
	 * participants is left.
	 */
	private boolean mPlaying = false;
	private GameMode gameMode = GameMode.REAL_TIME;
	/**
	 * Display names in seat order; the first entry decides who plays first. It is replaced from
	 * saved JSON in onConnected, from room participants in startGame(Room), or from the Firestore
	 * "players" field in startNewGame.
	 */
	private List<String> participants = new ArrayList<>();
	/**
	 * Map of player images. startNewGame reads it from the Firestore document, and sendGameState
	 * writes it back unchanged on every update.
	 */
	private Map<String, String> images = new LinkedHashMap<>();
	/**
	 * Stays 0 until a menu path sets it. startNewGame returns without preparing a screen when no
	 * Variant has this number.
	 */
	private int variant = 0;
	private SharedPreferences preferences;
	/**
	 * Intent extra keys shared with QuickGameActivity and RoomsActivity, for both the requests and
	 * the EXTRA_ROOM_ID in their results.
	 */
	static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
	static final String EXTRA_RULES = "EXTRA_RULES";
	static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
	private ProfileLoaderListener profileLoaderListener;
	/**
	 * Stays empty when the player has no hi-res image URI. It is passed on as EXTRA_IMAGE_URI.
	 */
	private String hiResImageUri = "";
	static final String EXTRA_IMAGES = "EXTRA_IMAGES";
	static final String EXTRA_PLAYER_NAMES = "EXTRA_PLAYER_NAMES";
	static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
	/**
	 * Firestore document id for the match and its chat. It is null until an activity result or
	 * startGame(Room) sets it, and cleanUp has a fallback for null.
	 */
	private String roomId;
	/**
	 * Both callbacks are set to null by the achievement checks after they run.
	 */
	private ResultCallback<Leaderboards.LoadPlayerScoreResult> pointsCallback;
	private ResultCallback<Leaderboards.LoadPlayerScoreResult> winsCallback;
	/**
	 * Consent flags are read once in onCreate. They decide the ad request type, analytics
	 * collection, Crashlytics and messaging auto-init.
	 */
	private boolean allowsPersonalAds;
	private boolean allowsStatistics;
	private boolean allowsCrashReports;
	private boolean allowsMessaging;
	/**
	 * Set true on the libGDX thread when the give-up or options dialog opens. It is cleared by
	 * releaseOnBackPressed and by startGame(Room). While true, back and menu presses open no
	 * dialog.
	 */
	private boolean blockOnBackAndOptions;	
	/**
	 * Null until the player loads. It tags game-state documents as "sender" and is this device's
	 * field name in chat documents.
	 */
	private String mDisplayName;
	/**
	 * Retries sign-in when connectivity returns before any sign-in has succeeded. It is registered
	 * in onResume and unregistered in onPause.
	 */
	private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver() {
		@Override
		protected void onConnectionStatusChanged(boolean isConnected) {
			super.onConnectionStatusChanged(isConnected);
			// Sign-in starts only when all three hold: not yet connected, now online, and no
			// display name loaded.
			if (!connected) {
				if (isConnected) {
					if (mDisplayName == null) {
						System.out.println("isConnected = " + isConnected);
						startSignInIntent();
					}
				}
			}
		}
	};
	
	/**
	 * Turns the loaded profile drawable into a libGDX texture for the game.
	 */
	private class ProfileLoaderListener implements ImageManager.OnImageLoadedListener {
		
		@Override
		public void onImageLoaded(Uri uri, final Drawable drawable, boolean isRequestedDrawable) {
			if (drawable == null) {
				return;
			}
			final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			
			// Before libGDX has started, Gdx.app is null and the image is dropped.
			// MImageLoaderListener instead retries in that case.
			if (Gdx.app == null || bitmap == null) {
				return;
			}
			
			// GL calls must run on the render thread, so the upload is posted there.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					
					// Allocates an empty RGBA texture the size of the bitmap, uploads the bitmap
					// pixels into it through GLUtils, then unbinds so libGDX sees no texture
					// bound.
					profileTexture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, profileTexture.getTextureObjectHandle());
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					
					if (thousandGame != null) {
						thousandGame.setProfileImage(profileTexture);
					}
				}
			});
		}
	}
	
	/**
	 * Captured when the activity is constructed, before onCreate installs crashHandler, so it holds
	 * the handler that was active before. crashHandler reports the crash first and then passes it
	 * on, keeping the usual crash behaviour.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Thread.UncaughtExceptionHandler crashHandler = (th, ex) -> {
		reportCrash(ex);
		previousHandler.uncaughtException(th, ex);
	};
	/**
	 * Tagging events
	 */
	private void achievementsEvent() {
		// The analytics helpers share one pattern: a SELECT_CONTENT event whose CONTENT_TYPE names
		// the action. They skip logging when analytics has not been created yet.
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "achievements");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	/**
	 * Runs at the end of onConnected. It reads the activation hint (the bundle the app was
	 * launched with) and joins the room of any invitation in it.
	 */
	private void checkForInvitation() {
		// Accept an invitation that started the app, if there is one.
		
		System.out.println("checkForInvitation");
		
		if (isSignedIn()) {
			
			System.out.println("isSignedIn");
			
			Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this)).getActivationHint()
					.addOnSuccessListener(new OnSuccessListener<Bundle>() {
						@Override
						public void onSuccess(Bundle bundle) {
							if (bundle != null) {
								
								System.out.println("bundle = " + bundle);
								
								Invitation invitation = bundle.getParcelable(Multiplayer.EXTRA_INVITATION);
								
								if (invitation != null) {
									
									System.out.println("invitation = " + invitation);
									
									// accept invitation
									
									mJoinedRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
											.setInvitationIdToAccept(invitation.getInvitationId())
											.setOnMessageReceivedListener(mMessageReceivedHandler)
											.setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
											.build();
									GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(AndroidLauncher.this);
									if (googleSignInAccount != null) {
										System.out.println("lastSignedInAccount = " + googleSignInAccount);
										Games.getRealTimeMultiplayerClient(AndroidLauncher.this, googleSignInAccount).join(mJoinedRoomConfig);
										// Window flags must be changed on the UI thread, so
										// keep-screen-on is posted there.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
											}
										});
									} else {
										showNotConnectedToast();
									}
								}
							}
						}
					});
		}
	}
	private void checkPointsAchievements(final long oldScore, final long score) {
		if (isSignedIn()) {
			// Each threshold is checked on its own. Crossing one unlocks that achievement and
			// reveals the next, so one large jump unlocks several. Example: old 950, new 10,030
			// unlocks 1,000 and 10,000 and reveals 10,000 and 100,000.
			if (oldScore < 1000 && score >= 1000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_1_000_points));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_10_000_points));
			}
			if (oldScore < 10000 && score >= 10000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_10_000_points));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_100_000_points));
			}
			if (oldScore < 100000 && score >= 100000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_100_000_points));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_1_000_000_points));
			}
			if (oldScore < 1000000 && score >= 1000000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_1_000_000_points));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_10_000_000_points));
			}
			if (oldScore < 10000000 && score >= 10000000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_10_000_000_points));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_100_000_000_points));
			}
			if (oldScore < 100000000 && score >= 100000000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_100_000_000_points));
			}
			// Cleared after the check. The same happens to winsCallback in checkWinsAchievements.
			pointsCallback = null;
		} else {
			// Without an account, shows the not-connected toast and starts sign-in again.
			showNotConnectedToast();
			logIn();
		}
	}
	private void checkWinsAchievements(final long oldScore, final long score) {
		if (isSignedIn()) {
			// The first-win achievement unlocks only on the step from 0 to 1 wins.
			if (oldScore == 0 && score == 1) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.unlock(getString(R.string.achievement_first_win));
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_3_wins));
			}
			// Every call adds one step to each incremental wins achievement, whatever the score.
			// The next tier is revealed when the score equals the previous tier's count. Example:
			// score 3 reveals the 5-wins achievement, while 3-wins has just reached three steps.
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_3_wins), 1);
			if (score == 3) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_5_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_5_wins), 1);
			if (score == 5) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_10_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_10_wins), 1);
			if (score == 10) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_30_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_30_wins), 1);
			if (score == 30) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_50_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_50_wins), 1);
			if (score == 50) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_100_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_100_wins), 1);
			if (score == 100) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_300_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_300_wins), 1);
			if (score == 300) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_500_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_500_wins), 1);
			if (score == 500) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_1000_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_1000_wins), 1);
			if (score == 1000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_3000_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_3000_wins), 1);
			if (score == 3000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_5000_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_5000_wins), 1);
			if (score == 5000) {
				Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.reveal(getString(R.string.achievement_10000_wins));
			}
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.increment(getString(R.string.achievement_10000_wins), 1);
			winsCallback = null;
		} else {
			showNotConnectedToast();
			logIn();
		}
	}
	/**
	 * Called from onCreate. It only starts the sign-in activity; the result arrives in
	 * onActivityResult.
	 */
	private void createApi() {
		startSignInIntent();
	}
	@NonNull
	private OnFailureListener createFailureListener(final String operation) {
		return new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
			}
		};
	}
	private void disconnectedEvent() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "disconnected");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	/**
	 * Called from setGameStarted(true). It logs the selected rules when there are any.
	 */
	private void gameStartedEventRealTime() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			if (selectedRules != null) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedRules.toString());
			}
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game_started_real_time");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	public static AndroidLauncher getInstance() {
		return androidLauncher;
	}
	
	/**
	 * The AdMob network extra "npa" set to "1" asks for non-personalized ads. It is attached when
	 * personal-ads consent is missing.
	 */
	private Bundle getNonPersonalizedAdsBundle() {
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		return extras;
	}
	
	/**
	 * Posts the gpsMissing toast to the UI thread, so any thread can call it.
	 */
	private void gpsMissing() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String gpsMissing = getString(R.string.gpsMissing);
				Toast.makeText(AndroidLauncher.this, gpsMissing, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Relies only on the cached last account, which is null when nobody has signed in.
	 */
	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}
	private void leaderboardsEvent() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "leaderboards");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	/**
	 * One-shot timer: after howLong milliseconds leaveRoom runs on the UI thread. toMainMenu
	 * passes 500.
	 */
	private void leaveRoomAfterGivenTime(final long howLong) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leaveRoom();
					}
				});
				// The timer's thread ends after this single task.
				timer.cancel();
			}
		}, howLong);
	}
	/**
	 * Handles a successful sign-in. It registers for invitations, loads the player's name and
	 * image, restores a saved match if one exists, then checks for a launching invitation.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		
		System.out.println("googleSignInAccount = " + googleSignInAccount);
		
		connected = true;
		
		// Registering here lets invitations that arrive during play show a toast through
		// mInvitationCallback.
		mInvitationsClient = Games.getInvitationsClient(AndroidLauncher.this, googleSignInAccount);
		
		// register listener so we are notified if we receive an invitation to play
		// while we are in the game
		mInvitationsClient.registerInvitationCallback(mInvitationCallback);
		
		// get the player's name, id and image from the PlayersClient
		PlayersClient playersClient = Games.getPlayersClient(AndroidLauncher.this, googleSignInAccount);
		// The player loads asynchronously. On success the name reaches the game, and the hi-res
		// image is requested through ProfileLoaderListener.
		playersClient.getCurrentPlayer().addOnSuccessListener(
				new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(Player player) {
						mDisplayName = player.getDisplayName();
						profileNickname = mDisplayName;
						if (thousandGame != null) {
							thousandGame.setDisplayName(mDisplayName);
							// setDisplayName is called directly in this callback, while
							// setProfileNickname is posted to the libGDX thread.
							Gdx.app.postRunnable(() -> thousandGame.setProfileNickname(profileNickname));
						}
						mPlayerId = player.getPlayerId();
						ImageManager imgManager = ImageManager.create(AndroidLauncher.this);
						profileLoaderListener = new ProfileLoaderListener();
						if (player.getHiResImageUri() != null) {
							hiResImageUri = player.getHiResImageUri().toString();
						}
						imgManager.loadImage(profileLoaderListener, player.getHiResImageUri());
					}
				}).addOnFailureListener(createFailureListener("There was a problem getting the player!"));
		
		Gson gson = new Gson();
		// startGame(Room) saves participants as a JSON array under this key. When nothing parses
		// into an array, participants keeps its current value.
		String[] participantsPreferences = gson.fromJson(preferences.getString(Prefs.PREF_PARTICIPANTS, ""), String[].class);
		if (participantsPreferences != null) {
			// Arrays.asList gives a fixed-size list, so restoreGame receives an ArrayList copy
			// instead.
			participants = Arrays.asList(participantsPreferences);
		}
		String lastGameRoomId = preferences.getString(Prefs.PREF_LAST_GAME_ROOM_ID, "");
		// Falls back to 25 when no variant was saved.
		int variantID = preferences.getInt(Prefs.PREF_VARIANT, 25);
		
		System.out.println("lastGameRoomId = " + lastGameRoomId);
		
		// A saved room id means a match was started and not cleaned up. The Firestore listeners
		// are reattached and the game is restored with the saved seats.
		if (!TextUtils.isEmpty(lastGameRoomId)) {
			roomId = lastGameRoomId;
			setListeners();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
			Variant foundVariant = null;
			for (Variant v : Variant.values()) {
				if (v.getVariant() == variantID) {
					foundVariant = v;
					break;
				}
			}
			if (foundVariant == null) {
				// An unknown saved variant returns here, which also skips checkForInvitation.
				return;
			}
			thousandGame.restoreGame(foundVariant, new ArrayList<>(participants));
		}
		checkForInvitation();
	}
	/**
	 * Same request as requestNewInterstitialPersonalized except for the non-personalized extras
	 * bundle. The result loads into mInterstitialAd.
	 */
	private void requestNewInterstitialNonPersonalized() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice(getString(R.string.cubot))
				.addTestDevice(getString(R.string.l65))
				.addTestDevice(getString(R.string.J5))
				.addTestDevice(getString(R.string.M4))
				.addTestDevice(getString(R.string.PHONEPAD))
				.addTestDevice(getString(R.string.G2Mini))
				.addTestDevice(getString(R.string.nokia7plus))
				.addTestDevice(getString(R.string.lenovoTab))
				.addTestDevice(getString(R.string.nokia5))
				.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	private void requestNewInterstitialPersonalized() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice(getString(R.string.cubot))
				.addTestDevice(getString(R.string.l65))
				.addTestDevice(getString(R.string.J5))
				.addTestDevice(getString(R.string.M4))
				.addTestDevice(getString(R.string.PHONEPAD))
				.addTestDevice(getString(R.string.G2Mini))
				.addTestDevice(getString(R.string.nokia7plus))
				.addTestDevice(getString(R.string.lenovoTab))
				.addTestDevice(getString(R.string.nokia5))
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Scores that are multiples of 5 stay as they are; others are cut down to a multiple of 10.
	 * Example: 137 gives 130, 135 stays 135, 140 stays 140. Integer division truncates toward
	 * zero, so -137 gives -130.
	 */
	private long roundScore(final long score) {
		long roundedScore = score;
		if (score % 10 != 0) {
			if (score % 5 != 0) {
				roundedScore = (score / 10) * 10;
			}
		}
		return roundedScore;
	}
	/**
	 * Also stores the room in mRoom. Example: three participants with two connected gives 2, below
	 * MIN_PLAYERS, so the result is false.
	 */
	private boolean shouldStartGame(Room room) {
		mRoom = room;
		int connectedPlayers = 0;
		for (Participant p : room.getParticipants()) {
			if (p.isConnectedToRoom()) {
				++connectedPlayers;
			}
		}
		return connectedPlayers >= MIN_PLAYERS;
	}
	private void showError(final int statusCode) {
		// Code 6 shows the noInternet toast. Any code other than 0 and 6500 then asks the game to
		// re-enter, so code 6 does both.
		if (statusCode == 6) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String noInternet = getString(R.string.noInternet);
					Toast.makeText(AndroidLauncher.this, noInternet, Toast.LENGTH_LONG).show();
				}
			});
		}
		if (statusCode != 0 && statusCode != 6500) {
			reEnter();
		}
	}
	private InvitationCallback mInvitationCallback = new InvitationCallback() {
		@Override
		public void onInvitationReceived(@NonNull Invitation invitation) {
			// Shows the inviter's name and keeps the screen on. The invitation is not joined here;
			// joining happens through the inbox or the activation hint.
			runOnUiThread(() -> Toast.makeText(AndroidLauncher.this,
					getString(R.string.haveInvitation) + " " + invitation.getInviter().getDisplayName(),
					Toast.LENGTH_LONG).show());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
		
		@Override
		public void onInvitationRemoved(@NonNull String invitationId) {
			Toast.makeText(AndroidLauncher.this, "An invitation was removed.", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Sign out the current game-based account.
	 */
	private void signOut() {
		// Signs out of the games sign-in client only when an account is cached.
		Log.d(TAG, "signOut()");
		if (isSignedIn()) {
			GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
					GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
			signInClient.signOut().addOnCompleteListener(this,
					new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (task.isSuccessful()) {
								Log.d(TAG, "signOut(): success");
								// connected goes false only on success. After that, the network
								// receiver may start sign-in again.
								connected = false;
							} else {
								Log.d(TAG, "signOut(): failed");
							}
						}
					});
		} else {
			showNotConnectedToast();
		}
	}
	/**
	 * Runs after a rooms or quick-game activity returns OK. It looks up the chosen Variant, loads
	 * seats and images from the room's Firestore document and prepares the game screen.
	 */
	private void startNewGame() {
		Variant fVariant = null;
		for (Variant v : Variant.values()) {
			if (v.getVariant() == variant) {
				fVariant = v;
				break;
			}
		}
		if (fVariant == null) {
			return;
		}
		final Variant foundVariant = fVariant;
		// roomId has to be set from the activity result before this runs, since it names the
		// document.
		DocumentReference docRef = db.collection("games").document(roomId);
		docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
			@Override
			public void onSuccess(DocumentSnapshot snapshot) {
				// Firestore returns array fields as lists and map fields as maps, hence these
				// unchecked casts.
				participants = (List<String>) snapshot.get("players");
				images = (Map<String, String>) snapshot.get("images");
				// The player whose display name equals the room id counts as first player.
				boolean firstPlayer = roomId.equals(mDisplayName);
				thousandGame.prepareGameScreen(gameMode, foundVariant, 24,
						3, 1, 180, firstPlayer, mDisplayName, participants);
			}
		});
	}
	/**
	 * Start a sign in activity. The result is handled in onActivityResult.
	 */
	private void startSignInIntent() {
		// Launches sign-in only when some activity can handle the intent. Otherwise nothing
		// happens and no result arrives.
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = signInClient.getSignInIntent();
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, RC_SIGN_IN);
		}
	}
	/**
	 * Logs the event, then opens the achievements UI. Signed-out users only see a toast.
	 */
	@Override
	public void achievements() {
		achievementsEvent();
		if (isSignedIn()) {
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
							}
						}
					});
		} else {
			showNotConnectedToast();
		}
	}
	@Override
	public void addPoints(final int points) {
		if (isSignedIn()) {
			// Loads the all-time public score, adds the points, rounds, submits, then checks point
			// achievements against the old raw score.
			Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_points),
							LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_PUBLIC)
					.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
						@Override
						public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
							long newScore;
							LeaderboardScore data = annotatedData.get();
							if (data == null) {
								newScore = 0;
							} else {
								newScore = data.getRawScore();
							}
							long oldScore = newScore;
							newScore += points;
							// Example: stored 1,200 plus 137 is 1,337, rounded to 1,330. Plus 135
							// gives 1,335, which is kept.
							long score = roundScore(newScore);
							GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AndroidLauncher.this);
							LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(AndroidLauncher.this, account);
							if (leaderboardsClient != null) {
								leaderboardsClient.submitScore(getString(R.string.leaderboard_points), score);
							}
							checkPointsAchievements(oldScore, score);
						}
					});
		} else {
			logIn();
		}
	}
	@Override
	public void addPointsForWin() {
		if (isSignedIn()) {
			// Same flow as addPoints on the wins leaderboard, adding exactly one win without
			// rounding.
			Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_wins),
							LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_PUBLIC)
					.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
						@Override
						public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
							long newScore;
							LeaderboardScore data = annotatedData.get();
							if (data == null) {
								newScore = 0;
							} else {
								newScore = data.getRawScore();
							}
							long oldScore = newScore;
							newScore += 1;
							GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AndroidLauncher.this);
							LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(AndroidLauncher.this, account);
							if (leaderboardsClient != null) {
								leaderboardsClient.submitScore(getString(R.string.leaderboard_wins), newScore);
							}
							checkWinsAchievements(oldScore, newScore);
						}
					});
		} else {
			showNotConnectedToast();
			logIn();
		}
	}
	@Override
	public void appDisposed() {
		// Disposing the app ends any match, which also deletes local files and runs cleanUp.
		setGameStarted(false);
	}
	/**
	 * Without a room id the documents keyed by the player's display name are deleted, or those
	 * keyed "test" when the name is unknown too. Both the game and the chat document go, together
	 * with the saved room id, participants and variant. The game-state and chat listeners are
	 * detached, so the next room gets its own.
	 */
	public void cleanUp() {
		// Falls back to the display name, then to "test", so the deletes always name some
		// document.
		String roomIdTemp = roomId;
		System.out.println("roomId = " + roomId);
		if (roomId == null) {
			roomIdTemp = mDisplayName;
			if (roomIdTemp == null) {
				roomIdTemp = "test";
			}
		}
		db.collection("games").document(roomIdTemp).delete()
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						Log.d(TAG, "DocumentSnapshot deleted");
					}
				});
		db.collection("chat").document(roomIdTemp).delete()
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						Log.d(TAG, "DocumentSnapshot deleted");
					}
				});
		// Removing all three keys stops onConnected from restoring this match after a restart.
		preferences.edit().remove(Prefs.PREF_LAST_GAME_ROOM_ID).apply();
		preferences.edit().remove(Prefs.PREF_PARTICIPANTS).apply();
		preferences.edit().remove(Prefs.PREF_VARIANT).apply();
		if (gameStateListener != null) {
			gameStateListener.remove();
			gameStateListener = null;
		}
		if (chatListener != null) {
			chatListener.remove();
			chatListener = null;
		}
		// Posted so the window flag is changed on the UI thread, whichever thread calls cleanUp.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	@Override
	public void consents() {
		// Reopens the consent activity in change mode through the "changeConsents" extra.
		Intent intent = new Intent(this, MainJavaActivity.class);
		intent.putExtra("changeConsents", true);
		startActivity(intent);
	}
	public void fullGameEventRealTime(GameRules selectedRules) {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			if (selectedRules != null) {
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedRules.toString());
			}
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "full_game_real_time");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	@Override
	public void gameFinished(GameMode gameMode, GameRules gameRules) {
		// Logs the finished game with the rules passed in, not selectedRules, then ends the match.
		fullGameEventRealTime(gameRules);
		setGameStarted(false);
	}
	
	@Override
	public void gaveUp() {
		// Logs the give-up event and ends the match.
		gaveUpEvent();
		setGameStarted(false);
	}
	
	public void gaveUpEvent() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "gave_up");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	@Override
	public String getProfileNickname() {
		return profileNickname;
	}
	
	@Override
	public Texture getProfileTexture() {
		return profileTexture;
	}
	
	/**
	 * Builds the layout with the game view and a banner ad at the bottom.
	 */
	public void hookView() {
		RelativeLayout layout = new RelativeLayout(this);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Sensors are turned off, so libGDX does not register listeners for them.
		cfg.useAccelerometer = false;
		cfg.useGyroscope = false;
		cfg.useCompass = false;
		gameView = initializeForView(thousandGame, cfg);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		if (allowsPersonalAds) {
			showPersonalizedAds();
		} else {
			showNonPersonalizedAds();
		}
		layout.addView(gameView);
		
		RelativeLayout.LayoutParams adParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RelativeLayout draws children in the order they are added, so the banner overlays the
		// bottom centre of the game view.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layout.addView(adView, adParams);
		
		setContentView(layout);
	}
	public void invitationsEventRealTime() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "invitations_real_time");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	@Override
	public void invitationsRealTime() {
		// Only shows the not-connected toast when signed out. A signed-in call does nothing.
		if (!isSignedIn()) {
			showNotConnectedToast();
		}
	}
	public void inviteEventRealTime() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "invite_real_time");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	@Override
	public void inviteNoTimeRealTime(GameRules gameRules) {
		// Sets the rules, logs both events, then opens RoomsActivity with the no-time variant.
		selectedRules = gameRules;
		selectedRulesEventRealTime();
		inviteEventRealTime();
		if (isSignedIn()) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				// The no-time variants sit two above the timed ones. Example: ordinal 0 gives 27,
				// while inviteRealTime would send 25.
				variant = selectedRules.ordinal() + 25 + 2;
				Intent intent = new Intent(this, RoomsActivity.class);
				
				intent.putExtra(EXTRA_DISPLAY_NAME, mDisplayName);
				intent.putExtra(EXTRA_RULES, variant);
				intent.putExtra(EXTRA_IMAGE_URI, hiResImageUri);
				// The chosen room comes back through REQUEST_CODE_ROOMS in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_ROOMS);
			} else {
				showNotConnectedToast();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			showNotConnectedToast();
		}
	}
	
	@Override
	public void inviteRealTime(GameRules gameRules) {
		selectedRules = gameRules;
		selectedRulesEventRealTime();
		inviteEventRealTime();
		if (isSignedIn()) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				// Timed variant: ordinal plus 25, the same formula used by quickGameRealTime and
				// the player-selection result.
				variant = selectedRules.ordinal() + 25;
				Intent intent = new Intent(this, RoomsActivity.class);
				
				intent.putExtra(EXTRA_DISPLAY_NAME, mDisplayName);
				intent.putExtra(EXTRA_RULES, variant);
				intent.putExtra(EXTRA_IMAGE_URI, hiResImageUri);
				startActivityForResult(intent, REQUEST_CODE_ROOMS);
			} else {
				showNotConnectedToast();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			showNotConnectedToast();
		}
	}
	@Override
	public void leaderboards() {
		leaderboardsEvent();
		if (isSignedIn()) {
			// Logs the event, then opens the list of all leaderboards when some activity can show
			// it.
			Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivityForResult(intent, REQUEST_LEADERBOARDS);
							}
						}
					});
		} else {
			showNotConnectedToast();
		}
	}
	public void leaveRoom() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null) {
			RealTimeMultiplayerClient realTimeMultiplayerClient =
					Games.getRealTimeMultiplayerClient(this, account);
			if (mRoom != null) {
				if (mJoinedRoomConfig != null) {
					// Both fields are cleared after leaving, so further calls do nothing until a
					// new room is joined or created.
					realTimeMultiplayerClient.leave(mJoinedRoomConfig, mRoom.getRoomId());
					mJoinedRoomConfig = null;
					mRoom = null;
				}
			}
		} else {
			showNotConnectedToast();
		}
	}
	@Override
	public void logIn() {
		startSignInIntent();
	}
	@Override
	public void logOut() {
		signOut();
	}
	/**
	 * Handles the results of sign in, player selection, the waiting room,
	 * the invitation inbox and the quick game and rooms activities.
	 */
	@Override
	public void onActivityResult(final int request, final int response, final Intent data) {
		super.onActivityResult(request, response, data);
		
		if (request == RC_SIGN_IN) {
			// getResult throws ApiException when sign-in failed or was cancelled. The status code
			// then picks the Play services error dialog.
			Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				signedInAccount = getAccountTask.getResult(ApiException.class);
				onConnected(signedInAccount);
			} catch (ApiException apiException) {
				GoogleApiAvailability.getInstance().getErrorDialog(this, apiException.getStatusCode(),
						GOOGLE_API_ERROR).show();
			}
		} else if (data != null && request == RC_SELECT_PLAYERS_REAL_TIME) {
			// get the invitee list
			if (response != Activity.RESULT_OK) {
				// user canceled
				return;
			}
			// The variant comes from selectedRules, so without rules no room is created.
			if (selectedRules == null) {
				return;
			}
			// Get the invitee list.
			ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			
			// Get auto-match criteria.
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers =
					data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers =
					data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			
			// Auto-match criteria are added only when at least one auto-match player was
			// requested. Example: min 1, max 2 fills up to two strangers.
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria =
						RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}
			
			// Create the room configuration.
			RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(mRoomUpdateCallback)
					.setOnMessageReceivedListener(mMessageReceivedHandler)
					.setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
					.addPlayersToInvite(invitees);
			// This local variant shadows the field, so only the room config gets ordinal plus 25.
			int variant = selectedRules.ordinal() + 25;
			roomConfigBuilder.setVariant(variant);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			
			mJoinedRoomConfig = roomConfigBuilder.build();
			if (isSignedIn()) {
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				if (account != null) {
					RealTimeMultiplayerClient realTimeMultiplayerClient =
							Games.getRealTimeMultiplayerClient(this, account);
					if (mJoinedRoomConfig != null) {
						// Creating the room leads to onRoomCreated, which opens the waiting room.
						realTimeMultiplayerClient.create(mJoinedRoomConfig);
					}
				} else {
					showNotConnectedToast();
				}
			} else {
				showNotConnectedToast();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else if (data != null && request == RC_SELECT_PLAYERS_NO_TIME_REAL_TIME) {
			// get the invitee list
			if (response != Activity.RESULT_OK) {
				// user canceled
				return;
			}
			if (selectedRules == null) {
				return;
			}
			// Get the invitee list.
			ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			
			// Get auto-match criteria.
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers =
					data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers =
					data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria =
						RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}
			
			
			// Create the room configuration.
			RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(mRoomUpdateCallback)
					.setOnMessageReceivedListener(mMessageReceivedHandler)
					.setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
					.addPlayersToInvite(invitees);
			// Same path as the timed selection, but the room variant is ordinal plus 27.
			int variant = selectedRules.ordinal() + 25 + 2;
			roomConfigBuilder.setVariant(variant);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			
			mJoinedRoomConfig = roomConfigBuilder.build();
			if (isSignedIn()) {
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				if (account != null) {
					RealTimeMultiplayerClient realTimeMultiplayerClient =
							Games.getRealTimeMultiplayerClient(this, account);
					if (mJoinedRoomConfig != null) {
						realTimeMultiplayerClient.create(mJoinedRoomConfig);
					}
				} else {
					showNotConnectedToast();
				}
			} else {
				showNotConnectedToast();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else if (request == RC_WAITING_ROOM) {
			// The flag lets code that closed the waiting room itself suppress this handling.
			if (mWaitingRoomFinishedFromCode) {
				return;
			}
			
			if (response == Activity.RESULT_OK) {
				// (START GAME)
				startGame(mRoom);
			} else if (response == Activity.RESULT_CANCELED) {
				// Waiting room was dismissed with the back button: leave the room.
				if (isSignedIn()) {
					leaveRoom();
				} else {
					showNotConnectedToast();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			} else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				// player wants to leave the room.
				if (isSignedIn()) {
					leaveRoom();
				} else {
					showNotConnectedToast();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		} else if (data != null && data.getExtras() != null && request == RC_INVITATION_INBOX_REAL_TIME) {
			if (response != Activity.RESULT_OK) {
				// canceled
				return;
			}
			
			// The chosen invitation comes from the inbox result extras.
			Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
			
			// Built into a local variable, so the mJoinedRoomConfig field that leaveRoom uses
			// keeps its earlier value.
			RoomConfig mJoinedRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
					.setOnMessageReceivedListener(mMessageReceivedHandler)
					.setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
					.setInvitationIdToAccept(invitation.getInvitationId())
					.build();
			
			// The loop has no break. foundVariant is true if any known Variant matches the
			// invitation's variant.
			boolean foundVariant = false;
			for (Variant v : Variant.values()) {
				if (v.getVariant() == invitation.getVariant()) {
					foundVariant = true;
				}
			}
			if (!foundVariant) {
				// A variant unknown to this build stops the join and shows the appTooOld message.
				Toast.makeText(this, R.string.appTooOld, Toast.LENGTH_LONG).show();
				return;
			}
			
			if (isSignedIn()) {
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
				if (account != null) {
					Games.getRealTimeMultiplayerClient(this, account).join(mJoinedRoomConfig);
				} else {
					showNotConnectedToast();
				}
			} else {
				showNotConnectedToast();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else if (request == RC_INVITATION_INBOX) {
			if (response != Activity.RESULT_OK) {
				// canceled
				return;
			}
			Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
			if (invitation != null) {
				mJoinedRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
						.setOnMessageReceivedListener(mMessageReceivedHandler)
						.setRoomStatusUpdateCallback(mRoomStatusCallbackHandler)
						.setInvitationIdToAccept(invitation.getInvitationId())
						.build();
				
				if (isSignedIn()) {
					GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
					if (account != null) {
						RealTimeMultiplayerClient realTimeMultiplayerClient =
								Games.getRealTimeMultiplayerClient(this, account);
						
						boolean foundVariant = false;
						for (Variant v : Variant.values()) {
							if (v.getVariant() == invitation.getVariant()) {
								foundVariant = true;
							}
						}
						// An unknown variant shows the message and leaves the current room, if
						// any, using the config just built.
						if (!foundVariant) {
							Toast.makeText(this, R.string.appTooOld, Toast.LENGTH_LONG).show();
							if (mRoom != null) {
								realTimeMultiplayerClient.leave(mJoinedRoomConfig, mRoom.getRoomId());
							}
							return;
						}
						
						if (mJoinedRoomConfig != null) {
							realTimeMultiplayerClient.join(mJoinedRoomConfig);
						}
					} else {
						showNotConnectedToast();
					}
				} else {
					showNotConnectedToast();
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else if (request == REQUEST_CODE_QUICK_GAME) {
			if (data != null) {
				// The room id from the activity result becomes the Firestore document id for this
				// match.
				roomId = data.getStringExtra(EXTRA_ROOM_ID);
				if (response == Activity.RESULT_OK) {
					// startGame only marks the match started. startNewGame then reads the document
					// and prepares the screen.
					startGame();
					startNewGame();
				} else {
					// A cancelled or failed result removes any documents and saved state for this
					// room id.
					cleanUp();
				}
			} else {
				cleanUp();
			}
		} else if (request == REQUEST_CODE_ROOMS) {
			if (data != null) {
				roomId = data.getStringExtra(EXTRA_ROOM_ID);
				if (response == Activity.RESULT_OK) {
					startGame();
					startNewGame();
				} else {
					cleanUp();
				}
			} else {
				cleanUp();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// On the gameplay screen, back either leaves a finished game or asks whether to give up.
		// On other screens it leaves the room and goes back to the menu or exits.
		if (gameMode != null && thousandGame != null && thousandGame.getScreen() != null
				&& thousandGame.getScreen() instanceof GameplayScreen) {
			// After the game ends, back leaves the room, ends the match, shows the real-time
			// screen and shows the interstitial if one is loaded.
			if (thousandGame.gameEnded()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leaveRoom();
						setGameStarted(false);
						thousandGame.finishAll();
						thousandGame.setRealTimeScreen();
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
					}
				});
				
			} else {
				// During play, the give-up dialog opens at most once. waitForNextMessage is set
				// before posting so repeated presses post nothing more, and the block flag is set
				// on the libGDX thread.
				if (!blockOnBackAndOptions) {
					if (!thousandGame.isWaitForNextMessage()) {
						if (Gdx.app != null) {
							thousandGame.setWaitForNextMessage(true);
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									blockOnBackAndOptions = true;
									thousandGame.showGiveUpDialog();
								}
							});
						}
					}
				}
			}
		} else if (thousandGame != null) {
			leaveRoom();
			setGameStarted(false);
			thousandGame.finishAll();
			// On the main menu, back goes to the default handling, which finishes the activity.
			// Elsewhere it returns to the main menu.
			if (thousandGame.getScreen() != null && thousandGame.getScreen() instanceof MainMenuScreen) {
				super.onBackPressed();
			} else {
				thousandGame.setMainMenuScreen();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
	}
	
	/**
	 * Sets up the window, sign in, consents, ads, analytics and the game view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and hookView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.AppTheme);
		setLogLevel(LOG_NONE);
		// Installed after super.onCreate. previousHandler was captured earlier, at construction.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
		// Sign-in starts right away. onConnected runs later, from onActivityResult.
		createApi();
		
		// The consent flags must be read before hookView and the interstitial request, since both
		// choose the ad type from allowsPersonalAds.
		allowsPersonalAds = ConsentHelper.hasConsent("ADMOB_PERSONALIZED");
		
		allowsStatistics = ConsentHelper.hasConsent("FIREBASE_STATISTICS");
		allowsCrashReports = ConsentHelper.hasConsent("FIREBASE_CRASH");
		allowsMessaging = ConsentHelper.hasConsent("FIREBASE_MESSAGING");
		
		MobileAds.initialize(this, getString(R.string.interstitial_ad_unit_id));
		MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The game must exist before hookView passes it to initializeForView.
		thousandGame = new ThousandGame(this);
		hookView();
		db = FirebaseFirestore.getInstance();
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		if (allowsPersonalAds) {
			requestNewInterstitialPersonalized();
		} else {
			requestNewInterstitialNonPersonalized();
		}
		
		// Analytics collection follows the statistics consent. The event helpers still call
		// logEvent either way.
		if (allowsStatistics) {
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		} else {
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
		}
		// Crashlytics starts only with consent. reportCrash checks the same flag before logging.
		if (allowsCrashReports) {
			Fabric.with(this, new Crashlytics());
		}
		if (allowsMessaging) {
			FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		} else {
			FirebaseMessaging.getInstance().setAutoInitEnabled(false);
		}
		
		// After each interstitial closes, the next one is requested with the same consent choice
		// and the screen is kept on.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (allowsPersonalAds) {
							requestNewInterstitialPersonalized();
						} else {
							requestNewInterstitialNonPersonalized();
						}
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		});
		
		
		// messagesQueue is created here, so takeDataFromQueue must not run before onCreate.
		androidLauncher = this;
		messagesQueue = new LinkedBlockingQueue<>();
	}
	
	/**
	 * Cleans up resources after finish.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy adnroidlauncher");
		// cleanUp deletes the room's documents and listeners before the consumer thread is
		// stopped.
		cleanUp();
		if (chatListener != null) {
			chatListener.remove();
			chatListener = null;
		}
		unregisterListenerAndDisconnect();
		if (takeThread != null) {
			// Interrupting wakes a blocked take or sleep, so the thread leaves its loop.
			takeThread.interrupt();
			takeThread = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onMenuOpened(final int feature, final Menu menu) {
		// Opens the options dialog through the same guard as back: not blocked, not already
		// waiting, libGDX running.
		if (thousandGame != null && !blockOnBackAndOptions) {
			if (!thousandGame.isWaitForNextMessage()) {
				if (Gdx.app != null) {
					thousandGame.setWaitForNextMessage(true);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							blockOnBackAndOptions = true;
							thousandGame.showOptionsDialog();
						}
					});
				}
			}
		}
		return super.onMenuOpened(feature, menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is active only while the
		// activity is in front.
		unregisterReceiver(networkChangeReceiver);
	}
	public void onRealTimeMessageReceived(final RealTimeMessage realTimeMessage) {
		
		// Retries every 500 ms until the game and libGDX are ready, then hands over the bytes once
		// and cancels both the task and the timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			boolean vibrated;
			
			@Override
			public void run() {
				if (thousandGame != null && Gdx.graphics != null && Gdx.app != null) {
					cancel();
					timer.cancel();
					long stopTime = System.nanoTime();
					thousandGame.receiveData(realTimeMessage.getMessageData(), stopTime);
				} else {
					// Vibrates once at most while waiting, however many retries follow.
					if (!vibrated) {
						vibrated = true;
						vibrate();
					}
				}
			}
		}, 0, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(networkChangeReceiver, networkChangeReceiver.getConnectionIntentFilter());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void openMenu() {
		// Passes a null menu, so the dialog comes from onMenuOpened's own logic.
		onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
	}
	
	@Override
	public void privacy() {
		new PrivacyDialogFragment().show(getFragmentManager(), "PRIVACY");
	}
	public void quickGameEvent() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "quick_game");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	@Override
	public void quickGameRealTime(GameRules gameRules) {
		selectedRules = gameRules;
		// Unlike the invite paths, no analytics events are logged here.
		if (isSignedIn() && selectedRules != null) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				variant = selectedRules.ordinal() + 25;
				Intent intent = new Intent(this, QuickGameActivity.class);
				
				intent.putExtra(EXTRA_DISPLAY_NAME, mDisplayName);
				intent.putExtra(EXTRA_RULES, variant);
				intent.putExtra(EXTRA_IMAGE_URI, hiResImageUri);
				// The matched room comes back through REQUEST_CODE_QUICK_GAME in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_QUICK_GAME);
			} else {
				showNotConnectedToast();
			}
		} else {
			showNotConnectedToast();
		}
	}
	@Override
	public void reEnter() {
		if (thousandGame != null) {
			thousandGame.reEnter();
		}
	}
	@Override
	public void realTimeEvent() {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "realTime");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	/**
	 * Record this token as pending and unreported so far
	 */
	synchronized void recordMessageToken(int tokenId) {
		// Synchronized on the activity. Tokens come from successful reliable sends in
		// sendToAllReliably.
		pendingMessageSet.add(tokenId);
	}
	/**
	 * Unlocks back action and options menu.
	 */
	@Override
	public void releaseOnBackPressed() {
		blockOnBackAndOptions = false;
	}
	
	/**
	 * Reports a crash to Crashlytics, which runs only with the crash reports consent.
	 */
	@Override
	public void reportCrash(Throwable e) {
		if (allowsCrashReports) {
			Crashlytics.logException(e);
		}
	}
	@Override
	public void requestForPlayersImagesRealTime() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Only resets the list on the UI thread. No images are requested here.
				mImageLoaderListeners = new ArrayList<>();
			}
		});
	}
	
	@Override
	public void restartApp() {
		// FLAG_CANCEL_CURRENT replaces any earlier restart intent with this one.
		PendingIntent restartIntent = PendingIntent.getActivity(this,
				0,
				new Intent(this, AndroidLauncher.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (manager != null) {
			// The alarm relaunches this activity about 100 ms later, after finish and System.exit
			// have ended the process.
			manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		}
		finish();
		System.exit(0);
	}
	
	public void selectedRulesEventRealTime() {
		if (mFirebaseAnalytics != null && selectedRules != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedRules.toString());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "selected_rules_real_time");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	@Override
	public void sendGameState(GameState gameState) {
		// set replaces the whole document. "sender" lets other devices skip their own echo, and
		// lastUpdated holds the current milliseconds as a string.
		Map<String, Object> gameStateMap = new HashMap<>();
		gameStateMap.put("sender", mDisplayName);
		gameStateMap.put("gameState", gameState);
		gameStateMap.put("lastUpdated", String.valueOf(System.currentTimeMillis()));
		gameStateMap.put("players", gameState.getPlayersNicknames());
		gameStateMap.put("variant", variant);
		gameStateMap.put("images", images);
		db.collection("games").document(roomId).set(gameStateMap)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
					}
				});
	}
	@Override
	public void sendTextMessage(String chatLog, String message) {
		// set replaces the whole chat document. It keeps only the full log and this player's
		// latest message under their name, so an earlier sender's field disappears.
		Map<String, Object> messagesMap = new HashMap<>();
		messagesMap.put("messages", chatLog);
		messagesMap.put(mDisplayName, message);
		messagesMap.put("lastUpdated", String.valueOf(System.currentTimeMillis()));
		db.collection("chat").document(roomId).set(messagesMap)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
					}
				});
	}
	@Override
	public void sendMyTextMessage(final String message) {
	}
	
	void sendToAllReliably(byte[] message) {
		if (mRoom != null) {
			// Sends to each participant except this device. Each successful send returns a token
			// that is recorded as pending.
			for (String participantId : mRoom.getParticipantIds()) {
				if (!participantId.equals(mMyParticipantId)) {
					if (isSignedIn()) {
						GoogleSignInAccount account =
								GoogleSignIn.getLastSignedInAccount(this);
						if (account != null) {
							Games.getRealTimeMultiplayerClient(this, account)
									.sendReliableMessage(message, mRoom.getRoomId(),
									                     participantId,
									                     handleMessageSentCallback).addOnCompleteListener(
									new OnCompleteListener<Integer>() {
										@Override
										public void onComplete(@NonNull Task<Integer> task) {
											// Keep track of which messages are sent; a failed send has no token.
											Integer tokenId = task.isSuccessful() ? task.getResult() : null;
											if (tokenId != null) {
												recordMessageToken(tokenId);
											}
										}
									});
						} else {
							showNotConnectedToast();
						}
					}
				}
			}
		}
	}
	public void setGameStarted(boolean gameStarted) {
		this.gameStarted = gameStarted;
		if (gameStarted) {
			gameStartedEventRealTime();
		} else {
			// Ending a match deletes every file directly in filesDir, including the player PNGs. A
			// non-empty subdirectory stays, since File.delete does not remove it.
			File folder = getFilesDir();
			File[] files = folder.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			// cleanUp runs after the files are gone, removing the room's documents, preferences
			// and listeners.
			cleanUp();
		}
	}
	
	@Override
	public void setListeners() {
		if (gameStateListener == null) {
			// The listener reads whatever roomId holds now. After cleanUp clears the fields, a new
			// call attaches to the new room.
			DocumentReference docRef = db.collection("games").document(roomId);
			gameStateListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
				@Override
				public void onEvent(@Nullable DocumentSnapshot snapshot,
				                    @Nullable FirebaseFirestoreException e) {
					if (snapshot != null) {
						String id = snapshot.getString("roomId");
						String sender = snapshot.getString("sender");
						// Snapshots written by this device carry its own name as sender and are
						// skipped. Firestore maps the "gameState" field into a GameState object.
						if (sender != null && !(sender.equals(mDisplayName))) {
							GameState gameState = snapshot.get("gameState", GameState.class);
							long stopTime = System.nanoTime();
							System.out.println("stopTime launcher = " + stopTime);
							System.out.println("gameState launcher = " + gameState);
							thousandGame.receiveGameState(gameState, stopTime);
						}
					}
				}
			});
		}
		if (chatListener == null) {
			final DocumentReference docRef = db.collection("chat").document(roomId);
			chatListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
				@Override
				public void onEvent(@Nullable DocumentSnapshot snapshot,
				                    @Nullable FirebaseFirestoreException e) {
					if (snapshot != null) {
						String message = "";
						// A message from another player is stored under that player's name.
						for (String p : participants) {
							if (!(p.equals(mDisplayName))) {
								message = snapshot.getString(p);
								System.out.println("message in chat 1 = " + message);
								
								if (message == null || message.isEmpty()) {
									continue;
								}
								System.out.println("message in chat 2 = " + message);
								thousandGame.receiveOthersTextMessage(message);
								return;
							}
						}
						System.out.println("message in chat 3 = " + message);
						// With no such field, the full "messages" log is forwarded instead, for
						// example when this player wrote last.
						if (message == null || message.isEmpty()) {
							message = snapshot.getString("messages");
							System.out.println("messages in chat 4 = " + message);
							if (message != null) {
								thousandGame.receiveTextMessage(message);
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void setWaiting(boolean waiting) {
		if (thousandGame != null) {
			// Passes the flag to the game when it exists.
			thousandGame.setWaiting(waiting);
		}
	}
	
	/**
	 * Unlike shouldStartGame this counts all participants, connected or not, against MIN_PLAYERS.
	 * mRoom is updated as a side effect.
	 */
	boolean shouldCancelGame(Room room) {
		mRoom = room;
		return mRoom != null && mRoom.getParticipants().size() < MIN_PLAYERS;
	}
	
	@Override
	public void startGame() {
		// Marks the match started and logs the rules. The screen is prepared separately by
		// startNewGame.
		setGameStarted(true);
	}
	public void takeDataFromQueue() {
		takeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// Sleeps 500 ms until the game and libGDX are ready. After that, take
						// blocks until a queued message arrives.
						if (thousandGame != null && Gdx.graphics != null && Gdx.app != null) {
							byte[] data = messagesQueue.take();
							long stopTime = System.nanoTime();
							thousandGame.receiveData(data, stopTime);
						} else {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		takeThread.start();
	}
	@Override
	public void timeElapsed() {
		setGameStarted(false);
	}
	@Override
	public void toMainMenu() {
		// Ends the match, switches to the real-time screen, shows the interstitial if loaded and
		// leaves the room 500 ms later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setGameStarted(false);
				if (mInterstitialAd.isLoaded()) {
					if (thousandGame != null) {
						thousandGame.setRealTimeScreen();
					}
					mInterstitialAd.show();
				} else {
					if (thousandGame != null) {
						thousandGame.setRealTimeScreen();
					}
				}
				leaveRoomAfterGivenTime(500);
			}
		});
	}
	@Override
	public void vibrate() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 milliseconds.
		v.vibrate(500);
	}
	private void showNonPersonalizedAds() {
		// Banner request with the non-personalized extras. The ad loads only once adView exists.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getString(R.string.cubot))
				.addTestDevice(getString(R.string.l65))
				.addTestDevice(getString(R.string.J5))
				.addTestDevice(getString(R.string.M4))
				.addTestDevice(getString(R.string.PHONEPAD))
				.addTestDevice(getString(R.string.G2Mini))
				.addTestDevice(getString(R.string.nokia7plus))
				.addTestDevice(getString(R.string.lenovoTab))
				.addTestDevice(getString(R.string.nokia5))
				.addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
				.build();
		if (adView != null) {
			adView.loadAd(adRequest);
		}
	}
	private void showNotConnectedToast() {
		// Posts to the UI thread, so callbacks on any thread can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String notConnected = getString(R.string.notConnected);
				Toast.makeText(AndroidLauncher.this, notConnected, Toast.LENGTH_LONG).show();
			}
		});
	}
	private void showPersonalizedAds() {
		// Same banner request without the non-personalized bundle, used when personal-ads consent
		// is given.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getString(R.string.cubot))
				.addTestDevice(getString(R.string.l65))
				.addTestDevice(getString(R.string.J5))
				.addTestDevice(getString(R.string.M4))
				.addTestDevice(getString(R.string.PHONEPAD))
				.addTestDevice(getString(R.string.G2Mini))
				.addTestDevice(getString(R.string.nokia7plus))
				.addTestDevice(getString(R.string.lenovoTab))
				.addTestDevice(getString(R.string.nokia5))
				.build();
		if (adView != null) {
			adView.loadAd(adRequest);
		}
	}
	/**
	 * Shows the waiting room; its result is handled in onActivityResult.
	 *
	 * @param room Room to be set
	 */
	private void showWaitingRoom(Room room) {
		if (isSignedIn()) {
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account != null) {
				RealTimeMultiplayerClient realTimeMultiplayerClient =
						Games.getRealTimeMultiplayerClient(this, account);
				if (room != null) {
					// The waiting room allows the game to start once MIN_PLAYERS participants have
					// joined. Its result returns to onActivityResult under RC_WAITING_ROOM.
					realTimeMultiplayerClient
							.getWaitingRoomIntent(room, MIN_PLAYERS)
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									if (intent.resolveActivity(getPackageManager()) != null) {
										startActivityForResult(intent, RC_WAITING_ROOM);
									}
								}
							});
				}
			} else {
				showNotConnectedToast();
			}
		} else {
			showNotConnectedToast();
		}
	}
	private void startGame(Room room) {
		// Starts a match from a connected Play Games room. It builds the Firestore id, saves the
		// match to preferences and prepares the game screen.
		mRoom = room;
		
		if (mRoom == null || gameStarted) {
			return;
		}
		setGameStarted(true);
		// The id joins the participant names in room order. Example: Ann, Bo and Cy give "Game:
		// -Ann-Bo-Cy".
		roomId = "Game: ";
		for (Participant p : mRoom.getParticipants()) {
			roomId += "-" + p.getDisplayName();
		}
		// Only the first participant writes the starting document, with a null game state.
		if (mRoom.getParticipants().get(0).getDisplayName().equals(mDisplayName)) {
			Map<String, Object> docData = new HashMap<>();
			docData.put("sender", mDisplayName);
			docData.put("gameState", null);
			db.collection("games").document(roomId).set(docData)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d(TAG, "DocumentSnapshot added");
						}
					});
		}
		vibrate();
		participants = new ArrayList<>();
		for (Participant p : mRoom.getParticipants()) {
			participants.add(p.getDisplayName());
		}
		// Seats are rebuilt from the room before the listeners are attached, because the chat
		// listener reads participants.
		setListeners();
		boolean firstPlayer = participants.get(0).equals(mDisplayName);
		blockOnBackAndOptions = false;
		gameMode = GameMode.REAL_TIME;
		if (!(mInterstitialAd.isLoaded())) {
			if (allowsPersonalAds) {
				requestNewInterstitialPersonalized();
			} else {
				requestNewInterstitialNonPersonalized();
			}
		}
		// Saved so that onConnected can restore this match after a restart.
		preferences.edit().putString(Prefs.PREF_LAST_GAME_ROOM_ID, roomId).apply();
		preferences.edit().putStringSet(Prefs.PREF_PARTICIPANTS, new LinkedHashSet<>(participants)).apply();
		preferences.edit().putInt(Prefs.PREF_VARIANT, mRoom.getVariant()).apply();
		Gson gson = new Gson();
		String participantsJson = gson.toJson(participants);
		// This JSON string replaces the string set just written under the same key. onConnected
		// reads it with Gson.
		preferences.edit().putString(Prefs.PREF_PARTICIPANTS, participantsJson).apply();
		
		Variant foundVariant = null;
		for (Variant v : Variant.values()) {
			if (v.getVariant() == mRoom.getVariant()) {
				foundVariant = v;
				break;
			}
		}
		if (foundVariant == null) {
			// An unknown room variant leaves the match flagged as started but with no game screen
			// prepared.
			return;
		}
		thousandGame.prepareGameScreen(gameMode, foundVariant, 24,
				3, 1, 180, firstPlayer, mDisplayName, participants);
	}
	private void unregisterListenerAndDisconnect() {
	}
	@Override
	public boolean isConnected() {
		// Always reports connected, whatever the sign-in or network state.
		return true;
	}
	
	@Override
	public void playerDisconnected(String nickname) {}
	@Override
	public void youDisconnected() {}
	/**
	 * Loads another player's image, uploads it as a texture for that player's name and saves it as
	 * a PNG in filesDir.
	 */
	private class MImageLoaderListener implements ImageManager.OnImageLoadedListener {
		private String displayName;
		public MImageLoaderListener(String displayName) {
			this.displayName = displayName;
		}
		@Override
		public void onImageLoaded(Uri uri, final Drawable drawable, boolean isRequestedDrawable) {
			if (drawable == null) {
				return;
			}
			final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			final Timer timer = new Timer();
			// Retry until the libGDX application is available.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Returns without cancelling, so the timer retries every 500 ms until libGDX
					// is up.
					if (Gdx.app == null || bitmap == null) {
						return;
					}
					cancel();
					timer.cancel();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
							GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
							if (thousandGame != null) {
								thousandGame.sendPlayerImage(displayName, texture);
							}
							
							// Removed from the list only after the upload has run on the libGDX
							// thread.
							mImageLoaderListeners.remove(MImageLoaderListener.this);
							// The file is named after the display name. setGameStarted(false)
							// deletes it with the rest of filesDir.
							File file = new File(getFilesDir(), displayName + ".png");
							try (FileOutputStream out = new FileOutputStream(file)) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 0, 500);
		}
	}
	/**
	 * Tokens of reliable messages that were sent but not yet confirmed.
	 */
	HashSet<Integer> pendingMessageSet = new HashSet<>();
	// Callback used when sending reliable real-time messages.
	private RealTimeMultiplayerClient.ReliableMessageSentCallback handleMessageSentCallback =
			new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
				@Override
				public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId) {
					// The message was delivered, so its token is no longer pending.
					synchronized (this) {
						pendingMessageSet.remove(tokenId);
					}
					
				}
			};
	/**
	 * Callbacks for changes of the room and its peers.
	 */
	private RoomStatusUpdateCallback mRoomStatusCallbackHandler = new RoomStatusUpdateCallback() {
		@Override
		public void onConnectedToRoom(@Nullable Room room) {
			// Each status callback first stores the room it was given in mRoom.
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onConnectedToRoom.");
			// get my participant ID:
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AndroidLauncher.this);
			if (account != null) {
				PlayersClient playersClient = Games.getPlayersClient(AndroidLauncher.this, account);
				playersClient.getCurrentPlayerId().addOnSuccessListener(new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String playerId) {
						// Maps this device's player id to its participant id in the current room.
						mMyParticipantId = mRoom.getParticipantId(playerId);
					}
				});
			}
		}
		@Override
		public void onDisconnectedFromRoom(@Nullable Room room) {
			mRoom = room;
			Log.d(TAG, "onDisconnectedFromRoom");
		}
		@Override
		public void onP2PConnected(@NonNull String s) {
		}
		@Override
		public void onP2PDisconnected(@NonNull String s) {
			Log.d(TAG, "onP2PDisconnected");
		}
		@Override
		public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onPeerDeclined.");
			runOnUiThread(() -> {
				// peer declined invitation -- see if game should be
				// canceled
				if (!mPlaying && shouldCancelGame(room) && isSignedIn()) {
					// Before play starts, a room that has dropped below MIN_PLAYERS participants
					// is left and the screen may sleep again.
					leaveRoom();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
				}
			});
		}
		@Override
		public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onPeerInvitedToRoom.");
		}
		@Override
		public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onPeerJoined.");
		}
		@Override
		public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "onPeerLeft");
			Log.d(TAG, "Room " + room.getRoomId() + " onPeerLeft.");
		}
		@Override
		public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "onPeersConnected");
			Log.d(TAG, "Room " + room.getRoomId() + " onPeersConnected.");
			// When MIN_PLAYERS participants are connected, the match starts straight away.
			// startGame(Room) ignores repeat calls while gameStarted is true.
			if (room != null) {
				if (shouldStartGame(room)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
					startGame(room);
				}
			}
		}
		@Override
		public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
			mRoom = room;
			Log.d(TAG, "onPeersDisconnected");
		}
		@Override
		public void onRoomAutoMatching(@Nullable Room room) {
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onRoomAutoMatching.");
		}
		@Override
		public void onRoomConnecting(@Nullable Room room) {
			mRoom = room;
			Log.d(TAG, "Room " + room.getRoomId() + " onRoomConnecting.");
		}
		
	};
	/**
	 * Callbacks for creating, joining, connecting to and leaving a room.
	 */
	private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
		// Called when room is fully connected.
		@Override
		public void onRoomConnected(int statusCode, @Nullable Room room) {
			mRoom = room;
			// On failure, keep-screen-on is cleared so the device can sleep.
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				Log.d(TAG, "Room " + room.getRoomId() + " connected.");
			} else {
				Log.w(TAG, "Error connecting to room: " + statusCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
	
		// Called when room has been created
		@Override
		public void onRoomCreated(int statusCode, @Nullable Room room) {
			// Show the waiting room UI to track the progress of other players as they enter the
			// room and get connected.
			mRoom = room;
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				Log.d(TAG, "Room " + room.getRoomId() + " created.");
				// A successfully created room opens the waiting room. onJoinedRoom does the same
				// after a join.
				showWaitingRoom(mRoom);
			} else {
				// let screen go to sleep
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
	
		// Called when we have joined the room
		@Override
		public void onJoinedRoom(int statusCode, @Nullable Room room) {
			mRoom = room;
			if (statusCode == GamesCallbackStatusCodes.OK && room != null) {
				Log.d(TAG, "Room " + room.getRoomId() + " joined.");
				showWaitingRoom(room);
			} else {
				Log.w(TAG, "Error joining room: " + statusCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
		}
	
		// Called when we have left the room.
		@Override
		public void onLeftRoom(int statusCode, @NonNull String roomId) {
			Log.d(TAG, "Left room" + roomId);
		}
	};
	/**
	 * Set in onConnected, where the invitation callback is registered.
	 */
	private InvitationsClient mInvitationsClient = null;
	/**
	 * Discards each message it receives. Incoming bytes reach the game through
	 * onRealTimeMessageReceived(RealTimeMessage) or the queue instead.
	 */
	private OnRealTimeMessageReceivedListener mMessageReceivedHandler = new OnRealTimeMessageReceivedListener() {
		@Override
		public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
			// ignore message here
		}
	};
}
