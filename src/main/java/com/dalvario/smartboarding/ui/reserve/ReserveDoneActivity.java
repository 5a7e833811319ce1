/*
 * Shows the confirmation after a boarding is added, reading the operation, passenger, mobile and
 * payment type from Session. In boarding mode the title and guide are swapped for the
 * boarding-complete strings. Missing data falls back to "-" field by field, and the start button
 * returns home through goHome.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.net.model.Operation;
import com.dalvario.smartboarding.ui.BaseActivity;

/**
 * 예약 완료(/ 탑승 모드면 승선 처리 완료).
 * Session.operation 값을 그대로 표시.
 * 버튼: 처음으로(→ 홈 복귀).
 */
public class ReserveDoneActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_done);
        setupHeader();

        Session s = Session.get();
        Operation op = s.operation;
        boolean boardingMode = Prefs.isBoardingMode(this);

        // 탑승모드: 문구를 "승선 처리 완료"로 교체
        TextView tvDoneTitle = findViewById(R.id.tv_done_title);
        TextView tvDoneGuide = findViewById(R.id.tv_done_guide);
        if (boardingMode) {
            if (tvDoneTitle != null) tvDoneTitle.setText(R.string.boarding_done);
            if (tvDoneGuide != null) tvDoneGuide.setText(R.string.boarding_done_guide);
        }

        TextView ship     = findViewById(R.id.tv_ship);
        TextView gather   = findViewById(R.id.tv_gather);
        TextView depart   = findViewById(R.id.tv_depart);
        TextView arrive   = findViewById(R.id.tv_arrive);
        TextView reserver = findViewById(R.id.tv_reserver);
        TextView phone    = findViewById(R.id.tv_contact);
        TextView pay      = findViewById(R.id.tv_pay);

        // op is not checked earlier in this screen, so every trip field guards against null and
        // shows "-" instead.
        ship.setText(op != null && op.ship_name != null ? op.ship_name : "-");
        gather.setText(op != null ? joinGather(op) : "-");
        depart.setText(op != null ? joinDateTime(op.date, op.sailing_start_time) : "-");
        arrive.setText(op != null ? joinDateTime(op.date, op.sailing_end_time) : "-");
        reserver.setText(joinReserver(s));
        phone.setText(maskMobile(s.mobile));
        pay.setText(payLabel(s.payType));

        // 처음으로 → 홈
        findViewById(R.id.btn_to_start).setOnClickListener(v -> goHome());
    }

    // 집결지: "주소(항구명)" — 괄호(harbor_name) 없으면 풀명만
    private String joinGather(Operation op) {
        String addr   = notBlank(op.address)      ? op.address.trim()      : "";
        String harbor = notBlank(op.harbor_name)  ? op.harbor_name.trim()  : "";
        // Fields are trimmed, and no spaces go around the parentheses, e.g. "Main Pier" and "East"
        // give "Main Pier(East)".
        if (!addr.isEmpty() && !harbor.isEmpty()) return addr + "(" + harbor + ")";
        if (!addr.isEmpty()) return addr;
        if (!harbor.isEmpty()) return harbor;
        return "-";
    }

    // "날짜 시간"
    private String joinDateTime(String date, String time) {
        String d = notBlank(date) ? date.trim() : "";
        String t = notBlank(time) ? time.trim() : "";
        // trim drops the joining space when either part is empty, so a date alone shows just the
        // date; both empty give "-".
        String joined = (d + " " + t).trim();
        return joined.isEmpty() ? "-" : joined;
    }

    // "홍길동(남, 1997-01-02)[외 1명]" — 성명 없으면 "-"
    private String joinReserver(Session s) {
        // 회원(Session.member) 값 우선, 없으면 세션 입력값 (탑승 플로우는 member 만 채운다)
        Member m = s.member;
        String name = m != null && m.name != null ? m.name : s.name;
        // Without a name the whole line is "-", even when gender or birth exist.
        if (!notBlank(name)) return "-";
        StringBuilder sb = new StringBuilder(name.trim());
        String gender = genderKr(m != null && m.gender != null ? m.gender : s.gender);
        String birth  = formatBirth(m != null && m.birthday != null ? m.birthday : s.birthday);
        if (!gender.isEmpty() || !birth.isEmpty()) {
            sb.append("(").append(gender);
            if (!gender.isEmpty() && !birth.isEmpty()) sb.append(", ");
            sb.append(birth).append(")");
        }
        // The detail screen sets personCount to 1, so no suffix is added from there; e.g. 3 would
        // append "외 2명" right after the closing parenthesis.
        int others = s.personCount - 1;
        if (others > 0) sb.append("외 ").append(others).append("명");
        return sb.toString();
    }

    private String genderKr(String g) {
        if (!notBlank(g)) return "";
        // Only M or F prefixes after upper-casing are recognised; Korean text such as "남" yields
        // "".
        String u = g.trim().toUpperCase();
        if (u.startsWith("M")) return "남";
        if (u.startsWith("F")) return "여";
        return "";
    }

    // "19970102" → "1997-01-02" (8자리가 아니면 원문, 빈 값이면 "")
    private String formatBirth(String b) {
        if (!notBlank(b)) return "";
        String t = b.trim();
        // Only exactly eight digits are reformatted, e.g. "19900102" becomes "1990-01-02"; dashed
        // input is returned trimmed but otherwise unchanged.
        if (t.length() == 8 && t.matches("\\d{8}")) {
            return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8);
        }
        return t;
    }

    // 01012345678 → "010-*2**-5678" (가운데 자리는 두 번째 숫자만 남기고 마스킹)
    private String maskMobile(String m) {
        if (!notBlank(m)) return "-";
        String d = m.replaceAll("[^0-9]", "");
        if (d.length() == 11) {
            String h = d.substring(3, 7);
            // e.g. 01012345678 has middle "1234" and shows "010-*2**-5678", keeping only the
            // second middle digit.
            return d.substring(0, 3) + "-*" + h.charAt(1) + "**-" + d.substring(7);
        }
        if (d.length() == 10) {
            String h = d.substring(3, 6);
            // e.g. 0111234567 has middle "123" and shows "011-*2*-4567"; other digit counts return
            // the input, and blank input gives "-".
            return d.substring(0, 3) + "-*" + h.charAt(1) + "*-" + d.substring(6);
        }
        return m;
    }

    private String payLabel(String pt) {
        // Any value other than "credit", including null, is labelled as on-site payment.
        if ("credit".equals(pt)) return "즉시결제";
        return "현장결제"; // 기본(direct)
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private boolean notBlank(String s) { return !TextUtils.isEmpty(s) && !s.trim().isEmpty(); }

    // 뒤로가기 → 홈
    @Override public void onBackPressed() { goHome(); }
}
