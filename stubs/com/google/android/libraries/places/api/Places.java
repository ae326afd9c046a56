package com.google.android.libraries.places.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Places SDK's Places (the real SDK is androidx-only). Its client asks Google's
 * Places autocomplete web service over HTTPS with OkHttp on a background thread and completes the
 * Task on the main looper.
 */
public final class Places {
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        final String key = apiKey;
        return request -> findAutocompletePredictions(key, request);
    }

    private static Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(String key, FindAutocompletePredictionsRequest request) {
        HttpUrl.Builder url = HttpUrl.get(AUTOCOMPLETE_URL).newBuilder()
                .addQueryParameter("input", request.getQuery() == null ? "" : request.getQuery())
                .addQueryParameter("key", key);
        if (request.getSessionToken() != null) {
            url.addQueryParameter("sessiontoken", request.getSessionToken().toString());
        }
        if (!TextUtils.isEmpty(request.getCountry())) {
            url.addQueryParameter("components", "country:" + request.getCountry());
        }
        RectangularBounds bias = request.getLocationBias();
        if (bias != null) {
            url.addQueryParameter("locationbias", "rectangle:" + bias.getSouthwest().latitude + "," + bias.getSouthwest().longitude
                    + "|" + bias.getNortheast().latitude + "," + bias.getNortheast().longitude);
        }
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        HTTP.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        fail(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "HTTP " + response.code())));
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    String status = json.optString("status");
                    // Every failing web-service status here becomes CommonStatusCodes.ERROR with
                    // the status text in its message, and any non-2xx reply becomes NETWORK_ERROR.
                    // The Places SDK reports distinct PlacesStatusCodes instead.
                    if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                        fail(new ApiException(new Status(CommonStatusCodes.ERROR, status + ": " + json.optString("error_message"))));
                        return;
                    }
                    final FindAutocompletePredictionsResponse result = FindAutocompletePredictionsResponse.newInstance(parse(json));
                    main.post(() -> source.setResult(result));
                } catch (JSONException e) {
                    fail(new ApiException(new Status(CommonStatusCodes.ERROR, e.toString())));
                } finally {
                    response.close();
                }
            }

            private void fail(final Exception e) {
                main.post(() -> source.setException(e));
            }
        });
        return source.getTask();
    }

    private static List<AutocompletePrediction> parse(JSONObject json) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        JSONArray array = json.optJSONArray("predictions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            JSONObject formatting = item.optJSONObject("structured_formatting");
            if (formatting == null) formatting = new JSONObject();
            predictions.add(new AutocompletePrediction(item.optString("place_id"), item.optString("description"),
                    formatting.optString("main_text"), formatting.optString("secondary_text"),
                    ranges(item.optJSONArray("matched_substrings")),
                    ranges(formatting.optJSONArray("main_text_matched_substrings"))));
        }
        return predictions;
    }

    /** Matched substrings as offset, length pairs. */
    private static int[] ranges(JSONArray array) {
        if (array == null) return new int[0];
        int[] ranges = new int[array.length() * 2];
        for (int i = 0; i < array.length(); i++) {
            JSONObject match = array.optJSONObject(i);
            if (match == null) continue;
            ranges[2 * i] = match.optInt("offset");
            ranges[2 * i + 1] = match.optInt("length");
        }
        return ranges;
    }
}
