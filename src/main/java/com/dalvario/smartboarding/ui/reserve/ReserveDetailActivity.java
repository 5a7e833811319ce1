/*
 * Shows the sailing and passenger held in the shared Session, fixes the party at one person, and
 * registers a boarding when the reserve button is pressed. onCreate finishes at once if Session
 * has no operation. Otherwise it binds the trip and passenger text, hides the count buttons and
 * defaults payment to on-site, writing that choice into Session so the submit step and the done
 * screen can read it. submit first asks the server whether this mobile number already has a
 * boarding on the operation. An existing id ends the flow with a notice, while no row or a failed
 * check both go on to doBoardingAdd, whose success opens ReserveDoneActivity.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.BoardingRow;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.net.model.Operation;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.util.BigConfirm;
import com.dalvario.smartboarding.util.ErrorReporter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 예약 상세 화면.
 * 운항정보(Session의 op) → 인원(1명 고정) → 탑승인원정보(Session member) → 결제(현장=기본)
 * 탑승 1명은 +/- 숨김. 예약하기 = boardingCheck → 없으면 boardingAdd → 예약 완료 화면.
 */
public class ReserveDetailActivity extends BaseActivity {

    private Repo repo;
    private Operation op;
    /**
     * Stays 1 in this screen; renderCount multiplies the unit price by it.
     */
    private int personCount = 1;
    /**
     * Won value parsed from op.price; it is 0 when the price is null or has no digits, so the
     * amount then shows 0원.
     */
    private long unitPrice = 0;
    private TextView tvCount, tvAmount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_detail);
        setupHeader();

        repo = new Repo(this);
        Session s = Session.get();
        op = s.operation;
        // Every binding below dereferences op, so without an operation the screen closes before
        // touching any view.
        if (op == null) {
            toast("선박 정보가 없습니다");
            finish();
            return;
        }
        personCount = 1;                 // 탑승: 항상 1
        // Written to Session because ReserveDoneActivity appends an "외 N명" suffix from personCount
        // - 1; a value of 1 gives no suffix.
        s.personCount = 1;               // 탑승 예약은 1명 고정
        // Only the digits are kept, e.g. "35,000원" becomes 35000.
        unitPrice = parseWon(op.price);

        bindOperation();
        bindReserver();

        tvCount = findViewById(R.id.tv_count);
        tvAmount = findViewById(R.id.tv_amount);
        // 탑승 예약은 1명 고정 → +/- 버튼 숨김
        View minus = findViewById(R.id.btn_minus);
        View plus  = findViewById(R.id.btn_plus);
        // findViewById returns null when the layout lacks the view, so each button is checked
        // before hiding.
        if (minus != null) minus.setVisibility(View.GONE);
        if (plus  != null) plus.setVisibility(View.GONE);
        renderCount();

        // 결제: 기본 현장결제
        RadioGroup rg = findViewById(R.id.rg_pay);
        // The default is also written to Session, so submit sends "direct" even if the user never
        // touches the group.
        rg.check(R.id.rb_direct);
        s.payType = "direct";
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than rb_credit maps to "direct".
            Session.get().payType = (checkedId == R.id.rb_credit) ? "credit" : "direct";
        });

        // 탑승모드: 금액/결제 숨김
        if (Prefs.isBoardingMode(this)) {
            View llAmount = findViewById(R.id.ll_amount);
            View tvPayLabel = findViewById(R.id.tv_pay_label);
            View tvPayGuide = findViewById(R.id.tv_pay_guide);
            if (llAmount != null) llAmount.setVisibility(View.GONE);
            if (tvPayLabel != null) tvPayLabel.setVisibility(View.GONE);
            if (tvPayGuide != null) tvPayGuide.setVisibility(View.GONE);
            rg.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_reserve).setOnClickListener(v -> submit());
    }

    // ── 바인딩: 운항정보(Operation 필드) ──
    private void bindOperation() {
        text(R.id.tv_ship_name, op.ship_name);
        String harbor = nn(op.harbor_name), addr = nn(op.address);
        String place;
        // e.g. address "Main Pier" and harbor "East" give "Main Pier ( East )"; if one is empty
        // the other is shown alone, and both empty give "".
        if (!addr.isEmpty() && !harbor.isEmpty()) place = addr + " ( " + harbor + " )";
        else place = !addr.isEmpty() ? addr : harbor;
        text(R.id.tv_harbor, place);
        text(R.id.tv_depart, nn(op.sailing_start_time));
        text(R.id.tv_arrive, nn(op.sailing_end_time));
    }

    // ── 바인딩: 탑승인원정보(Session.member) ──
    private void bindReserver() {
        Session s = Session.get();
        Member m = s.member;
        // A member field is used whenever it is non-null, even if empty; only a null field falls
        // back to the Session value.
        String name = m != null && m.name != null ? m.name : s.name;
        String gender = m != null && m.gender != null ? m.gender : s.gender;
        String birth = m != null && m.birthday != null ? m.birthday : s.birthday;
        StringBuilder line = new StringBuilder(nn(name));
        String genderText = genderLabel(gender), birthText = fmtBirth(birth);
        // Parentheses appear only when gender or birth is known, e.g. "남자" and "1990.01.02" give
        // "Name(남자, 1990.01.02)", birth alone gives "Name(1990.01.02)".
        if (!genderText.isEmpty() || !birthText.isEmpty()) {
            line.append("(").append(genderText);
            if (!genderText.isEmpty() && !birthText.isEmpty()) line.append(", ");
            line.append(birthText).append(")");
        }
        text(R.id.tv_reserver, line.toString());
        text(R.id.tv_contact, maskMobile(s.mobile));
    }

    private void renderCount() {
        tvCount.setText(String.valueOf(personCount));
        // With personCount fixed at 1 this equals unitPrice; %,d groups thousands, e.g. 35000
        // shows as "35,000원".
        long amt = unitPrice * personCount;
        tvAmount.setText(String.format(Locale.KOREA, "%,d원", amt));
    }

    // ── 예약 = boardingCheck → (없으면) boardingAdd → 완료 화면 ──
    private void submit() {
        showLoading();
        // Loading stays visible across both the check and the add; the registered branch and both
        // add callbacks hide it.
        repo.boardingCheck(nn(op.operation_id), nn(Session.get().mobile), new Cb<BoardingRow>() {
            @Override public void ok(BoardingRow boarding) {
                // Only a non-empty boarding_id counts as already registered; a null row or blank
                // id proceeds to the add.
                if (boarding != null && boarding.boarding_id != null && !boarding.boarding_id.isEmpty()) {
                    hideLoading();
                    BigConfirm.show(ReserveDetailActivity.this,
                            "이미 승선 처리되어 있습니다",
                            "이 배에 이미 등록되어 있습니다.\n그대로 탑승하시면 됩니다.",
                            "확인", null, () -> finish());
                } else {
                    doBoardingAdd();
                }
            }
            // A failed check is treated the same as finding no existing boarding.
            @Override public void err(String t) {
                // 체크 실패도 등록으로 진행
                doBoardingAdd();
            }
        });
    }

    private void doBoardingAdd() {
        Session s = Session.get();
        Member m = s.member;
        Map<String, String> f = new HashMap<>();
        f.put("operation_id", nn(op.operation_id));
        f.put("boarding_type", "USER");               // 탑승자 예약 (USER)
        // "Y" in boarding mode, "N" otherwise.
        f.put("boarding_yn", Prefs.isBoardingMode(this) ? "Y" : "N");  // 즉석탑승 신호
        f.put("pay_type", (s.payType == null) ? "direct" : s.payType);  // direct=현장결제, credit=즉시결제
        // 회원 정보 우선, 없으면 세션 값
        f.put("name", pick(m != null ? m.name : null, s.name));
        f.put("birthday", pick(m != null ? m.birthday : null, s.birthday));
        f.put("gender", pick(m != null ? m.gender : null, s.gender));
        f.put("mobile", nn(s.mobile));
        f.put("emergency_mobile", pick(m != null ? m.emergency_mobile : null, s.emergencyMobile));
        f.put("address", pick(m != null ? m.address : null, s.address));
        String detail = pick(m != null ? m.address_detail : null, s.addressDetail);
        // address_detail is sent only when non-empty; every other key is always present, possibly
        // as an empty string.
        if (!detail.isEmpty()) f.put("address_detail", detail);
        repo.boardingAdd(f, new Cb<BoardingRow>() {
            @Override public void ok(BoardingRow r) {
                hideLoading();
                startActivity(new Intent(ReserveDetailActivity.this, ReserveDoneActivity.class));
            }
            @Override public void err(String t) {
                hideLoading();
                ErrorReporter.report("BOARDING_ADD_FAIL " + t);
                // The retry button re-shows loading and calls doBoardingAdd again, rebuilding the
                // fields from the current Session; the second button runs an empty action.
                BigConfirm.choose2(ReserveDetailActivity.this,
                        "아직 승선 처리가 되지 않았습니다",
                        "통신이 원활하지 않습니다.\n다시 시도해 주세요.\n계속 안 되면 직원에게 말씀해 주세요.",
                        "다시 시도", () -> { showLoading(); doBoardingAdd(); },
                        "직원 호출", () -> {});
            }
        });
    }

    // ── 유틸 ──
    private void text(int id, String v) {
        TextView t = findViewById(id);
        if (t != null) t.setText(v);
    }
    private static String nn(String s) { return s == null ? "" : s; }
    /**
     * Returns a when non-empty, otherwise b, otherwise ""; the result is never null.
     */
    private static String pick(String a, String b) { return (a != null && !a.isEmpty()) ? a : (b == null ? "" : b); }
    private static long parseWon(String s) {
        if (s == null) return 0;
        // Every non-digit is stripped, so "12,000원" gives 12000; a digit run too long for a long
        // falls back to 0.
        String d = s.replaceAll("[^0-9]", "");
        if (d.isEmpty()) return 0;
        try { return Long.parseLong(d); } catch (NumberFormatException e) { return 0; }
    }
    // 성별: M/F 코드나 한글 표기를 한글로 정규화
    private static String genderLabel(String g) {
        if (g == null || g.isEmpty()) return "";
        // The male test runs first, so a value starting with M or m or containing 남 is male;
        // unrecognised values are returned as given.
        if (g.startsWith("M") || g.startsWith("m") || g.contains("남")) return "남자";
        if (g.startsWith("F") || g.startsWith("f") || g.contains("여")) return "여자";
        return g;
    }
    private static String fmtBirth(String b) {
        if (b == null) return "";
        String d = b.replaceAll("[^0-9]", "");
        // e.g. "1990-01-02" reduces to the digits "19900102" and becomes "1990.01.02"; any other
        // digit count returns the input unchanged.
        if (d.length() == 8) return d.substring(0, 4) + "." + d.substring(4, 6) + "." + d.substring(6, 8);
        return b;
    }
    private static String maskMobile(String m) {
        if (m == null) return "";
        String d = m.replaceAll("[^0-9]", "");
        // e.g. "010-1234-5678" gives digits 01012345678 and shows "010-****-5678"; a 10-digit
        // number hides three digits, and shorter input is returned as given.
        if (d.length() >= 11) return d.substring(0, 3) + "-****-" + d.substring(7);
        if (d.length() == 10) return d.substring(0, 3) + "-***-" + d.substring(6);
        return m;
    }
}
