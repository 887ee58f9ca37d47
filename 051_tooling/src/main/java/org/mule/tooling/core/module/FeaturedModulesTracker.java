/*
 * Process-wide singleton recording, per server id, whether featured modules are loading or loaded.
 * States live in a concurrent map, so any thread may set and query them; unset ids report neither
 * state.
 */
package org.mule.tooling.core.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeaturedModulesTracker {

  /**
   * ConcurrentHashMap rejects null keys, so a null serverId throws NullPointerException in every
   * method except clear.
   */
  private final Map<String, State> processingStateByServerId = new ConcurrentHashMap<>(10);

  public enum State {
    LOADING, LOADED
  }

  /**
   * Defers creating the instance until the first instance() call; JVM class initialization makes
   * that creation thread-safe.
   */
  private static class SingletonHolder {

    private static final FeaturedModulesTracker INSTANCE = new FeaturedModulesTracker();
  }

  public static FeaturedModulesTracker instance() {
    return SingletonHolder.INSTANCE;
  }

  private FeaturedModulesTracker() {}

  public void setLoadingState(String serverId) {
    this.processingStateByServerId.put(serverId, State.LOADING);
  }

  public void setLoadedState(String serverId) {
    this.processingStateByServerId.put(serverId, State.LOADED);
  }

  public boolean isLoading(String serverId) {
    var state = this.processingStateByServerId.get(serverId);
    return State.LOADING.equals(state);
  }

  public boolean isLoaded(String serverId) {
    var state = this.processingStateByServerId.get(serverId);
    return State.LOADED.equals(state);
  }

  public boolean stateUnknown(String serverId) {
    return !this.processingStateByServerId.containsKey(serverId);
  }

  public void clear() {
    this.processingStateByServerId.clear();
  }
}
