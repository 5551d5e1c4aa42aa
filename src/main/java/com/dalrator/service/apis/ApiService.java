/*
 * Declares the Retrofit endpoints the device uses, each returning an RxJava 1 Observable that
 * performs the call when subscribed. The form-encoded POSTs are resolved against the Retrofit base
 * URL and send the device code, or the serial and registration id, as form fields. The wrapped
 * ones return ResultBean envelopes, while clickRate, warn and uploadDeviceInfo return the raw body
 * as a String. The two GET methods take a full URL at call time instead.
 */
package com.dalrator.service.apis;

import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.apis.bean.DeviceInfo;
import com.dalrator.service.apis.bean.ImageOrVideoBean;
import com.dalrator.service.apis.bean.PlayAuthBean;
import com.dalrator.service.apis.bean.ResultBean;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    @POST("clickRate")
    @FormUrlEncoded
    Observable<String> clickRate(@Field("device_code") String deviceCode, @Field("style") String style);

    @POST("deviceInfo")
    @FormUrlEncoded
    Observable<ResultBean<DeviceInfo>> getDeviceInfo(@Field("device_seri") String device_seri, @Field("registration_id") String register_id);

    @POST("broadcastAds")
    @FormUrlEncoded
    Observable<ResultBean<ImageOrVideoBean>> getImageOrVideoDownloadUrl(@Field("store_id") String storeId, @Field("device_code") String deviceCode, @Field("style") String style);

    @POST("warn")
    @FormUrlEncoded
    Observable<String> warnToService(@Field("device_code") String deviceCode, @Field("warn") String status);

    /**
     * Both ints are sent as their decimal text in the device_electricity and electricity form
     * fields.
     */
    @POST("uploadDeviceInfo")
    @FormUrlEncoded
    Observable<String> uploadDeviceInfo(@Field("device_code") String deviceCode, @Field("device_electricity") int deviceElectricity, @Field("electricity") int batteryStatus);

    /**
     * @params device_code 设备编号
     */
    @POST("webCountdown")
    @FormUrlEncoded
    Observable<ResultBean<ChargeEnableBean>> webCountdown(@Field("device_code") String device_code);

    /**
     * @params device_code 设备编号
     */
    @POST("stopCharge")
    @FormUrlEncoded
    Observable<ResultBean<Void>> chargeStopNotification(@Field("device_code") String device_code);

    @GET
    Observable<PlayAuthBean> getPlayVideoInfo(@Url String url);

    /**
     * Streaming keeps Retrofit from reading the whole body into memory, so the caller must read
     * and close the ResponseBody stream itself.
     */
    @GET
    @Streaming
    Observable<ResponseBody> downLoadFile(@Url String fileUrl);

    /**
     * @params device_code 设备编号
     */
    @POST("isDischarge")
    @FormUrlEncoded
    Observable<ResultBean<Void>> isChargeEnabled(@Field("device_code") String device_code);
}
