/*
 * Shows the bookable boat operations for one day, lets the user step the day back or forward and
 * set fishing-type, species and region filters, and passes the tapped operation to the phone entry
 * screen in boarding mode. The shared Calendar holds the chosen day. Each change of day or filter
 * redraws the date or the pills and then calls load. load queries the repository with the filters,
 * then keeps only the operations that match the configured ship or harbor before handing them to
 * the adapter. The adapter binds each operation into a card, filling in defaults for missing
 * fields, and reports taps through OnPick.
 */
package com.dalvario.smartboarding.ui.reserve;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Operation;
import com.dalvario.smartboarding.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 예약하기 — 선박목록.
 *  - 날짜 네비(<  yyyy년 MM월 dd일 (요일)  >)로 해당 날짜 운항편 조회
 *  - 필터 칩: 전체 / 낚시유형 / 어종 / 지역  → 선택 시 필터 재조회
 *  - 선박 선택 → PhoneEntryActivity(승선)
 * 출조점 표지판(main_ship_id/harbor_name)은 설정에서 지정 시 해당 출조점만 표시하고, 미지정이면 전체.
 */
public class ShipListActivity extends BaseActivity {

    /**
     * apiFmt turns the chosen day into the yyyy-MM-dd text sent to the server, while viewFmt shows
     * the same day with a Korean weekday name.
     */
    private final SimpleDateFormat apiFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    private final SimpleDateFormat viewFmt = new SimpleDateFormat("yyyy년 MM월 dd일 (E)", Locale.KOREA);
    /**
     * Starts at today and is changed only by changeDay; renderDate and load both read it, so the
     * shown date and the queried date stay the same.
     */
    private final Calendar cal = Calendar.getInstance();
    private Repo repo;

    private TextView tvDate;
    private ShipAdapter adapter;

