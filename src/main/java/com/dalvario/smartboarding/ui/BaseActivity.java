/*
 * Shared screen base: header buttons, step indicator, loading dialog, and an idle timer that sends
 * the kiosk home. The timer is a delayed goHome on a main-thread handler, restarted by every touch
 * or key event and on resume, and removed on pause and destroy, so only the visible screen can
 * fire it. Subclasses call setupHeader and setStep after setting their layout, and HomeActivity
 * overrides enableInactivityReset to turn the timer off.
 */
package com.dalvario.smartboarding.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartboarding.R;

/**
 * 모든 화면의 공통 베이스.
 *  - 상단 헤더(처음으로 / 이전 / 단계 표시)
 *  - 토스트, 로딩 표시
 *  - 일정 시간 입력이 없으면 홈으로 복귀(키오스크 방치 대비). 홈 화면은 enableInactivityReset()=false.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** 입력 없이 이 시간이 지나면 홈으로. */
    private static final long IDLE_MS = 90_000L;

    /**
     * Main looper, so goHome runs on the UI thread.
     */
    private final Handler idleHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can find the pending post.
     */
    private final Runnable idleReset = this::goHome;
    /**
     * Made on the first showLoading and reused after that.
     */
    private Dialog loading;

    /** 헤더: 처음으로 → 홈, 이전 → 뒤로. */
    protected void setupHeader() {
        View home = findViewById(R.id.btn_home);
        // Missing views are skipped, so layouts without a header still work.
        if (home != null) home.setOnClickListener(v -> goHome());
        View prev = findViewById(R.id.btn_prev);
        if (prev != null) prev.setOnClickListener(v -> onBackPressed());
    }

    /** 등록 단계 표시(1 신분증, 2 얼굴, 3 주소, 4 지문). */
    protected void setStep(int step) {
        View bar = findViewById(R.id.step_bar);
        if (bar != null) bar.setVisibility(View.VISIBLE);
        int[] ids = {R.id.step1, R.id.step2, R.id.step3, R.id.step4};
        for (int i = 0; i < ids.length; i++) {
            TextView t = findViewById(ids[i]);
            if (t == null) continue;
            // Steps run 1 to 4; any other value, such as 0, leaves every label unselected.
            boolean on = (i + 1) == step;
            t.setSelected(on);
            t.setTextColor(getColor(on ? R.color.magenta : R.color.text_sub));
        }
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // Showing a dialog on a finishing or destroyed activity can throw, so it is skipped.
        if (!alive()) return;
        if (loading == null) {
            loading = new Dialog(this);
            loading.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            loading.setContentView(new ProgressBar(this));
            // Not cancelable, so Back cannot close it; only hideLoading does.
            loading.setCancelable(false);
            if (loading.getWindow() != null) loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!loading.isShowing()) loading.show();
    }

    protected void hideLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    /** 화면이 아직 살아 있는지(콜백에서 뷰를 만지기 전 확인). */
    protected boolean alive() {
        return !isFinishing() && !isDestroyed();
    }

    /** 홈으로: 위의 화면을 모두 닫고 홈을 새로 띄운다(홈이 세션을 초기화). */
    protected void goHome() {
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Home skips finish() so it does not close the screen it just brought up.
        if (!(this instanceof HomeActivity)) finish();
    }

    /** 방치 타이머 재시작. */
    protected void resetIdleTimer() {
        // Removing first keeps at most one pending reset; each event moves the deadline 90 s
        // forward.
        idleHandler.removeCallbacks(idleReset);
        // When disabled, the timer is only cleared.
        if (enableInactivityReset()) idleHandler.postDelayed(idleReset, IDLE_MS);
    }

    /** 방치 시 홈 복귀 여부. 홈 화면만 false. */
    protected boolean enableInactivityReset() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetIdleTimer();
    }

    @Override
    protected void onPause() {
        // A paused screen never sends the kiosk home from the background.
        idleHandler.removeCallbacks(idleReset);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window.
        hideLoading();
        idleHandler.removeCallbacks(idleReset);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch sees every touch before child views consume it, so any touch counts as
        // activity.
        resetIdleTimer();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        resetIdleTimer();
        return super.dispatchKeyEvent(ev);
    }
}
