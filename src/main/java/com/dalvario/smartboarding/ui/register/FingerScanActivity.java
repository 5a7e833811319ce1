package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.hw.FingerprintScanner;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.util.BigConfirm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 지문등록 스캔 — 지문인식기에 손가락을 인식하면 등록이 진행되고, 끝나면 완료 화면으로 이동.
 * 수정 모드에서는 상단 단계 표시를 생략. 실패 시 재시도 오버레이를 덮어 다시 인식.
 */
public class FingerScanActivity extends BaseActivity {

  private TextView tvGuide, tvStatus, tvHint, tvRetryTitle;
  private Button btnRegister;
  private View retryOverlay, btnRetry;
  private FingerprintScanner scanner;
  private Repo repo;
  private boolean busy = false;
  private boolean registered = false; // 등록/동기화 성공 이후엔 스캐너를 다시 열지 않는다
  private boolean capturing = false; // 스캐너가 손가락을 기다리는 중

  @Override protected void onCreate(Bundle s) {
    super.onCreate(s);
    setContentView(R.layout.activity_finger_scan);
    setupHeader();
    if (!Session.get().editMode) setStep(4); // 지문등록 (신규 등록일 때만)
    repo = new Repo(this);

    tvGuide = findViewById(R.id.tv_guide);
    tvStatus = findViewById(R.id.tv_status);
    tvHint = findViewById(R.id.tv_hint);
    retryOverlay = findViewById(R.id.retry_overlay);
    tvRetryTitle = findViewById(R.id.tv_retry_title);
    btnRetry = findViewById(R.id.btn_retry);
    btnRegister = findViewById(R.id.btn_register);

    btnRetry.setOnClickListener(v -> startCapture());
    btnRegister.setOnClickListener(v -> startCapture());

    Session sess = Session.get();
    Member m = sess.editMode ? sess.member : null; // 수정 모드: 수정 중인 회원
    String name = m != null ? m.name : sess.name;
    if (name == null) name = "";
    String genderLabel = genderKo(m != null ? m.gender : sess.gender);
    String fingerLabel = fingerName(sess.fingerNumber);
    tvGuide.setText(buildGuide(name, genderLabel, fingerLabel)); // 성함(성별)만 파란색, 손가락은 붉은색
    tvHint.setText(buildHint());
  }

