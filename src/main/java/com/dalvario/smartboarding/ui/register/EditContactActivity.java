/*
 * Lets a member whose mobile number is already in Session change their address, address detail and
 * emergency contact. On start, MemberApi.search uses that number to fill the fields and to keep
 * referenceId and zonecode. The address can be typed, picked in a full-screen WebView dialog that
 * reports back through PostcodeBridge, or spoken through the system speech recognizer. onSave
 * checks the input and sends it with referenceId, mobile and zonecode to MemberApi.updateContact.
 * The saving flag blocks double sends, and a confirmed save shows a dialog whose button leads to
 * goHome.
 */
package com.dalvario.smartboarding.ui.register;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.ui.PostcodeBridge;
import com.dalvario.smartboarding.util.BigConfirm;

import java.util.ArrayList;

/**
 * Edit mode: look up the member by mobile, show current data,
 * edit address/detail/emergency contact and save. Success → home.
 */
public class EditContactActivity extends BaseActivity {
    /**
     * onActivityResult uses these request codes to choose the field: 3202 fills the detail field
     * and 3201 fills the main address field.
     */
    private static final int REQ_VOICE_ADDRESS = 3201;
    private static final int REQ_VOICE_DETAIL = 3202;

    private EditText etAddress; private EditText etAddressDetail; private EditText etEmergency;
    private TextView tvMember; private Button btnSave;
    private Dialog postcodeDialog;

