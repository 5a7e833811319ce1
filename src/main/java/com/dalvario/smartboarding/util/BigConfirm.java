/*
 * Builds two large-text dialogs by hand, using a plain Dialog, a rounded white LinearLayout and
 * TextView buttons instead of a themed AlertDialog. show gives a message with a yes button and an
 * optional no button side by side. choose2 stacks two full-width options above a text cancel link.
 * Both measure every size in dp times the screen density and get colors through color, which
 * returns a fixed ARGB value when the resource lookup fails. Both run a callback only after
 * dismissing the dialog, and both show nothing for a finishing or destroyed activity.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvario.smartboarding.R;

/**
 * 승객 친화형 "큰 글씨" 확인 다이얼로그.
 * 일반 AlertDialog 미니 팝업과 달리 여백이 넓고
 * 예(진행/승인)는 큰 핑크 버튼, 취소는 회색 버튼으로 명확히 구분된다.
 * 기기 다이얼로그 테마 의존 없이 직접 빌드한다.
 */
public final class BigConfirm {

    private BigConfirm() {}

    public interface OnYes { void yes(); }

    /**
     * @param title  제목 (null/빈값이면 생략)
     * @param msg    본문 (큰 글씨)
     * @param yesLabel 예(진행) 버튼 라벨  예) "예, 출발하겠습니다"
     * @param noLabel  취소 버튼 라벨      예) "아니요"  (null 이면 버튼 한 개만)
     * @param yes    예 선택 시 콜백
     */
    public static void show(Activity a, CharSequence title, CharSequence msg,
                            String yesLabel, String noLabel, OnYes yes) {
        // Returning here avoids attaching a dialog window to an activity that is already going
        // away.
        if (dead(a)) return;
        float d = a.getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels by truncation: at density 2.0, pad is 60 px and the
        // bottom padding is 44 px.
        int pad = (int) (30 * d);

        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, (int) (22 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color(a, R.color.white, Color.WHITE));
        bg.setCornerRadius(26 * d);
        box.setBackground(bg);

        if (title != null && title.length() > 0) {
            TextView tv = new TextView(a);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
            tv.setTextColor(color(a, R.color.magenta, 0xFFED3A79));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 0, 0, (int) (16 * d));
            box.addView(tv);
        }

        TextView body = new TextView(a);
        body.setText(msg);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        body.setTypeface(body.getTypeface(), android.graphics.Typeface.BOLD);
        body.setTextColor(color(a, R.color.text, 0xFF353535));
        body.setGravity(Gravity.CENTER);
        body.setLineSpacing(0, 1.3f);
        box.addView(body);

        final Dialog dlg = new Dialog(a);
        // This call must come before setContentView, because Android accepts window features only
        // before the content is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(box);
        // Back or a tap outside closes the dialog without calling yes.
        dlg.setCancelable(true);

        LinearLayout btnRow = new LinearLayout(a);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row spans the full width of box.
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.topMargin = pad;
        btnRow.setLayoutParams(rp);

        View.OnClickListener noClick = v -> dlg.dismiss();
        // With a null noLabel the row holds only the yes button, and its weight makes it fill the
        // width.
        if (noLabel != null) {
            btnRow.addView(bigButton(a, noLabel, color(a, R.color.gray_btn, 0xFFE9EDF1),
                    color(a, R.color.text, 0xFF353535), d, noClick));
            View gap = new View(a);
            // A fixed 14 dp spacer sits between the two weighted buttons, which share the
            // remaining width equally.
            gap.setLayoutParams(new LinearLayout.LayoutParams((int) (14 * d), 1));
            btnRow.addView(gap);
        }
        btnRow.addView(bigButton(a, yesLabel, color(a, R.color.pink, 0xFFED3A79), Color.WHITE, d,
                v -> { dlg.dismiss(); if (yes != null) yes.yes(); }));
        // The row is added after setContentView, and that still works because box is the same view
        // already set as the content.
        box.addView(btnRow);

