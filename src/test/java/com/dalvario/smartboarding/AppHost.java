package com.dalvario.smartboarding;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the launcher does, with Robolectric as the host, and prints the screen it shows.
 * Not part of the test suite: run it with `mvn -q test -Dtest=AppHost` (add -Dserver=https://localhost:PORT/
 * to point it at a running stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        String server = System.getProperty("server");
        if (server != null && !server.isEmpty()) Prefs.setBaseUrl(Kiosk.app(), server);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Kiosk.app().getPackageName());
        ResolveInfo ri = Kiosk.app().getPackageManager().resolveActivity(main, 0);
        Class<?> cls = Class.forName(ri.activityInfo.name);
        @SuppressWarnings("unchecked")
        android.app.Activity a = Robolectric.buildActivity((Class<android.app.Activity>) cls, main).setup().get();
        System.out.println("== " + cls.getSimpleName() + " (server " + Prefs.baseUrl(a) + ")");
        print(a.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView || !id.isEmpty()) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
