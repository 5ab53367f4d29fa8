/*
 * Asks the package manager for the app's launch intent and builds MainActivity with it. It then
 * waits until the song list shows a row and writes the toolbar title, one line of tabs and one
 * line per laid-out row to standard output. The Config qualifiers fix the screen size, which sets
 * how many rows are laid out and printed.
 */
package com.sylator.khmermusic;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sylator.khmermusic.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start (not a test; the README's start command runs it): the songs API replacement, then the
 * app in Robolectric as the launcher opens it, printing what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class Start {
    @Test
    public void start() throws Exception {
        Host.api();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerview_classicsong);
        Host.until(() -> list.getChildCount() > 0);

        StringBuilder screen = new StringBuilder(((Toolbar) main.findViewById(R.id.toolbar)).getTitle() + "\n");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets, so a tab named A prints as [A]; the others
            // print bare, each followed by a space.
            screen.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        screen.append("\n");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Title and album are left-aligned in 24-character columns, followed by the duration,
            // two spaces, the play count and the word plays.
            screen.append(String.format("%-24s %-24s %s  %s plays%n", text(row, R.id.title), text(row, R.id.album),
                    text(row, R.id.duration), text(row, R.id.play_count)));
        }
        System.out.print(screen);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
