/*
 * Lets a thread block until a Guava future callback fires: either callback stores its value and
 * opens a one-shot latch. syncGetResult yields empty on failure, on a null result, or when the
 * timed wait runs out, so check getException to tell a failure apart.
 */
package org.mule.tooling.utils;

import com.google.common.util.concurrent.FutureCallback;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SyncFutureCallback<T> implements FutureCallback<T> {

    private Throwable exception;
    private T result;
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onFailure(Throwable exception) {
        this.exception = exception;
        latch.countDown();
    }

    @Override
    public void onSuccess(T result) {
        this.result = result;
        latch.countDown();
    }

    public Optional<T> syncGetResult() throws InterruptedException {
        latch.await();
        return Optional.ofNullable(result);
    }

    public Optional<T> syncGetResult(long timeout, TimeUnit unit) throws InterruptedException {
        latch.await(timeout, unit);
        return Optional.ofNullable(result);
    }

    public Throwable getException() {
        return exception;
    }

    public T getResult() {
        return result;
    }
}
