/*
 * Tests the settings screen opened from MainActivity's drawer. The sleep timer switch asks for a
 * time through a TimePickerDialog and schedules an alarm aimed at AlarmReciever. The file also
 * covers the feedback row's email and what AlarmReciever does when it fires. The timer's state
 * sits in statics on SettingsActivity and AndroidConstants, so it outlives one screen; timerOff
 * clears the switch flag after each test.
 */
package com.sylator.khmermusic;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SettingsActivity;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.receivers.AlarmReciever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * switch_activate is static and would otherwise carry a timer left on into the next test.
     */
    @After
    public void timerOff() {
        SettingsActivity.switch_activate = false;
    }

    /**
     * Each call builds a new MainActivity and a new SettingsActivity from the intent started by
     * its settings drawer item.
     */
    private static SettingsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.app_setting_menu));
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The timer takes a time and sets the alarm, shows it when reopened, and switching off cancels it. */
    @Test
    public void sleepTimerOnAndOff() {
        SettingsActivity settings = open();
        View timeRow = settings.findViewById(R.id.timer_set_time);
        // Checking the switch opens the time picker, read back as the latest dialog.
        SettingsActivity.timer_swtich_btn.setChecked(true);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 22:30 is stored in 12-hour form: HOUR 10, MINUTE 30, AM_PM PM.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, AndroidConstants.HOUR);
        assertEquals(30, AndroidConstants.MINUTE);
        assertEquals("PM", AndroidConstants.AM_PM);
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm's PendingIntent keeps the intent it will send, and that intent's component
        // must name AlarmReciever.
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A fresh screen reads the static state back: the switch is on and the row shows 10:30 PM.
        settings = open();
        assertTrue(SettingsActivity.timer_swtich_btn.isChecked());
        assertEquals("10:30 PM", ((com.sylator.khmermusic.utils.KHBattambangTextView) settings.findViewById(R.id.timer_set_time)).getText());

        SettingsActivity.timer_swtich_btn.setChecked(false);
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(View.GONE, settings.findViewById(R.id.timer_set_time).getVisibility());
    }

    /** Leaving the time dialog without a time leaves the timer off. */
    @Test
    public void cancelledTimeLeavesTimerOff() {
        open();
        SettingsActivity.timer_swtich_btn.setChecked(true);
        // Cancelling the picker with no time must uncheck the switch and schedule nothing; idling
        // lets the cancel handling run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsActivity.timer_swtich_btn.isChecked());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** The feedback row writes an email with the subject and the device details. */
    @Test
    public void feedbackEmail() {
        SettingsActivity settings = open();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        // Idling lets the RecyclerView lay out its rows before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        // The started activity is a chooser; the email intent itself is in its EXTRA_INTENT extra.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(AndroidConstants.feedback_subj, email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the device's SDK level; 35 is the level these tests run on.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("VERSION.SDK.NUMBER : 35"));
    }

    /** At the set time the alarm sends the user home, turns the timer off and ends the app. */
    @Test
    public void alarmSendsHomeAndEnds() {
        // The timer is on before the screen opens, so the receiver has a timer to turn off.
        SettingsActivity.switch_activate = true;
        open();
        Application app = RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so a System.exit call during onReceive raises a SecurityException
        // instead of stopping the JVM that runs the tests. checkPermission is empty, so all other
        // checks pass, and the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new AlarmReciever().onReceive(app, new Intent());
        } finally {
            System.setSecurityManager(before);
        }
        // The receiver must start a HOME intent and turn off switch_activate, the switch and the
        // time row, which stay reachable through SettingsActivity's statics.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(SettingsActivity.switch_activate);
        assertFalse(SettingsActivity.timer_swtich_btn.isChecked());
        assertEquals(View.GONE, SettingsActivity.timerSwitchSetTime.getVisibility());
        assertEquals("Thank for using Khmer Song Pro", ShadowToast.getTextOfLatestToast());
    }
}
