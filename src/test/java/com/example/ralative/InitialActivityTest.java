/*
 * Checks the app's entry path in Robolectric. The launch intent that the package manager builds
 * from the manifest must name InitialActivity, and clicking that screen's two buttons must start
 * MainActivity and then SecondActivity.
 */
package com.example.ralative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the manifest's launcher opens the start screen, whose buttons open both screens. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    @Test
    public void launcherOpensStartScreenWhoseButtonsOpenBothScreens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved through the package manager rather than by building
        // InitialActivity directly, so the test fails if the manifest names another launch
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        assertEquals(InitialActivity.class, activity.getClass());

        activity.findViewById(R.id.wifi_test).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bt_test).performClick();
        // getNextStartedActivity removes the intent it returns, so this second read sees only the
        // bt_test click.
        assertEquals(SecondActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
