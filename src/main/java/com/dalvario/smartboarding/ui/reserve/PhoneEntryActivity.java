/*
 * Reads a phone number from an on-screen keypad, stores it in Session, and looks up the member
 * with repo.mobileSearch. In register mode, a found member chooses between editing, which opens
 * AuthActivity in edit mode after storing the member, and re-registering through ID scan. No
 * member, or a failed search, goes straight to IdScanActivity. In other modes, a found member is
 * asked to confirm their name before AuthActivity, while no match shows a no-info dialog that
 * offers ID registration. Every search result sets or clears Session.member, so the next screens
 * see only the current match.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.ui.register.IdScanActivity;
import com.dalvario.smartboarding.util.BigConfirm;

/**
 * 휴대폰 번호 입력.
 *
 * mode = "register": 번호로 회원 검색 → 기존 회원이면 [정보 수정] / [신분증으로 재등록], 없으면 신분증 등록
 * 그 외           : 번호로 회원 검색 → 본인 확인(AuthActivity), 없으면 정보 없음 안내
 */
public class PhoneEntryActivity extends BaseActivity {

    /** 호출 모드 extra 키 */
    public static final String EXTRA_MODE = "mode";
    /**
     * MODE_BOARDING and MODE_RESERVE take the same path, because submit checks only for
     * MODE_REGISTER.
     */
    public static final String MODE_BOARDING = "boarding";
    public static final String MODE_RESERVE  = "reserve";
    public static final String MODE_REGISTER = "register";

