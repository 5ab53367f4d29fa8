/*
 * Runs the sleep-timer switch and a settings list. Turning the switch on opens a time picker.
 * Picking a time stores the display fields in AndroidConstants, schedules a one-shot RTC_WAKEUP
 * alarm for AlarmReciever, and sets switch_activate. The dialog's dismiss then redraws the switch
 * from that flag. Turning the switch off cancels the same PendingIntent, and tapping the settings
 * row opens an email chooser with a fixed subject and body.
 */
package com.sylator.khmermusic.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.adatpers.SettingsListCursorAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.AppSettings;
import com.sylator.khmermusic.receivers.AlarmReciever;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The sleep timer, whose alarm makes AlarmReciever end the app at the chosen time, and the
 * settings list with the feedback email.
 */
public class SettingsActivity extends AppCompatActivity {

    /** The row with the chosen time, shown while the timer is on. */
    public static KHBattambangTextView timerSwitchSetTime;
    /**
     * Static, so the switch state and the chosen time outlive this activity instance and show
     * again the next time the screen opens.
     */
    public static SwitchCompat timer_swtich_btn;
    /**
     * The source of truth for the switch. showTimer sets the switch from it, and the change
     * listener acts only when the switch disagrees with it.
     */
    public static boolean switch_activate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.search_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));

        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (App.mLocation != null) {
            adRequest.setLocation(App.mLocation);
        }
        ((AdView) findViewById(R.id.search_adViewActivity)).loadAd(adRequest.build());

        timerSwitchSetTime = (KHBattambangTextView) findViewById(R.id.timer_set_time);
        timer_swtich_btn = (SwitchCompat) findViewById(R.id.timer_switch);
        // Runs before the listener is attached, so setting the switch here triggers neither
        // askTime nor a cancel.
        showTimer();
        timer_swtich_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Comparing with switch_activate makes the listener ignore setChecked calls from
                // showTimer, because those always match the flag.
                if (isChecked && !switch_activate) {
                    askTime();
                } else if (!isChecked && switch_activate) {
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent());
                    switch_activate = false;
                    showTimer();
                }
            }
        });

        final ArrayList<AppSettings> settings = new ArrayList<>();
        settings.add(new AppSettings(getString(R.string.feedback), getString(R.string.feedback_sub)));
        RecyclerView settingsList = (RecyclerView) findViewById(R.id.settings_list);
        settingsList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        settingsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        settingsList.setAdapter(new SettingsListCursorAdapter(this, settings, R.layout.settings_item));
        ItemClickSupport.addTo(settingsList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_SUBJECT, AndroidConstants.feedback_subj);
                email.putExtra(Intent.EXTRA_TEXT, AndroidConstants.message);
                // The chooser is titled with the tapped row's title, and the email intent is the
                // same for every row.
                startActivity(Intent.createChooser(email, settings.get(position).getmTitle()));
            }
        });
    }

    /** Asks for the time; the timer stays off when the dialog is left without one. */
    private void askTime() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setTimer(hourOfDay, minute);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismiss runs after onTimeSet when a time is picked, and alone when the dialog is
                // cancelled. In the second case switch_activate is still false, so the switch goes
                // back to off.
                showTimer();
            }
        });
        dialog.show();
    }

    private void setTimer(int hourOfDay, int minute) {
        // Converts to 12-hour display: hour 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
        AndroidConstants.HOUR = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        AndroidConstants.MINUTE = minute;
        AndroidConstants.AM_PM = hourOfDay < 12 ? "AM" : "PM";
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        // A time that is not later than now moves to the next day. For example, choosing 07:00 at
        // 09:30 fires at 07:00 tomorrow.
        if (!time.after(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent());
        switch_activate = true;
    }

    private PendingIntent alarmIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call.
        // Setting a new time therefore replaces the earlier alarm, and cancel finds it.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showTimer() {
        timer_swtich_btn.setChecked(switch_activate);
        timerSwitchSetTime.setVisibility(switch_activate ? View.VISIBLE : View.GONE);
        // Locale.US keeps ASCII digits, and the minute is padded to two places, e.g. "7:05 PM".
        timerSwitchSetTime.setText(String.format(Locale.US, "%d:%02d %s",
                AndroidConstants.HOUR, AndroidConstants.MINUTE, AndroidConstants.AM_PM));
    }
}
