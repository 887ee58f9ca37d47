package com.garletia.mule.framework.api.tooling.type.resolution;

import java.util.Optional;

/**
 * Keeps resolved metadata between uses of a framework, by key.
 */
public interface MetadataStorage {

  Optional<Object> get(String key);

  void put(String key, Object value);
}
