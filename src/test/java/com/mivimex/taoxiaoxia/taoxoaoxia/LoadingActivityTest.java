/*
 * Checks LoadingActivity's delayed move to the main screen on Robolectric's paused main looper,
 * where time passes only through idleFor. At 2400 ms nothing has started, and at 2500 ms the
 * intent with action "android.intent.action.main" has started and the splash is finishing. A tap
 * on the content's first child starts that intent at once, and the pending delay must not start it
 * a second time. The package manager resolves the action to MainActivity.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Test
    public void opensTheMainScreenAfterTwoAndAHalfSeconds() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Moves the looper's clock to just short of the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more brings the clock to 2500 ms, when the start is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.intent.action.main", main.getAction());
        assertTrue(splash.isFinishing());
        // The action is matched against the manifest's intent filters to prove it reaches
        // MainActivity.
        ResolveInfo target = splash.getPackageManager().resolveActivity(main, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void aTapOpensTheMainScreenAtOnce() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        assertEquals("android.intent.action.main", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The full delay passes after the tap, and the queue of started activities must stay
        // empty.
        assertNull("no second start", shadowOf(splash).getNextStartedActivity());
    }
}
