// Stand-in for the OneStore v16 plug-in's receipt verification task (com.skplanet.dodo.ReceiptVerificationTask): its callback type.
package com.skplanet.dodo;

import com.skplanet.dodo.pdu.VerifyReceipt;

public class ReceiptVerificationTask {

    public abstract static class AbsRequestCallback {
        protected abstract void onResponse(VerifyReceipt value);

        public abstract void onError(int code);
    }
}
