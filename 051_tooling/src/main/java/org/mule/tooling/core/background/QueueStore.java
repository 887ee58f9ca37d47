/*
 * FIFO request store: requests queue in arrival order, and collectRequests moves up to limit of
 * them from the head into one batch, ignoring the batch count.
 */
package org.mule.tooling.core.background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class QueueStore<R extends BackgroundRequest> implements RequestStore<R> {

  private BlockingDeque<R> requests = new LinkedBlockingDeque<>();

  @Override
  public synchronized void addRequest(R request) {
    requests.add(request);
  }

  @Override
  public synchronized boolean isEmpty() {
    return requests.isEmpty();
  }

  @Override
  public synchronized List<BackgroundRequest.Batch<R>> collectRequests(int limit, int _unusedMaxBatches) {
    // An empty list, rather than an empty batch, lets the dispatcher's collect loop end.
    if (requests.isEmpty()) {
      return Collections.emptyList();
    }
    int toTake = Math.min(limit, requests.size());
    List<R> requestSnapshot = new ArrayList<>(toTake);
    requests.drainTo(requestSnapshot, toTake);
    return Collections.singletonList(BackgroundRequest.Batch.from(requestSnapshot));
  }

  @Override
  public synchronized void clear() {
    requests.clear();
  }

}
