package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.function.BiConsumer;

import java.util.concurrent.Callable;

/**
 * A unit of In-App Purchase work of a store module.
 * <p>
 * Subclasses do their work in {@link #call()}. {@link #execute(BiConsumer)} runs it on the
 * calling thread and hands the outcome to a callback; {@link IapTaskExecutor} runs it on a worker
 * thread.
 *
 * @param <T> The type of the task's value.
 */
public abstract class IapTask<T> implements Callable<T> {

    protected IapTask() {
    }

    /**
     * Does the task's work.
     *
     * @return The task's value; may be {@code null}.
     * @throws IapException if the task fails.
     */
    @Override
    @Nullable
    public abstract T call() throws IapException;

    /**
     * Runs the task on the calling thread and passes its outcome to the callback: {@link IapResults#SUCCESS}
     * and the value, or the failure's result and {@code null}.
     *
     * @param callback The callback to receive the result and the value.
     */
    public void execute(@NonNull BiConsumer<IapResult, T> callback) {
        T value;
        try {
            value = call();
        } catch (IapException e) {
            callback.accept(e.getResult(), null);
            return;
        } catch (RuntimeException e) {
            // An unchecked failure still reaches the callback, so a listener waiting on it hears.
            callback.accept(new IapResult(IapResult.ERROR, String.valueOf(e.getMessage()), e), null);
            return;
        }
        callback.accept(IapResults.SUCCESS, value);
    }
}
