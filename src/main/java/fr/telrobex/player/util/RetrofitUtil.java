/*
 * Builds Retrofit instances whose OkHttp client carries timeouts, an optional on-disk response
 * cache, a logging interceptor and a User-Agent header. The shorter overloads fill in defaults and
 * converge on the seven-argument builder. That builder creates the client, picks a Gson converter
 * with or without a date format, and resolves the base URL through the player configuration. How
 * much the logger writes is set by the configuration when the client is built.
 */
package fr.telrobex.player.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helpful class to manage the gson converters
 *
 */
public abstract class RetrofitUtil {

    private static final String LOG_TAG = RetrofitUtil.class.getSimpleName();

    public static Retrofit buildRestAdapter(Context context, String baseUrl, int connectTimeoutMsec, int readTimeoutMsec) {
        // Short form: cache on, logging flag false, and no date format, so the default Gson is
        // used.
        return buildRestAdapter(context, baseUrl, connectTimeoutMsec, readTimeoutMsec, true, false);
    }

    public static Retrofit buildRestAdapter(Context context, String baseUrl, int connectTimeoutMsec, int readTimeoutMsec, boolean caching, boolean logging) {
        return buildRestAdapter(context, baseUrl, connectTimeoutMsec, readTimeoutMsec, caching, logging, null);
    }

    public static Retrofit buildRestAdapter(Context context, String baseUrl, int connectTimeoutMsec, int readTimeoutMsec, boolean caching, boolean logging, String gsonDateFormat) {

        // Both interceptors are always created and added, so every request carries the User-Agent
        // header.
        OkHttpClient okHttpClient = getTimeoutedClient(context, connectTimeoutMsec, readTimeoutMsec, caching, logging, getLoggingInterceptor(), getUserAgentInterceptor(context));

        Gson gson = null;
        // When the date format is null or empty, gson stays null and the converter falls back to a
        // default Gson instance.
        if (!android.text.TextUtils.isEmpty(gsonDateFormat)) {
            gson = new GsonBuilder()
                    .setDateFormat(gsonDateFormat)
                    .create();
        }

        return new Retrofit.Builder()
                .baseUrl(FtvPlayerConfiguration.getServiceUrl(baseUrl))
                .client(okHttpClient)
                .addConverterFactory((gson != null) ? GsonConverterFactory.create(gson) : GsonConverterFactory.create())
                .build();
    }

    public static HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The level is read once here, so later configuration changes do not affect clients
        // already built. BODY logs headers and bodies; NONE logs nothing.
        loggingInterceptor.setLevel(FtvPlayerConfiguration.getInstance().isLogWebAccessEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    private static OkHttpClient getTimeoutedClient(Context context, int connectTimeoutMsec, int readTimeoutMsec, boolean cacheEnabled, boolean logging, HttpLoggingInterceptor loggingInterceptor, Interceptor userAgentInterceptor) {

        Cache httpCache = null;
        // If setting up the cache throws, the error is logged and httpCache stays null, which
        // OkHttp treats as no cache.
        if (cacheEnabled) {
            try {
                // The cache lives under PlayerHttpCache in the app cache directory and is capped
                // at 5,242,880 bytes (5 × 1024 × 1024).
                File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "PlayerHttpCache");

                // 5 MB
                long cacheSize = 5242880L;

                httpCache = new Cache(cacheDirectory, cacheSize);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when configuring cache for okhttp : ", e);
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(httpCache)
                .connectTimeout(connectTimeoutMsec, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMsec, TimeUnit.MILLISECONDS);

        // Interceptors run in the order they are added. The logger sees each request before the
        // User-Agent header is set, so logged requests do not show it.
        if (loggingInterceptor != null) {
            builder.addInterceptor(loggingInterceptor);
        }
        if (userAgentInterceptor != null) {
            builder.addInterceptor(userAgentInterceptor);
        }

        return builder.build();
    }

    private static Interceptor getUserAgentInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The agent string is rebuilt for every request, and header() replaces any
                // User-Agent the request already had.
                String userAgent = UserAgentUtils.getUserAgent(context);
                Request request = chain.request();
                request = request.newBuilder()
                        .header("User-Agent", userAgent)
                        .build();
                return chain.proceed(request);
            }
        };
    }

}
