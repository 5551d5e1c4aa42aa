/*
 * OkHttp interceptor that answers from cache while offline and, while online, rewrites each
 * response's caching headers from a per-request header. The request is changed before proceeding
 * and the response after, each checked separately against NetUtils.
 */
package com.dalrator.service.interceptor;

import android.text.TextUtils;

import com.dalrator.library.utils.NetUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Forces the cache when offline; when online, sets Cache-Control max-age
 * from the request's cache time header.
 */

public class CacheInterceptor implements Interceptor {

   public static final String HEADER_CACHE_TIME = "Cache-Time-In-Seconds";//缓存秒数

   @Override
   public Response intercept(Chain chain) throws IOException {

      Request request = chain.request();
      // FORCE_CACHE answers only from the cache, so an offline request with no stored response
      // fails instead of reaching the network.
      if (!NetUtils.isNetConnected()) {
         request = request.newBuilder()
               .cacheControl(CacheControl.FORCE_CACHE)
               .build();
      }

      Response originalResponse = chain.proceed(request);
      Response response;
      if (NetUtils.isNetConnected()) {
         String headerCacheTime = request.header(HEADER_CACHE_TIME);
         if (TextUtils.isEmpty(headerCacheTime)) {
            headerCacheTime = "0";
         }
         response = originalResponse.newBuilder()
               .header("Cache-Control", "public, max-age=" + headerCacheTime)
               .removeHeader("Pragma")
               .build();
      } else {
         response = originalResponse.newBuilder()
               .build();
      }
      return response;
   }
}
