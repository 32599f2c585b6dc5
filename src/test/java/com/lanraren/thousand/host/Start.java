/*
 * Runs one app launch as a single Robolectric test. start walks the activities in order, and open
 * builds each one to its resumed state. print reports each step as a tagged line on standard
 * output. The consent branch runs only when the first activity MainJavaActivity starts for a
 * result is GdprConsentActivity; otherwise the intent MainJavaActivity started is opened directly
 * as AndroidLauncher.
 */
package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.MainJavaActivity;
import com.lanraren.thousand.R;
import com.lanraren.thousand.ThousandGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import dae.gdprconsent.GdprConsentActivity;

/**
 * The app's start in its host, Robolectric (see README): the launcher starts MainJavaActivity; on a
 * first run the consents are accepted and the app restarts; AndroidLauncher signs in as the player
 * -Dplayer names and shows the game. It prints what the app shows as it goes, then stops.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Falls back to "Player" when the player system property is unset.
        String player = System.getProperty("player", "Player");
        Host.startProcess();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainJavaActivity.class);
        Activity main = open(MainJavaActivity.class, launch);
        // Only an activity started for a result is read here; a null answer leaves started null
        // and skips the consent branch.
        ShadowActivity.IntentForResult consentScreen = shadowOf(main).getNextStartedActivityForResult();
        Intent started = consentScreen == null ? null : consentScreen.intent;
        if (started != null && started.getComponent().getClassName().equals(GdprConsentActivity.class.getName())) {
            GdprConsentActivity consents = open(GdprConsentActivity.class, started);
            ArrayList<View> ok = new ArrayList<>();
            // The OK button is found by the platform's ok string, and only the first match is ever
            // clicked.
            consents.getWindow().getDecorView().findViewsWithText(ok, consents.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
            // Each pass ticks the consent switch of the page now shown, prints its title and
            // clicks OK, until a click makes the activity finish.
            while (!consents.isFinishing()) {
                CompoundButton consent = consents.findViewById(R.id.consent);
                consent.setChecked(true);
                print("consent", ((TextView) consents.findViewById(R.id.title)).getText() + ": given");
                ok.get(0).performClick();
            }
            // The consent result is handed back to MainJavaActivity inside Host.restartAfter; its
            // return value is the relaunch intent, or null when the process goes on.
            Intent relaunch = Host.restartAfter(() -> shadowOf(main).receiveResult(consentScreen.intent,
                    shadowOf(consents).getResultCode(), shadowOf(consents).getResultIntent()));
            print("process", relaunch == null ? "goes on" : "ended; the alarm starts the app again");
            // After the relaunch, the next started activity of any kind, not only one started for
            // a result, becomes the one opened as AndroidLauncher.
            started = shadowOf(open(MainJavaActivity.class, relaunch)).getNextStartedActivity();
        }
        AndroidLauncher launcher = open(AndroidLauncher.class, started);
        GdxHost.start(launcher);
        print("sign-in", "as " + player);
        Host.signIn(launcher, player);
        // Five frames run after sign-in so that the screen is read only once they have passed.
        Host.frames(launcher, 5);
        ThousandGame game = Host.game(launcher);
        print("screen", game.getScreen().getClass().getSimpleName() + " " + GdxHost.shown(game.getScreen()));
        if (ShadowToast.getLatestToast() != null) {
            print("toast", ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and already dismissed is not printed.
        if (dialog != null && dialog.isShowing()) {
            print("dialog", shadowOf(dialog).getTitle());
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        print("activity", type.getSimpleName());
        // setup drives the activity through create, start and resume and makes it visible, so
        // callers get a ready activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(String what, Object text) {
        // A line reads, for example, "[sign-in] as Player".
        System.out.println("[" + what + "] " + text);
    }
}
