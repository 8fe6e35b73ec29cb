/*
 * Checks on the Robolectric runtime that the package's launch intent opens ActivityAlpha and that
 * a reminder stored beforehand through RepItemStore shows up as the only row of the main list. The
 * store is written and closed before the activity is built, so the list can only get the row by
 * reading what was saved.
 */
package cz.bribetor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.zallavex.bribetor.full.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheMainListWithStoredReminders() {
        Application app = RuntimeEnvironment.getApplication();
        RepItemStore store = new RepItemStore(app);
        // The due time is one hour ahead, so the reminder is still in the future when the activity
        // starts.
        store.insertItem(new Reminder(0, true, "Drink water", System.currentTimeMillis() + 3_600_000L, 2, 1,
                false, null, false, -1, false, false, 0, 0, null, 0, 0, 0, 0));
        store.close();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must name ActivityAlpha itself, not just any activity that later shows
        // the list.
        assertEquals(ActivityAlpha.class.getName(), launch.getComponent().getClassName());
        ActivityAlpha activity = Robolectric.buildActivity(ActivityAlpha.class, launch).setup().visible().get();
        // Draining the main looper runs posted fragment transactions and list layout; without it
        // the fragment or the first child row may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);
        RecyclerView list = activity.findViewById(R.id.main_list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("Drink water", title.getText().toString());
    }
}
