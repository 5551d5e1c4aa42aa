package com.dalrator.service;

import com.dalrator.library.BaseApplication;
import com.dalrator.library.R;
import com.dalrator.service.apis.ApiService;
import com.dalrator.service.interceptor.CacheInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求管理器：平台地址取自设置 api_base_url
 */
public class ServiceManager {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static volatile ServiceManager instance;
    private ApiService apiService;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        BaseApplication app = BaseApplication.getInstance();
        CacheInterceptor cacheInterceptor = new CacheInterceptor();
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(new File(app.getCacheDir(), "http"), CACHE_SIZE))
                .addInterceptor(cacheInterceptor)
                .addNetworkInterceptor(cacheInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(app.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
