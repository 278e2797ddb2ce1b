/*
 * Rx mapping function for responses whose data is not needed. It throws ApiException with the
 * message when the code is not "0"; otherwise it returns the message string instead of the data.
 */
package com.renvenia.baselib.retrofit.utils;

import com.renvenia.baselib.retrofit.model.ApiException;
import com.renvenia.baselib.retrofit.model.HttpResult;
import com.renvenia.baselib.utils.StringUtils;

import io.reactivex.functions.Function;

/**
 * @Description: 改方法主要防止Json 的内容为String 或 null
 */

public class HttpResultFuncNull implements Function<HttpResult, String> {
    @Override
    public String apply(HttpResult httpResult) throws Exception {
        if (!StringUtils.isStringEqual(httpResult.getCode(), "0")) {
            throw new ApiException(httpResult.getMsg());
        } else {
            return httpResult.getMsg();
        }
    }
}
