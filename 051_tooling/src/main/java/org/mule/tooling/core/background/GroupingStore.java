/*
 * Request store that groups requests by a key and hands them out group by group in map order. That
 * order is insertion order, or the order of an optional key comparator. addRequest appends to the
 * key's list. Every read goes through the private collectRequests, which walks the groups, takes
 * whole groups while the limit allows and splits the first group that would exceed it, leaving its
 * tail stored.
 */
package org.mule.tooling.core.background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.mutable.MutableObject;

public class GroupingStore<K, R extends BackgroundRequest>
    implements
    RequestStore<R> {

  private Map<K, List<R>> requests;
  private Function<R, K> groupSelector;
  private boolean oneGroupPerBatch;

  public GroupingStore(boolean oneGroupPerBatch, Function<R, K> groupSelector,
                       Comparator<K> keyComparator) {
    this.groupSelector = groupSelector;
    this.oneGroupPerBatch = oneGroupPerBatch;
    // Without a comparator, groups come out in the order their first request arrived; with one,
    // they come out in sorted key order.
    this.requests =
        Collections
            .synchronizedMap(keyComparator == null ? new LinkedHashMap<>() : new TreeMap<K, List<R>>(keyComparator));
  }

  public GroupingStore(boolean oneGroupPerBatch, Function<R, K> groupSelector) {
    this(oneGroupPerBatch, groupSelector, null);
  }

  @Override
  public synchronized boolean isEmpty() {
    return requests.isEmpty();
  }

  @Override
  public synchronized void addRequest(R request) {
    K group = this.groupSelector.apply(request);
    requests.computeIfAbsent(group, k -> Collections.synchronizedList(new LinkedList<>()))
        .add(request);
  }

  /**
   * Each takeNext takes at most one batch of up to cutoff requests, and a batch never mixes
   * groups.
   */
  @Override
  public BatchSupplier<R> supply(int cutoff) {
    return new BatchSupplier<>() {

      @Override
      public Optional<BackgroundRequest.Batch<R>> takeNext() {
        MutableObject<BackgroundRequest.Batch<R>> next = new MutableObject<>();
        collectRequests(cutoff, next::setValue, 1);
        return Optional.ofNullable(next.getValue());
      }
    };
  }

  @Override
  public List<BackgroundRequest.Batch<R>> collectRequests(int limit, int maxBatches) {
    List<BackgroundRequest.Batch<R>> requestSnapshot = new LinkedList<>();
    // With oneGroupPerBatch, only one batch, and so one group, is returned per call, whatever
    // maxBatches says.
    collectRequests(limit, requestSnapshot::add, oneGroupPerBatch ? 1 : maxBatches);
    return requestSnapshot;
  }

  private synchronized void collectRequests(int maxRequests, Consumer<BackgroundRequest.Batch<R>> consumer,
                                            int maxBatches) {
    int total = 0;
    int batches = 0;
    Iterator<Map.Entry<K, List<R>>> iterator = requests.entrySet().iterator();
    // Example with maxRequests 5 and groups A of 3 and B of 4: A is taken whole and removed. B's
    // limit is then 2, so its first 2 go out and its entry keeps the other 2.
    while (total < maxRequests && batches < maxBatches && iterator.hasNext()) {
      Map.Entry<K, List<R>> nextEntry = iterator.next();
      int limit = maxRequests - total;
      List<R> groupRequests = nextEntry.getValue();
      // Calculate batch
      List<R> batchRequests;
      if (limit < groupRequests.size()) {
        // The head is copied so the batch does not depend on the list that stays behind as the
        // group's remainder.
        batchRequests = new ArrayList<>(groupRequests.subList(0, limit));
        nextEntry.setValue(groupRequests.subList(limit, groupRequests.size()));
      }
      else {
        batchRequests = groupRequests;
        iterator.remove();
      }

      boolean noRequestLeftInGroup = batchRequests.size() == nextEntry.getValue().size();

      // Accept batch
      if (!batchRequests.isEmpty()) {
        consumer.accept(BackgroundRequest.Batch.from(batchRequests));
        total += batchRequests.size();
        batches++;
      }
    }
  }

  private List<R> consumeFromGroup(int limit, List<R> groupRequests) {
    List<R> batchRequests;
    if (limit < groupRequests.size()) {
      batchRequests = groupRequests.subList(0, limit);
    }
    else {
      batchRequests = groupRequests;
    }
    return batchRequests;
  }

  @Override
  public synchronized void clear() {
    requests.clear();
  }

}
