package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.hw.IdScanner;
import com.dalvario.smartboarding.net.KioskConfig;
import com.dalvario.smartboarding.ui.BaseActivity;

import java.util.UUID;

/**
 * 신원 스캔 — 신분증 인식 결과로 성함/생년월일(YYYYMMDD)/성별/사진을 확보 → 확인 폼 채움 → 다음.
 * 신분증 없이 직접 입력도 가능.
 */
public class IdScanActivity extends BaseActivity {

  private String gender;

  private View panelScan, panelConfirm;
  private TextView tvStatus, tvConfirmGuide;
  private EditText etName, etBirth;
  private TextView btnMale, btnFemale;

  private IdScanner idScanner;

  private final IdScanner.Listener listener = new IdScanner.Listener() {
    @Override public void onStatus(String msg) { showStatus(msg); }
    @Override public void onScanned(IdScanner.OcrResult r) {
      Session s = Session.get();
      s.name = r.name;
      s.birthday = r.birthday();
      s.gender = r.gender();
      s.idFaceB64 = r.faceB64; // 신분증 사진
      showConfirm(true); // 스캔 성공 → 확인 폼 자동 채움
    }
    @Override public void onError(String msg) { showStatus(msg); }
  };

  private void showStatus(String msg) { if (tvStatus != null) tvStatus.setText(msg); }

  @Override protected void onCreate(Bundle s) {
    super.onCreate(s);
    setContentView(R.layout.activity_id_scan);
    setupHeader();
    setStep(1); // 신분증 스캔하기
    // Reset shared session state so values from the previous member don't carry into this
    // registration.
    Session.get().editMode = false; // 신규 등록
    // One id per registration attempt. FingerScanActivity reuses it on every retry.
    Session.get().registerRequestId = UUID.randomUUID().toString(); // 이번 등록의 요청 id 새로 발급
    Session.get().postcode = null; // 새 등록 → 우편번호 초기화(이전 회원 값 이월 방지)

    panelScan = findViewById(R.id.panel_scan);
    panelConfirm = findViewById(R.id.panel_confirm);
    tvStatus = findViewById(R.id.tv_status);
    tvConfirmGuide = findViewById(R.id.tv_confirm_guide);
    etName = findViewById(R.id.et_name);
    etBirth = findViewById(R.id.et_birth);
    btnMale = findViewById(R.id.btn_male);
    btnFemale = findViewById(R.id.btn_female);

    btnMale.setOnClickListener(v -> selectGender("M"));
    btnFemale.setOnClickListener(v -> selectGender("F"));
    findViewById(R.id.btn_next).setOnClickListener(v -> onNext());
    findViewById(R.id.btn_rescan).setOnClickListener(v -> backToScan()); // 다시 스캔
    // 신분증 없이 확인 폼으로 직접 입력
    findViewById(R.id.btn_manual).setOnClickListener(v -> showConfirm(false));
  }

  @Override protected void onResume() {
    super.onResume();
    // Returning from a later screen while the form is shown must not restart the reader.
    if (confirming) return; // 확인 단계면 스캐너 켜지 않음
    startScanner();
  }

  /** 신분증 인식 대기(확인 단계 아닐 때). */
  private void startScanner() {
    // Closes any existing reader first, so only one IdScanner instance is open at a time.
    if (idScanner != null) idScanner.close();
    showStatus("신분증 인식기를 준비하고 있습니다…");
    idScanner = new IdScanner(this, listener);
    idScanner.start();
  }

  private boolean confirming;

  /** 신분증 결과를 폼에 채우고 확인 단계로. fromIdCard=false면 직접 입력. */
  private void showConfirm(boolean fromIdCard) {
    confirming = true;
    // The reader stays closed while the form is shown. backToScan restarts it.
    if (idScanner != null) { idScanner.close(); idScanner = null; } // 스캐너 중지
    Session s = Session.get();
    if (fromIdCard) {
      if (s.name != null) etName.setText(s.name);
      if (s.birthday != null) etBirth.setText(s.birthday);
      // The OCR gender goes through selectGender, which also sets the gender field used by onNext.
      if (s.gender != null) selectGender(s.gender);
      tvConfirmGuide.setText("다르면 눌러서 고칠 수 있습니다.");
    } else {
      // 신분증 스캔 없이 직접 입력 → 스캔 사진(이전 세션 잔존분) 폐기
      s.idFaceB64 = null;
      // 얼굴 확인 설정에 따라 안내 문구를 분기.
      boolean needStaff = KioskConfig.faceVerify(this);
      tvConfirmGuide.setText(needStaff
          ? "신분증 없이 직접 입력하고 있습니다.\n다음 단계에서 직원 확인이 필요합니다."
          : "신분증 없이 직접 입력하고 있습니다.\n내용이 맞는지 확인해 주세요.");
    }
    panelScan.setVisibility(View.GONE);
    panelConfirm.setVisibility(View.VISIBLE);
  }

  /** 다시 스캔 → 스캔 화면 복귀 + 인식기 재가동. */
  private void backToScan() {
    confirming = false;
    panelConfirm.setVisibility(View.GONE);
    panelScan.setVisibility(View.VISIBLE);
    startScanner();
  }

  private void selectGender(String g) {
    gender = g;
    // Any value other than "M", including an unexpected OCR value, highlights the female button.
    boolean male = "M".equals(g);
    btnMale.setBackgroundResource(male ? R.drawable.bg_identity_gender_sel : R.drawable.bg_identity_gender_off);
    btnMale.setTextColor(getResources().getColor(male ? R.color.magenta : R.color.text_sub));
    btnFemale.setBackgroundResource(male ? R.drawable.bg_identity_gender_off : R.drawable.bg_identity_gender_sel);
    btnFemale.setTextColor(getResources().getColor(male ? R.color.text_sub : R.color.magenta));
  }

  private void onNext() {
    String name = etName.getText().toString().trim();
    String birth = etBirth.getText().toString().trim();
    if (name.isEmpty()) { toast("이름을 입력하세요"); return; }
    // Birth date must be exactly 8 characters after trimming, e.g. 19851202.
    if (birth.length() != 8) { toast("생년월일 8자리를 입력하세요 (예: 19851202)"); return; }
    // gender stays null until a button is tapped or the scan supplies one.
    if (gender == null) { toast("성별을 선택하세요"); return; }
    Session s = Session.get();
    // Form values overwrite the scanned ones, so corrections made by the user win.
    s.name = name; s.birthday = birth; s.gender = gender;
    startActivity(new Intent(this, FaceCaptureActivity.class));
  }

  @Override protected void onDestroy() {
    if (idScanner != null) idScanner.close();
    super.onDestroy();
  }
}
