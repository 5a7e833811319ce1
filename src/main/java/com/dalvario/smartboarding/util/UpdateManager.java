/*
 * Checks the server's app_version record against the installed versionName and, when the server's
 * number is higher, downloads the APK on a background thread and streams it straight into a
 * PackageInstaller session. check is the entry point: it calls Repo.appVersion, ranks the two
 * versions with compare, and then either downloads at once (the automatic path used by
 * autoUpdateIfOwner) or first asks through dialogs (the manual path). download hands the response
 * stream to install, which commits the session with a PendingIntent aimed at
 * InstallStatusReceiver, so the outcome arrives later as a broadcast rather than as a return
 * value.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import androidx.appcompat.app.AlertDialog;

import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Misc;

import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 앱 업데이트: 서버(app_version)의 최신 버전이 지금보다 높으면 APK 를 받아 PackageInstaller 로 설치한다.
 * 설치 결과는 InstallStatusReceiver 가 받는다.
 */
public final class UpdateManager {

    private UpdateManager() {}

    public static String appVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields "0", which compare ranks below every version with a
            // non-zero field, so a newer server version would then be offered.
            return "0";
        }
    }

    /** Device Owner 면(사용자 확인 없이 설치 가능) 자동 업데이트 확인. */
    public static void autoUpdateIfOwner(Activity act) {
        if (KioskLock.isOwner(act)) check(act, false);
    }

    /** manual=true 는 관리자 화면의 버튼: 결과를 대화상자로 알리고, 업데이트는 확인 후 진행. */
    public static void check(final Activity act, final boolean manual) {
        new Repo(act).appVersion(new Cb<Misc.AppVersion>() {
            @Override public void ok(Misc.AppVersion v) {
                String cur = appVersion(act);
                // An entry without apk_url is never treated as newer, so neither path can start a
                // download without a URL.
                boolean newer = v != null && v.apk_url != null && compare(v.version_name, cur) > 0;
                // The automatic path shows nothing and quietly ignores a missing or older version;
                // everything after this line runs for the manual button only.
                if (!manual) { if (newer) download(act, v.apk_url); return; }
                // The reply can arrive after the screen has closed, and building a dialog on a
                // finishing or destroyed activity fails, so the result is dropped.
                if (act.isFinishing() || act.isDestroyed()) return;
                if (!newer) {
                    new AlertDialog.Builder(act).setTitle("최신 버전")
                            .setMessage("현재 버전(" + cur + ")이 최신 버전입니다.")
                            .setPositiveButton("확인", null).show();
                    return;
                }
                new AlertDialog.Builder(act).setTitle("업데이트")
                        .setMessage("새 버전(" + v.version_name + ")이 있습니다.\n지금 업데이트할까요?")
                        .setNegativeButton("취소", null)
                        .setPositiveButton("업데이트", (d, w) -> download(act, v.apk_url)).show();
            }
            @Override public void err(String message) {
                // Errors stay silent on the automatic path; on the manual path they become a short
                // toast carrying the message.
                if (manual && !act.isFinishing()) {
                    android.widget.Toast.makeText(act, "업데이트 확인 실패: " + message, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 숫자 단위로 비교: "1.0.10" > "1.0.9". */
    static int compare(String a, String b) {
        // Splitting on runs of non-digits keeps only numeric fields, e.g. "1.0.10" gives [1,0,10]
        // and "1.0.9" gives [1,0,9]; a leading non-digit as in "v2" yields an empty first field,
        // and null becomes "".
        String[] x = (a == null ? "" : a).split("\\D+"), y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing or empty fields count as 0, so "1.0" equals "1.0.0"; the loop returns at the
            // first unequal field, here 1 for 10 against 9 in the third place.
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    /** APK 를 받아 바로 설치 세션에 쓴다(백그라운드 스레드). */
    private static void download(final Context ctx, final String url) {
        // The thread captures only the application context, so a running download does not keep
        // the activity alive.
        final Context app = ctx.getApplicationContext();
        new Thread(() -> {
            try (Response res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx reply or missing body becomes an exception so it ends up in the same
                // report as network failures.
                if (!res.isSuccessful() || res.body() == null) throw new IllegalStateException("HTTP " + res.code());
                install(app, res.body().byteStream());
            } catch (Exception e) {
                ErrorReporter.report("UPDATE_FAIL " + e);
            }
        }).start();
    }

    private static void install(Context ctx, InputStream apk) throws Exception {
        PackageInstaller pi = ctx.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Setting the package name ties the session to this app; the update test reads it back
        // from the created session.
        params.setAppPackageName(ctx.getPackageName());
        int id = pi.createSession(params);
        try (PackageInstaller.Session s = pi.openSession(id)) {
            // A length of -1 means the size is not known in advance, since the bytes are written
            // as they download.
            try (OutputStream out = s.openWrite("update.apk", 0, -1)) {
                byte[] buf = new byte[64 * 1024];
                // Copies 64 KiB at a time until read signals end of stream.
                for (int n; (n = apk.read(buf)) > 0; ) out.write(buf, 0, n);
                // fsync pushes the written bytes to storage before the session is committed.
                s.fsync(out);
            }
            Intent done = new Intent(ctx, InstallStatusReceiver.class);
            // The session id serves as the request code, so each session gets its own
            // PendingIntent; FLAG_MUTABLE lets the installer add its status extras to the intent
            // delivered to InstallStatusReceiver.
            PendingIntent p = PendingIntent.getBroadcast(ctx, id, done,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // commit returns at once; the install carries on in the system and its result comes
            // back as that broadcast.
            s.commit(p.getIntentSender());
        }
    }
}
