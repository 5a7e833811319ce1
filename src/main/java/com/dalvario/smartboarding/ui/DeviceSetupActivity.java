/*
 * Shows the admin settings screen, where the server address, device name, harbor, operating mode
 * and optional main ship are edited and then registered with the server. Current values are loaded
 * from Prefs into the fields and the sel* state. Picker dialogs and mode buttons change only that
 * in-memory state, and the render* helpers redraw it. Nothing is persisted until save() validates
 * the input and doSave() writes every value to Prefs before calling repo.deviceInit. Opening the
 * screen releases the kiosk lock, and HomeActivity re-enters it on resume.
 */
package com.dalvario.smartboarding.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.net.ApiClient;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Harbor;
import com.dalvario.smartboarding.net.model.Misc;
import com.dalvario.smartboarding.net.model.Ship;
import com.dalvario.smartboarding.util.AdminPin;
import com.dalvario.smartboarding.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/** 관리자 설정: 서버주소·단말명·출조점(항구)·운영모드(예약/승선)·대표 선박을 설정하고
 *  서버에 단말을 초기화한다. */
public class DeviceSetupActivity extends BaseActivity {

    /**
     * One Repo per screen instance, shared by the device-init call and both search dialogs.
     */
    private Repo repo;
    private TextView tvHarbor, tvShip;
    private EditText etName, etBase;
    /**
     * Holds the pending selection between picks and save. An empty or null id means "not chosen",
     * and the matching render method shows the placeholder text for it.
     */
    private String selHarborId, selHarborName, selShipId, selShipName, selMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setup);
        setupHeader();
        // 설정 화면 진입 시 키오스크 고정 해제
        com.dalvario.smartboarding.util.KioskLock.exit(this);
        repo = new Repo(this);

        tvHarbor = findViewById(R.id.tv_harbor);
        tvShip = findViewById(R.id.tv_ship);
        etName = findViewById(R.id.et_name);
        etBase = findViewById(R.id.et_base);

        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_info, UpdateManager.appVersion(this)));
        findViewById(R.id.btn_update).setOnClickListener(v -> UpdateManager.check(this, true));

        // Seeds the selection from saved prefs so that reopening the screen shows the current
        // configuration and saving without changes keeps it.
        selHarborId = Prefs.harborId(this); selHarborName = Prefs.harborName(this);
        selShipId = Prefs.mainShipId(this); selShipName = Prefs.mainShipName(this);
        etName.setText(Prefs.deviceName(this));
        etBase.setText(Prefs.baseUrl(this));
        renderHarbor(); renderShip();

        selMode = Prefs.kioskMode(this);
        // Mode codes are plain strings: the reserve button sets "1000" and the boarding button
        // sets "2000".
        findViewById(R.id.btn_mode_reserve).setOnClickListener(v -> { selMode = "1000"; renderMode(); });
        findViewById(R.id.btn_mode_boarding).setOnClickListener(v -> { selMode = "2000"; renderMode(); });
        renderMode();

        findViewById(R.id.btn_pick_harbor).setOnClickListener(v -> pickHarbor());
        findViewById(R.id.btn_pick_ship).setOnClickListener(v -> pickShip());
        tvHarbor.setOnClickListener(v -> pickHarbor());
        tvShip.setOnClickListener(v -> pickShip());
        // Clearing stores empty strings rather than null, so renderShip shows the "all ships"
        // placeholder and doSave persists "" as the main ship.
        findViewById(R.id.btn_clear_ship).setOnClickListener(v -> { selShipId = ""; selShipName = ""; renderShip(); });
        findViewById(R.id.btn_change_pin).setOnClickListener(v -> AdminPin.change(this));
        // Asks for confirmation first and runs AppControl.exitForMaintenance only from the confirm
        // action.
        findViewById(R.id.btn_maintenance).setOnClickListener(v -> com.dalvario.smartboarding.util.BigConfirm.show(this,
                "정비 모드로 나갈까요?",
                "승선 프로그램을 종료하고 안드로이드 화면으로 나갑니다.\n\n" +
                "· 나간 뒤 APK 파일을 눌러 설치하세요\n" +
                "· 설치가 끝나면 자동으로 다시 실행됩니다\n" +
                "· 설치를 안 했다면 바탕화면의 [스마트 승선] 아이콘으로 다시 켜세요\n\n" +
                "※ 나가 있는 동안에는 손님이 승선할 수 없습니다.",
                "정비 모드로 나가기", "취소",
                () -> com.dalvario.smartboarding.util.AppControl.exitForMaintenance(this)));
        findViewById(R.id.btn_restart).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("앱을 재시작하시겠습니까?")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("재시작", (d, w) -> com.dalvario.smartboarding.util.AppControl.restart(this))
                .show());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void renderMode() {
        // Only the exact value "2000" counts as boarding, so any other value, including null,
        // highlights the reserve button instead.
        boolean boarding = "2000".equals(selMode);
        tintMode(R.id.btn_mode_boarding, boarding);
        tintMode(R.id.btn_mode_reserve, !boarding);
    }
    private void tintMode(int id, boolean on) {
        findViewById(id).setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(getColor(on ? R.color.pink : R.color.gray_btn)));
    }

    private void renderHarbor() {
        // The harbor counts as chosen only when its id is non-empty; the name alone is not
        // checked.
        boolean has = selHarborId != null && !selHarborId.isEmpty();
        tvHarbor.setText(has ? selHarborName : "항구 검색");
        tvHarbor.setTextColor(getColor(has ? R.color.text : R.color.hint));
    }
    private void renderShip() {
        boolean has = selShipId != null && !selShipId.isEmpty();
        tvShip.setText(has ? selShipName : "미지정 (출조점의 모든 선박)");
        tvShip.setTextColor(getColor(has ? R.color.text : R.color.hint));
    }

    private void save() {
        String base = etBase.getText().toString().trim();
        String name = etName.getText().toString().trim();
        if (base.isEmpty()) { toast("서버 주소를 입력하세요"); return; }
        if (!base.startsWith("https://")) { toast("서버 주소는 https:// 로 시작해야 합니다"); return; }
        if (!base.endsWith("/")) base = base + "/";
        // Compares the slash-terminated address against its sanitized form, so any change made by
        // sanitize marks the input as malformed.
        if (!base.equals(ApiClient.sanitize(base))) { toast("서버 주소 형식이 올바르지 않습니다"); return; }
        if (selHarborId == null || selHarborId.isEmpty()) { toast("출조점(항구)을 선택하세요"); return; }
        // When no mode was ever chosen, "2000" is saved.
        final String mode = selMode == null ? "2000" : selMode;
        doSave(base, name, mode);
    }

    /**
     * Writes every setting to Prefs before the network call, so the local configuration stays in
     * place whether deviceInit succeeds or fails. Both callbacks hide the loader and close the
     * screen.
     */
    private void doSave(String base, String name, String mode) {
        Prefs.setBaseUrl(this, base);
        Prefs.setHarborId(this, selHarborId);
        Prefs.setHarborName(this, selHarborName == null ? "" : selHarborName);
        Prefs.setMainShipId(this, selShipId == null ? "" : selShipId);
        Prefs.setMainShipName(this, selShipName == null ? "" : selShipName);
        Prefs.setDeviceName(this, name);
        Prefs.setKioskMode(this, mode);

        showLoading();
        repo.deviceInit(Prefs.deviceId(this), name, selHarborId, UpdateManager.appVersion(this),
                new Cb<Misc.KioskInfo>() {
                    @Override public void ok(Misc.KioskInfo data) {
                        hideLoading();
                        // The kiosk id is overwritten only when the server returns one, so a null
                        // response keeps the previously stored id.
                        if (data != null && data.kiosk_id != null) Prefs.setKioskId(DeviceSetupActivity.this, data.kiosk_id);
                        toast("저장되었습니다");
                        finish();
                    }
                    @Override public void err(String message) {
                        hideLoading();
                        toast("저장(서버 연결 실패): " + message);
                        // Closes the screen even on failure, so the server only learns of the new
                        // settings through a later device init.
                        finish(); // 실패해도 로컬 설정은 유지
                    }
                });
    }

    /** 키워드 검색 → 결과 목록에서 선택. */
    private void pickHarbor() {
        // Builds a search dialog whose items list runs parallel to the adapter's display strings,
        // so a clicked list position maps straight back to its Harbor.
        final ListView lv = new ListView(this);
        final EditText et = new EditText(this);
        et.setHint("항구 이름/주소 검색");
        final ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv.setAdapter(ad);
        final List<Harbor> items = new ArrayList<>();
        final Runnable search = () -> repo.searchHarbor(et.getText().toString().trim(), new Cb<List<Harbor>>() {
            @Override public void ok(List<Harbor> data) {
                // Both lists are cleared together to keep their indices aligned. A null result
                // leaves the dialog empty.
                items.clear(); ad.clear();
                // The address is appended in parentheses only when it is present and non-empty,
                // for example "Name  (Address)".
                if (data != null) for (Harbor h : data) { items.add(h); ad.add(h.name + (h.address != null && !h.address.isEmpty() ? "  (" + h.address + ")" : "")); }
                ad.notifyDataSetChanged();
            }
            @Override public void err(String message) { toast(message); }
        });
        final androidx.appcompat.app.AlertDialog dlg = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("출조점(항구) 선택")
                .setView(wrap(et, lv, search))
                .setNegativeButton("닫기", null)
                .create();
        // Any editor action, such as the keyboard's search or enter key, runs the search, and
        // returning true consumes the event.
        et.setOnEditorActionListener((v, a, e) -> { search.run(); return true; });
        lv.setOnItemClickListener((p, vv, pos, id) -> {
            Harbor h = items.get(pos);
            selHarborId = h.harbor_id; selHarborName = h.name; renderHarbor(); dlg.dismiss();
        });
        dlg.show();
        // Runs an initial search with the empty field right after the dialog opens, so results
        // appear before the user types anything.
        search.run();
    }

    /**
     * Same dialog pattern as pickHarbor, but it searches ships and fills selShipId and
     * selShipName.
     */
    private void pickShip() {
        final ListView lv = new ListView(this);
        final EditText et = new EditText(this);
        et.setHint("선박 이름 검색");
        final ArrayAdapter<String> ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv.setAdapter(ad);
        final List<Ship> items = new ArrayList<>();
        final Runnable search = () -> repo.searchShip(et.getText().toString().trim(), new Cb<List<Ship>>() {
            @Override public void ok(List<Ship> data) {
                items.clear(); ad.clear();
                // Shows the ship name plus the address in parentheses when that address is
                // non-empty.
                if (data != null) for (Ship s : data) { items.add(s); ad.add(s.ship_name + (s.address != null && !s.address.isEmpty() ? "  (" + s.address + ")" : "")); }
                ad.notifyDataSetChanged();
            }
            @Override public void err(String message) { toast(message); }
        });
        final androidx.appcompat.app.AlertDialog dlg = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("선박 지정")
                .setView(wrap(et, lv, search))
                .setNegativeButton("닫기", null)
                .create();
        et.setOnEditorActionListener((v, a, e) -> { search.run(); return true; });
        lv.setOnItemClickListener((p, vv, pos, id) -> {
            Ship s = items.get(pos);
            selShipId = s.ship_id; selShipName = s.ship_name; renderShip(); dlg.dismiss();
        });
        dlg.show();
        search.run();
    }

    /** 검색 입력 + 검색 버튼 + 결과 목록을 묶어 선택 창으로 보여줌. */
    private View wrap(EditText et, ListView lv, Runnable search) {
        // Converts dp to pixels. At density 2.0, the 16dp padding becomes 32px, the 8dp margin
        // 16px and the 360dp list height 720px.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int p = (int) (16 * d); root.setPadding(p, p, p, 0);
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        // A zero width with weight 1 lets the text field take all row width left over after the
        // search button.
        row.addView(et, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btn = new Button(this); btn.setText("검색"); btn.setOnClickListener(v -> search.run());
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bp.leftMargin = (int) (8 * d); row.addView(btn, bp);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list gets a fixed height, so the dialog keeps one size whatever the number of
        // results.
        root.addView(lv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (360 * d)));
        return root;
    }
}
