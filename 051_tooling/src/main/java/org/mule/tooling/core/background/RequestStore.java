package org.mule.tooling.core.background;

import java.util.List;

/**
 * Where background requests wait until a scheduler takes them, in batches.
 */
public interface RequestStore<R extends BackgroundRequest> {

  void addRequest(R request);

  boolean isEmpty();

  /**
   * Takes up to maxBatches batches of at most limit requests each out of the store; empty when it is empty.
   */
  List<BackgroundRequest.Batch<R>> collectRequests(int limit, int maxBatches);

  /**
   * Takes one batch of at most limit requests.
   */
  default List<BackgroundRequest.Batch<R>> collectRequests(int limit) {
    return collectRequests(limit, 1);
  }

  void clear();
}
