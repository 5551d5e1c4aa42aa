package com.dalrator.service.map;

import com.dalrator.service.apis.bean.ResultBean;
import com.dalrator.service.error.ResultFailedException;

import rx.functions.Func1;

/**
 * 取出成功返回的 data；失败时抛出 ResultFailedException
 */
public class ResultMap<T> implements Func1<ResultBean<T>, T> {

    @Override
    public T call(ResultBean<T> resultBean) {
        if (resultBean == null || !resultBean.isSuccess()) {
            throw new ResultFailedException(resultBean == null ? "no result" : resultBean.getMsg());
        }
        return resultBean.getData();
    }
}
