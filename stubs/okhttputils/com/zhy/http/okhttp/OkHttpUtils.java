/*
 * Stand-in for the com.zhy okhttputils library, which no package registry serves: only the members
 * this app calls, handing the HTTP work to OkHttp 2.7.5 (com.squareup.okhttp).
 */
package com.zhy.http.okhttp;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class OkHttpUtils {

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    /**
     * A request under construction: its parameters go in the query for get, in a form body for post.
     */
    public static class Builder {
        private final boolean isPost;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean isPost) {
            this.isPost = isPost;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (isPost) {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    httpUrl.addQueryParameter(param.getKey(), param.getValue());
                }
                request.url(httpUrl.build());
            }
            return new RequestCall(request.build());
        }
    }
}
