/*
 * Keeps the Application instance for static access and installs the error reporter once at
 * startup.
 */
package com.dalvario.smartboarding;

import android.app.Application;

import com.dalvario.smartboarding.util.ErrorReporter;

/**
 * Process-wide singleton + one-time initialisation (global error reporter).
 */
public class App extends Application {
    private static App inst;
    public static App get() { return inst; }

    @Override public void onCreate() {
        super.onCreate();
        // get() returns null until onCreate reaches this line.
        inst = this;
        ErrorReporter.install(this);
    }
}
