// Stand-in for the OneStore v16 plug-in's receipt verification answer (com.skplanet.dodo.pdu.VerifyReceipt).
package com.skplanet.dodo.pdu;

public class VerifyReceipt {

    /** Result code: "0000" for a valid receipt. */
    public String detail;
    public String message;

    public VerifyReceipt(String detail, String message) {
        this.detail = detail;
        this.message = message;
    }
}
