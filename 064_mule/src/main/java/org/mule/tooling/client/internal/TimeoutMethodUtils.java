/*
 * Runs a supplier asynchronously and waits for its result up to a millisecond limit, or without
 * limit when the limit is -1. An optional handler turns task failures into a substitute result.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.tooling.client.api.exception.ToolingException;

public final class TimeoutMethodUtils {

    public static <T> T withTimeout(long timeout, Supplier<T> resultSupplier, Function<Throwable, ? extends T> throwableTFunction) {
        Preconditions.checkNotNull(timeout, "request cannot be null");
        Preconditions.checkNotNull(resultSupplier, "resultSupplier cannot be null");

        // With no executor given, the supplier runs on the common fork-join pool.
        CompletableFuture<T> completableFuture = CompletableFuture.supplyAsync(resultSupplier);
        // Failures then yield the handler's value, so get returns that value rather than throwing.
        if(throwableTFunction != null)
            completableFuture = completableFuture.exceptionally(throwableTFunction);
        try {
            // A timeout of -1 means wait without limit
            if(timeout != -1)
                return completableFuture.get(timeout, TimeUnit.MILLISECONDS);
            else
                return completableFuture.get();
        } catch (TimeoutException te) {
            // A missed deadline surfaces as the API's own timeout type, keeping the original
            // exception as cause.
            throw new org.mule.tooling.client.api.exception.TimeoutException("Couldn't resolve the operation in the the expected time frame", te);
        } catch (InterruptedException | ExecutionException e) {
            // Unchecked causes and errors are rethrown unchanged; anything else is wrapped below.
            Throwables.propagateIfPossible(e.getCause());
            throw new ToolingException(e);
        }
    }
}
