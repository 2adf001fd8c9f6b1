package com.ei.webservice.interceptors;

import android.webkit.CookieManager;

import com.ei.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares cookies between the WebView cookie manager and OkHttp calls, in both directions, keyed by
 * the request URL.
 */
public class EICookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // We add all cookies from the WebView cookie manager
        CookieManager cookieManager = CookieManager.getInstance();
        // Null when the manager holds no cookie for this URL; then the request goes out unchanged.
        String cookie = cookieManager.getCookie(request.url().toString());

        if (cookie != null) {
            Log.v("Setting cookie :" + cookie);
            request = request.newBuilder().header("Cookie", cookie).build();
        }

        Response response = chain.proceed(request);

        // Every Set-Cookie header in the response is read and stored.
        for (String received : response.headers("Set-Cookie")) {
            cookie = received;

            Log.v("Storing cookies: " + cookie);

            // Store the received cookie in the cookie manager
            if (cookie != null) {
                // Stored under the request URL, which may differ from the response URL after
                // redirects.
                cookieManager.setCookie(request.url().toString(), cookie);
            }
        }

        return response;
    }

}
