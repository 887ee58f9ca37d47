/*
 * Collects the finished DownloadTasks of one partition and, once the expected number has finished,
 * sends their combined results to a single callback. It sends merged successes first, then merged
 * errors, then doFinally. Each step sits in a finally, so a callback that throws does not stop the
 * next one.
 */
package org.mule.tooling.core.module.internal.runner;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.utils.collection.ListView;

class PartitionResultsMonitor {

  private final int partitionSize;

  private final List<DownloadTask> completedTasks = new LinkedList<>();

  private final Callback<List<ExternalContributionMuleModule>> callback;

  public PartitionResultsMonitor(int partitionSize, Callback<List<ExternalContributionMuleModule>> callback) {
    this.partitionSize = partitionSize;
    this.callback = callback;
  }

  public void taskDone(DownloadTask task) {
    this.completedTasks.add(task);
    // Fires only when the count equals partitionSize exactly, so later taskDone calls do not fire
    // the callback again.
    if (this.completedTasks.size() == this.partitionSize) {
      try {
        runSuccessCallback();
      } finally {
        try {
          runErrorCallback();
        } finally {
          this.callback.doFinally();
        }
      }
    }
  }

  private void runErrorCallback() {
    Map<MavenDependency, List<Exception>> allErrorsMap =
        new HashMap<MavenDependency, List<Exception>>();
    // Tasks without errors add nothing. If two tasks report the same dependency, the list from the
    // task that finished later wins.
    this.completedTasks.stream()
        .map(DownloadTask::getErrorResult)
        .filter(Objects::nonNull)
        .forEach(allErrorsMap::putAll);
    if (!allErrorsMap.isEmpty()) {
      this.callback.onError(allErrorsMap);
    }
  }

  private void runSuccessCallback() {
    // Non-null lists are folded pairwise with ListView.of. When no task has a success result,
    // onSuccess is not called at all.
    Optional<List<ExternalContributionMuleModule>> successResults = this.completedTasks.stream()
        .map(DownloadTask::getSuccessResult)
        .filter(Objects::nonNull)
        .reduce(ListView::of);
    successResults.ifPresent(results -> this.callback.onSuccess(results));
  }

}
