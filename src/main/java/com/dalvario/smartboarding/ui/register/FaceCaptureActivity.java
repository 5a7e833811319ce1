package com.dalvario.smartboarding.ui.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.hw.FaceCamera;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.FaceVerifyApi;
import com.dalvario.smartboarding.net.KioskConfig;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.util.AdminPin;
import com.dalvario.smartboarding.util.BigConfirm;
import com.dalvario.smartboarding.util.ErrorReporter;

public class FaceCaptureActivity extends BaseActivity {
    private static final int REQ_CAMERA = 1901;
    /** 자동 인식이 안 될 때 '직접 촬영' 버튼을 띄우기까지의 대기 시간. */
    private static final long MANUAL_BUTTON_DELAY_MS = 12_000;
    /** 본인 판별 실패 시 최대 재시도 횟수(초과 시 '직원 확인'). */
    private static final int VERIFY_MAX_TRY = 3;
    /** 사진 품질 재촬영 최대 횟수. */
    private static final int QUALITY_MAX_TRY = 3;

    private FaceCamera fc;
    private PreviewView previewView;
    private TextView tvGuide;
    private Button btnCapture;
    private View modalRetry;

    private boolean camStarting = false;
    /** 카메라 준비 실패로 카메라를 재기동한 횟수. 한도를 넘으면 직원 개입으로 넘긴다. */
    private int camRetry = 0;

