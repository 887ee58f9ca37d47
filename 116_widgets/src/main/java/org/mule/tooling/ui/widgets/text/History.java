/*
 * Keeps a bounded list of recent strings, oldest first, and notifies listeners of each accepted
 * entry. When the list is full, adding an entry drops the oldest one, and a string equal to the
 * latest entry is ignored.
 */
package org.mule.tooling.ui.widgets.text;

import com.google.common.collect.EvictingQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class History {

  private EvictingQueue<String> history;
  private List<IHistoryItemAddedListener> listeners = new ArrayList<>();

  public History(int maxAmountElements) {
    // Guava rejects a negative size; a size of zero stores nothing, but listeners are still
    // notified on each add.
    history = EvictingQueue.create(maxAmountElements);

  }

  public Collection<String> getHistory() {
    return history;
  }

  public String[] getReversedHistory() {
    // For example, entries a, b, c come back as c, b, a, newest first.
    String[] reversedHistoryItems = history.stream().toArray(String[]::new);
    ArrayUtils.reverse(reversedHistoryItems);
    return reversedHistoryItems;
  }

  public void addHistory(String script) {
    // Only consecutive repeats are dropped, so a, b, a is stored as three entries.
    if (history.isEmpty() || !script.equals(getLastItemAdded())) {
      history.add(script);
      for (IHistoryItemAddedListener listener : listeners) {
        listener.onItemAdded(script);
      }
    }
  }

  private String getLastItemAdded() {
    return history.toArray(new String[0])[history.size() - 1];
  }

  public void addHistoryItemListener(IHistoryItemAddedListener listener) {
    listeners.add(listener);
  }

  public void removeHistoryItemListener(IHistoryItemAddedListener listener) {
    listeners.remove(listener);
  }

  public void changeSize(final int newSize) {
    EvictingQueue<String> newHistory = EvictingQueue.create(newSize);
    // Copying oldest to newest into a smaller queue keeps the newest items: a, b, c, d resized to
    // 2 leaves c, d. Listeners are not notified.
    history.forEach(newHistory::add);
    history = newHistory;
  }
}
