/*
 * Confirms the identity of the member held in Session, by fingerprint or by face, before opening
 * reservation details or, in edit mode, the edit menu. onCreate reads the member's reference_id
 * and the mode extra, and the two choose buttons lead to startFinger or startFace. Each of these
 * sets busy and swaps the visible views. Fingerprint captures go to repo.fingerprintCheck and the
 * scanner is re-armed after a rejection; face auto-captures go to repo.faceAuth and auto capture
 * resumes after a failure. Both paths add to one failCount, and reaching FAIL_LIMIT shows the SMS
 * code button, whose request and dialog flow ends in the same pass() that opens the next screen
 * and finishes this one.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.hw.FaceCamera;
import com.dalvario.smartboarding.hw.FingerprintScanner;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Net;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.net.model.Misc;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.ui.register.EditMenuActivity;

/**
 * 본인 확인.
 *  · 두 버튼: [지문으로 확인] [얼굴로 확인].
 *  · 확인 요청은 세션 회원의 reference_id 로 한다.
 *  · 3회 실패 시 [휴대폰 문자 인증] 버튼이 보인다.
 *  · editMode 면 성공 → EditMenuActivity (수정 메뉴로 이동).
 */
public class AuthActivity extends BaseActivity {

    /** Intent extra: 수정 모드 여부 */
    public static final String EXTRA_MODE = "auth_mode";
    /**
     * Compared with the EXTRA_MODE extra; any other value, or no extra, runs the normal flow that
     * ends in ReserveDetailActivity.
     */
    public static final String MODE_EDIT = "edit";

    /**
     * Failure count at which the SMS button appears. fail() and faceRetryOrOtp() add to the same
     * failCount, so failures of both kinds count toward it.
     */
    private static final int FAIL_LIMIT = 3;

    private boolean editMode = false;
    private Repo repo;
    private FingerprintScanner scanner;
    private FaceCamera faceCamera;
    /**
     * Set once in onCreate and sent with every fingerprint and face check. onCreate finishes the
     * activity when it is null or empty.
     */
    private String referenceId;

    private TextView tvGuide, tvStatus;
    private View llChoose;          // 버튼 두 개
    private View imgFinger;         // 지문 아이콘
    private PreviewView previewView;
    private Button btnCapture, btnBackChoose, btnOtp;

    /**
     * Never reset in this class, so returning to the choose screen keeps the count and the SMS
     * button stays available.
     */
    private int failCount = 0;
    /**
     * Blocks a second startFinger/startFace while a method screen is up. showChoose and fail clear
     * it.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_auth);
        setupHeader();
        repo = new Repo(this);
        // getStringExtra returns null when the extra is absent, and MODE_EDIT.equals(null) is
        // false, so a missing extra means normal mode.
        editMode = MODE_EDIT.equals(getIntent().getStringExtra(EXTRA_MODE));

        Member m = Session.get().member;
        referenceId = (m != null) ? m.reference_id : null;
        if (referenceId == null || referenceId.isEmpty()) {
            // 참조 id가 없으면 진행할 수 없음
            toast("회원 정보가 없습니다. 처음부터 다시 진행해 주세요.");
            finish();
            // The return skips all view lookups and listener setup, so nothing else runs once
            // finish() is called.
            return;
        }

        tvGuide      = findViewById(R.id.tv_guide);
        tvStatus     = findViewById(R.id.tv_status);
        llChoose     = findViewById(R.id.ll_choose);
        imgFinger    = findViewById(R.id.img_finger);
        previewView  = findViewById(R.id.preview_view);
        btnCapture   = findViewById(R.id.btn_capture);
        btnBackChoose= findViewById(R.id.btn_back_choose);
        btnOtp       = findViewById(R.id.btn_otp);

        // m cannot be null here, because a non-empty referenceId was read from it above.
        String name = (m.name != null) ? m.name : "";
        tvGuide.setText(name + "님, 본인 확인을 위해\n지문 또는 얼굴 인증을 해주세요" + (editMode ? "\n(정보 수정)" : ""));

        findViewById(R.id.btn_finger).setOnClickListener(v -> startFinger());
        findViewById(R.id.btn_face).setOnClickListener(v -> startFace());
        btnBackChoose.setOnClickListener(v -> showChoose());          // 되돌아가기
        btnOtp.setOnClickListener(v -> startOtp());                   // 휴대폰 문자 인증
    }

    /** 선택 화면(버튼 두 개)으로 복귀 */
    private void showChoose() {
        busy = false;
        llChoose.setVisibility(View.VISIBLE);
        imgFinger.setVisibility(View.GONE);
        previewView.setVisibility(View.GONE);
        btnCapture.setVisibility(View.GONE);
        btnBackChoose.setVisibility(View.GONE);
        // 3회 실패면 문자 인증 활성
        btnOtp.setVisibility(failCount >= FAIL_LIMIT ? View.VISIBLE : View.GONE);
        tvStatus.setText(failCount >= FAIL_LIMIT ? "지문·얼굴 인증이 어려우시면 아래 [휴대폰 문자 인증]으로 승선하실 수 있습니다." : "");
        // Both hardware objects are released and set to null, so the next start builds a fresh
        // FaceCamera and reopens the scanner.
        if (faceCamera != null) { faceCamera.stopAuto(); faceCamera = null; }
        if (scanner != null) { scanner.close(); scanner = null; }
    }

