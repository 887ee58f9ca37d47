package org.mule.tooling.core.m2.internal;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.maven.model.building.ModelCache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Model cache shared by the effective-model builds, bounded in size and in how long an unused entry stays. Both
 * limits come from system properties (see MavenModelReader); the timeout is in hours.
 */
public class GuavaModelCache implements ModelCache {

  private final Cache<List<String>, Object> cache;

  public GuavaModelCache() {
    this(Long.parseLong(System.getProperty(MavenModelReader.CACHE_SIZE_SYSTEM_PROPERTY, MavenModelReader.DEFAULT_CACHE_SIZE)),
         Long.parseLong(System.getProperty(MavenModelReader.ENTRY_TIMEOUT_SYSTEM_PROPERTY, MavenModelReader.DEFAULT_ENTRY_TIMEOUT)));
  }

  GuavaModelCache(long maximumSize, long entryTimeoutHours) {
    cache = CacheBuilder.newBuilder().maximumSize(maximumSize).expireAfterAccess(entryTimeoutHours, TimeUnit.HOURS).build();
  }

  @Override
  public void put(String groupId, String artifactId, String version, String tag, Object data) {
    cache.put(key(groupId, artifactId, version, tag), data);
  }

  @Override
  public Object get(String groupId, String artifactId, String version, String tag) {
    return cache.getIfPresent(key(groupId, artifactId, version, tag));
  }

  private static List<String> key(String groupId, String artifactId, String version, String tag) {
    return Arrays.asList(groupId, artifactId, version, tag);
  }
}
