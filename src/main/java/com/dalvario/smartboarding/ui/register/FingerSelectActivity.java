package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.ui.BaseActivity;

/**
 * 지문등록 손가락 선택 — 10개 손가락 원을 클릭해 1개 선택, 완료 후 지문 스캔.
 *
 * finger_number는 0~9 (좌 엄지=0, 좌 검지=1, 좌 중지=2, 좌 약지=3, 좌 소지=4,
 *                     우 엄지=5, 우 검지=6, 우 중지=7, 우 약지=8, 우 소지=9).
 */
public class FingerSelectActivity extends BaseActivity {

  /**
   * Array position equals finger_number, so circles[i] and select(i) use the same 0~9 index.
   */
  private static final int[] CIRCLE_IDS = {
      R.id.c0, R.id.c1, R.id.c2, R.id.c3, R.id.c4,
      R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9 };

  private final TextView[] circles = new TextView[CIRCLE_IDS.length];
  private Button btnDone;
  private int selected = -1;

  @Override protected void onCreate(Bundle s) {
    super.onCreate(s);
    setContentView(R.layout.activity_finger_select);
    setupHeader();
    if (!Session.get().editMode) setStep(4); // 지문등록 (신규 등록일 때만)

    btnDone = findViewById(R.id.btn_done);

    for (int i = 0; i < CIRCLE_IDS.length; i++) {
      final int idx = i; // 0~9
      circles[i] = findViewById(CIRCLE_IDS[i]);
      circles[i].setOnClickListener(v -> select(idx));
    }

    int preset = Session.get().fingerNumber;
    // Anything outside 0~9, such as an unset value, leaves nothing selected and the done button
    // disabled.
    if (preset >= 0 && preset < circles.length) {
      select(preset); // 프리필된 손가락 자동 선택
    } else {
      updateDoneButton();
    }

    btnDone.setOnClickListener(v -> {
      // selected stays -1 until a circle is tapped or a valid preset is applied.
      if (selected < 0) { toast("등록할 손가락을 선택해주세요"); return; }
      // Must be stored before starting FingerScanActivity, which reads fingerNumber from the
      // session.
      Session.get().fingerNumber = selected; // 0~9로 저장
      startActivity(new Intent(this, FingerScanActivity.class));
    });
  }

  private void select(int index) {
    selected = index;
    for (int i = 0; i < circles.length; i++) {
      // Exactly one circle is highlighted, and every other circle is reset.
      boolean on = (i == index);
      circles[i].setBackgroundResource(on
          ? R.drawable.bg_fingersel_dot_sel : R.drawable.bg_fingersel_dot);
      circles[i].setTextColor(ContextCompat.getColor(this,
          on ? R.color.white : R.color.text_sub));
    }
    updateDoneButton();
  }

  private void updateDoneButton() {
    boolean enabled = selected >= 0;
    btnDone.setEnabled(enabled);
    btnDone.setBackgroundTintList(ColorStateList.valueOf(
        ContextCompat.getColor(this, enabled ? R.color.pink : R.color.gray_btn)));
  }
}
