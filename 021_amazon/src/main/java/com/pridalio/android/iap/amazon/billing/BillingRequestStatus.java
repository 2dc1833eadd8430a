package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Request status for Amazon Billing Client.
 * 아마존 Billing Client에 대한 요청 결과 입니다.
 */
public final class BillingRequestStatus {
    /**
     * One of the ResponseCode values when built from an Amazon status. The (int, String)
     * constructor stores any int unchecked.
     */
    private final int code;

    @Nullable
    private final String message;

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     * 
     * @param code code of request status.
     *             요청 결과에 대한 코드 입니다.
     * @param message message of request status.
     *                요청 결과에 대한 메시지 입니다.
     */
    BillingRequestStatus(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     *
     * @param status `request status` of {@link UserDataResponse}.
     *               {@link UserDataResponse}의 `request 상태` 입니다.
     */
    BillingRequestStatus(@NonNull UserDataResponse.RequestStatus status) {
        this.code = mapCode(status);
        this.message = mapMessage(status);
    }

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     *
     * @param status `request status` of {@link ProductDataResponse}.
     *               {@link ProductDataResponse}의 `request 상태` 입니다.
     */
    BillingRequestStatus(@NonNull ProductDataResponse.RequestStatus status) {
        this.code = mapCode(status);
        this.message = mapMessage(status);
    }

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     *
     * @param status `request status` of {@link PurchaseResponse}.
     *               {@link PurchaseResponse}의 `request 상태` 입니다.
     */
    BillingRequestStatus(@NonNull PurchaseResponse.RequestStatus status) {
        this.code = mapCode(status);
        this.message = mapMessage(status);
    }

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     *
     * @param status `request status` of {@link PurchaseUpdatesResponse}.
     *               {@link PurchaseUpdatesResponse}의 `request 상태` 입니다.
     */
    BillingRequestStatus(@NonNull PurchaseUpdatesResponse.RequestStatus status) {
        this.code = mapCode(status);
        this.message = mapMessage(status);
    }

    /**
     * Constructs a billing request status.
     * BillingRequestStatus 객체를 생성합니다.
     *
     * @param status `request status` of Amazon Billing API.
     *               Amazon Billing API의 `request 상태` 입니다.
     */
    BillingRequestStatus(@NonNull Object status) {
        // Overloads are chosen at compile time, so this one is used only when the static type is
        // Object. It falls back to UNKNOWN and a null message for any unrecognized object.
        this.code = mapCode(status);
        this.message = mapMessage(status);
    }

    /**
     * Get the code of request status.
     * 요청 결과에 대한 코드를 가져옵니다.
     *
     * @return Code of request status.
     *         요청 결과에 대한 코드 입니다.
     */
    public int getCode() {
        return code;
    }

    /**
     * Get the message of request status.
     * 요청 결과에 대한 메시지를 가져옵니다.
     *
     * @return Message of request status.
     *         요청 결과에 대한 메시지 입니다.
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * Map `request status` of Amazon Billing API to response code.
     * Amazon Billing API 의 `request 상태` 를 응답 코드로 매핑합니다.
     *
     * @param status `request status` of Amazon Billing API.
     *               Amazon Billing API의 `request 상태` 입니다.
     * @return Mapped response code.
     *         응답 코드 매핑이 끝난 상태입니다.
     */
    private int mapCode(@NonNull Object status) {
        // The casts are what route each call to the typed overload. Without them, the call would
        // pick this method again and recurse until the stack overflows.
        if (status instanceof UserDataResponse.RequestStatus) {
            return mapCode((UserDataResponse.RequestStatus) status);
        } else if (status instanceof ProductDataResponse.RequestStatus) {
            return mapCode((ProductDataResponse.RequestStatus) status);
        } else if (status instanceof PurchaseResponse.RequestStatus) {
            return mapCode((PurchaseResponse.RequestStatus) status);
        } else if (status instanceof PurchaseUpdatesResponse.RequestStatus) {
            return mapCode((PurchaseUpdatesResponse.RequestStatus) status);
        }

        // A null status also ends here, because instanceof is false for null.
        return ResponseCode.UNKNOWN;
    }

    /**
     * Map `request status` of {@link UserDataResponse} to response code.
     * {@link UserDataResponse} 의 `request 상태` 를 응답 코드로 매핑합니다.
     *
     * @param status `request status` of {@link UserDataResponse}.
     *               {@link UserDataResponse}의 `request 상태` 입니다.
     * @return Mapped response code.
     *         응답 코드가 매핑 된 상태입니다.
     */
    private int mapCode(@NonNull UserDataResponse.RequestStatus status) {
        // A null status throws NullPointerException from the switch. The default branch covers
        // enum constants not listed here.
        switch (status) {
            case SUCCESSFUL:
                return ResponseCode.SUCCESSFUL;
            case FAILED:
                return ResponseCode.FAILED;
            case NOT_SUPPORTED:
                return ResponseCode.NOT_SUPPORTED;
            default:
                return ResponseCode.UNKNOWN;
        }
    }

    /**
     * Map `request status` of {@link ProductDataResponse} to response code.
     * {@link ProductDataResponse} 의 `request 상태`를 응답 코드로 매핑합니다.
     *
     * @param status `request status` of {@link ProductDataResponse}.
     *               {@link ProductDataResponse}의 `request 상태` 입니다.
     * @return Mapped response code.
     *         응답 코드가 매핑 된 상태입니다.
     */
    private int mapCode(@NonNull ProductDataResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return ResponseCode.SUCCESSFUL;
            case FAILED:
                return ResponseCode.FAILED;
            case NOT_SUPPORTED:
                return ResponseCode.NOT_SUPPORTED;
            default:
                return ResponseCode.UNKNOWN;
        }
    }

