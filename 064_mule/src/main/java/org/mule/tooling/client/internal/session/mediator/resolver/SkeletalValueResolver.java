/*
 * Base class for the values resolvers. It holds the session function each subclass uses for its
 * remote call and the flag that makes that call skip caches. Its static helpers build failed
 * results with a fixed code set and copy runtime values or metadata keys into ResolvedValue trees.
 * Subclasses call these helpers from resolve and do not throw.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import static java.util.stream.Collectors.toCollection;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.value.Value;
import org.mule.tooling.client.api.value.resolver.ResolvedValue;
import org.mule.tooling.client.api.value.resolver.ValueResolverFailure;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.filter.exception.InvalidLevelValueException;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;

/**
 * What the values resolvers share: the remote session they call, whether they skip the cache, and turning what the
 * runtime gives (values, metadata keys, failures) into the API's result.
 */
public abstract class SkeletalValueResolver<T> implements ValuesResolver {

  /**
   * Failure codes put into ValueResolverFailure; these three strings are the codes this class
   * chooses.
   */
  protected static final String UNKNOWN = "UNKNOWN";
  protected static final String INVALID_LEVEL_VALUE = "INVALID_LEVEL_VALUE";
  protected static final String MISSING_LEVEL = "MISSING_LEVEL";

  private final SessionFunction<T> sessionFunction;
  private final boolean ignoreCache;

  /**
   * The session function's type T is the raw result type of the remote call, so a session that
   * cannot be opened still yields a T.
   */
  protected SkeletalValueResolver(SessionFunction<T> sessionFunction, boolean ignoreCache) {
    this.sessionFunction = sessionFunction;
    this.ignoreCache = ignoreCache;
  }

  protected SessionFunction<T> getSessionFunction() {
    return sessionFunction;
  }

  protected boolean isIgnoreCache() {
    return ignoreCache;
  }

  /**
   * Wraps the three strings into a failed ValueResolverResult; message and reason may differ, as
   * with metadata failures.
   */
  protected static ValueResolverResult failure(String message, String reason, String failureCode) {
    return ValueResolverResult.failure(new ValueResolverFailure(message, reason, failureCode));
  }

  /** A level the declaration does not give, or gives with an expression that cannot be read, is a failure. */
  protected static ValueResolverResult levelFailure(RuntimeException e) {
    // MissingLevelException gives MISSING_LEVEL, InvalidLevelValueException gives
    // INVALID_LEVEL_VALUE, and anything else gives UNKNOWN; the exception message serves as both
    // message and reason.
    String code = e instanceof MissingLevelException ? MISSING_LEVEL
        : e instanceof InvalidLevelValueException ? INVALID_LEVEL_VALUE : UNKNOWN;
    return failure(e.getMessage(), e.getMessage(), code);
  }

  /**
   * Recursive copy that keeps set order; only the top-level values carry partName, and their
   * children are copied with a null part name.
   */
  protected static Set<ResolvedValue> fromValues(Set<Value> values, String partName) {
    return values.stream()
        .map(v -> new ResolvedValue(v.getId(), v.getDisplayName(), partName, fromValues(v.getChilds(), null)))
        .collect(toCollection(LinkedHashSet::new));
  }

  /**
   * Unlike fromValues, each key keeps its own part name at every depth, null when the key has
   * none, and children are copied to the full depth of the tree.
   */
  protected static Set<ResolvedValue> fromKeys(Set<MetadataKey> keys) {
    return keys.stream()
        .map(k -> new ResolvedValue(k.getId(), k.getDisplayName(), k.getPartName().orElse(null), fromKeys(k.getChilds())))
        .collect(toCollection(LinkedHashSet::new));
  }
}
