/*
 * Request store that keeps at most one request per key, the latest one, and releases them oldest
 * key first as a single batch.
 */
package org.mule.tooling.core.background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class KeyedStore<K, R extends BackgroundRequest> implements RequestStore<R> {

  private Map<K, R> requests = new LinkedHashMap<>();
  private Function<R, K> keyExtractor;

  public KeyedStore(Function<R, K> keyExtractor) {
    this.keyExtractor = keyExtractor;
  }

  @Override
  public synchronized void addRequest(R request) {
    K key = keyExtractor.apply(request);
    // Removing before put moves a resubmitted key to the end of the insertion order; a plain put
    // would keep its old position.
    requests.remove(key);
    requests.put(key, request);
  }

  @Override
  public synchronized List<BackgroundRequest.Batch<R>> collectRequests(int limit, int batches) {
    List<R> collected = new ArrayList<>();
    // Entries are copied out first so that removing them from the map does not disturb the stream
    // over it. The batches count is not used.
    List<Map.Entry<K, R>> selected = requests.entrySet()
        .stream()
        .limit(limit)
        .collect(Collectors.toList());

    selected.forEach(entry -> {
      requests.remove(entry.getKey());
      collected.add(entry.getValue());
    });
    return collected.isEmpty() ? Collections.emptyList()
        : Collections.singletonList(BackgroundRequest.Batch.from(collected));
  }

  @Override
  public synchronized boolean isEmpty() {
    return requests.isEmpty();
  }

  @Override
  public void clear() {
    requests.clear();
  }

}
