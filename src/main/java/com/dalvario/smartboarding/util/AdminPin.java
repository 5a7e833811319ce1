/*
 * Guards admin-only actions behind a numeric PIN that is kept only as a SHA-256 hex digest in
 * Prefs. prompt shows a dialog and runs the callback only when verify finds that the digest of the
 * trimmed input matches stored. stored falls back to the digest of DEFAULT_PIN while nothing is
 * saved. change chains two dialogs: it checks the current PIN through prompt, then asks for the
 * new one and saves it with set.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalvario.smartboarding.Prefs;

import java.security.MessageDigest;

/** 관리자 PIN 인증 모달 — PIN 은 해시로 저장해 비교. */
public final class AdminPin {

    /**
     * verify accepts this PIN only while Prefs holds no hash, and the first call to set replaces
     * it.
     */
    private static final String DEFAULT_PIN = "0000";

    private AdminPin() {}

    /**
     * Returns 64 lowercase hex characters, two per digest byte through %02x. The input is encoded
     * with the platform default charset, so set and verify must both go through this method for
     * their digests to match.
     */
    private static String hash(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] b = md.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { return s; }
    }

    private static String stored(Context ctx) {
        String h = Prefs.adminPinHash(ctx);
        return h == null || h.isEmpty() ? hash(DEFAULT_PIN) : h;
    }

    public static boolean verify(Context ctx, String pin) { return hash(pin).equals(stored(ctx)); }

    public static void set(Context ctx, String newPin) { Prefs.setAdminPinHash(ctx, hash(newPin)); }

    public interface OnOk { void ok(); }

    /** PIN 을 물어 맞으면 onOk 실행 */
    public static void prompt(final Activity act, final OnOk onOk) {
        final EditText et = pinField(act, "관리자 PIN");
        new AlertDialog.Builder(act)
                .setTitle("관리자 인증")
                .setView(et)
                .setNegativeButton("취소", null)
                .setPositiveButton("확인", (d, w) -> {
                    // A click on the positive button closes the AlertDialog whatever the result,
                    // so a wrong PIN ends the flow and the user must open the dialog again.
                    if (verify(act, et.getText().toString().trim())) onOk.ok();
                    else Toast.makeText(act, "PIN 이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                }).show();
    }

    /** PIN 변경 (현재 PIN 인증 후). */
    public static void change(final Activity act) {
        prompt(act, () -> {
            final EditText et = pinField(act, "새 PIN (4자리 이상)");
            new AlertDialog.Builder(act)
                    .setTitle("PIN 변경")
                    .setView(et)
                    .setNegativeButton("취소", null)
                    .setPositiveButton("변경", (d, w) -> {
                        String v = et.getText().toString().trim();
                        // The length is checked after trimming. The dialog still closes on this
                        // early return, so nothing is saved and the user must start the change
                        // again.
                        if (v.length() < 4) { Toast.makeText(act, "4자리 이상 입력하세요", Toast.LENGTH_SHORT).show(); return; }
                        set(act, v);
                        Toast.makeText(act, "PIN 이 변경되었습니다", Toast.LENGTH_SHORT).show();
                    }).show();
        });
    }

    private static EditText pinField(Activity act, String hint) {
        EditText et = new EditText(act);
        // A number input with the password variation shows a digit keypad and masks what is typed.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        et.setHint(hint);
        return et;
    }
}
