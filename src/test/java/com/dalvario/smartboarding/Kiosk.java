package com.dalvario.smartboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.StandInServer;

/** Test helpers: the app pointed at a stand-in server, and waiting for the network's main-thread callbacks. */
public final class Kiosk {
    private Kiosk() {}

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Starts a fresh stand-in server and points the app's server address setting at it. */
    public static StandInServer serve() {
        StandInServer s = StandInServer.start(0);
        Prefs.setBaseUrl(app(), s.baseUrl());
        return s;
    }

    /** Runs the main looper until cond holds (network replies arrive from OkHttp's threads). */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the activity of that class that the given one asked for, as Android would (others it started are passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i;
        do { i = shadowOf(from).getNextStartedActivity(); }
        while (i != null && (i.getComponent() == null || !expected.getName().equals(i.getComponent().getClassName())));
        if (i == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no " + expected.getSimpleName());
        }
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** The first view in v's tree (v included) that p accepts, or null. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), p);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Presses these digits on the screen's number keypad. */
    public static void type(Activity a, String digits) {
        int[] keys = {R.id.k0, R.id.k1, R.id.k2, R.id.k3, R.id.k4, R.id.k5, R.id.k6, R.id.k7, R.id.k8, R.id.k9};
        for (char c : digits.toCharArray()) a.findViewById(keys[c - '0']).performClick();
    }

    /** Clicks the dialog's button of that label and runs what it posts. */
    public static void tap(Dialog d, String label) {
        labelled(d.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView in v's tree whose text is exactly label, or null. */
    public static TextView labelled(View v, String label) {
        return (TextView) find(v, x -> x instanceof TextView && label.contentEquals(((TextView) x).getText()));
    }
}
