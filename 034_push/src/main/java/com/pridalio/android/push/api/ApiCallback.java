package com.pridalio.android.push.api;

import com.pridalio.android.push.ToastPushException;

/**
 * Answer of one push API call (see {@link PushApiClient}): the parsed result, or the error.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    void onFailure(ToastPushException exception);
}
