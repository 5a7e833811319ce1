/*
 * Third registration step: collects the road address, detail address, mobile and emergency numbers
 * and three consent boxes, prefilled from the shared Session and written back to it before moving
 * on to FingerSelectActivity. Address search loads a bundled HTML page in a WebView inside a
 * full-screen dialog. A picked address comes back through PostcodeBridge, by JavaScript call or
 * intercepted URL, to onAddressPicked, which fills the field and stores the postcode in Session. A
 * TextWatcher clears that postcode whenever the address text changes, except while
 * applyingFromWidget is set. Speech results come back in onActivityResult and go into the field
 * chosen by the request code.
 */
package com.dalvario.smartboarding.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.ui.BaseActivity;
import com.dalvario.smartboarding.ui.PostcodeBridge;
import com.dalvario.smartboarding.util.ErrorReporter;

/**
 * 등록 3단계 : 주소/연락처 + 약관 + 다음 → 지문 등록.
 *
 * 주소는 Daum 우편번호 서비스로 검색한다.
 * '전체동의' 체크는 세 약관을 동기화하고, 개별 체크 변경 시 전체동의를 재계산한다.
 */
public class InfoAddressActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to pick the field for the recognised text: this one
     * fills the address, REQ_VOICE_DETAIL fills the detail field, and any other code is ignored.
     */
    private static final int REQ_VOICE_ADDRESS = 2201;
    private static final int REQ_VOICE_DETAIL = 2202;

    private EditText etAddress, etAddressDetail, etMobile, etEmergency;
    private CheckBox cbAll, cbService, cbPrivacy, cbLocation;
    /** true 면 전체동의↔개별체크 동기화 중(재귀 방지) */
    private boolean syncing = false;
    /** 대화상자에서 골라 와 등록할 주소를 세팅하는 중이면 true — postcode 리셋 방지 */
    private boolean applyingFromWidget = false;
    /** 주소검색 대화상자(WebView 폼) 참조 — onDestroy 에서 닫는다 */
    private android.app.Dialog postcodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_address);
        setupHeader();
        setStep(3);

        etAddress = findViewById(R.id.et_address);
        etAddressDetail = findViewById(R.id.et_address_detail);
        etMobile = findViewById(R.id.et_mobile);
        etEmergency = findViewById(R.id.et_emergency);
        cbAll = findViewById(R.id.cb_all);
        cbService = findViewById(R.id.cb_service);
        cbPrivacy = findViewById(R.id.cb_privacy);
        cbLocation = findViewById(R.id.cb_location);

        // Only non-empty Session values are restored, so returning to this screen keeps earlier
        // input. The address is restored before the TextWatcher below is attached, so this setText
        // cannot wipe the stored postcode.
        Session s = Session.get();
        if (!TextUtils.isEmpty(s.address)) etAddress.setText(s.address);
        if (!TextUtils.isEmpty(s.addressDetail)) etAddressDetail.setText(s.addressDetail);
        if (!TextUtils.isEmpty(s.mobile)) etMobile.setText(s.mobile);
        if (!TextUtils.isEmpty(s.emergencyMobile)) etEmergency.setText(s.emergencyMobile);

        // Checking or unchecking "all" sets all three children to match. The syncing flag makes
        // the child listener return at once during these setChecked calls, so cbAll is not
        // recomputed three times in the middle of the update.
        cbAll.setOnCheckedChangeListener((b, checked) -> {
            if (syncing) return;
            syncing = true;
            cbService.setChecked(checked);
            cbPrivacy.setChecked(checked);
            cbLocation.setChecked(checked);
            syncing = false;
        });

        // Recomputes cbAll as the AND of the three children. Example: all checked, then privacy
        // unchecked, so cbAll becomes false. cbAll's own listener sees syncing set and returns, so
        // service and location stay checked.
        CompoundButton.OnCheckedChangeListener childListener = (b, c) -> {
            if (syncing) return;
            syncing = true;
            cbAll.setChecked(cbService.isChecked() && cbPrivacy.isChecked() && cbLocation.isChecked());
            syncing = false;
        };
        cbService.setOnCheckedChangeListener(childListener);
        cbPrivacy.setOnCheckedChangeListener(childListener);
        cbLocation.setOnCheckedChangeListener(childListener);

        // 주소 텍스트를 손으로 직접 수정하면 그 주소의 우편번호는 더 이상 신뢰 못 함 →
        // 저장해둔 postcode 를 지운다. 대화상자에서 골라 온 경우(applyingFromWidget)엔 유지.
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                if (!applyingFromWidget) Session.get().postcode = null;
            }
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) { }
        });

        findViewById(R.id.btn_search_address).setOnClickListener(v -> openPostcodeSearch());

        findViewById(R.id.btn_next).setOnClickListener(v -> onNext());
    }

    /**
     * 주소 검색 — WebView 로 Daum 우편번호 폼을 대화상자에 띄운다.
     * 주소를 고르면 PostcodeBridge 를 통해 onAddressPicked 가 호출되어 주소 칸을 채우고 대화상자를 닫는다.
     */
    private void openPostcodeSearch() {
        // Each search builds a new WebView. The dismiss listener below destroys it, so no page
        // outlives its dialog.
        WebView wv = new WebView(this);
        WebSettings st = wv.getSettings();
        st.setJavaScriptEnabled(true);
        st.setDomStorageEnabled(true);
        // 우편번호 폼 글씨를 크게.
        st.setTextZoom(200);
        st.setDefaultFontSize(24);
        st.setAllowFileAccess(true);
        // 로컬 daum_postcode.html 에서 다른 file/임의 출처 접근과 혼합콘텐츠는 막는다.
        try {
            // These setters are wrapped so that any Throwable they raise is ignored and the dialog
            // still opens.
            st.setAllowFileAccessFromFileURLs(false);
            st.setAllowUniversalAccessFromFileURLs(false);
        } catch (Throwable ignored) { }
        st.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // JS 콘솔 오류는 ErrorReporter 로 보고한다.
        wv.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
                try {
                    // Only ERROR-level console messages are reported. Every message still goes on
                    // to the default handling.
                    if (m != null && m.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.ERROR) {
                        ErrorReporter.report("POSTCODE_JS_CONSOLE " + m.message());
                    }
                } catch (Throwable ignored) { }
                return super.onConsoleMessage(m);
            }
        });
        // 주소 콜백 URL 을 가로채고, 그 외 페이지 로드 오류는 보고한다.
        wv.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Both overloads send the URL to PostcodeBridge.handleUrl. If it returns true, the
                // navigation is consumed. Otherwise the default WebViewClient behaviour decides.
                // The String overload is the deprecated form older platform levels call.
                return PostcodeBridge.handleUrl(url, InfoAddressActivity.this::onAddressPicked)
                        || super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    android.webkit.WebResourceRequest req) {
                // A request with no URL passes null to handleUrl rather than throwing.
                String url = (req != null && req.getUrl() != null) ? req.getUrl().toString() : null;
                return PostcodeBridge.handleUrl(url, InfoAddressActivity.this::onAddressPicked)
                        || super.shouldOverrideUrlLoading(view, req);
            }
            @Override
            public void onReceivedError(android.webkit.WebView view,
                                        android.webkit.WebResourceRequest req,
                                        android.webkit.WebResourceError err) {
                try {
                    String u = (req != null && req.getUrl() != null) ? req.getUrl().toString() : "";
                    if (!u.startsWith("tobeaddr://")) {
                        ErrorReporter.report("POSTCODE_WEBVIEW_ERR "
                                + (err != null ? err.getErrorCode() : -1) + " " + u);
                    }
                } catch (Throwable ignored) { }
                super.onReceivedError(view, req, err);
            }
        });
        // Exposes the same onAddressPicked callback to the page's scripts under the name
        // "Android", alongside the URL path above.
        wv.addJavascriptInterface(new PostcodeBridge(this::onAddressPicked), "Android");
        // APK 내장 로컬 daum_postcode.html 로드.
        wv.loadUrl("file:///android_asset/daum_postcode.html");

        // Touch and key events go to the dialog's own window, not the activity's, so this subclass
        // calls resetIdleTimer for each one while the search is open.
        postcodeDialog = new android.app.Dialog(this) {
            @Override
            public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
                resetIdleTimer();
                return super.dispatchTouchEvent(ev);
            }
            @Override
            public boolean dispatchKeyEvent(android.view.KeyEvent ev) {
                resetIdleTimer();
                return super.dispatchKeyEvent(ev);
            }
        };
        postcodeDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        postcodeDialog.setContentView(wv);
        // getWindow can return null, so the full-screen layout is applied only when a window
        // exists.
        if (postcodeDialog.getWindow() != null) {
            postcodeDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        postcodeDialog.setCancelable(true);
        // Each search makes a new WebView, so this one is destroyed once its dialog is gone.
        postcodeDialog.setOnDismissListener(d -> wv.destroy());
        postcodeDialog.show();
    }

    /** 주소 검색에서 주소를 골랐을 때 호출 → 대화상자 닫고 주소 칸 자동 입력. */
    private void onAddressPicked(String address, String postcode) {
        // Posts to the UI thread so the dialog and EditText calls run there, whichever thread the
        // bridge calls from.
        runOnUiThread(() -> {
            if (!alive()) return;
            if (postcodeDialog != null && postcodeDialog.isShowing()) {
                postcodeDialog.dismiss();
            }
            // The dialog is closed even for a blank pick, but a blank address leaves the fields
            // and the stored postcode unchanged.
            if (address == null || address.trim().isEmpty()) return;
            // afterTextChanged runs synchronously inside setText, so the flag must be set before
            // setText and cleared after it. The postcode is written only once the flag is cleared,
            // so the watcher cannot null it. Example: postcode " 12345 " is stored as "12345", and
            // a blank postcode is stored as null.
            applyingFromWidget = true;          // postcode 리셋 방지 (TextWatcher 쪽)
            etAddress.setText(address.trim());
            applyingFromWidget = false;
            // 우편번호 저장
            Session.get().postcode =
                    (postcode == null || postcode.trim().isEmpty()) ? null : postcode.trim();
            etAddressDetail.requestFocus();     // 상세주소로 포커스
            toast("주소를 가져왔습니다. 상세주소를 입력해 주세요.");
        });
    }

    /** 음성 입력. 받아쓴 결과로 대상 칸을 채운다(onActivityResult). */
    private void startVoice(int reqCode) {
        // Free-form recognition in Korean. The prompt depends on which field is being filled.
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ko-KR");
        i.putExtra(RecognizerIntent.EXTRA_PROMPT,
                reqCode == REQ_VOICE_DETAIL ? "상세주소를 말씀해 주세요" : "주소를 말씀해 주세요");
        try {
            // With no speech recogniser installed, the start call throws ActivityNotFoundException
            // and a toast points the user to search or typing.
            startActivityForResult(i, reqCode);
        } catch (android.content.ActivityNotFoundException e) {
            toast("이 기기에서는 음성 입력을 쓸 수 없습니다. 주소 검색을 이용하거나 직접 입력해 주세요.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores unrelated request codes, cancelled or failed recognition, and a missing result
        // Intent.
        if ((requestCode != REQ_VOICE_ADDRESS && requestCode != REQ_VOICE_DETAIL)
                || resultCode != android.app.Activity.RESULT_OK || data == null) return;
        java.util.ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (texts == null || texts.isEmpty()) return;
        // Uses only the first hypothesis in the list and overwrites the target field rather than
        // appending to it.
        String spoken = texts.get(0);
        EditText target = (requestCode == REQ_VOICE_DETAIL) ? etAddressDetail : etAddress;
        target.setText(spoken);
        // Puts the cursor at the end of the inserted text so the user can correct it right away.
        target.setSelection(target.getText().length());
        toast("말씀하신 내용을 넣었습니다. 틀린 곳은 고쳐 주세요.");
    }

    private void onNext() {
        // Checks run in order, and the first failure shows a toast, focuses its field and stops.
        // The detail address is optional.
        String address = etAddress.getText().toString().trim();
        String detail = etAddressDetail.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String emergency = etEmergency.getText().toString().trim();

        if (address.isEmpty()) { toast("주소를 입력하세요"); focus(etAddress); return; }
        // Only length is checked after trimming: "010-1234" (8 characters) is rejected, while
        // "01012345678" (11) or "010-1234-5678" (13) passes.
        if (mobile.length() < 10) { toast("휴대폰 번호를 정확히 입력하세요"); focus(etMobile); return; }
        if (emergency.length() < 10) { toast("비상연락처를 정확히 입력하세요"); focus(etEmergency); return; }
        // cbAll is true only when all three children are checked, because the child listener keeps
        // it in step. So this one test covers all three consents.
        if (!cbAll.isChecked()) { toast("약관에 동의해주세요"); focus(cbAll); return; }

        // 입력값과 약관 동의(agreed) 플래그를 세션에 저장
        Session s = Session.get();
        s.address = address;
        // An empty detail address is stored as null, not "". The other fields are already known to
        // be non-empty here.
        s.addressDetail = detail.isEmpty() ? null : detail;
        s.mobile = mobile;
        s.emergencyMobile = emergency;
        s.agreed = true;

        // No extras are passed; the next screen depends on the Session fields set above.
        startActivity(new Intent(this, FingerSelectActivity.class));
    }

    private void focus(View v) {
        if (v == null) return;
        v.requestFocus();
        // The scroll is posted so it runs after the focus change has been handled. Passing true
        // scrolls at once to bring the whole view on screen.
        v.post(new Runnable() {
            @Override public void run() {
                v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 주소검색 대화상자가 남지 않도록 닫는다.
        if (postcodeDialog != null && postcodeDialog.isShowing()) postcodeDialog.dismiss();
        // Dismissing also fires the dismiss listener, so the search WebView is destroyed before
        // the activity is.
        super.onDestroy();
    }
}
