// Stand-in for Huawei HMS Core's com.huawei.hmf.tasks.Task: the answer of an HMS request, already complete.
package com.huawei.hmf.tasks;

/**
 * The stand-in's requests complete at once, so a listener is called as soon as it is added.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    /** A task that succeeded with the result. */
    public static <T> Task<T> succeeded(final T result) {
        return new Task<T>() {
            @Override
            public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
                listener.onSuccess(result);
                return this;
            }

            @Override
            public Task<T> addOnFailureListener(OnFailureListener listener) {
                return this;
            }
        };
    }

    /** A task that failed with the exception. */
    public static <T> Task<T> failed(final Exception exception) {
        return new Task<T>() {
            @Override
            public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
                return this;
            }

            @Override
            public Task<T> addOnFailureListener(OnFailureListener listener) {
                listener.onFailure(exception);
                return this;
            }
        };
    }
}
