package com.dalrator.library.utils;

import java.math.BigDecimal;

public class DecimalUtils {

    /**
     * 保留两位小数，与系统语言无关（总是以 "." 作小数点）
     */
    public static String scale2Decimals(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
