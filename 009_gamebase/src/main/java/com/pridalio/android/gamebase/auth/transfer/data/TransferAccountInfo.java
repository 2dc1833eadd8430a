package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The account (id, password) with which a member can be moved to another device, and its expiry.
 */
public class TransferAccountInfo extends ValueObject {
    Account account = new Account();
    Condition condition = new Condition();

    static final class Account {
        String id;
        String password;
    }

    static final class Condition {
        String transferAccountType;
        long expirationDate;
    }

    public String getAccountId() {
        return account.id;
    }

    public String getAccountPassword() {
        return account.password;
    }

    public long getExpirationDate() {
        return condition.expirationDate;
    }
}
