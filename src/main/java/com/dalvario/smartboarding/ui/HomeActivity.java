/*
 * Shows the kiosk home screen, which refreshes remote config and clears the session every time it
 * is created. It runs one-time startup work: the kiosk lock, permissions, kiosk manager and
 * service, an update check and camera warm-up. The reserve card opens the ship list, and the
 * register card first checks through MemberApi.preflight whether the device is approved. Settings
 * are reached only through a logo double tap or long press followed by the admin PIN. Every resume
 * re-enters the kiosk lock, and back presses do nothing.
 */
package com.dalvario.smartboarding.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.admin.UpdateDeviceAdminReceiver;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.KioskConfig;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.ui.reserve.PhoneEntryActivity;
import com.dalvario.smartboarding.ui.reserve.ShipListActivity;
import com.dalvario.smartboarding.util.AdminPin;
import com.dalvario.smartboarding.util.CameraWarmer;
import com.dalvario.smartboarding.util.KioskManager;
import com.dalvario.smartboarding.util.KioskService;
import com.dalvario.smartboarding.util.UpdateManager;

/** 홈: 예약 / 등록 / 설정(로고 더블탭 또는 길게 누르기 → 관리자 PIN). */
public class HomeActivity extends BaseActivity {

    private boolean startupDone = false;   // 시작 초기화 실행 여부
    /**
     * Time of the previous logo tap in milliseconds. 0 means no tap is pending.
     */
    private long lastLogoTap = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // 원격 설정 갱신
        KioskConfig.refresh(this);

        // 홈 진입 시 세션 초기화
        Session.get().resetAll();

        // Startup steps run in this order: configure the lock, obtain permissions, start the kiosk
        // manager and service, check for updates, then warm the camera.
        if (!startupDone) {
            startupDone = true;
            com.dalvario.smartboarding.util.KioskLock.configure(this);
            requestStartupPermissions();
            KioskManager.start(this);
            KioskService.start(this);
            UpdateManager.check(this, false);          // 자동 업데이트 확인
            CameraWarmer.warm(this);                   // 카메라 예열
        }

        findViewById(R.id.card_reserve).setOnClickListener(v -> {
            // Marks the reservation flow as active before leaving home, so the session reset above
            // is the only thing that clears it.
            Session.get().flowActive = true;          // 예약 플로우 시작
            startActivity(new Intent(this, ShipListActivity.class));
        });
        findViewById(R.id.card_register).setOnClickListener(v -> {
            // 신규 등록 전 기기 승인 여부 확인; 미승인이면 안내만 띄운다.
            MemberApi.preflight(this, new Cb<Boolean>() {
                @Override public void ok(Boolean isMember) {
                    // Only an explicit false blocks registration. Both null and true proceed, and
                    // an error callback proceeds as well.
                    if (isMember == null || isMember) { Session.get().flowActive = true; startPhone(PhoneEntryActivity.MODE_REGISTER); return; }
                    new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("등록 준비 중")
                            .setMessage("이 기기는 아직 관리자 승인(채택) 전이에요.\n관리자에게 기기 채택을 요청해 주세요.\n승인 후 신규 등록이 가능합니다.")
                            .setPositiveButton("확인", null).setCancelable(true).show();
                }
                @Override public void err(String message) {
                    // 확인 실패 시에도 신규 등록 진행
                    Session.get().flowActive = true; startPhone(PhoneEntryActivity.MODE_REGISTER);
                }
            });
        });

        // 설정은 PIN 프롬프트로만 진입 — 로고 빠른 더블탭 또는 길게 누르면 관리자 PIN 입력 화면.
        View logo = findViewById(R.id.logo);
        logo.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // Two taps less than 600 ms apart open settings, for example taps at 1000 and 1400
            // (400 ms). Resetting to 0 keeps a third quick tap from opening it again. Taps at 1000
            // and 1700 (700 ms) only record the new time.
            if (now - lastLogoTap < 600) { lastLogoTap = 0; openSettings(); }   // 빠른 더블탭
            else lastLogoTap = now;
        });
        // Returning true consumes the long press, so no click is also delivered to the double-tap
        // logic.
        logo.setOnLongClickListener(v -> { openSettings(); return true; });     // 길게 누르기
    }

    private void openSettings() {
        // DeviceSetupActivity is started only from the PIN prompt's success callback.
        AdminPin.prompt(this, () -> startActivity(new Intent(this, DeviceSetupActivity.class)));
    }

    /** Device Owner 이면 카메라·위치 권한을 부여하고 위치 서비스를 켠다. 아니면 미허용 권한을 요청한다. */
    private void requestStartupPermissions() {
        // As device owner, the app grants camera and location permissions to itself without a user
        // prompt and then returns, skipping the runtime request. Any exception here falls through
        // to the runtime path.
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm != null && dpm.isDeviceOwnerApp(getPackageName())) {
                ComponentName admin = new ComponentName(this, UpdateDeviceAdminReceiver.class);
                dpm.setPermissionGrantState(admin, getPackageName(), Manifest.permission.CAMERA,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                dpm.setPermissionGrantState(admin, getPackageName(), Manifest.permission.ACCESS_FINE_LOCATION,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                dpm.setPermissionGrantState(admin, getPackageName(), Manifest.permission.ACCESS_COARSE_LOCATION,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                // API 30 이상에서 기기 위치 서비스 켜기
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Turning on the device location service needs API 30 or later. A failure is
                    // ignored, so the permissions granted above remain.
                    try { dpm.setLocationEnabled(admin, true); } catch (Exception ignore) {}
                }
                return;
            }
        } catch (Exception ignore) { /* fall through to runtime request */ }
        final java.util.List<String> need = new java.util.ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            need.add(Manifest.permission.CAMERA);
        // Either coarse or fine location is enough. Only when both are missing are both requested.
        boolean hasLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasLoc) { need.add(Manifest.permission.ACCESS_COARSE_LOCATION); need.add(Manifest.permission.ACCESS_FINE_LOCATION); }
        if (!need.isEmpty())
            androidx.core.app.ActivityCompat.requestPermissions(this, need.toArray(new String[0]), 1001);
    }

    private void startPhone(String mode) {
        Intent i = new Intent(this, PhoneEntryActivity.class);
        i.putExtra(PhoneEntryActivity.EXTRA_MODE, mode);
        startActivity(i);
    }

    /**
     * Re-enters the kiosk lock on every return to home, which undoes the KioskLock.exit done when
     * the settings screen opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 키오스크 고정 재진입
        com.dalvario.smartboarding.util.KioskLock.enter(this);
    }

    /**
     * Returning false turns off the inactivity-reset hook from BaseActivity for the home screen.
     */
    @Override
    protected boolean enableInactivityReset() {
        return false;
    }

    /**
     * The empty override makes back do nothing, so home cannot be left with the back button.
     */
    @Override
    public void onBackPressed() { /* 홈에서 뒤로가기 차단 */ }
}
