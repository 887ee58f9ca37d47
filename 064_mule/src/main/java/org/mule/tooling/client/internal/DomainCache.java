package org.mule.tooling.client.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.internal.application.Domain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches domains by id, as {@link ApplicationCache} does applications: a domain that leaves the cache, through expiry
 * (system property tooling.client.DomainCache.expireAfterAccess, in seconds, 300 by default) or invalidation, is disposed.
 */
public class DomainCache implements Disposable {

  private static final String TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS = "tooling.client.DomainCache.expireAfterAccess";
  private static final Logger LOGGER = LoggerFactory.getLogger(DomainCache.class);

  private final Cache<String, Domain> domainsById;

  public DomainCache() {
    domainsById = CacheBuilder.newBuilder()
        .expireAfterAccess(Long.valueOf(System.getProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS, "300")),
                           TimeUnit.SECONDS)
        .<String, Domain>removalListener(notification -> notification.getValue().dispose()).build();
    LOGGER.info("Initialising Domain cache");
  }

  /** The domain of that id, if the cache holds it. */
  public Optional<Domain> getDomain(String domainId) {
    return Optional.ofNullable(domainsById.getIfPresent(domainId));
  }

  /** The domain of that id, made by the provider and kept if the cache does not hold it. */
  public Domain getDomain(String domainId, Callable<Domain> domainProvider) {
    try {
      return domainsById.get(domainId, domainProvider);
    } catch (ExecutionException e) {
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      throw new RuntimeException(e.getCause());
    } catch (UncheckedExecutionException e) {
      Throwables.throwIfUnchecked(e.getCause());
      throw new RuntimeException(e.getCause());
    }
  }

  public void invalidate(String domainId) {
    domainsById.invalidate(domainId);
  }

  @Override
  public void dispose() {
    LOGGER.info("Disposing Domain cache");
    domainsById.invalidateAll();
  }
}
