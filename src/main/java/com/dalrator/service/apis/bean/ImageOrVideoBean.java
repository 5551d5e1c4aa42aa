package com.dalrator.service.apis.bean;

import java.util.List;

/**
 * broadcastAds 的返回：门店当前的广告图片或视频
 */
public class ImageOrVideoBean {

    private List<AdBean> ad;

    public List<AdBean> getAd() {
        return ad;
    }
}
