/*
 * Asks the user for USB permission for every attached device that lacks it, then calls the Done
 * callback once. It requests permission for each pending device with its own PendingIntent and
 * counts the replies through a receiver registered on the activity. The callback runs when the
 * count reaches zero or after 15 seconds, whichever comes first, and the receiver is unregistered
 * at that point. Each outcome is counted the same way, whether permission is granted or denied.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Ensures every currently-attached USB device has its permission granted.
 *
 * Enumerates all attached USB devices and requests permission for any not yet
 * granted, then calls back. If no devices are attached (or all are already
 * permitted) the callback runs immediately.
 */
public final class UsbPermissions {

    private UsbPermissions() {}

    public interface Done { void ready(); }

    private static final String ACTION = "com.dalvario.smartboarding.USB_PERMISSION";

    /** Request permission for all attached devices, then invoke onDone. Best-effort. */
    public static void ensure(Activity activity, Done onDone) {
        UsbManager um = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (um == null) {
            onDone.ready();
            return;
        }
        List<UsbDevice> pending = new ArrayList<>();
        try {
            for (UsbDevice d : um.getDeviceList().values()) {
                if (!um.hasPermission(d)) pending.add(d);
            }
        } catch (Exception ignored) {
        }
        if (pending.isEmpty()) {
            onDone.ready();
            return;
        }

        // One-element arrays let the lambda and the receiver change shared state; called makes
        // finish run only once, even when a reply and the timeout both fire.
        final boolean[] called = {false};
        final int[] remaining = {pending.size()};
        final Handler h = new Handler(Looper.getMainLooper());
        final BroadcastReceiver[] holder = new BroadcastReceiver[1];
        final Runnable finish = () -> {
            if (called[0]) return;
            called[0] = true;
            try {
                if (holder[0] != null) activity.unregisterReceiver(holder[0]);
            } catch (Exception ignored) {
            }
            onDone.ready();
        };

        holder[0] = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Each reply counts down whether or not permission was granted, so with two
                // pending devices the second reply finishes.
                if (ACTION.equals(i.getAction()) && --remaining[0] <= 0) {
                    finish.run();
                }
            }
        };
        ContextCompat.registerReceiver(activity, holder[0], new IntentFilter(ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // From Android S onward a PendingIntent must declare its mutability, and it must be
        // mutable so the system can add the device and grant extras.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        int code = 0;
        for (UsbDevice d : pending) {
            try {
                // Each device gets a different request code, so the PendingIntents stay distinct
                // and are not merged into one.
                PendingIntent pi = PendingIntent.getBroadcast(activity, code++,
                        new Intent(ACTION).setPackage(activity.getPackageName()), flags);
                um.requestPermission(d, pi);
            } catch (Exception e) {
                // A request that fails to send is counted as answered, so the wait does not hang
                // on it.
                remaining[0]--;
            }
        }
        // If every request failed, the callback runs at once; otherwise the delayed finish still
        // runs after all replies arrive, but called turns it into a no-op.
        if (remaining[0] <= 0) {
            finish.run();
        } else {
            // Safety net in case a prompt never comes back.
            h.postDelayed(finish, 15000);
        }
    }
}
