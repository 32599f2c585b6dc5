/*
 * Gates app start behind consent. On creation it builds the consent requests and then shows all of
 * them, shows only new or required ones, or goes straight to the launcher. When the consent screen
 * returns OK with a changed consent, it schedules a relaunch of this activity and ends the
 * process; otherwise it just finishes.
 */
package com.lanraren.thousand;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import dae.gdprconsent.ConsentHelper;
import dae.gdprconsent.ConsentRequest;

import java.util.ArrayList;

public class MainJavaActivity extends AppCompatActivity {
	/**
	 * Intent extra key; when true, onCreate shows every consent request, not only new or required
	 * ones.
	 */
	public static final String CHANGE_CONSENTS = "changeConsents";

	/**
	 * Consent keys, each used as a ConsentRequest's identifier.
	 */
	public static final String AGE_16 = "AGE_16";
	public static final String FIREBASE_STATISTICS = "FIREBASE_STATISTICS";
	public static final String FIREBASE_CRASH = "FIREBASE_CRASH";
	public static final String FIREBASE_MESSAGING = "FIREBASE_MESSAGING";
	public static final String ADMOB_PERSONALIZED = "ADMOB_PERSONALIZED";
	public static final String ADMOB_NON_PERSONALIZED = "ADMOB_NON_PERSONALIZED";

	/**
	 * Lets onActivityResult pick out the consent screen's result; RC_RESTART tags the relaunch
	 * PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with that code.
	 */
	private static final int RC_CONSENT = 1;
	private static final int RC_RESTART = 2;
	private static final String TAG = "MainJavaActivity";

	/**
	 * Starts AndroidLauncher in a fresh task with the old back stack cleared and finishes this
	 * activity, so back does not return to the consent gate.
	 */
	private void toAndroidLauncher() {
		Intent intent = new Intent(this, AndroidLauncher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the consent screen is handled; any other result leaves the
		// activity open.
		if (requestCode == RC_CONSENT && resultCode == Activity.RESULT_OK) {
			boolean resetApp = false;
			if ((data.getExtras() != null) && data.getExtras().getBoolean("CONSENT_CHANGED")) {
				resetApp = true;
			}
			if (resetApp) {
				// Schedule a relaunch of this activity and kill the process so the new consents take effect
				Intent intent = new Intent(this, MainJavaActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, RC_RESTART, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				if (alarmManager != null) {
					// Fires 100 ms from now on wall-clock time; without an AlarmManager the
					// process still exits and nothing relaunches.
					alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
				}
				finish();
				System.exit(0);
			}
			else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ArrayList<ConsentRequest> consentRequests = new ArrayList<>();
		// Each request pairs a key with three flags, a date, localized texts and a policy link;
		// the age and non-personalized ads requests differ from the rest only in the third flag.
		consentRequests.add(new ConsentRequest(AGE_16, false, false, true, "2018-05-09", getString(R.string.ask_for_age), getString(R.string.age), getString(R.string.what_age), getString(R.string.why_age), "https://gdpr-info.eu/art-8-gdpr/"));
		consentRequests.add(new ConsentRequest(FIREBASE_STATISTICS, false, false, false, "2018-05-08", getString(R.string.statistics), getString(R.string.analytics), getString(R.string.what_statistics), getString(R.string.why_statistics), "https://firebase.google.com/support/privacy/"));
		consentRequests.add(new ConsentRequest(FIREBASE_CRASH, false, false, false, "2018-05-07", getString(R.string.crash_reporting), getString(R.string.analytics), getString(R.string.what_crash_reporting), getString(R.string.why_crash_reporting), "https://firebase.google.com/support/privacy"));
		consentRequests.add(new ConsentRequest(FIREBASE_MESSAGING, false, false, false, "2018-06-01", getString(R.string.messaging), getString(R.string.messaging), getString(R.string.what_messaging), getString(R.string.why_messaging), "https://firebase.google.com/support/privacy"));
		consentRequests.add(new ConsentRequest(ADMOB_PERSONALIZED, false, false, false, "2018-06-01", getString(R.string.ads_personalized), getString(R.string.ads), getString(R.string.what_ads_personalized), getString(R.string.why_ads_personalized), "https://support.google.com/admob/answer/9012903"));
		consentRequests.add(new ConsentRequest(ADMOB_NON_PERSONALIZED, false, false, true, "2018-06-01", getString(R.string.ads_non_personalized), getString(R.string.ads), getString(R.string.what_ads_non_personalized), getString(R.string.why_ads_non_personalized), "https://support.google.com/admob/answer/9012903"));
		Intent intent = getIntent();
		// An explicit change request shows every consent; otherwise the screen appears only when
		// ConsentHelper reports new or required ones.
		if (intent.getBooleanExtra(CHANGE_CONSENTS, false)) {
			ConsentHelper.showGdpr(this, RC_CONSENT, consentRequests);
		}
		else {
			if (ConsentHelper.hasNewOrRequired(this, consentRequests)) {
				ConsentHelper.showGdprOnlyNew(this, RC_CONSENT, consentRequests);
			} else {
				toAndroidLauncher();
			}
		}
	}
}
