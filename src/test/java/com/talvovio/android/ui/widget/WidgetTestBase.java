/*
 * Shared setup and helpers for the widget tests. Before each test a RoboGuice action-bar activity
 * is built and set up as host. events() subscribes a list to that activity's EventManager, idle
 * and idleFor run the paused main looper, and waitFor polls a condition. text and click find and
 * press a shown view by its exact text, and click idles afterwards so a test reads state only
 * after the click's posted work has run.
 */
package com.talvovio.android.ui.widget;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import roboguice.activity.RoboActionBarActivity;
import roboguice.event.EventListener;
import roboguice.event.EventManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plain RoboGuice screen that shows the widgets the way the app's screens do, and records their events. */
public abstract class WidgetTestBase {

    /**
     * An empty subclass, so Robolectric has a concrete RoboGuice activity to build; each test gets
     * a fresh one.
     */
    public static class Host extends RoboActionBarActivity {
    }

    protected Host host;

    @Before
    public void setUpHost() {
        // setup() takes the activity through create, start and resume, so it can hold content
        // views and show fragments.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** Every event of this type that the host's EventManager sees from now on. */
    protected <T> List<T> events(Class<T> type) {
        final List<T> seen = new ArrayList<>();
        // The observer stays registered for the rest of the test and fills the very list returned,
        // so tests read entries by index in the order the events were posted.
        RoboGuice.getInjector(host).getInstance(EventManager.class).registerObserver(type, new EventListener<T>() {
            @Override
            public void onEvent(T event) {
                seen.add(event);
            }
        });
        return seen;
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving its clock; delayed posts
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs what becomes due, e.g. idleFor(400)
        // lets a post delayed by 300 ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of a real 50 ms sleep and an idle, about 10 seconds; the sleep gives
        // other threads time, and idle delivers whatever they have posted to the main thread.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One last check after the loop, so running out of tries fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /** The shown TextView (or Button) under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        // Matches only the exact text of a shown view, so a hidden view with the same text is
        // skipped; the search is depth-first in child order, so the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        TextView view = text(root, text);
        // Fails with the missing text in the message rather than with a NullPointerException.
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        idle();
    }

    /** The texts of a label list's children, in order. */
    protected static List<String> texts(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Casts every child to TextView, so the list must hold only text views.
            out.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return out;
    }
}
