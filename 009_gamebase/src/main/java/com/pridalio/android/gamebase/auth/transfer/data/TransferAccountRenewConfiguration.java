package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How Gamebase.renewTransferAccount renews the transfer account.
 */
public class TransferAccountRenewConfiguration {
    private final RenewalModeType mRenewalModeType;
    private final RenewalTargetType mRenewalTargetType;
    private final String mAccountId;
    private final String mAccountPassword;

    private TransferAccountRenewConfiguration(RenewalModeType modeType, RenewalTargetType targetType,
                                              String accountId, String accountPassword) {
        mRenewalModeType = modeType;
        mRenewalTargetType = targetType;
        mAccountId = accountId;
        mAccountPassword = accountPassword;
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType targetType) {
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, targetType, null, null);
    }

    public RenewalModeType getRenewalModeType() {
        return mRenewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return mRenewalTargetType;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getAccountPassword() {
        return mAccountPassword;
    }
}
