/*
 * Shows PrivacyDialogFragment on a bare activity and checks the alert dialog it builds: the title
 * and the HTML loaded into its WebView.
 */
package com.lanraren.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogFragmentTest {

    @Test
    public void showsThePrivacyPolicy() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // getFragmentManager is the framework manager, so this fragment is a framework
        // DialogFragment, not an AndroidX one.
        new PrivacyDialogFragment().show(activity.getFragmentManager(), "PRIVACY");
        // Runs the pending fragment transaction so the dialog is created and shown.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy policy", shadowOf(dialog).getTitle().toString());
        // The page is read from the WebView's last loadDataWithBaseURL call; two section headings
        // must appear in it.
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Crash reporting"));
        assertTrue(html.contains("Non-personalised ads"));
    }
}