    private static final int CAM_MAX_RETRY = 6;
    private boolean verifying = false;
    /** 버튼이 이미 떠 있는지. 같은 캡처 구간에서 '직접 촬영'이 다시 뜨지 않게. */
    private boolean manualShown = false;
    /** 본인 판별 재시도 횟수. */
    private int verifyTry = 0;
    /** 사진 품질 재촬영 횟수. */
    private int qualityTry = 0;
    /** 재촬영 시도들 중 가장 좋았던 결과. 끝내 불일치여도 REVIEW급이면 사람이 통과시킨다. */
    private FaceVerifyApi.Result bestResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_capture);
        setupHeader();
        // The step indicator is set only in the registration flow, not in edit mode.
        if (!Session.get().editMode) setStep(2);

        previewView = findViewById(R.id.preview_view);
        tvGuide = findViewById(R.id.tv_guide);

        // 버튼은 처음엔 숨겨 두고, 필요할 때 라벨/동작을 바꿔 이 한 버튼을 재사용한다.
        btnCapture = findViewById(R.id.btn_capture);
        btnCapture.setVisibility(View.GONE);
        btnCapture.setOnClickListener(v -> manualCapture());

        modalRetry = findViewById(R.id.modal_retry);
        findViewById(R.id.btn_retake).setOnClickListener(view -> {
            if (modalRetry != null) modalRetry.setVisibility(View.GONE);
            if (fc != null) fc.resumeAuto();
        });

        // The counters and best result are kept per screen instance.
        verifyTry = 0;
        qualityTry = 0;
        bestResult = null;

        if (hasCameraPermission()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override protected void onResume() {
        super.onResume();
        // Skips a restart while a start is pending or a check is running, and also when the camera
        // is already up. Otherwise a second FaceCamera would replace fc mid-start.
        if (!camStarting && !verifying && hasCameraPermission() && (fc == null || !fc.isRunning())) {
            camRetry = 0;
            startCamera();
        }
    }

    private void startCamera() {
        camStarting = true;
        if (tvGuide != null) tvGuide.setText("카메라를 준비하고 있습니다…");
        if (btnCapture != null) btnCapture.setVisibility(View.GONE);
        // Clears the flag so armManualButton can schedule again for this camera.
        manualShown = false;
        // Stops the old instance before fc is replaced, since it would no longer be reachable
        // afterwards.
        if (fc != null) fc.stopAuto();
        fc = new FaceCamera(this, previewView);
        // 카메라 open이 오래 걸려도 '직접 촬영' 버튼 노출을 미리 예약해 둔다.
        armManualButton();
        fc.startAutoCapture(new FaceCamera.Captured() {
            @Override public void ok(String b64) { onCaptured(b64); }
            @Override public void err(String msg) { if (modalRetry != null) modalRetry.setVisibility(View.VISIBLE); }
        }, new FaceCamera.AutoStatus() {
            @Override public void on(String s) {
                // The first status of any kind ends the starting phase, which lets onResume start
                // the camera again.
                camStarting = false;
                // 카메라 준비 실패/못 찾음 → 한도 내에서 다시 시도. 초과 시 루프 금지, 즉시 직원 개입.
                if (s != null && (s.contains("준비 실패") || s.contains("찾지 못"))) {
                    if (camRetry < CAM_MAX_RETRY && !isFinishing()) {
                        camRetry++;
                        if (tvGuide != null) tvGuide.setText("카메라를 준비하고 있습니다…");
                        previewView.postDelayed(() -> { if (!isFinishing()) startCamera(); }, 800);
                    } else {
                        cameraDeadEnd(s);
                    }
                } else {
                    // Any other status resets the budget, so a later failure gets all six retries
                    // again.
                    camRetry = 0;
                    if (tvGuide != null) tvGuide.setText(s);
                }
            }
        });
    }

    /** 카메라가 끝내 안 살아남. '다시 시도' + '직원 확인' → 직원 PIN으로 탈출 보장. */
    private void cameraDeadEnd(String reason) {
        ErrorReporter.report("FACE_CAMERA_DEAD " + reason);
        if (tvGuide != null) tvGuide.setText("카메라가 준비되지 않았습니다.\n아래 [다시 시도]를 눌러주세요.\n계속 안 되면 직원에게 말씀해 주세요.");
        // '다시 시도' 버튼을 띄워 둔다.
        showButton("다시 시도", v -> { camRetry = 0; startCamera(); });
        // The button is still set while finishing, but no dialog is opened then.
        if (isFinishing()) return;
        BigConfirm.choose2(this, "카메라가 준비되지 않았습니다",
                "다시 시도해 볼까요?\n계속 안 되면 직원이 [직원 확인]으로 건너뛸 수 있습니다.",
                "다시 시도", () -> { camRetry = 0; startCamera(); },
                "직원 확인", () -> AdminPin.prompt(this, () -> {
                    // 카메라를 열 수 없어 사진이 없다. faceVerify 사유만 기록하고 통과.
                    Session.get().faceB64 = null;
                    // No photo is kept for this path, only the reason.
                    Session.get().faceVerify = "camera_dead";
                    goNext();
                }));
    }

    /** 버튼을 '지금 내야 할' 라벨/동작으로 재사용해 보이기. */
    private void showButton(String label, View.OnClickListener action) {
        if (btnCapture == null) return;
        // Setting this flag keeps a pending armManualButton callback from overwriting the current
        // label and action with '직접 촬영'.
        manualShown = true;
        btnCapture.setVisibility(View.VISIBLE);
        btnCapture.setEnabled(true);
        btnCapture.setText(label);
        btnCapture.setOnClickListener(action);
    }

    /** 판별/품질 실패 → 카메라를 이어 주고 버튼을 '다시 촬영'으로 바꿔 노출. */
    private void showRetryState(String message) {
        retakeAfterFail();
        if (tvGuide != null) tvGuide.setText(message);
        showButton("다시 촬영", v -> manualCapture());
    }

    /**
     * '직접 촬영' 버튼 노출을 예약한다. 자동 캡처가 얼굴을 못 잡아도 일정 시간 뒤 버튼을 띄운다.
     * 카메라를 다시 열 때마다 이 예약도 다시 잡힌다.
     */
    private void armManualButton() {
        if (manualShown || previewView == null) return;
        previewView.postDelayed(() -> {
            // These are checked again at fire time, because the delay is 12 s and state may have
            // changed.
            if (isFinishing() || verifying || manualShown) return;
            FaceCamera c = fc;
            if (c == null || !c.isRunning()) return;
            showButton("직접 촬영", v -> manualCapture());
        }, MANUAL_BUTTON_DELAY_MS);
    }

    /** 수동 촬영(자동 인식에 기대지 않음). 실패하면 안내만 하고 버튼을 다시 살린다. */
    private void manualCapture() {
        if (verifying || fc == null) return;
        // Disabled until the capture callback returns, to block double taps.
        btnCapture.setEnabled(false);
        fc.capture(new FaceCamera.Captured() {
            @Override public void ok(String b64) { btnCapture.setEnabled(true); onCaptured(b64); }
            @Override public void err(String msg) {
                btnCapture.setEnabled(true);
                toast("촬영이 안 되었습니다. 다시 눌러주세요.");
            }
        });
    }

    /** 촬영 결과 처리: 수정 모드면 얼굴만 저장, 아니면 품질 확인 또는 본인 판별로 넘어간다. */
    private void onCaptured(String faceB64) {
        // Drops captures that arrive while a check is still running.
        if (verifying) return;
        // Stored before branching, so every path to goNext carries this photo.
        Session.get().faceB64 = faceB64;

        // 수정 모드면 본인 판별 없이 얼굴만 변경.
        if (Session.get().editMode) { saveFaceEdit(faceB64); return; }

        // 본인 판별이 꺼져 있으면 사진 품질만 확인하고 넘어간다.
        if (!com.dalvario.smartboarding.net.KioskConfig.faceVerify(this)) {
            checkQualityThenNext(faceB64);
            return;
        }
        // 본인 판별: 신분증 사진과 방금 찍은 사진을 비교한다.
        verifyIdentity(faceB64);
    }

    /**
     * 새 사진의 품질만 확인한다.
     * 통과 = 바로 다음 화면. 미통과 = 이유 안내 + 재촬영(한도 있음).
     * 한도 초과 시 직원 PIN으로 통과.
     */
    private void checkQualityThenNext(String faceB64) {
        verifying = true;
        showLoading();
        if (tvGuide != null) tvGuide.setText("사진을 확인하고 있습니다…");
        FaceVerifyApi.precheckEnroll(faceB64, new Cb<FaceVerifyApi.Quality>() {
            @Override public void ok(FaceVerifyApi.Quality q) {
                hideLoading();
                verifying = false;
                if (q.ok) {
                    // 품질 통과 → 바로 다음 화면.
                    Session.get().faceVerify = "capture_only";
                    Session.get().faceSimilarity = 0.0;
                    goNext();
                    return;
                }
                // With QUALITY_MAX_TRY 3, three retakes are allowed and the fourth failed photo
                // goes to staff, logged as tries=4.
                if (qualityTry < QUALITY_MAX_TRY && !isFinishing()) {
                    qualityTry++;
                    showRetryState(q.message.isEmpty() ? "사진이 선명하지 않습니다.\n화면을 보고 잠시 멈춰 주세요." : q.message);
                } else {
                    // 재촬영 한도 초과 → 직원 개입.
                    ErrorReporter.report("FACE_ENROLL_QUALITY " + q.reason + " tries=" + (qualityTry + 1));
                    staffOverride("capture_low_quality", "사진이 선명하지 않습니다",
                            q.message.isEmpty() ? "밝은 곳에서 화면을 보고 다시 촬영해 주세요." : q.message);
                }
            }
            // A failed quality check still lets registration go on, marked capture_unchecked.
            @Override public void err(String msg) {
                // 품질 확인에 실패해도 접수를 막지 않는다.
                hideLoading();
                verifying = false;
                ErrorReporter.report("FACE_ENROLL_PRECHECK_FAIL " + msg);
                Session.get().faceVerify = "capture_unchecked";
                Session.get().faceSimilarity = 0.0;
                goNext();
            }
        });
    }

    /** r이 cur보다 나은 결과인지. 등급이 높거나, 등급이 같으면 유사도가 높은 쪽. */
    private static boolean isBetter(FaceVerifyApi.Result r, FaceVerifyApi.Result cur) {
        // Ranking is match 2, review 1, other 0, and similarity only breaks ties. For example, a
        // review at 0.55 beats a plain mismatch at 0.60.
        if (cur == null) return true;
        int newRank = rank(r), curRank = rank(cur);
        return newRank > curRank || (newRank == curRank && r.similarity > cur.similarity);
    }

    private static int rank(FaceVerifyApi.Result r) {
        if (r == null) return -1;
        return r.isMatch() ? 2 : (r.isReview() ? 1 : 0);
    }

    private void verifyIdentity(String selfieB64) {
        final String cardB64 = Session.get().idFaceB64;
        if (cardB64 == null || cardB64.isEmpty()) {
            // 신분증에서 얼굴을 못 뽑았으면 판별 불가 → 직원 개입.
            staffOverride("no_id", "신분증 사진을 확인할 수 없습니다",
                    "신분증에서 얼굴 사진을 읽지 못했습니다.\n직원 확인 후 계속할 수 있습니다.");
            return;
        }
        verifying = true;
        showLoading();
        if (tvGuide != null) tvGuide.setText("본인 확인 중입니다…");
        FaceVerifyApi.verify(cardB64, selfieB64, new Cb<FaceVerifyApi.Result>() {
            @Override public void ok(FaceVerifyApi.Result r) {
                hideLoading();
                verifying = false;
                // The first result always becomes best because isBetter returns true for a null
                // cur, so bestResult is never null below. The similarity saved is the best one so
                // far, not the latest.
                if (isBetter(r, bestResult)) bestResult = r;
                Session.get().faceSimilarity = bestResult.similarity;
                if (r.isMatch()) {
                    // 일치 → 자동 통과.
                    Session.get().faceVerify = "match";
                    goNext();
                    return;
                }
                // 불일치 → 안내 문구를 보여 주고 재촬영(한도 있음).
                if (verifyTry < VERIFY_MAX_TRY && !isFinishing()) {
                    verifyTry++;
                    if (tvGuide != null) tvGuide.setText("한 번 더 확인하고 있습니다…\n화면을 봐 주세요.");
                    retakeAfterFail();
                } else if (bestResult.isReview()) {
                    // 재촬영 끝 + 애매(REVIEW) → 직원이 판단.
                    staffOverride("review_ok", "본인 확인이 애매합니다",
                            "신분증 사진이 오래되었을 수 있습니다.\n직원이 확인한 뒤 계속할 수 있습니다.");
                } else {
                    // 재촬영 끝 + 불일치 → 직원 개입(PIN).
                    Session.get().faceVerify = null;   // 사용자 통과가 아님을 명시
                    ErrorReporter.report("FACE_MISMATCH best=" + bestResult.similarity + " tries=" + (verifyTry + 1));
                    staffOverride("staff_ok", "신분증 사진과 다르게 보입니다",
                            "본인의 신분증이 맞는지 확인해 주세요.\n맞다면 직원 확인 후 계속할 수 있습니다.");
                }
            }
            @Override public void err(String code) {
                hideLoading();
                verifying = false;
                ErrorReporter.report("FACE_VERIFY_FAIL " + code);
                String msg = FaceVerifyApi.messageOf(code);
                // Photo-problem codes lead to a retake that does not count toward verifyTry.
                if (FaceVerifyApi.isRetake(code)) {
                    // 사진 문제 → 재촬영 안내.
                    showRetryState(msg);
                } else {
                    // 그 밖의 오류 → 즉시 직원 개입.
                    staffOverride("unavailable", "본인 확인을 할 수 없습니다",
                            msg + "\n직원 확인 후 계속할 수 있습니다.");
                }
            }
        });
    }

    /** 자동 처리 불가 → 안내문 표시 + 직원 PIN 통과 경로 제공(완전 정지 금지). */
    private void staffOverride(String faceVerify, String title, String detail) {
        // The guide and the '다시 촬영' button come before the dialog, so a retake stays possible if
        // the dialog is left unanswered. Auto capture is not resumed behind the dialog.
        if (tvGuide != null) tvGuide.setText(detail);
        showButton("다시 촬영", v -> manualCapture());
        if (isFinishing()) return;
        // '직원 확인'과 '다시 촬영' 중에서 고르게 한다.
        BigConfirm.choose2(this, title, detail,
                "직원 확인", () -> AdminPin.prompt(this, () -> {
                    // The verify reason is set only after a correct staff PIN.
                    Session.get().faceVerify = faceVerify;
                    goNext();
                }),
                "다시 촬영", () -> retakeAfterFail());
    }

    /** 실패 후 다시 촬영할 수 있도록 자동 촬영을 재개하거나 카메라를 다시 연다. */
    private void retakeAfterFail() {
        // If the camera is still running, only auto capture resumes. Otherwise it reopens with a
        // fresh retry budget.
        if (fc != null && fc.isRunning()) fc.resumeAuto();
        else { camRetry = 0; startCamera(); }
    }

    private void goNext() {
        // The activity is not finished here, so returning to it goes through onResume again.
        if (fc != null) fc.stopAuto();
        startActivity(new Intent(this, InfoAddressActivity.class));
    }

    /** 수정 모드 얼굴 변경 저장. 성공하면 완료 안내 후 화면을 닫는다. */
    private void saveFaceEdit(String faceB64) {
        Member mem = Session.get().member;
        String ref = (mem != null) ? mem.reference_id : null;
        // Without a reference id the face cannot be saved, so the screen closes.
        if (ref == null || ref.isEmpty()) { toast("회원 정보가 없습니다"); finish(); return; }
        showLoading();
        MemberApi.updateFace(this, ref, Session.get().mobile, faceB64, new Cb<Boolean>() {
            @Override public void ok(Boolean saved) {
                hideLoading();
                // Cleared after any server reply, saved or not.
                Session.get().clearBio();
                if (Boolean.TRUE.equals(saved)) {
                    BigConfirm.show(FaceCaptureActivity.this, "얼굴 재등록 완료",
                            "얼굴이 다시 등록되었습니다.", "확인", null,
                            () -> finish());
                } else {
                    toast("얼굴이 저장되지 않았습니다. 다시 시도해 주세요.");
                    if (fc != null) fc.resumeAuto();
                }
            }
            @Override public void err(String msg) {
                hideLoading();
                toast("얼굴 저장 실패: " + msg);
                if (fc != null) fc.resumeAuto();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA) {
            // An empty result, as with a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                if (tvGuide != null) tvGuide.setText("카메라를 사용할 수 없습니다.\n직원에게 말씀해 주세요.");
                ErrorReporter.report("FACE_CAMERA_PERM_DENIED");
            }
        }
    }

    @Override protected void onDestroy() {
        if (fc != null) fc.stopAuto();
        super.onDestroy();
    }
}
