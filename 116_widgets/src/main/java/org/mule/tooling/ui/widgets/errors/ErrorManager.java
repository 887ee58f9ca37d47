/*
 * Keeps issues grouped by a key (a document), each key mapping to a list kept in insertion order,
 * and tells registered listeners after changes. addIssue, clearIssues and clear always notify, and
 * deleteAll notifies only when it removed something; notification runs synchronously on the
 * calling thread. The queries haveIssues, areIssues, issuesSize and areAll read the map without
 * notifying, and only the listener methods are synchronized.
 */
package org.mule.tooling.ui.widgets.errors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ErrorManager<K, V> {

  private Map<K, List<V>> issues = new HashMap<>();

  private List<ErrorManagerListener> listeners = new ArrayList<>();

  public boolean haveIssues(K document) {
    if (document == null) {
      return false;
    }


    // A key that is present but maps to a null or empty list counts as having no issues.
    if (!issues.containsKey(document)) {
      return false;
    }

    List<V> issuesList = issues.get(document);
    if (issuesList == null) {
      return false;
    }

    return !issuesList.isEmpty();
  }

  public List<V> getIssues(K document) {
    // Returns the stored list itself, or null for an unknown key; changes made through it reach no
    // listener.
    return issues.get(document);
  }

  public void addIssue(K document, V issue) {
    // Duplicates are kept, so the same issue added twice counts twice in issuesSize.
    if (issues.containsKey(document)) {
      issues.get(document).add(issue);
    } else {
      List<V> issuesList = new ArrayList<V>();

      issuesList.add(issue);

      issues.put(document, issuesList);
    }

    onIssuesModified();
  }

  public void clearIssues(K document) {
    // Listeners are told even when the key had no issues.
    issues.remove(document);
    onIssuesModified();
  }

  public void clear() {
    issues.clear();
    onIssuesModified();
  }


  public synchronized void addListener(ErrorManagerListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeListener(ErrorManagerListener listener) {
    listeners.remove(listener);
  }


  private synchronized void onIssuesModified() {
    // Listeners run on the caller's thread while the manager's lock is held.
    for (ErrorManagerListener errorManagerListener : listeners) {
      errorManagerListener.onManagerModifier();
    }
  }

  public boolean areIssues() {
    Collection<List<V>> values = issues.values();


    for (List<V> list : values) {
      if (!list.isEmpty()) {
        return true;
      }
    }

    return false;
  }

  public int issuesSize() {
    int issuesNumber = 0;

    if (!issues.isEmpty()) {
      for (List<V> issueList : issues.values()) {
        if (issueList != null) {
          // Example: one document with 2 issues and another with 1 gives 3.
          issuesNumber += issueList.size();
        }
      }
      return issuesNumber;
    }
    return issuesNumber;

  }


  public boolean areAll(Predicate<V> apply) {
    if (!issues.isEmpty()) {
      for (List<V> issueList : issues.values()) {
        if (issueList != null) {
          boolean all = issueList.stream().allMatch(apply);

          if (!all) {
            return false;
          }
        }
      }
      // Empty lists pass, since allMatch on an empty stream is true.
      return true;
    }
    // With no keys at all the answer is false rather than a vacuous true.
    return false;
  }

  public void deleteAll(K document, Predicate<V> apply) {

    List<V> list = issues.get(document);

    if (list != null && !list.isEmpty()) {
      // Matches go into a set, and removeAll drops every element equal to one of them: from [a, b,
      // a] with a predicate matching a, both copies go, leaving [b].
      Collection<V> toDelete = list.stream().filter(apply).collect(Collectors.toSet());

      if (toDelete.isEmpty() == false) {
        list.removeAll(toDelete);

        if (list.isEmpty()) {
          // A key whose list is emptied is dropped, so haveIssues and the counts treat it as gone.
          issues.remove(document);
        }

        // Listeners hear nothing when the predicate matched no issue.
        onIssuesModified();
      }
    }
  }

  public synchronized void clearListeners() {
    this.listeners.clear();
  }

  @FunctionalInterface
  public interface ErrorManagerListener {
    void onManagerModifier();
  }

}
