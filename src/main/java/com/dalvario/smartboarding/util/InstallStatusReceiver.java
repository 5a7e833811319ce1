/*
 * Handles the status broadcast from a PackageInstaller session. It launches the system
 * confirmation screen when the user must act and stays silent on success. Any other status is
 * reported remotely and shown in a long toast.
 */
package com.dalvario.smartboarding.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

/**
 * silentInstall 결과 수신.
 * 사용자 확인이 필요하면 확인 화면을 띄우고,
 * 실패 시 원격 오류 보고 + 기기 토스트로 원인 코드 노출(진단용).
 */
public class InstallStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra reads as Integer.MIN_VALUE, which is then treated as a failure
        // below.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                Integer.MIN_VALUE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent i = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // NEW_TASK is needed because a receiver's context is not an activity.
            if (i != null) { i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try { context.startActivity(i); } catch (Exception ignore) {} }
            return;
        }
        // After the two cases above, every remaining status, including unknown ones, goes to the
        // failure path.
        if (status == PackageInstaller.STATUS_SUCCESS) return;
        try {
            String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // 원격 오류 보고 (어느 기기가 왜 실패했는지 확인)
            ErrorReporter.report(
                    "INSTALL_FAILED status=" + status + " msg=" + (msg == null ? "" : msg));
            // 기기 토스트로도 원인 코드 노출 (단말에서 한눈에 확인)
            Toast.makeText(context,
                    "업데이트 설치 실패 (" + status + ")\n" + (msg == null ? "" : msg),
                    Toast.LENGTH_LONG).show();
        } catch (Throwable ignore) {}
    }
}
