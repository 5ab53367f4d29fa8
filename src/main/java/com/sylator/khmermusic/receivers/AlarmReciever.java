/*
 * Broadcast handler that sends the user to the home screen, resets the sleep-timer controls held
 * in SettingsActivity's static fields, and then tries to end the app's process.
 */
package com.sylator.khmermusic.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sylator.khmermusic.activities.SettingsActivity;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The home intent needs FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
        // activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);

        try {
            // The views are static and may be null when SettingsActivity has not been created,
            // hence the checks.
            if (SettingsActivity.timerSwitchSetTime != null)
            SettingsActivity.timerSwitchSetTime.setVisibility(View.GONE);
            if (SettingsActivity.timer_swtich_btn != null)
            SettingsActivity.timer_swtich_btn.setChecked(false);
            // Clears the flag so the timer is shown as off on the next visit to settings.
            SettingsActivity.switch_activate = false;
            am.killBackgroundProcesses("com.sylator.khmermusic");
            System.exit(0);
        }catch (SecurityException se){
            Log.i("AlarmReciever", se.toString());
        }

        // Reached only if the try block throws SecurityException, since System.exit does not
        // return.
        Toast.makeText(context, "Thank for using Khmer Song Pro", Toast.LENGTH_LONG).show();
    }
}
