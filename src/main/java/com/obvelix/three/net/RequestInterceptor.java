/*
 * An OkHttp interceptor that logs each request URL and, for form bodies, the fields as indented
 * JSON. It then passes the request on and swaps in a response body that reads the real body once.
 * That body logs it formatted and replays the same text from memory to whoever reads it next. Only
 * logging is added: the outgoing request and the response headers are left untouched.
 */
package com.obvelix.three.net;

import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.logger("Doc-Url", request.url().toString());
        RequestBody requestBody = request.body();
        // Only FormBody parameters are logged; JSON, multipart or empty bodies skip straight to
        // proceed.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            try {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < formBody.size(); i++) {
                    jsonObject.put(formBody.name(i), formBody.value(i));
                }
                // The replacements touch only the logged copy, removing the backslashes JSONObject
                // adds when it escapes "/" as "\/".
                LogUtil.logger("Doc-Param", StringUtils.formatJson(jsonObject.toString().replace("\\", "").replace("%2F", "/")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Response response = chain.proceed(request);
        // The wrapper delegates content type and length to the real body, so only the body bytes
        // pass through the logging path.
        return response.newBuilder().body(new ResponseBody() {

            // Holds the in-memory copy, so the network body is read only on the first call to
            // source().
            BufferedSource source;

            @Override
            public MediaType contentType() {
                return response.body().contentType();
            }

            @Override
            public long contentLength() {
                return response.body().contentLength();
            }

            @Override
            public BufferedSource source() {
                try {
                    if (source == null) {
                        // string() consumes and closes the underlying body, so it can run only
                        // once; the cached source above keeps later calls from reading it again.
                        String json = response.body().string();
                        LogUtil.logger("Doc-Result", StringUtils.formatJson(json));
                        // Re-wrapping the bytes lets downstream converters read the body as if it
                        // came straight from the network.
                        source = Okio.buffer(Okio.source(new ByteArrayInputStream(json.getBytes())));
                    }
                } catch (IOException e) {
                    // If the read fails, the reader gets the error.
                    e.printStackTrace();
                    throw new UncheckedIOException(e);
                }
                return source;
            }

        }).build();
    }
}
