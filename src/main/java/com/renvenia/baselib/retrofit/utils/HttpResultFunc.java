/*
 * Rx mapping function that unwraps an HttpResult. A code other than "0" throws ApiException with
 * the server message, which reaches subscribers as an error.
 */
package com.renvenia.baselib.retrofit.utils;

import com.renvenia.baselib.retrofit.model.ApiException;
import com.renvenia.baselib.retrofit.model.HttpResult;
import com.renvenia.baselib.utils.StringUtils;

import io.reactivex.functions.Function;

/**
 * @Description: data为json对象
 */
public class HttpResultFunc<T> implements Function<HttpResult<T>, T> {
    @Override
    public final T apply(HttpResult<T> tHttpResult) throws Exception {
        if (!StringUtils.isStringEqual(tHttpResult.getCode(), "0")) {
            throw new ApiException(tHttpResult.getMsg());
        } else {
            handleCustom(tHttpResult);
            return tHttpResult.getData();
        }
    }

    /**
     * Does nothing here; a subclass can override it to inspect a successful result before its data
     * is returned.
     */
    public void handleCustom(HttpResult<T> tHttpResult) {

    }
}
