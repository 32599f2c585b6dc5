package com.lanraren.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanraren.thousand.host.GdxHost;
import com.lanraren.thousand.host.Host;

import dae.gdprconsent.GdprConsentActivity;
import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** Jobs 1 and 2: the consents at launch, and changing them from the Information screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void firstStartAsksAllSixAndTheRelaunchOpensTheGameWithTheConsents() {
        firstStart();
        assertServices(true);
    }

    @Test
    public void changedConsentsRestartTheAppWithTheRefusedServicesOff() {
        AndroidLauncher launcher = firstStart();
        GdxHost.tap(launcher, GdxHost.button(launcher, "Information"));
        Host.frames(launcher, 2);

        MainJavaActivity unchanged = consents(launcher);
        assertNull(answer(unchanged, true));
        assertTrue(unchanged.isFinishing());

        Intent relaunch = answer(consents(launcher), false);
        assertNotNull(relaunch);
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        launcher = Host.launch("Ann", openedGame(relaunch));
        assertServices(false);
        // Without the crash reports consent a crash goes on to the handler before the app's, unreported.
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    /** First start with all consents given: the process restarts, the relaunch opens the game. */
    private static AndroidLauncher firstStart() {
        Host.startProcess();
        Intent relaunch = answer(Robolectric.buildActivity(MainJavaActivity.class).setup().get(), true);
        assertNotNull(relaunch);
        return Host.launch("Ann", openedGame(relaunch));
    }

    /** The relaunched MainJavaActivity asks nothing and opens AndroidLauncher. */
    private static Intent openedGame(Intent relaunch) {
        MainJavaActivity main = Robolectric.buildActivity(MainJavaActivity.class, relaunch).setup().get();
        assertTrue(main.isFinishing());
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), game.getComponent().getClassName());
        return game;
    }

    /** The Information screen's "Consents" button opens MainJavaActivity with changeConsents. */
    private static MainJavaActivity consents(AndroidLauncher launcher) {
        GdxHost.tap(launcher, GdxHost.button(launcher, "Consents"));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(MainJavaActivity.CHANGE_CONSENTS, false));
        return Robolectric.buildActivity(MainJavaActivity.class, intent).setup().get();
    }

    /**
     * Answers the consent screen main started, all six requests, the optional ones with consent,
     * and hands its result back. Returns the relaunch intent if that restarted the app.
     */
    private static Intent answer(Activity main, boolean consent) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        GdprConsentActivity screen = Robolectric.buildActivity(GdprConsentActivity.class, started.intent).setup().get();
        CompoundButton consentSwitch = screen.findViewById(R.id.consent);
        ArrayList<View> ok = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(ok, screen.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        int shown = 0;
        while (!screen.isFinishing()) {
            if (consentSwitch.isEnabled()) {
                consentSwitch.setChecked(consent);
            }
            ok.get(0).performClick();
            shown++;
        }
        assertEquals(6, shown);
        return Host.restartAfter(() -> shadowOf(main).receiveResult(started.intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
    }

    /** What AndroidLauncher.onCreate switched: personalised ads, analytics, crash reports, messaging. */
    private static void assertServices(boolean on) {
        assertEquals(on, !lastLoad("AdView").contains("npa=1"));
        assertEquals(on, !lastLoad("InterstitialAd").contains("npa=1"));
        assertEquals(on, Host.getStatic(FirebaseAnalytics.class, "collectionEnabled"));
        assertEquals(on, Fabric.isInitialized());
        assertEquals(on, FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    /** The last ad request the AdMob stand-in logged under tag. */
    private static String lastLoad(String tag) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("loadAd")) {
                last = item.msg;
            }
        }
        return last;
    }
}
