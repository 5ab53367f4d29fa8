/*
 * Stand-in for the UpdateChecker library, which asks a store for a newer version. No store is
 * reachable here, so a check finds no newer version and shows nothing.
 */
package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

import com.rampo.updatechecker.store.Store;

public class UpdateChecker {
    private static Activity activity;
    private static Store store = Store.GOOGLE_PLAY;

    public UpdateChecker(Activity activity) {
        UpdateChecker.activity = activity;
    }

    public static void setStore(Store store) {
        UpdateChecker.store = store;
    }

    public static void start() {
        Log.i("UpdateChecker", activity.getPackageName() + ": no newer version in " + store);
    }
}
