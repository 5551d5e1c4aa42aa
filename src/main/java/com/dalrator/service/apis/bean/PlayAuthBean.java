package com.dalrator.service.apis.bean;

/**
 * getPlayVideoInfo 的返回（视频播放凭证）；应用里还没有地方读它
 */
public class PlayAuthBean {
}
