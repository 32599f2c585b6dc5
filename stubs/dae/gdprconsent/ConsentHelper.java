// Stand-in for dae.gdprconsent.ConsentHelper (the GDPR consent library, not served): shows the
// consent requests on GdprConsentActivity and keeps the answers, with the time they were given, in
// the application's SharedPreferences.
package dae.gdprconsent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConsentHelper {
    static final String EXTRA_REQUESTS = "REQUESTS";
    static final String CONSENT_CHANGED = "CONSENT_CHANGED";
    private static final String PREFS = "dae.gdprconsent";
    private static final String DATE_SUFFIX = ".date";

    // Set by every call that gets an Activity, so hasConsent needs no Context.
    private static Context appContext;

    static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void showGdpr(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        show(activity, requestCode, requests);
    }

    public static void showGdprOnlyNew(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        SharedPreferences prefs = prefs(activity);
        ArrayList<ConsentRequest> shown = new ArrayList<>();
        for (ConsentRequest request : requests) {
            if (isNewOrRequired(prefs, request)) {
                shown.add(request);
            }
        }
        show(activity, requestCode, shown);
    }

    public static boolean hasNewOrRequired(Activity activity, ArrayList<ConsentRequest> requests) {
        SharedPreferences prefs = prefs(activity);
        for (ConsentRequest request : requests) {
            if (isNewOrRequired(prefs, request)) {
                return true;
            }
        }
        return false;
    }

    /** The saved answer for key; false when never answered or before any Activity used this class. */
    public static boolean hasConsent(String key) {
        return appContext != null && prefs(appContext).getBoolean(key, false);
    }

    private static void show(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        SharedPreferences prefs = prefs(activity);
        for (ConsentRequest request : requests) {
            // A required consent can't be refused, so it is shown as given.
            request.setConsented(request.required || prefs.getBoolean(request.key, false));
        }
        Intent intent = new Intent(activity, GdprConsentActivity.class);
        intent.putExtra(EXTRA_REQUESTS, requests);
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean isNewOrRequired(SharedPreferences prefs, ConsentRequest request) {
        return !prefs.contains(request.key)
                || prefs.getLong(request.key + DATE_SUFFIX, 0) < parseDate(request.date)
                || (request.required && !prefs.getBoolean(request.key, false));
    }

    private static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /** Saves the answers with the current time; true when one changed or was given the first time. */
    static boolean save(Context context, ArrayList<ConsentRequest> requests) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (ConsentRequest request : requests) {
            if (!prefs.contains(request.key) || prefs.getBoolean(request.key, false) != request.isConsented()) {
                changed = true;
            }
            editor.putBoolean(request.key, request.isConsented());
            editor.putLong(request.key + DATE_SUFFIX, now);
        }
        editor.commit();
        return changed;
    }
}
