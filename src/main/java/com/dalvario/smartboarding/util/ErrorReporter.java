/*
 * Installs a default uncaught-exception handler that posts the stack trace to the server,
 * schedules an app restart unless crashes are repeating, and then passes the exception to the
 * handler that was installed before. The static context set by install is shared by all paths, so
 * before install, reporting and restarting do nothing. report sends such a message on a new
 * thread, for errors that are not fatal and, waited for, for the crash itself.
 */
package com.dalvario.smartboarding.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.net.ApiClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 전역 에러 리포터 + 치명적 크래시 자동 복구.
 * - 잡히지 않은 예외를 kiosk_error 로 전송 (유실돼도 무방)
 * - 치명적 크래시 -> 0.8초 후 자동 재실행 예약 +
 *   60초 내 연속 3회 크래시 시 무한루프 방지(복구 포기, 수동 재실행 대기).
 */
public final class ErrorReporter {

    private ErrorReporter() {}

    private static Context app;

    public static void install(Application application) {
        app = application.getApplicationContext();
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // Each step has its own try, so a failure in reporting never blocks the restart or the
            // chained handler. The restart is scheduled before prev runs, since that handler
            // normally ends the process.
            // The report goes out on its own thread, since Android refuses network calls on the main
            // thread; the handler waits for it at most a little longer than its three timeouts.
            try { report("CRASH [" + t.getName() + "]\n" + stack(e)).join(10_000L); } catch (Throwable ignore) {}
            // 크래시 시 자동 재실행 (루프 방지 포함)
            try { scheduleRestartIfSafe(); } catch (Throwable ignore) {}
            // 기본 핸들러 호출 -> 정상 종료 프로세스 계속 진행
            if (prev != null) prev.uncaughtException(t, e);
        });
    }

    /** 0.8초 후 앱 자동 재실행. 60초 내 3회 이상 크래시면 무한루프로 보고 예약 안 함. */
    private static void scheduleRestartIfSafe() {
        if (app == null) return;
        SharedPreferences sp = app.getSharedPreferences("crash_guard", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = sp.getLong("last", 0L);
        int count = sp.getInt("count", 0);
        // The window is measured from the previous crash, not the first. Crashes at 0 s, 40 s and
        // 90 s count 1, 2 and 3, so the third gets no restart; a gap of 60 s or more resets the
        // count to 1.
        if (now - last < 60_000L) count++; else count = 1; // 60초 윈도우 리셋
        // The count is saved even when no restart follows, so it carries over into the next
        // process; it is written at once, as the process may end right after this handler.
        sp.edit().putLong("last", now).putInt("count", count).commit();
        if (count >= 3) return; // 연속 크래시 -> 복구 포기
        AppControl.scheduleRestart(app, 800L);
    }

    /** 수동 전송 (스레드 분리, 실패 무시). Returns the sending thread, for a caller that waits. */
    public static Thread report(final String data) {
        Thread send = new Thread(() -> { try { reportSync(data); } catch (Throwable ignore) {} });
        send.start();
        return send;
    }

    private static void reportSync(String data) {
        if (app == null) return;
        String kioskId = Prefs.kioskId(app);
        if (kioskId == null || kioskId.isEmpty()) return; // 등록 전이면 보낼 곳 없음
        String base = ApiClient.sanitize(Prefs.baseUrl(app));
        // A message longer than 4000 characters is cut to its first 4000, and null is sent as an
        // empty string.
        String msg = data == null ? "" : (data.length() > 4000 ? data.substring(0, 4000) : data);
        try {
            // Three-second timeouts limit how long the crash handler can block on the network.
            OkHttpClient c = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .writeTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();
            FormBody body = new FormBody.Builder()
                    .add("func_type", "kiosk_error")
                    .add("kiosk_id", kioskId)
                    .add("error_data", msg)
                    .build();
            Request req = new Request.Builder().url(base + "api/web/kiosk.php").post(body).build();
            // The response is closed unread to release the connection, and the server's reply is
            // ignored.
            c.newCall(req).execute().close();
        } catch (Throwable ignore) {
            // 에러 전송 자체가 실패해도 앱은 계속 동작
        }
    }

    private static String stack(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
