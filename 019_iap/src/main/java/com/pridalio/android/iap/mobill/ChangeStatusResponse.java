package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * 결제 상태 변화 시 전달받은 응답을 처리하고, 응답값을 객체 형태로 변환한다.
 */
class ChangeStatusResponse extends MobillResponse {

    ChangeStatusResponse(@NonNull String jsonResponse) throws JSONException {
        // Parsing follows MobillResponse: it throws if the text is not JSON or has no header
        // object.
        super(jsonResponse);
    }

}