        Window w = dlg.getWindow();
        if (w != null) {
            // A transparent window background lets the rounded corners of box show instead of the
            // theme's rectangle.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 88% of the screen, truncated, so a screen 1200 px wide gives 1056 px.
            // The height follows the content.
            w.setLayout((int) (a.getResources().getDisplayMetrics().widthPixels * 0.88f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
        }
        dlg.show();
    }

    /**
     * @param title     안내 제목 (null 이면 생략)
     * @param guide     안내 문구 (null 이면 생략)
     * @param option1   1번 선택지 (위쪽, 굵고 큰 글씨·핑크 버튼)  예) "전체 A"
     * @param op1Yes    1번 선택 콜백
     * @param option2   2번 선택지 (아래쪽, 굵고 큰 글씨·회색 버튼) 예) "전체 B"
     * @param op2Yes    2번 선택 콜백
     */
    public static void choose2(Activity a, CharSequence title, CharSequence guide,
                               String option1, OnYes op1Yes,
                               String option2, OnYes op2Yes) {
        if (dead(a)) return;
        float d = a.getResources().getDisplayMetrics().density;
        int pad = (int) (30 * d);

        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, (int) (22 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color(a, R.color.white, Color.WHITE));
        bg.setCornerRadius(26 * d);
        box.setBackground(bg);

        if (title != null && title.length() > 0) {
            TextView tv = new TextView(a);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
            tv.setTextColor(color(a, R.color.magenta, 0xFFED3A79));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 0, 0, (int) (16 * d));
            box.addView(tv);
        }

        // show always adds its body, but here a null or empty guide is left out, so the dialog can
        // hold just a title and buttons.
        if (guide != null && guide.length() > 0) {
            TextView g = new TextView(a);
            g.setText(guide);
            g.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            g.setTypeface(g.getTypeface(), android.graphics.Typeface.BOLD);
            g.setTextColor(color(a, R.color.text, 0xFF353535));
            g.setGravity(Gravity.CENTER);
            g.setLineSpacing(0, 1.3f);
            box.addView(g);
        }

        final Dialog dlg = new Dialog(a);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(box);
        dlg.setCancelable(true);

        // 1번 선택지: 전체폭 핑크 버튼 (위)
        TextView b1 = bigButton(a, option1, color(a, R.color.pink, 0xFFED3A79), Color.WHITE, d,
                v -> { dlg.dismiss(); if (op1Yes != null) op1Yes.yes(); });
        // These full-width params replace the weighted ones set by bigButton, which only fit a
        // horizontal row, to suit this vertical box.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.topMargin = (int) (28 * d);
        b1.setLayoutParams(p1);
        box.addView(b1);

        // 2번 선택지: 전체폭 회색 버튼 (아래)
        TextView b2 = bigButton(a, option2, color(a, R.color.gray_btn, 0xFFE9EDF1),
                color(a, R.color.text, 0xFF353535), d,
                v -> { dlg.dismiss(); if (op2Yes != null) op2Yes.yes(); });
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.topMargin = (int) (14 * d);
        b2.setLayoutParams(p2);
        box.addView(b2);

        // 취소
        TextView cancel = new TextView(a);
        cancel.setText("취소");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        cancel.setTextColor(color(a, R.color.text_sub, 0xFF8A8A8A));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, (int) (20 * d), 0, (int) (4 * d));
        // This link closes the dialog without calling either option callback.
        cancel.setOnClickListener(v -> dlg.dismiss());
        box.addView(cancel);

        Window w = dlg.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout((int) (a.getResources().getDisplayMetrics().widthPixels * 0.88f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
        }
        dlg.show();
    }

    /**
     * Returns a rounded label at least 88 dp tall with width 0 and weight 1, so it can share a
     * horizontal row. Callers that place it in a vertical layout override these params.
     */
    private static TextView bigButton(Activity a, String label, int bg, int fg, float d,
                                      View.OnClickListener c) {
        TextView b = new TextView(a);
        b.setText(label);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        b.setTypeface(b.getTypeface(), android.graphics.Typeface.BOLD);
        b.setTextColor(fg);
        b.setGravity(Gravity.CENTER);
        b.setMinHeight((int) (88 * d));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bg);
        gd.setCornerRadius(18 * d);
        b.setBackground(gd);
        b.setOnClickListener(c);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return b;
    }

    private static int color(Activity a, int resId, int fallback) {
        // Catching Throwable means any lookup failure, such as a missing resource, returns the
        // fallback color.
        try { return a.getColor(resId); } catch (Throwable e) { return fallback; }
    }

    private static boolean dead(Activity a) {
        return a == null || a.isFinishing() || a.isDestroyed();
    }
}
