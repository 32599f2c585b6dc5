/*
 * Shows the privacy text in a dialog, rendered as HTML in a WebView, with one button that
 * dismisses it.
 */
package com.lanraren.thousand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public class PrivacyDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String privacyText = AppUtil.readPrivacyFile(getActivity());
		WebView webView = new WebView(getActivity());
		// With a null base URL, relative links in the HTML have nothing to resolve against.
		webView.loadDataWithBaseURL(null, privacyText, "text/html", "utf-8", null);
        return new AlertDialog.Builder(getActivity())
		        .setTitle(R.string.privacy)
		        .setView(webView)
		        .setNeutralButton(R.string.ok, (dialog, which) -> dismiss())
		        .create();
    }
}