    // ===================== 지문 =====================
    private void startFinger() {
        if (busy) return;
        busy = true;
        llChoose.setVisibility(View.GONE);
        imgFinger.setVisibility(View.VISIBLE);
        btnBackChoose.setVisibility(View.VISIBLE);
        tvStatus.setText("지문을 인식기에 올려주세요");
        // An existing scanner is reused. showChoose and onStop set it to null, which makes this
        // line create a new one.
        if (scanner == null) scanner = FingerprintScanner.Factory.create(this);
        armFinger();
    }

    /**
     * Called again from the check error callback, so the scanner keeps waiting for fingers until a
     * match, a return to choose, or the activity no longer being alive.
     */
    private void armFinger() {
        if (!alive()) return;
        if (scanner == null) return;
        scanner.capture(0, new FingerprintScanner.Result() {
            @Override public void onStatus(String m) { if (alive()) tvStatus.setText(m); }
            @Override public void onCaptured(String templateB64) {
                if (!alive()) return;
                tvStatus.setText("확인 중입니다…");
                // 본인 확인 = fingerprint-check
                repo.fingerprintCheck(referenceId, templateB64, new Cb<com.dalvario.smartboarding.net.model.Member>() {
                    @Override public void ok(com.dalvario.smartboarding.net.model.Member m) { pass(); }
                    @Override public void err(String msg) {
                        // Network and system faults only change the message. Both branches go
                        // through fail() and count toward FAIL_LIMIT.
                        if (Net.isCommsFailure(msg) || Net.isSystemFault(msg)) {
                            fail("통신이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                        } else {
                            fail("지문이 일치하지 않습니다. 손가락을 다시 올려주세요.");
                        }
                        armFinger();  // 실패 후 다시 지문 대기 (화면 유지)
                    }
                });
            }
            @Override public void onError(String msg) { fail("지문 인식 오류: " + msg); }
        });
    }

    // ===================== 얼굴 =====================
    private void startFace() {
        if (busy) return;
        busy = true;
        llChoose.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        btnBackChoose.setVisibility(View.VISIBLE);
        btnCapture.setVisibility(View.GONE);  // 자동 촬영 → 수동 버튼 숨김
        tvStatus.setText("얼굴을 화면 안에 맞춰주세요");
        // Without the permission, startAutoFace is started later from onRequestPermissionsResult
        // once the user grants it.
        if (hasCameraPermission()) startAutoFace();
        else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera permission
     * answer.
     */
    private static final int REQ_CAMERA = 3101;

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startAutoFace() {
        // Each call builds a new FaceCamera bound to previewView. That instance is the one stopped
        // or resumed by the retry, pass and teardown code.
        faceCamera = new FaceCamera(this, previewView);
        faceCamera.startAutoCapture(new FaceCamera.Captured() {
            @Override public void ok(String b64) {
                // 자동 촬영된 얼굴을 서버에서 회원과 매칭
                tvStatus.setText("얼굴을 확인하고 있습니다.\n잠시만 기다려 주세요…");
                showLoading();
                repo.faceAuth(referenceId, b64, new Cb<Void>() {
                    @Override public void ok(Void v) {
                        hideLoading();
                        if (faceCamera != null) faceCamera.stopAuto(); // 인식 성공한 후에 카메라 off
                        pass();
                    }
                    @Override public void err(String msg) {
                        hideLoading();
                        faceRetryOrOtp(msg);
                    }
                });
            }
            @Override public void err(String msg) {
                // 자동 촬영 자체 실패
                faceRetryOrOtp();
            }
        }, new FaceCamera.AutoStatus() {
            // 촬영 전 실시간 안내 문구
            @Override public void on(String guidance) { if (busy) tvStatus.setText(guidance); }
        });
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] res) {
        super.onRequestPermissionsResult(req, perms, res);
        if (req == REQ_CAMERA) {
            // The result arrays can be empty when the permission request is cancelled, hence the
            // length check before reading res[0].
            if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) startAutoFace();
            else tvStatus.setText("카메라 권한이 없어 얼굴 확인을 할 수 없습니다. 지문으로 확인해 주세요.");
        }
    }

    private void faceRetryOrOtp() {
        faceRetryOrOtp(null);
    }