    /**
     * Raw digits without dashes, capped at 11 characters by append.
     */
    private final StringBuilder digits = new StringBuilder();
    private TextView tvPhone;
    private Repo repo;
    private String mode;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_phone_entry);
        setupHeader();
        repo = new Repo(this);

        mode = getIntent().getStringExtra(EXTRA_MODE);
        // A missing extra falls back to MODE_RESERVE, which uses the boarding search path.
        if (mode == null) mode = MODE_RESERVE;

        tvPhone = findViewById(R.id.tv_phone);

        // 숫자 키패드
        int[] keys = {R.id.k0, R.id.k1, R.id.k2, R.id.k3, R.id.k4,
                R.id.k5, R.id.k6, R.id.k7, R.id.k8, R.id.k9};
        for (int i = 0; i < keys.length; i++) {
            // The keys array is ordered k0 to k9, so index i is the digit that button enters.
            final String d = String.valueOf(i);
            findViewById(keys[i]).setOnClickListener(v -> append(d));
        }
        findViewById(R.id.kdel).setOnClickListener(v -> del());
        findViewById(R.id.kok).setOnClickListener(v -> submit());
    }

    private void append(String d) {
        // Extra presses beyond 11 digits are ignored, for example after 01012345678.
        if (digits.length() < 11) { digits.append(d); render(); }
    }
    private void del() {
        if (digits.length() > 0) { digits.deleteCharAt(digits.length() - 1); render(); }
    }
    private void render() {
        tvPhone.setText(format(digits.toString()));
    }

    /** 010-1234-5678 형태로 표시 */
    private static String format(String d) {
        // Examples: "010" stays "010", "0101" becomes "010-1", a 10-digit "0101234567" becomes
        // "010-1234-567", and 11 digits become "010-1234-5678".
        if (d.length() <= 3) return d;
        if (d.length() <= 7) return d.substring(0, 3) + "-" + d.substring(3);
        return d.substring(0, 3) + "-" + d.substring(3, 7) + "-" + d.substring(7);
    }

    private void submit() {
        String phone = digits.toString();
        // Only 10- or 11-digit entries get past this check, because append caps input at 11.
        if (phone.length() < 10) { toast("휴대폰 번호를 정확히 입력해주세요"); return; }
        // 세션에 보관 (AuthActivity 의 휴대폰 문자 인증에서 사용)
        Session.get().mobile = phone;

        if (MODE_REGISTER.equals(mode)) {
            // ===== 등록 — 회원 검색 =====
            doRegisterSearch(phone);
        } else {
            // ===== 탑승 — 휴대폰 번호로 회원 검색 =====
            doBoardingSearch(phone);
        }
    }

    // ── 등록 — 폰번호로 기존 회원 확인 ──
    private void doRegisterSearch(String phone) {
        showLoading();
        repo.mobileSearch(phone, new Cb<Member>() {
            @Override public void ok(Member m) {
                hideLoading();
                // A member without reference_id is treated as not found, since AuthActivity cannot
                // verify without it.
                if (m != null && m.reference_id != null) {
                    // 이미 등록된 회원 → [정보 수정] [신분증으로 재등록]
                    Session.get().member = m;
                    existingMemberDialog(m);
                } else {
                    // Clearing the member stops a match from an earlier search reaching the
                    // registration screens.
                    Session.get().member = null;
                    goRegister();
                }
            }
            @Override public void err(String msg) {
                hideLoading();
                Session.get().member = null;
                goRegister(); // 검색 실패 → 신규 등록
            }
        });
    }

    /** 기존 회원일 때: [정보 수정] → 본인 확인(수정 모드), [신분증으로 재등록] → 신분증 등록 */
    private void existingMemberDialog(Member m) {
        String name = (m.name != null) ? m.name : "";
        BigConfirm.choose2(this,
                "이미 등록된 회원입니다",
                name + "님으로 등록되어 있습니다.\n무엇을 하시겠어요?",
                "정보 수정",
                () -> {
                    // 본인 확인 후 수정 페이지
                    Session.get().member = m;
                    Intent i = new Intent(this, AuthActivity.class);
                    i.putExtra(AuthActivity.EXTRA_MODE, AuthActivity.MODE_EDIT);
                    startActivity(i);
                },
                "신분증으로 재등록",
                () -> {
                    // 기존 회원 정보를 세션에 채우고 신분증 등록으로
                    Session.get().member = m;
                    // Only non-null fields overwrite the session, so values already there are kept
                    // where the member lacks them.
                    if (m.name != null) Session.get().name = m.name;
                    if (m.gender != null) Session.get().gender = m.gender;
                    if (m.birthday != null) Session.get().birthday = m.birthday;
                    goRegister();
                });
    }

    // ── 탑승 — 회원 매치 ──
    private void doBoardingSearch(String phone) {
        showLoading();
        repo.mobileSearch(phone, new Cb<Member>() {
            @Override public void ok(Member m) {
                hideLoading();
                // Same test as in registration: a match needs a reference_id for the identity
                // check that follows.
                if (m != null && m.reference_id != null) {
                    String name = (m.name != null) ? m.name : "";
                    Session.get().member = m;
                    confirmDialog(name);
                } else {
                    Session.get().member = null;
                    noInfoDialog();
                }
            }
            @Override public void err(String msg) {
                hideLoading();
                // A search error is handled like no match, and the member is cleared.
                Session.get().member = null;
                noInfoDialog(); // 매치 실패도 정보 없음
            }
        });
    }

    private void confirmDialog(String name) {
        // The member's name fills the ask_is_you string resource as its format argument.
        String msg = getString(R.string.ask_is_you, name != null ? name : "");
        BigConfirm.show(this, null, msg,
                getString(R.string.confirm), getString(R.string.reinput), () -> {
                    // 본인 확인(지문/얼굴) 화면으로
                    startActivity(new Intent(this, AuthActivity.class));
                });
    }

    /** 회원 정보가 없을 때: 확인 시 신분증 등록으로 이동 */
    private void noInfoDialog() {
        BigConfirm.show(this, null, getString(R.string.no_info),
                getString(R.string.menu_register), getString(R.string.reinput), () -> goRegister());
    }

    /** 신분증 인식 화면(IdScanActivity)으로 이동 */
    private void goRegister() {
        // Opens IdScanActivity. This activity stays on the stack, so going back returns to the
        // keypad with the digits still entered.
        startActivity(new Intent(this, IdScanActivity.class));
    }

}
