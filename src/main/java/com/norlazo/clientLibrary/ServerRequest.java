package com.norlazo.clientLibrary;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ServerRequest {

    private OkHttpClient client;

    public ServerRequest()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        client = builder.build();
    }

    public void jsonRequest(final String TAG, Integer tag, final String baseUrl, final JSONObject params, final Callback listener) {

        // the json request work on background threading
        new Thread(){
            @Override
            public void run() {
                // to make the request we should change the json object to string and the we will add it in the post method
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
                Request request = new Request.Builder()
                        .url(baseUrl)
                        .post(body)
                        .tag(TAG)
                        .build();
                client.newCall(request).enqueue(listener);
            }
        }.start();
    }

    // this will cancel the request
    public void cancelRequest(String tag)
    {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
    }

}
