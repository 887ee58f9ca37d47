/*
 * Keeps built Application instances by id, building each one on first request through a loader the
 * caller supplies and disposing it whenever it leaves the cache. An entry expires once it has gone
 * unread for the configured number of seconds. It can also be dropped by id or cleared all at
 * once. Loader failures reach the caller as unchecked exceptions, so callers never handle checked
 * ones.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.internal.application.Application;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationCache implements Disposable {

    /**
     * The value is read once, in the constructor, as a count of seconds, with 300 as the default.
     * A non-numeric value makes Long.valueOf throw NumberFormatException, so no cache is built.
     */
    private static final String TOOLING_CLIENT_APPLICATION_CACHE_EXPIRE_AFTER_ACCESS = "tooling.client.ApplicationCache.expireAfterAccess";
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationCache.class);
    private Cache<String, Application> applicationsById;

    public ApplicationCache() {
        applicationsById = CacheBuilder.newBuilder()
                .expireAfterAccess(
                        Long.valueOf(System.getProperty(TOOLING_CLIENT_APPLICATION_CACHE_EXPIRE_AFTER_ACCESS, "300")),
                        TimeUnit.SECONDS).removalListener(notification -> {
                    // Guava calls this listener for every removal cause, including expiry,
                    // invalidate and invalidateAll. An Application obtained earlier may therefore
                    // be disposed while a caller still holds it.
                    Application application = (Application) ((RemovalNotification) notification).getValue();
                    application.dispose();
                }).build();
        LOGGER.info("Initialising Application cache");
    }

    /**
     * The provider runs only when no live entry exists for dataId. Guava wraps a checked failure
     * in ExecutionException and an unchecked one in UncheckedExecutionException.
     */
    public Application getApplication(String dataId, Callable<Application> artifactProvider) {
        try {
            return applicationsById.get(dataId, artifactProvider);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (UncheckedExecutionException e) {
            // Rethrows the cause itself when it is a RuntimeException or an Error. Otherwise the
            // wrapper, which is unchecked, is thrown.
            Throwables.propagateIfPossible(e.getCause());
            throw Throwables.propagate(e);
        }
    }

    public void invalidate(String applicationId) {
        applicationsById.invalidate(applicationId);
    }

    @Override
    public void dispose() {
        LOGGER.info("Disposing Application cache");
        // Each entry passes through the removal listener and is disposed. The cache itself stays
        // usable afterwards.
        applicationsById.invalidateAll();
    }
}
