/*
 * Builds a modal filter dialog entirely in code and reports the user's choice through a callback.
 * The dialog has three chip grids (fishing type, species, region) and a reset/apply button row.
 * show seeds each section's selection from the current values and keeps it in a one-element array.
 * Each chip's click listener rewrites that array and repaints its section, and apply hands the
 * arrays' contents to OnApply. The other methods only build and style views, and nothing is kept
 * between calls, so callers must pass the current filter in each time.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvario.smartboarding.R;

public final class ShipFilterDialog {
    /**
     * Species and region arrive as an empty string when no chip is selected, and type is the
     * second column of the chosen TYPES row; reset always delivers three empty strings.
     */
    public interface OnApply {
        void apply(String shipType, String species, String region);
    }

    /**
     * Each row is a display label and the code sent to OnApply; the first row's code is empty, so
     * a null or empty current type lights that chip.
     */
    private static final String[][] TYPES = {
        {"전체", ""}, {"선상", "ABOARD"}, {"갯바위", "ROCKS_ON_THE_SEASHORE"}
    };
    /**
     * Labels double as the values sent to OnApply, so a current species must match one of these
     * strings exactly for its chip to start selected.
     */
    private static final String[] SPECIES = {"참돔", "벵에돔", "돌돔", "감성돔", "쭈꾸미", "갈치", "볼락", "농어", "문어", "방어", "부시리", "우럭"};
    private static final String[] REGIONS = {"경기", "인천", "강원", "충남", "전북", "전남", "광주", "경북", "경남", "울산", "부산", "제주"};

    private ShipFilterDialog() {}

    /**
     * Returns as soon as the dialog is shown; the result comes later through onApply and only from
     * the two buttons, so cancelling the dialog delivers nothing.
     */
    public static void show(Activity activity, String curType, String curSpecies, String curRegion, OnApply onApply) {
        // A dialog cannot attach its window to a finishing or destroyed activity, so the call is
        // dropped instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Every size below is N*dp cast to int, e.g. at density 2.0 the 26dp padding becomes 52
        // px.
        float dp = dm.density;

        // One-element arrays let the click lambdas share and rewrite the selection while the
        // reference stays effectively final; null inputs become "" so equals is safe to call on
        // them.
        String[] selTypeRef = {curType == null ? "" : curType};
        String[] selSpeciesRef = {curSpecies == null ? "" : curSpecies};
        String[] selRegionRef = {curRegion == null ? "" : curRegion};

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int)(26*dp), (int)(26*dp), (int)(26*dp), (int)(20*dp));
        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setColor(color(activity, R.color.white, Color.WHITE));
        rootBg.setCornerRadius(26*dp);
        root.setBackground(rootBg);

        TextView title = new TextView(activity);
        title.setText("필터");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        title.setTextColor(color(activity, R.color.text, 0xFF353535));
        title.setGravity(android.view.Gravity.CENTER);
        title.setPadding(0, 0, 0, (int)(14*dp));
        root.addView(title);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);

        // ── 낚시유형 ──
        final View[] typeChips = new View[TYPES.length];
        body.addView(sectionLabel(activity, dp, "낚시유형"));
        GridLayout typeGrid = grid(activity, 3);
        for (int i = 0; i < TYPES.length; i++) {
            final int idx = i;
            // If curType matches no row, no chip starts lit, and apply returns curType unchanged
            // until a type chip is tapped.
            boolean sel = selTypeRef[0].equals(TYPES[i][1]);
            TextView chip = chip(activity, dp, TYPES[i][0], sel);
            typeChips[i] = chip;
            chip.setOnClickListener(v -> {
                // Type chips act like radio buttons: a tap always selects and never clears, then
                // every chip is repainted so only the match stays highlighted.
                selTypeRef[0] = TYPES[idx][1];
                for (int j=0;j<typeChips.length;j++) {
                    boolean s = selTypeRef[0].equals(TYPES[j][1]);
                    paint(activity, dp, (TextView)typeChips[j], s);
                }
            });
            typeGrid.addView(chip, cell(dp, TYPES.length));
        }
        body.addView(typeGrid);

        // ── 어종 ──
        final View[] speciesChips = new View[SPECIES.length];
        body.addView(sectionLabel(activity, dp, "어종"));
        GridLayout spGrid = grid(activity, 4);
        for (int i = 0; i < SPECIES.length; i++) {
            final int idx = i;
            boolean sel = selSpeciesRef[0].equals(SPECIES[i]);
            TextView chip = chip(activity, dp, SPECIES[i], sel);
            speciesChips[i] = chip;
            chip.setOnClickListener(v -> {
                // 토글: 이미 선택된 항목을 다시 누르면 해제
                selSpeciesRef[0] = selSpeciesRef[0].equals(SPECIES[idx]) ? "" : SPECIES[idx];
                // All chips are repainted because one tap can clear the old chip and light the new
                // one; tapping the selected chip again sets "" and leaves all chips plain.
                for (int j=0;j<speciesChips.length;j++) {
                    boolean s = selSpeciesRef[0].equals(SPECIES[j]);
                    paint(activity, dp, (TextView)speciesChips[j], s);
                }
            });
            // Four columns lay the 12 species chips out in three rows; the type grid's three chips
            // fill one row.
            spGrid.addView(chip, cell(dp, 4));
        }
        body.addView(spGrid);

        // ── 지역 ──
        final View[] regionChips = new View[REGIONS.length];
        body.addView(sectionLabel(activity, dp, "지역"));
        GridLayout rGrid = grid(activity, 4);
        for (int i = 0; i < REGIONS.length; i++) {
            final int idx = i;
            boolean sel = selRegionRef[0].equals(REGIONS[i]);
            TextView chip = chip(activity, dp, REGIONS[i], sel);
            regionChips[i] = chip;
            chip.setOnClickListener(v -> {
                // Region chips toggle the same way as species chips: re-tapping the selected
                // region clears it to "".
                selRegionRef[0] = selRegionRef[0].equals(REGIONS[idx]) ? "" : REGIONS[idx];
                for (int j=0;j<regionChips.length;j++) {
                    boolean s = selRegionRef[0].equals(REGIONS[j]);
                    paint(activity, dp, (TextView)regionChips[j], s);
                }
            });
            rGrid.addView(chip, cell(dp, 4));
        }
        body.addView(rGrid);

        ScrollView sv = new ScrollView(activity);
        sv.addView(body);
        // Height 0 with weight 1 gives the scroll view whatever height the title and button row
        // leave, so only the chip sections scroll and the buttons stay in view.
        sv.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(sv);

        // The dialog is created before the buttons because their listeners capture dlg; the button
        // row is added to root after setContentView and still shows, since root is already the
        // content view.
        Dialog dlg = new Dialog(activity);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(root);
        dlg.setCancelable(true);

        // ── 하단 버튼 ──
        LinearLayout btnRow = new LinearLayout(activity);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams brP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brP.topMargin = (int)(18*dp);
        btnRow.setLayoutParams(brP);

        TextView reset = bigButton(activity, dp, "초기화",
            color(activity, R.color.gray_btn, 0xFFE9EDF1),
            color(activity, R.color.text, 0xFF353535),
            v -> { dlg.dismiss(); if (onApply != null) onApply.apply("", "", ""); });
        btnRow.addView(reset);

        View spacer = new View(activity);
        // Fixed 12dp gap; the two buttons split the remaining width equally through their weight
        // of 1.
        spacer.setLayoutParams(new LinearLayout.LayoutParams((int)(12*dp), 1));
        btnRow.addView(spacer);

        TextView apply = bigButton(activity, dp, "적용",
            color(activity, R.color.pink, 0xFFED3A79),
            Color.WHITE,
            v -> { dlg.dismiss(); if (onApply != null) onApply.apply(selTypeRef[0], selSpeciesRef[0], selRegionRef[0]); });
        btnRow.addView(apply);

        root.addView(btnRow);

        Window w = dlg.getWindow();
        if (w != null) {
            // A transparent window background lets root's rounded white drawable show its corners.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The size is a fixed share of the screen, e.g. 1080x2400 px gives a 993x2040 px
            // dialog.
            w.setLayout((int)(dm.widthPixels*0.92f), (int)(dm.heightPixels*0.85f));
            w.setGravity(android.view.Gravity.CENTER);
        }
        dlg.show();
    }

    private static TextView sectionLabel(Activity a, float dp, String t) {
        TextView tv = new TextView(a);
        tv.setText(t);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        tv.setTextColor(color(a, R.color.text, 0xFF353535));
        tv.setPadding(0, (int)(16*dp), 0, (int)(8*dp));
        return tv;
    }

    private static GridLayout grid(Activity a, int cols) {
        GridLayout g = new GridLayout(a);
        g.setColumnCount(cols);
        return g;
    }

    private static GridLayout.LayoutParams cell(float dp, int cols) {
        GridLayout.LayoutParams p = new GridLayout.LayoutParams();
        p.width = 0;
        p.height = (int)(66*dp);
        // Zero width with a column weight of 1 makes the columns share the grid width equally, and
        // UNDEFINED lets the grid put each chip in the next free cell.
        p.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
        p.setMargins((int)(4*dp),(int)(4*dp),(int)(4*dp),(int)(4*dp));
        return p;
    }

    private static TextView chip(Activity a, float dp, String t, boolean sel) {
        TextView tv = new TextView(a);
        tv.setText(t);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        tv.setGravity(android.view.Gravity.CENTER);
        paint(a, dp, tv, sel);
        return tv;
    }

    /**
     * A chip's selected state shows only in the background resource and text color set here; the
     * views carry no other selected flag.
     */
    private static void paint(Activity a, float dp, TextView tv, boolean sel) {
        tv.setBackgroundResource(sel ? R.drawable.bg_pill_sel : R.drawable.bg_pill);
        tv.setTextColor(sel
            ? color(a, R.color.magenta, 0xFFED3A79)
            : color(a, R.color.text, 0xFF353535));
    }

    private static TextView bigButton(Activity a, float dp, String t, int bg, int fg, View.OnClickListener l) {
        TextView tv = new TextView(a);
        tv.setText(t);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        tv.setTextColor(fg);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setMinHeight((int)(78*dp));
        GradientDrawable bgd = new GradientDrawable();
        bgd.setColor(bg);
        bgd.setCornerRadius(16*dp);
        tv.setBackground(bgd);
        tv.setOnClickListener(l);
        // Zero width with weight 1 makes the reset and apply buttons equal in width within the
        // row.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        tv.setLayoutParams(p);
        return tv;
    }

    private static int color(Activity a, int id, int fallback) {
        // getColor throws when the id cannot be resolved; catching it returns the hardcoded
        // fallback so the dialog still builds.
        try { return a.getColor(id); } catch (Throwable t) { return fallback; }
    }
}
