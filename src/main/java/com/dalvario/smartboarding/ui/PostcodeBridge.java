package com.dalvario.smartboarding.ui;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dalvario.smartboarding.util.ErrorReporter;

/** 주소검색 WebView JS → 네이티브 콜백용 JavascriptInterface 브리지 + 콜백 URL/오류 처리. */
public class PostcodeBridge {

    public interface Listener { void onAddressPicked(String addr, String zonecode); }

    private static final String CALLBACK_SCHEME = "tobeaddr://";

    private final Listener listener;

    public PostcodeBridge(Listener listener) { this.listener = listener; }

    /** JavascriptInterface 호출은 WebView 백그라운드 스레드에서 올 수 있음 → UI 갱신부는 Listener 가
     *  필요하면 직접 runOnUiThread 처리. */
    @JavascriptInterface
    public void onComplete(String addr, String zonecode) {
        if (listener != null) listener.onAddressPicked(addr, zonecode);
    }

    /** {@code shouldOverrideUrlLoading} 에서 넘어온 URL 을 처리한다.
     *  tobeaddr:// URL 만 소비하고(true), 그 외는 false → 호출측이 super 로 넘길 수 있게 한다.
     *  - tobeaddr://error?msg=        JS 오류 보고
     *  - 그 외 tobeaddr://...?addr=&zone=  선택된 주소 전달 */
    public static boolean handleUrl(String url, Listener listener) {
        if (url == null || !url.startsWith(CALLBACK_SCHEME)) return false;
        try {
            Uri u = Uri.parse(url);
            if ("error".equals(u.getHost())) {
                ErrorReporter.report("POSTCODE_JS_ERROR " + u.getQueryParameter("msg"));
                return true;
            }
            String addr = u.getQueryParameter("addr");
            String zone = u.getQueryParameter("zone");
            if ("0".equals(u.getQueryParameter("bridge"))) {
                // JS 브리지를 쓸 수 없었음을 보고
                ErrorReporter.report("POSTCODE_JSBRIDGE_UNAVAILABLE");
            }
            if (listener != null) listener.onAddressPicked(addr, zone);
        } catch (Exception ignore) { }
        return true;
    }
}
