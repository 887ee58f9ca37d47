// Stand-in for outside code: org.mule.runtime.core.internal.value.cache.ValueProviderCacheId, with the members its callers use.
package org.mule.runtime.core.internal.value.cache;

/** The key of cached values of a parameter. */
public class ValueProviderCacheId {

  private final String value;

  public ValueProviderCacheId(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