    /**
     * Map `request status` of {@link PurchaseResponse} to response code.
     * {@link PurchaseResponse} 의 `request 상태` 를 응답 코드로 매핑합니다.
     *
     * @param status `request status` of {@link PurchaseResponse},
     *               {@link PurchaseResponse}의 `request 상태` 입니다.
     * @return Mapped response code.
     *         응답 코드가 매핑 된 상태입니다.
     */
    private int mapCode(@NonNull PurchaseResponse.RequestStatus status) {
        // Unlike the other three mappers, FAILED maps to USER_CANCELED, matching the message used
        // for purchases. INVALID_SKU and ALREADY_PURCHASED occur only in this mapper.
        switch (status) {
            case SUCCESSFUL:
                return ResponseCode.SUCCESSFUL;
            case INVALID_SKU:
                return ResponseCode.INVALID_SKU;
            case ALREADY_PURCHASED:
                return ResponseCode.ALREADY_PURCHASED;
            case NOT_SUPPORTED:
                return ResponseCode.NOT_SUPPORTED;
            case FAILED:
                return ResponseCode.USER_CANCELED;
            default:
                return ResponseCode.UNKNOWN;
        }
    }

    /**
     * Map `request status` of {@link PurchaseUpdatesResponse} to response code.
     * {@link PurchaseUpdatesResponse} 의 `request 상태` 를 응답 코드로 매핑합니다.
     *
     * @param status `request status` of {@link PurchaseUpdatesResponse},
     *               {@link PurchaseUpdatesResponse}의 `request 상태`
     * @return Mapped response code.
     *         응답 코드가 매핑 된 상태입니다.
     */
    private int mapCode(@NonNull PurchaseUpdatesResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return ResponseCode.SUCCESSFUL;
            case FAILED:
                return ResponseCode.FAILED;
            case NOT_SUPPORTED:
                return ResponseCode.NOT_SUPPORTED;
            default:
                return ResponseCode.UNKNOWN;
        }
    }

    /**
     * Map `request status` of Amazon Billing API to response message.
     * Amazon Billing API 의 `request 상태` 를 응답 message로 매핑합니다.
     *
     * @param status `request status` of Amazon Billing API.
     *               Amazon Billing API 의 `request 상태` 입니다.
     * @return Mapped response message.
     *         응답 메시지가 매핑 된 상태입니다.
     */
    @Nullable
    private String mapMessage(@NonNull Object status) {
        if (status instanceof UserDataResponse.RequestStatus) {
            return mapMessage((UserDataResponse.RequestStatus) status);
        } else if (status instanceof ProductDataResponse.RequestStatus) {
            return mapMessage((ProductDataResponse.RequestStatus) status);
        } else if (status instanceof PurchaseResponse.RequestStatus) {
            return mapMessage((PurchaseResponse.RequestStatus) status);
        } else if (status instanceof PurchaseUpdatesResponse.RequestStatus) {
            return mapMessage((PurchaseUpdatesResponse.RequestStatus) status);
        }

        // Unrecognized status objects get no message, which pairs with the UNKNOWN code from
        // mapCode.
        return null;
    }

    /**
     * Map `request status` of {@link UserDataResponse} to response message.
     * {@link UserDataResponse} 의 `request 상태` 를 응답 메시지로 매핑합니다.
     *
     * @param status `request status` of {@link UserDataResponse},
     *               {@link UserDataResponse}의 `request 상태` 입니다.
     * @return Mapped response message.
     *         응답 메시지가 매핑된 상태입니다.
     */
    @Nullable
    private String mapMessage(@NonNull UserDataResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return "Success.";
            case FAILED:
                return "Failed to get user data.";
            case NOT_SUPPORTED:
                return "Not supported to get user data.";
            default:
                // No message for unlisted constants. The code for them is UNKNOWN.
                return null;
        }
    }

    /**
     * Map `request status` of {@link ProductDataResponse} to response message.
     * {@link ProductDataResponse}의 `request 상태`를 응답 메시지로 매핑합니다.
     *
     * @param status `request status` of {@link ProductDataResponse}.
     *               {@link ProductDataResponse} 의 `request 상태` 입니다.
     * @return Mapped response message.
     *         응답 메시지가 매핑된 상태입니다.
     */
    @Nullable
    private String mapMessage(@NonNull ProductDataResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return "Success.";
            case FAILED:
                return "Failed to get product data.";
            case NOT_SUPPORTED:
                return "Not supported to get product data.";
            default:
                return null;
        }
    }

    /**
     * Map `request status` of {@link PurchaseResponse} to response message.
     * {@link PurchaseResponse} 의 `request 상태`  를 응답 메시지로 매핑합니다.
     *
     * @param status `request status` of {@link PurchaseResponse},
     *               {@link PurchaseResponse}의 `request 상태` 입니다.
     * @return Mapped response message.
     *         응답 메시지가 매핑된 상태입니다.
     */
    @Nullable
    private String mapMessage(@NonNull PurchaseResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return "Success.";
            case INVALID_SKU:
                return "Product ID is invalid.";
            case ALREADY_PURCHASED:
                return "Product is already purchased.";
            case NOT_SUPPORTED:
                return "Not supported to purchase.";
            case FAILED:
                // Kept in line with mapCode, where a failed purchase becomes USER_CANCELED.
                return "Purchase is canceled by user.";
            default:
                return null;
        }
    }

    /**
     * Map `request status` of {@link PurchaseUpdatesResponse} to response message.
     * {@link PurchaseUpdatesResponse} 의 `request 상태` 를 응답 메시지로 매핑합니다.
     *
     * @param status `request status` of {@link PurchaseUpdatesResponse}.
     *               {@link PurchaseUpdatesResponse}의 `request 상태` 입니다.
     * @return Mapped response message.
     *         응답 메시지가 매핑된 상태입니다.
     */
    private String mapMessage(@NonNull PurchaseUpdatesResponse.RequestStatus status) {
        // Unlike the other mappers, this returns the enum constant name, e.g. "SUCCESSFUL" rather
        // than "Success.", and never returns null. A null status throws NullPointerException.
        return status.name();
    }

    @Override
    public String toString() {
        // A null message prints as 'null' inside the quotes.
        return "BillingRequestStatus{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                '}';
    }
}
