/*
 * Sends each server call as a form POST to {base}api/web/{file} and turns the JSON reply into a
 * callback on the main thread. post normalizes the stored base URL with sanitize, adds func_type
 * and the non-null fields, and enqueues on one shared OkHttp client. A "success" reply hands data,
 * converted by Gson, to ok; a "fail" reply hands the server message to err; anything else becomes
 * a system fault. Errors made here start with COMMS or SYSTEM, which Net checks; form and map help
 * callers build fields and adapt result types.
 */
package com.dalvario.smartboarding.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvario.smartboarding.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 앱의 단일 HTTP 클라이언트.
 * {base}api/web/{file} 로 func_type 이 든 폼을 POST 하고
 * {"result":"success","data":…} 의 data 를 Gson 으로 원하는 타입으로 바꿔 Cb 에 넘긴다 (메인 스레드).
 */
public final class ApiClient {
    private ApiClient() {}

    private static final String TAG = "ApiClient";
    /** Net 이 읽는 오류 문구 머리말. 화면이 토스트로 그대로 보여 준다. */
    static final String COMMS = "통신 오류: ";
    /**
     * Net.isSystemFault matches this prefix, so changing either prefix changes how screens sort
     * errors.
     */
    static final String SYSTEM = "서버 오류: ";

    /**
     * All calls share this client: 10 s to connect, 20 s each for write and read; a timeout
     * reaches onFailure and shows the COMMS text.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Gson GSON = new Gson();

    /** 앞뒤 공백을 빼고 끝에 "/" 를 붙인 http/https 주소의 정규형. 주소가 아니면 "". */
    public static String sanitize(String url) {
        if (url == null) return "";
        HttpUrl u = HttpUrl.parse(url.trim());
        if (u == null) return "";
        String s = u.newBuilder().query(null).fragment(null).build().toString();
        return s.endsWith("/") ? s : s + "/";
    }

    /** "key", value, "key", value … 를 순서대로 담은 폼. */
    static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Pairs are read in order; a trailing key without a value is dropped, and a repeated key
        // keeps its first position but takes the later value.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** 결과를 바꿔 넘기는 Cb. */
    static <A, B> Cb<A> map(final Cb<B> cb, final Function<A, B> f) {
        // f also gets null when the reply has no data, so mapping functions must handle null.
        return new Cb<A>() {
            @Override public void ok(A data) { cb.ok(f.apply(data)); }
            @Override public void err(String message) { cb.err(message); }
        };
    }

    /** POST {base}api/web/{file} (func_type + fields, null 값은 뺀다) → data 를 type 으로. */
    static <T> void post(Context ctx, String file, String funcType, Map<String, String> fields,
                         final Type type, final Cb<T> cb) {
        // The base is read on every call, so a changed setting applies to the next request; an
        // invalid one still reports through deliver, never inline.
        String base = sanitize(Prefs.baseUrl(ctx));
        if (base.isEmpty()) { deliver(() -> cb.err(SYSTEM + "서버 주소 설정이 올바르지 않습니다.")); return; }
        FormBody.Builder fb = new FormBody.Builder().add("func_type", funcType);
        if (fields != null) for (Map.Entry<String, String> e : fields.entrySet()) {
            // Null keys or values are skipped, so optional fields can be passed as null.
            if (e.getKey() != null && e.getValue() != null) fb.add(e.getKey(), e.getValue());
        }
        Request req = new Request.Builder().url(base + "api/web/" + file).post(fb.build()).build();
        HTTP.newCall(req).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                Log.w(TAG, funcType + " failed", e);
                deliver(() -> cb.err(COMMS + "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요."));
            }
            @Override public void onResponse(Call call, Response res) {
                String body;
                try {
                    // The body is read in full, then the response is closed in finally, before the
                    // status check.
                    body = res.body() != null ? res.body().string() : "";
                } catch (IOException e) {
                    // A failed body read is reported like a connection failure, with the COMMS
                    // text.
                    onFailure(call, e);
                    return;
                } finally {
                    res.close();
                }
                if (!res.isSuccessful()) {
                    deliver(() -> cb.err(SYSTEM + "서버가 요청을 처리하지 못했습니다 (HTTP " + res.code() + ")."));
                    return;
                }
                try {
                    JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                    // A missing or null "result" becomes "" and falls to the system-fault branch.
                    String result = o.has("result") && !o.get("result").isJsonNull() ? o.get("result").getAsString() : "";
                    if ("success".equals(result)) {
                        JsonElement d = o.get("data");
                        // With Void.class the data is ignored and ok gets null; a Gson mismatch
                        // throws and is caught below.
                        final T data = (d == null || d.isJsonNull() || type == Void.class) ? null : GSON.fromJson(d, type);
                        deliver(() -> cb.ok(data));
                    } else if ("fail".equals(result)) {
                        // The server message goes out without a prefix, so Net counts it as
                        // neither a comms failure nor a system fault.
                        final String m = o.has("message") && !o.get("message").isJsonNull() ? o.get("message").getAsString() : "";
                        deliver(() -> cb.err(m));
                    } else {
                        throw new IllegalStateException("no result: " + result);
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, funcType + " bad reply", e);
                    deliver(() -> cb.err(SYSTEM + "서버 응답을 처리할 수 없습니다."));
                }
            }
        });
    }

    private static void deliver(Runnable r) {
        // Posting to the main looper queues the callback after the current main-thread work.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
