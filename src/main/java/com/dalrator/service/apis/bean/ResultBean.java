package com.dalrator.service.apis.bean;

/**
 * 平台接口的统一返回：code 为 CODE_SUCCESS 时 data 有效，否则 msg 说明原因
 */
public class ResultBean<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