    /**
     * zonecode starts as "" and only changes to a non-blank postcode from the lookup or the
     * picker, so updateContact gets "" when neither supplies one; referenceId is set only by a
     * lookup that returns a member.
     */
    private String mobile; private String referenceId; private String zonecode = "";
    /**
     * True from the moment updateContact is sent until either of its callbacks runs; onSave
     * returns early while it is set.
     */
    private boolean saving = false;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_edit_contact);
        setupHeader();
        etAddress = findViewById(R.id.et_address);
        etAddressDetail = findViewById(R.id.et_address_detail);
        etEmergency = findViewById(R.id.et_emergency);
        tvMember = findViewById(R.id.tv_member);
        btnSave = findViewById(R.id.btn_save);

        mobile = Session.get().mobile;
        // With no mobile number there is nothing to look up, so the screen closes before any
        // listener is attached or prefill runs.
        if (TextUtils.isEmpty(mobile)) { toast("휴대폰 정보가 없습니다"); finish(); return; }

        findViewById(R.id.btn_search_address).setOnClickListener(v -> openPostcodeSearch());
        findViewById(R.id.btn_voice_address).setOnClickListener(v -> startVoice(REQ_VOICE_ADDRESS));
        btnSave.setOnClickListener(v -> onSave());

        prefill();
    }

    /** look up member by mobile → show current data to edit */
    private void prefill() {
        showLoading();
        MemberApi.search(this, mobile, new Cb<MemberApi.Info>() {
            @Override public void ok(MemberApi.Info info) {
                hideLoading();
                // With no member there is no referenceId, so save is disabled.
                if (info == null) { toast("회원 정보를 찾지 못했습니다"); btnSave.setEnabled(false); return; }
                referenceId = info.referenceId;
                // An empty postcode keeps the current zonecode.
                if (!TextUtils.isEmpty(info.postcode)) zonecode = info.postcode;
                if (!TextUtils.isEmpty(info.name)) tvMember.setText(info.name + "님 · 주소와 비상연락처만 바꿀 수 있어요");
                if (!TextUtils.isEmpty(info.address)) etAddress.setText(info.address);
                if (!TextUtils.isEmpty(info.addressDetail)) etAddressDetail.setText(info.addressDetail);
                if (!TextUtils.isEmpty(info.emergencyMobile)) etEmergency.setText(info.emergencyMobile);
            }
            // A failed lookup also disables save, so nothing can be sent without a loaded
            // referenceId.
            @Override public void err(String m) { hideLoading(); toast("불러오기 실패: " + m); btnSave.setEnabled(false); }
        });
    }

    // -- postcode search dialog (assets/daum_postcode.html) --

    private void openPostcodeSearch() {
        WebView wv = new WebView(this);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setTextZoom(130);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            // Both overloads (string form and request form) first offer the URL to
            // PostcodeBridge.handleUrl; returning true stops the WebView from loading it,
            // otherwise the default handling decides.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PostcodeBridge.handleUrl(url, EditContactActivity.this::onAddressPicked)
                    || super.shouldOverrideUrlLoading(view, url);
            }
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                String u = (req != null && req.getUrl() != null) ? req.getUrl().toString() : null;
                return PostcodeBridge.handleUrl(u, EditContactActivity.this::onAddressPicked)
                    || super.shouldOverrideUrlLoading(view, req);
            }
        });
        // A picked address can also arrive through the JavaScript object named "Android"; this
        // path and the URL path both end in onAddressPicked.
        wv.addJavascriptInterface(new PostcodeBridge(this::onAddressPicked), "Android");
        wv.loadUrl("file:///android_asset/daum_postcode.html");

        // The dialog has its own window, so touches and keys inside it never pass through the
        // activity's dispatch; these overrides call resetIdleTimer so that use of the search also
        // counts as activity.
        postcodeDialog = new Dialog(this) {
            @Override public boolean dispatchTouchEvent(MotionEvent ev) { resetIdleTimer(); return super.dispatchTouchEvent(ev); }
            @Override public boolean dispatchKeyEvent(KeyEvent e) { resetIdleTimer(); return super.dispatchKeyEvent(e); }
        };
        postcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        postcodeDialog.setContentView(wv);
        // getWindow can be null, so the full-screen size is set only when a window exists.
        if (postcodeDialog.getWindow() != null)
            postcodeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        postcodeDialog.setCancelable(true);
        // Each search makes a new WebView, so this one is destroyed once its dialog is gone.
        postcodeDialog.setOnDismissListener(d -> wv.destroy());
        postcodeDialog.show();
    }

    private void onAddressPicked(String address, String postcode) {
        // JavaScript interface calls arrive on a WebView background thread, so the work moves to
        // the UI thread, and nothing is done once alive() is false.
        runOnUiThread(() -> {
            if (!alive()) return;
            // The picker closes before the address is checked, so a blank result closes it and
            // leaves every field unchanged.
            if (postcodeDialog != null && postcodeDialog.isShowing()) postcodeDialog.dismiss();
            if (address == null || address.trim().isEmpty()) return;
            etAddress.setText(address.trim());
            // The postcode is trimmed, for example " 12345 " becomes "12345"; a blank postcode
            // keeps the earlier zonecode.
            if (postcode != null && !postcode.trim().isEmpty()) zonecode = postcode.trim();
            // The search fills only the base address, so focus moves to the detail field.
            etAddressDetail.requestFocus();
            toast("주소를 가져왔습니다. 상세주소를 입력해 주세요.");
        });
    }

    // -- speech input via the system recognizer dialog --

    private void startVoice(int requestCode) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ko-KR");
        i.putExtra(RecognizerIntent.EXTRA_PROMPT,
            requestCode == REQ_VOICE_DETAIL ? "상세주소를 말씀해 주세요" : "주소를 말씀해 주세요");
        // With no speech recognizer installed, startActivityForResult throws
        // ActivityNotFoundException; it is caught and a toast is shown instead.
        try { startActivityForResult(i, requestCode); }
        catch (ActivityNotFoundException e) {
            toast("이 기기에서는 음성 입력을 쓸 수 없습니다. 주소 검색을 이용하거나 직접 입력해 주세요.");
        }
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only this screen's voice requests with RESULT_OK are handled; a cancelled recognizer
        // leaves the field as it was.
        if ((req == REQ_VOICE_ADDRESS || req == REQ_VOICE_DETAIL) && res == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // The first entry is the recognizer's top candidate; it replaces the whole field
                // and the cursor moves to the end.
                String text = results.get(0);
                EditText target = (req == REQ_VOICE_DETAIL) ? etAddressDetail : etAddress;
                target.setText(text);
                target.setSelection(target.getText().length());
                toast("말씀하신 내용을 넣었습니다. 틀린 곳은 고쳐 주세요.");
            }
        }
    }

    // -- save → success → home --

    private void onSave() {
        if (saving) return;
        String address = etAddress.getText().toString().trim();
        String detail = etAddressDetail.getText().toString().trim();
        // All non-digits are removed, for example "010-1234-5678" becomes "01012345678" (11
        // digits), which passes; anything shorter than 10 digits is rejected below.
        String emergency = etEmergency.getText().toString().replaceAll("[^0-9]", "");

        // Only the address is required; an empty detail is sent as "".
        if (address.isEmpty()) { toast("주소를 입력하세요"); etAddress.requestFocus(); return; }
        if (emergency.length() < 10) { toast("비상연락처를 정확히 입력하세요"); etEmergency.requestFocus(); return; }

        // The flag and the disabled button are set before the request, and both callbacks clear
        // them.
        saving = true; btnSave.setEnabled(false); showLoading();
        MemberApi.updateContact(this, referenceId, mobile, address, detail, emergency, zonecode,
            new Cb<Boolean>() {
                @Override public void ok(Boolean success) {
                    // The state is reset before the result is checked, so a failed or unconfirmed
                    // save can be tried again.
                    hideLoading(); saving = false; btnSave.setEnabled(true);
                    // Boolean.TRUE.equals treats a null result as a failure instead of throwing on
                    // unboxing.
                    if (Boolean.TRUE.equals(success)) {
                        // success → back to home
                        BigConfirm.show(EditContactActivity.this, "수정되었습니다",
                            "주소와 비상연락처가 저장되었습니다.", "확인", null, () -> goHome());
                    } else {
                        toast("변경된 내용이 저장되지 않았습니다. 다시 시도해 주세요.");
                    }
                }
                @Override public void err(String m) {
                    hideLoading(); saving = false; btnSave.setEnabled(true);
                    toast("저장 실패: " + m);
                }
            });
    }

    @Override protected void onDestroy() {
        // Closing a dialog that is still open stops it from outliving its activity, and its
        // dismiss listener then destroys the WebView.
        if (postcodeDialog != null && postcodeDialog.isShowing()) postcodeDialog.dismiss();
        super.onDestroy();
    }
}
