package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * The start (mvn test-compile exec:exec@start; not a test): the app hosted by Robolectric against
 * the server stand-in. It launches FlashActivity, runs the main looper until MainActivity shows,
 * and prints the tab titles, the current tab and its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list of the home screen's tab at position, once its page exists. */
    public static ListView page(MainActivity main, int position) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return fragment == null ? null : (ListView) fragment.getView();
    }

    /** The activity that activity starts next, once it does. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches FlashActivity with intent and, once it opens it, the home screen. */
    public static MainActivity home(Intent intent) {
        Intent next = next(Robolectric.buildActivity(FlashActivity.class, intent).setup().get());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity main = home(null);
        ViewPager pager = main.findViewById(R.id.viewPager);
        idleUntil(() -> {
            ListView list = page(main, pager.getCurrentItem());
            return list != null && list.getCount() > list.getHeaderViewsCount();
        });
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            screen.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        screen.append("\nCurrent tab: ").append(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        ListView list = page(main, pager.getCurrentItem());
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            screen.append("\n  ").append(((TextView) row.findViewById(R.id.name)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.total_download)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.size)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.state)).getText());
        }
        System.out.println(screen);
    }
}
