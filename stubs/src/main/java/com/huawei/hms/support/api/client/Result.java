// Stand-in for Huawei HMS Core's com.huawei.hms.support.api.client.Result: an answer with its status.
package com.huawei.hms.support.api.client;

public abstract class Result {

    private Status status = Status.SUCCESS;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
