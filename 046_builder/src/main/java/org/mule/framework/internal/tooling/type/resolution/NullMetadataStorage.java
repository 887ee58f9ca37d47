/*
 * Lets code that needs a MetadataStorage run with no caching: get returns empty for any key, even
 * one just put.
 */
package org.mule.framework.internal.tooling.type.resolution;

import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.util.Optional;

/**
 * Keeps nothing: every lookup misses.
 */
public class NullMetadataStorage implements MetadataStorage {

  @Override
  public Optional<Object> get(String key) {
    return Optional.empty();
  }

  @Override
  public void put(String key, Object value) {
  }
}