    /**
     * Network and system faults do not add to failCount. They show the SMS and back buttons at
     * once and resume capture. Any other failure increments the count: with FAIL_LIMIT 3, the
     * first two show "(1/3)" and "(2/3)", and the third shows the SMS prompt. Either way, auto
     * capture resumes so the user can keep trying.
     */
    private void faceRetryOrOtp(String msg) {
        if (!alive()) return;
        if (Net.isCommsFailure(msg) || Net.isSystemFault(msg)) {
            tvStatus.setText("통신이 원활하지 않습니다.\n잠시만 기다려 주세요…");
            btnOtp.setVisibility(View.VISIBLE);
            btnBackChoose.setVisibility(View.VISIBLE);
            if (faceCamera != null) faceCamera.resumeAuto();
            return;
        }
        failCount++;
        if (failCount >= FAIL_LIMIT) {
            tvStatus.setText("계속 시도하실 수 있습니다.\n어려우시면 아래 [휴대폰 문자 인증]을 눌러주세요.");
            btnOtp.setVisibility(View.VISIBLE);
            btnBackChoose.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setText("얼굴을 다시 맞춰주세요 (" + failCount + "/" + FAIL_LIMIT + ")");
        }
        // Resumes the paused auto capture so a new face frame is taken without pressing a button.
        if (faceCamera != null) faceCamera.resumeAuto();
    }

    // ===================== 공통 =====================
    private void pass() {
        if (!alive()) return;
        tvStatus.setText("본인 확인 완료!");
        // The edit flag is also placed in Session, where the edit screens can read it after this
        // activity finishes.
        if (editMode) {
            // 수정 모드 → 수정 메뉴
            Session.get().editMode = true;
            startActivity(new Intent(this, EditMenuActivity.class));
        } else {
            startActivity(new Intent(this, ReserveDetailActivity.class)); // 예약 상세
        }
        // Finishing removes this screen from the back stack, so going back from the next screen
        // does not return to identity confirmation.
        finish();
    }

    private void fail(String m) {
        if (!alive()) return;
        busy = false;  // 3회 실패 시 문자 인증 안내
        failCount++;
        // Example: after one mismatch the status ends in "  (1/3)". On the third failure the
        // message adds the count and the SMS button and back button are shown.
        if (failCount >= FAIL_LIMIT) {
            tvStatus.setText(m + "\n\n" + failCount + "회 실패하셨습니다.\n아래 [휴대폰 문자 인증]으로 승선하세요.");
            btnOtp.setVisibility(View.VISIBLE);
            btnBackChoose.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setText(m + "  (" + failCount + "/" + FAIL_LIMIT + ")");
        }
    }

    // ===== 휴대폰 문자 인증 =====
    private void startOtp() {
        // Stored by PhoneEntryActivity.submit before this screen is opened.
        String mobile = Session.get().mobile;
        if (mobile == null || mobile.isEmpty()) { toast("휴대폰 번호가 없습니다."); return; }
        showLoading();
        repo.otpRequest(mobile, new Cb<Void>() {
            // The code dialog opens only after the send request succeeds, and it uses the same
            // number that was sent.
            @Override public void ok(Void v) { hideLoading(); otpDialog(mobile); }
            @Override public void err(String msg) { hideLoading(); toast("인증번호 발송 실패: " + msg); }
        });
    }

    private void otpDialog(String mobile) {
        final EditText et = new EditText(this);
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        et.setHint("인증번호 6자리");
        et.setTextSize(26);
        new AlertDialog.Builder(this)
                .setTitle("휴대폰 문자 인증")
                .setMessage(mobile + " 로 보낸 인증번호를 입력해 주세요")
                .setView(et)
                .setNegativeButton("취소", null)
                .setPositiveButton("확인", (d, w) -> {
                    String code = et.getText().toString().trim();
                    // An empty entry only shows a toast and sends no check request.
                    if (code.isEmpty()) { toast("인증번호를 입력하세요"); return; }
                    showLoading();
                    repo.otpCheck(mobile, code, new Cb<Misc.OtpCheck>() {
                        @Override public void ok(Misc.OtpCheck r) {
                            hideLoading();
                            // A null response still counts as passed; only a non-null one records
                            // mobile_auth_id in the session.
                            if (r != null) Session.get().mobileAuthId = r.mobile_auth_id;
                            pass(); // 다른 인증과 동일 처리
                        }
                        @Override public void err(String msg) { hideLoading(); toast("인증 실패: " + msg); }
                    });
                })
                .show();
    }

    @Override
    protected void onStop() {
        // Only the scanner is released on stop. The face camera keeps its state until onDestroy.
        if (scanner != null) { scanner.close(); scanner = null; } // 지문 off
        // 얼굴 카메라는 여기서 끊지 않는다.
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Closes the scanner if onStop or showChoose has not already released it and set it to
        // null.
        if (scanner != null) scanner.close();
        // Stops face auto capture when the activity is torn down.
        if (faceCamera != null) faceCamera.stopAuto(); // 엑티비티 완전 종료 시에만 off
        super.onDestroy();
    }
}