    // 선택 필터(빈 문자열=전체). 서버 쿼리 파라미터(값)로 직접 전달된다.
    private String selFishingType = ""; // 낚시유형, "" 전체
    private String selFishSpecies = ""; // 어종
    private String selSido = "";        // 지역(시·도)

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_ship_list);
        setupHeader();
        repo = new Repo(this);
        tvDate = findViewById(R.id.tv_date);

        RecyclerView rv = findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The chosen operation travels to the next screen through the Session singleton, not the
        // intent; only the boarding mode is sent as an extra.
        adapter = new ShipAdapter(op -> {
            Session.get().operation = op;
            Intent i = new Intent(this, PhoneEntryActivity.class);
            i.putExtra(PhoneEntryActivity.EXTRA_MODE, PhoneEntryActivity.MODE_BOARDING);
            startActivity(i);
        });
        rv.setAdapter(adapter);

        findViewById(R.id.btn_prev_date).setOnClickListener(v -> changeDay(-1));
        findViewById(R.id.btn_next_date).setOnClickListener(v -> changeDay(1));

        // 칩 클릭: 전체=초기화, 낚시유형/어종/지역=입력 다이얼로그 후 재조회
        findViewById(R.id.pill_all).setOnClickListener(v -> { clearFilters(); load(); });
        // All three filter pills open the same dialog, which edits all three filters together.
        View.OnClickListener input = v -> openFilterDialog();
        findViewById(R.id.pill_type).setOnClickListener(input);
        findViewById(R.id.pill_species).setOnClickListener(input);
        findViewById(R.id.pill_region).setOnClickListener(input);

        // tvDate must already be assigned before renderDate runs; the pills are drawn first so
        // they show the empty filters before any results arrive.
        renderPills();
        renderDate();
        load();
    }

    private void changeDay(int days) {
        // Calendar.add rolls over month and year, so January 31 plus one day becomes February 1.
        cal.add(Calendar.DAY_OF_MONTH, days);
        renderDate();
        load();
    }

    private void renderDate() { tvDate.setText(viewFmt.format(cal.getTime())); }

    private void load() {
        // 출조점 표지판: main_ship_id 우선, 없으면 harbor_name로 범위 한정
        String mainShipId = Prefs.mainShipId(this);
        String harbor = Prefs.harborName(this);
        // A missing location setting only produces a warning; the query still runs, and
        // filterByLocation then keeps every operation.
        if ((mainShipId == null || mainShipId.isEmpty()) && (harbor == null || harbor.isEmpty())) {
            toast("출조점이 설정되지 않았습니다. 설정(로고 길게 누르기)에서 지정하세요.");
            // 그래도 전체 운항편 표시
        }
        // Only the ship id is sent to the server; the harbor name is applied only on the device,
        // inside filterByLocation.
        final String pin = (mainShipId != null && !mainShipId.isEmpty()) ? mainShipId : null;
        showLoading();
        // 유형/어종/지역은 서버로 전달, 출조점(ship_id/harbor) 범위는 앱에서도 한정.
        repo.operationList(apiFmt.format(cal.getTime()), pin, nullIfEmpty(selFishingType),
                nullIfEmpty(selFishSpecies), nullIfEmpty(selSido),
                new Cb<List<Operation>>() {
                    @Override public void ok(List<Operation> r) {
                        hideLoading();
                        // Uses the ship id and harbor values read when this load started, not
                        // values read when the response arrives.
                        List<Operation> shown = filterByLocation(r, mainShipId, harbor);
                        adapter.setItems(shown);
                        if (shown.isEmpty()) toast("해당 날짜에 예약 가능한 운항편이 없습니다");
                    }
                    // On failure the list is emptied so cards from the previous date or filter are
                    // not left on screen.
                    @Override public void err(String m) { hideLoading(); adapter.setItems(null); toast(m); }
                });
    }

    /**
     * The ship id takes priority over the harbor: with ship id "7" and any harbor set, only
     * operations whose ship_id equals "7" are kept. A null source gives an empty list. Matching is
     * an exact, case-sensitive equals.
     */
    private static List<Operation> filterByLocation(List<Operation> src, String mainShipId, String harbor) {
        List<Operation> out = new ArrayList<>();
        if (src == null) return out;
        boolean onlyShip = mainShipId != null && !mainShipId.isEmpty();
        boolean onlyHarbor = !onlyShip && harbor != null && !harbor.isEmpty();
        for (Operation o : src) {
            if (onlyShip) { if (mainShipId.equals(o.ship_id)) out.add(o); }
            else if (onlyHarbor) { if (harbor.equals(o.harbor_name)) out.add(o); }
            else out.add(o);
        }
        return out;
    }

    /**
     * Sends an unset filter to the repository as null rather than as an empty string.
     */
    private static String nullIfEmpty(String s) { return (s == null || s.isEmpty()) ? null : s; }

    private void clearFilters() {
        // Does not reload by itself; the pill_all handler calls load right after this.
        selFishingType = ""; selFishSpecies = ""; selSido = "";
        renderPills();
    }

    /** 낚시유형·어종·지역 필터 입력 다이얼로그. 확인 시 반영 후 재조회. */
    private void openFilterDialog() {
        ShipFilterDialog.show(this, selFishingType, selFishSpecies, selSido,
                (type, species, sido) -> {
                    // Null results from the dialog are turned into "" because renderPills calls
                    // isEmpty on these fields and would throw on null.
                    selFishingType = type == null ? "" : type;
                    selFishSpecies = species == null ? "" : species;
                    selSido = sido == null ? "" : sido;
                    renderPills();
                    load();
                });
    }

    private void renderPills() {
        boolean any = !selFishingType.isEmpty() || !selFishSpecies.isEmpty() || !selSido.isEmpty();
        pill(R.id.pill_all, "전체", !any);
        // Any non-empty type other than "ABOARD" gets the second label, so an unexpected type
        // value is shown as the rock-fishing type.
        pill(R.id.pill_type, selFishingType.isEmpty() ? "낚시유형" : ("ABOARD".equals(selFishingType) ? "선상" : "갯바위"), !selFishingType.isEmpty());
        pill(R.id.pill_species, selFishSpecies.isEmpty() ? "어종" : selFishSpecies, !selFishSpecies.isEmpty());
        pill(R.id.pill_region, selSido.isEmpty() ? "지역" : selSido, !selSido.isEmpty());
    }

    private void pill(int id, String label, boolean on) {
        View v = findViewById(id);
        // Returns silently if the id is not a TextView in this layout.
        if (!(v instanceof TextView)) return;
        TextView t = (TextView) v;
        t.setText(label);
        t.setBackgroundResource(on ? R.drawable.bg_pill_sel : R.drawable.bg_pill);
        t.setTextColor(getColor(on ? R.color.magenta : R.color.text));
    }

    /** 선박 선택 콜백. */
    interface OnPick { void pick(Operation op); }

    /** 선박 목록 카드. 데이터 누락 시 해당 요소는 기본값/0으로 표시. */
    static class ShipAdapter extends RecyclerView.Adapter<ShipAdapter.VH> {
        private final List<Operation> items = new ArrayList<>();
        private static final int MAX_FACILITIES = 4;
        private final OnPick onPick;
        ShipAdapter(OnPick onPick) { this.onPick = onPick; }
        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not affect it. A null argument leaves the list empty, and every row is redrawn.
         */
        void setItems(List<Operation> src) { items.clear(); if (src != null) items.addAll(src); notifyDataSetChanged(); }

        @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ship_list_item, parent, false));
        }
        @Override public void onBindViewHolder(VH h, int pos) {
            Operation op = items.get(pos);
            h.name.setText(op.ship_name == null ? "선박" : op.ship_name);
            h.tags.setText(tags(op));                      // #출발항 #낚시유형 #어종
            h.time.setText(time(op));                      // 운항 시작~종료
            // 시설안내. 데이터 없으면 영역을 통째로 숨긴다.
            if (h.facilities != null) {
                String facility = facilities(op);
                h.facilities.setText(facility);
                // GONE, not INVISIBLE, so a card with no facilities takes no space for that row.
                h.facilities.setVisibility(facility.isEmpty() ? View.GONE : View.VISIBLE);
            }
            // 정원은 fixed_number, 없거나 0이면 person_count, 그것도 없으면 "0"
            String maxNum = zeroIfEmpty(op.fixed_number);
            // For example, fixed_number "0" and person_count "12" give a capacity of "12". If both
            // are blank, the capacity becomes "0".
            if (maxNum.isEmpty() || "0".equals(maxNum)) maxNum = zeroIfEmpty(op.person_count);
            String seat = "승선 " + zeroIfEmpty(op.boarding_count) + " / 정원 " + maxNum + "명";
            SpannableString ss = new SpannableString(seat);
            // Searches from the end because the capacity comes after the boarded count. With "승선 5
            // / 정원 5명", only the second 5 is colored.
            int maxNumIdx = seat.lastIndexOf(maxNum);
            if (maxNumIdx >= 0) {
                ss.setSpan(new ForegroundColorSpan(h.count.getContext().getColor(R.color.count_blue)),
                        maxNumIdx, maxNumIdx + maxNum.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            h.count.setText(ss);
            // 가격은 승선 모드가 아닐 때만 표시.
            boolean onsite = Prefs.isBoardingMode(h.price.getContext());
            h.price.setVisibility(onsite ? View.GONE : View.VISIBLE);
            if (!onsite) h.price.setText(won(op.price));
            // 선박 썸네일. 없으면 힌트색 선박 아이콘을 가운데 표시.
            if (h.img != null) {
                String imageUrl = op.ship_image_url;
                if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                    // Clears the tint and padding because a recycled holder may still carry the
                    // icon styling from the else branch below.
                    h.img.setImageTintList(null);
                    h.img.setPadding(0, 0, 0, 0);
                    h.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(h.img.getContext())
                            .load(imageUrl.trim())
                            .centerCrop()
                            .placeholder(R.drawable.bg_card)
                            .error(R.drawable.ic_ship)
                            .into(h.img);
                } else {
                    // Cancels any pending Glide load on this recycled view, so a late image cannot
                    // replace the placeholder icon.
                    Glide.with(h.img.getContext()).clear(h.img);
                    // Converts 10 dp to pixels using the screen density.
                    int pad = (int) (10 * h.img.getResources().getDisplayMetrics().density);
                    h.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    h.img.setPadding(pad, pad, pad, pad);
                    h.img.setImageTintList(ColorStateList.valueOf(h.img.getContext().getColor(R.color.hint)));
                    h.img.setImageResource(R.drawable.ic_ship);
                }
            }

            // The listener captures this position's operation; rebinding the holder replaces it.
            h.itemView.setOnClickListener(v -> { if (onPick != null) onPick.pick(op); });
        }
        @Override public int getItemCount() { return items.size(); }
        /** 해시태그 줄: 출발항·낚시유형·취급어종을 각각 #을 붙여 이어 쓴다. */
        private static String tags(Operation o) {
            StringBuilder sb = new StringBuilder();
            appendTag(sb, o.harbor_name);              // 출발항
            appendTag(sb, o.fishing_type);             // 낚시유형
            appendTag(sb, o.fish_species);             // 취급어종
            // Gives text such as "#harbor#type#species" with no separators between tags; blank
            // fields are skipped.
            return sb.length() == 0 ? "" : sb.toString();
        }
        private static void appendTag(StringBuilder sb, String v) {
            if (v == null || v.trim().isEmpty()) return;
            sb.append('#').append(v.trim());
        }
        /** "|" 구분 편의시설 최대 4개 표시, 그 이상은 "외 N". */
        private static String facilities(Operation o) {
            String raw = o.convenient_facilities;
            if (raw == null || raw.trim().isEmpty()) return "";
            // The pipe is escaped because split takes a regex. For example, "a|b||c|d|e|f" shows
            // "a, b, c, d 외 2".
            String[] parts = raw.split("\\|");
            StringBuilder sb = new StringBuilder();
            int shown = 0;
            for (String part : parts) {
                if (part == null || part.trim().isEmpty()) continue;
                // Checked after the blank skip, so empty segments do not use up any of the four
                // slots.
                if (shown == MAX_FACILITIES) break;
                if (shown > 0) sb.append(", ");
                sb.append(part.trim());
                shown++;
            }
            if (shown == 0) return "";
            int total = 0;
            // A second pass counts every non-blank part, so the " 외 N" suffix reports how many
            // were left out.
            for (String part : parts) if (part != null && !part.trim().isEmpty()) total++;
            if (total > shown) sb.append(" 외 ").append(total - shown);
            return sb.toString();
        }
        /** 운항 시작~종료. 둘 다 없으면 "운항시간 미정". */
        private static String time(Operation o) {
            String s = o.sailing_start_time, e = o.sailing_end_time;
            // If only one time is present, the other side stays blank, as in "운항 06:00~".
            if ((s == null || s.isEmpty()) && (e == null || e.isEmpty())) return "운항시간 미정";
            return "운항 " + (s == null ? "" : s) + "~" + (e == null ? "" : e);
        }
        /** 빈 값이면 "0", 아니면 앞뒤 공백을 뺀 값. */
        private static String zeroIfEmpty(String s) { return (s == null || s.trim().isEmpty()) ? "0" : s.trim(); }
        private static String won(String s) {
            if (s == null || s.trim().isEmpty()) return "0 원";
            try {
                // "35000" becomes "35,000 원". Text that does not parse as a number, such as
                // "35,000", is shown as it is, followed by the unit.
                long n = Long.parseLong(s.trim());
                return String.format(Locale.KOREA, "%,d 원", n);
            } catch (NumberFormatException e) {
                return s.trim() + " 원";
            }
        }

        static class VH extends RecyclerView.ViewHolder {
            /**
             * findViewById returns null if an id is missing from the item layout; only facilities
             * and img are null-checked in onBindViewHolder, and the other views are used directly.
             */
            final TextView name, tags, time, facilities, count, price;
            final ImageView img;
            VH(View v) {
                super(v);
                name = v.findViewById(R.id.tv_ship_name);
                tags = v.findViewById(R.id.tv_tags);
                time = v.findViewById(R.id.tv_time);
                facilities = v.findViewById(R.id.tv_facilities);
                count = v.findViewById(R.id.tv_count);
                price = v.findViewById(R.id.tv_price);
                img = v.findViewById(R.id.img_ship);
            }
        }
    }
}