  // 본문 안내문: 성함(성별) 파란색 / 손가락 붉은색
  private CharSequence buildGuide(String name, String genderLabel, String fingerLabel) {
    // Span offsets come from these segments. With name "홍길동", gender "남" and finger "왼손 엄지": seg1
    // is 6 chars, blue covers 0..6, and seg2 is 7 chars. s2 = 8 skips the newline, so red covers
    // 8..13.
    String seg1 = name + "(" + genderLabel + ")";
    String seg2 = seg1 + "님";
    String fline = fingerLabel + "를";
    String body = seg2 + "\n" + fline + "\n지문 인식기에 인식해주세요";
    SpannableString sp = new SpannableString(body);
    sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.accent_blue)),
        0, seg1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    int s2 = seg2.length() + 1;
    sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_accent)),
        s2, s2 + fingerLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sp;
  }

  // 하단 안내: "붉은등"만 붉은색
  private CharSequence buildHint() {
    String h = "스캐너에 붉은등이\n들어오면\n지문인식을 진행해 주세요";
    SpannableString sp = new SpannableString(h);
    sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_accent)),
        5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "붉은등"
    return sp;
  }

  private void showRetry(String msg) {
    tvRetryTitle.setText(msg == null || msg.isEmpty()
        ? getString(R.string.finger_retry) : msg);
    tvStatus.setText("");
    retryOverlay.setVisibility(View.VISIBLE);
  }

  @Override protected void onResume() {
    super.onResume();
    startCapture(); // 화면 진입 즉시 자동으로 스캔 시작
  }

  private void startCapture() {
    // busy blocks a second capture while one is running, since the retry button, the register
    // button and onResume all call this method. registered blocks capture for good once the server
    // has accepted the fingerprint.
    if (busy || registered) return;
    busy = true;
    capturing = true;
    retryOverlay.setVisibility(View.GONE);
    tvStatus.setText("");

    final Session s = Session.get();
    ensureScanner();
    scanner.capture(0, new FingerprintScanner.Result() {
      @Override public void onStatus(String msg) { tvStatus.setText(msg); }
      @Override public void onCaptured(String b64) {
        capturing = false;
        s.fingerPrintB64 = b64;
        // In edit mode the existing member's fingerprint is replaced instead of creating a new
        // member.
        if (s.editMode) { saveFingerEdit(s); return; }
        doRegister(s); // 인식 즉시 서버 등록
      }
      // Clearing busy here is what lets the retry overlay start a new capture.
      @Override public void onError(String msg) { capturing = false; busy = false; showRetry(msg); }
    });
  }

  private void doRegister(final Session s) {
    showLoading();
    Map<String, String> p = new HashMap<>();
    p.put("name", s.name);
    p.put("birthday", s.birthday);
    p.put("gender", s.gender);
    p.put("mobile", s.mobile);
    p.put("emergency_mobile", s.emergencyMobile);
    p.put("address", s.address);
    p.put("address_detail", s.addressDetail);
    // postcode is sent only when non-empty. The other text fields are put even when null.
    if (s.postcode != null && !s.postcode.isEmpty()) p.put("postcode", s.postcode); // 우편번호(있을 때만)
    p.put("finger_number", String.valueOf(toLiveFingerNumber(s.fingerNumber)));
    p.put("finger_print", s.fingerPrintB64);
    if (s.faceB64 != null) p.put("face_data", s.faceB64); // 얼굴 base64
    if (s.faceVerify != null && !s.faceVerify.isEmpty()) p.put("face_verify", s.faceVerify);
    if (s.mobileAuthId != null) p.put("mobile_auth_id", s.mobileAuthId);
    // 이미 발급된 id는 덮어쓰지 않아 재시도 때도 같은 id를 보낸다.
    if (s.registerRequestId == null || s.registerRequestId.isEmpty()) {
      // Fallback for when no request id was issued. IdScanActivity normally issues a fresh one at
      // the start of each new registration.
      s.registerRequestId = UUID.randomUUID().toString();
    }
    p.put("request_id", s.registerRequestId);
    // 회원 정보에 reference_id가 있으면 함께 전송
    if (s.member != null && s.member.reference_id != null && !s.member.reference_id.isEmpty()) {
      p.put("reference_id", s.member.reference_id);
    }

    MemberApi.register(this, p, new Cb<String>() {
      @Override public void ok(String referenceId) {
        hideLoading();
        // An empty value or the literal string "null" leaves the previous s.referenceId unchanged.
        if (referenceId != null && !referenceId.isEmpty() && !"null".equals(referenceId)) s.referenceId = referenceId;
        s.clearBio(); // 등록 즉시 생체 정보 폐기
        registered = true; // 이후 onResume에서 스캐너 재오픈 방지
        startActivity(new Intent(FingerScanActivity.this, RegisterDoneActivity.class));
        finish();
      }
      @Override public void err(String msg) {
        hideLoading();
        // registerRequestId is kept on failure, so the retry sends the same request_id.
        busy = false;
        showRetry(getString(R.string.finger_retry)); // 실패 시 재시도 동선
        toast("등록 실패: " + msg);
      }
    });
  }

  // 수정 모드: 새 지문으로 기존 회원 지문 재등록.
  // 성공 후 편집 화면으로 복귀(finish).
  private void saveFingerEdit(final Session s) {
    Member m = s.member;
    final String refId = m != null ? m.reference_id : null;
    // Without a reference_id there is nothing to update, so the screen closes and goes back.
    if (refId == null || refId.isEmpty()) { toast("회원 정보가 없습니다"); finish(); return; }
    showLoading();
    MemberApi.updateFinger(this, refId, s.mobile,
        String.valueOf(toLiveFingerNumber(s.fingerNumber)), s.fingerPrintB64,
        new Cb<Boolean>() { // 서버 실제 성공 여부 — false인데 완료로 넘기지 않는다
      @Override public void ok(Boolean accepted) {
        hideLoading();
        // Biometric data is cleared on both outcomes. A retry captures a new fingerprint anyway.
        s.clearBio();
        if (Boolean.TRUE.equals(accepted)) {
          registered = true;
          BigConfirm.show(FingerScanActivity.this, "지문 재등록 완료", "지문이 다시 등록되었습니다.",
              "확인", null, () -> finish());
        } else {
          busy = false;
          toast("지문이 저장되지 않았습니다. 다시 시도해 주세요.");
          showRetry(getString(R.string.finger_retry)); // 재시도 오버레이로 복구
        }
      }
      @Override public void err(String msg) {
        hideLoading();
        busy = false;
        showRetry(getString(R.string.finger_retry)); // 실패 시 재시도 동선
        toast("지문 저장 실패: " + msg);
      }
    });
  }

  /** 성별 저장값을 한글 라벨로 (F=여, 그 외 남). */
  private static String genderKo(String g) {
    if (g == null || g.isEmpty()) return "";
    // Any non-empty value other than "F" (case-insensitive) shows as 남. An empty or null value
    // gives "", so the guide reads "name()".
    return "F".equalsIgnoreCase(g) ? "여" : "남";
  }

  /** finger_number(0~9, 0=왼손 엄지 … 9=오른손 소지)를 손·손가락 이름으로. */
  private static String fingerName(int fingerNumber) {
    String label = "선택한 손가락";
    if (fingerNumber >= 0 && fingerNumber <= 9)
      label = (fingerNumber < 5 ? "왼손" : "오른손") + " " + (new String[]{"엄지", "검지", "중지", "약지", "소지"})[fingerNumber % 5];
    return label;
  }

  private void ensureScanner() {
    if (scanner == null) scanner = FingerprintScanner.Factory.create(this);
  }

  /** 앱의 finger_number(0~9)를 전송용 번호(1~10)로 변환. 범위 밖이면 1. */
  static int toLiveFingerNumber(int appFn) {
    if (appFn < 0 || appFn > 9) return 1;
    // Right hand 5..9 maps to 1..5 and left hand 0..4 maps to 6..10. For example, 5→1, 9→5, 0→6,
    // 4→10.
    return appFn >= 5 ? appFn - 4 : appFn + 6;
  }

  @Override protected void onStop() {
    // The scanner is nulled after closing, so the next onResume creates a new one through
    // ensureScanner.
    if (scanner != null) { scanner.close(); scanner = null; }
    // A capture cut short by the close reports nothing, so busy is cleared here and onResume
    // starts a new one.
    if (capturing) { capturing = false; busy = false; }
    super.onStop();
  }

  @Override protected void onDestroy() {
    // Only reached with a non-null scanner if the activity is destroyed without passing through
    // onStop.
    if (scanner != null) scanner.close();
    super.onDestroy();
  }
}
