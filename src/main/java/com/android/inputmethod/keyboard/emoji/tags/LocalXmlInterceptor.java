/*
 * Answers every request itself without calling chain.proceed, serving the asset at "content" plus
 * the URL path as a 200 OK HTTP/1.0 response. The method-and-path string and the split query are
 * only logged and do not affect which asset is served.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class LocalXmlInterceptor implements Interceptor {

    private static final String TAG = "LocalXmlInterceptor";
    Context mContext;

    public LocalXmlInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        String method = request.method();

        URL url = request.url().url();

        String path = url.getPath();

        String requestedPath = method + path;
        requestedPath = requestedPath.replace("/","_");
        Log.d(TAG,"Requested path: " + requestedPath);
        String query = request.url().query();

        String[] parsedQuery = query == null ? new String[0] : query.split("=");
        Log.d(TAG,"parsedQuery = " + Arrays.toString(parsedQuery));


        // With the loader's base URL, a request for "en" has path /en.json and opens asset
        // content/en.json. A missing asset throws an IOException that propagates out of the
        // caller's execute().
        InputStream is = mContext.getAssets().open("content"+ path);

        // The whole stream is copied into memory first so the body can report its exact byte
        // length.
        Buffer source = new Buffer().readFrom(is);
        MediaType mediaType = MediaType.parse("application/xml; charset=utf-8");

        okhttp3.Response response = new okhttp3.Response.Builder()
                .code(200)
                .request(chain.request())
                .protocol(Protocol.HTTP_1_0)
                .message("OK")
                .body(ResponseBody.create(mediaType, source.size(), source))
                .header("content-type", mediaType.type() + "/" + mediaType.subtype())
                .build();

        return response;
    }
}
