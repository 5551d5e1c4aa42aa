package com.dalrator.service.error;

/**
 * 平台返回失败时抛出，message 为平台给出的原因
 */
public class ResultFailedException extends RuntimeException {

    public ResultFailedException(String message) {
        super(message);
    }
}
