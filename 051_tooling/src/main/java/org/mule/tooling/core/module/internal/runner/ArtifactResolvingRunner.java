/*
 * Schedules Maven resolution work as Eclipse jobs in a shared, thread-limited job group, and
 * avoids running duplicate work. Each request becomes a Task. A task that exactly matches a
 * running one (same class, repositories and dependency list) is appended to it rather than
 * scheduled. A multi-extension request that overlaps running tasks is split: each overlapping part
 * is appended to the task already resolving it, and only the remainder is scheduled at once. Every
 * scheduled task sits in runningTasks until its job ends. At that point the task is removed, and
 * the tasks appended to it are scheduled in turn. The tasksLock guards every read and write of
 * runningTasks.
 */
package org.mule.tooling.core.module.internal.runner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.module.runner.StateCheckingRunnerDecorator;
import org.mule.tooling.core.utils.JobUtils;

/**
 * Runs artifact resolution tasks and guarantees that there are never two tasks attempting to resolve the
 * same dependencies
 *
 */
public class ArtifactResolvingRunner implements IArtifactResolvingRunner {

  private static final String PROP_RESOLVER_THREAD_COUNT = "org.mule.tooling.resolver.threadCount";

  /**
   * Holder class, so the decorated runner is created on first call to instance().
   */
  private static class Singleton {

    private static final IArtifactResolvingRunner instance = new StateCheckingRunnerDecorator(new ArtifactResolvingRunner());
  }

  /**
   * Read once at class load from a system property, defaulting to 8. A non-numeric value makes
   * class initialization fail with a NumberFormatException.
   */
  public static final int RESOLVER_THREAD_COUNT = Integer.parseInt(System.getProperty(PROP_RESOLVER_THREAD_COUNT, "8"));

  public static IArtifactResolvingRunner instance() {
    return Singleton.instance;
  }

  /**
   * Every resolution job joins this group, which caps how many run at the same time at
   * RESOLVER_THREAD_COUNT.
   */
  public static final JobGroup resolutionJobGroup = JobUtils.createJobGroup("Artifact resolution", RESOLVER_THREAD_COUNT);

  private final Object tasksLock = new Object();
  /**
   * Holds tasks from just before their job is scheduled until the job's done event. Only tasks
   * placed here can be matched or have work appended to them.
   */
  private final List<Task<?>> runningTasks = new LinkedList<>();

  @Override
  public void runResolvingExtension(IMuleProject muleProject, MavenDependency dependency,
                                    Callback<ExternalContributionMuleModule> callback, IProgressMonitor monitor) {

    IProgressMonitor subMonitor = SubMonitor.convert(monitor);

    final String mavenCoords = MavenCore.getCoords(dependency);

    // If the extension is already known to the contribution manager, the callback succeeds at once
    // on the caller's thread, and no job is created.
    Optional<ExternalContributionMuleModule> externalModule =
        MuleCorePlugin.getModuleContributionManager().getExternalModule(muleProject.getServerDefinition(), mavenCoords);
    if (externalModule.isPresent()) {
      runWithFinally(callback, () -> callback.onSuccess(externalModule.get()));
    } else {
      Task<?> task = new SingleDownloadTask(muleProject, dependency, callback, subMonitor);

      scheduleOrAppend(muleProject, task, Optional.empty());
    }
  }

  @Override
  public void runResolvingExtensions(final IMuleProject muleProject, final List<MavenDependency> dependencies,
                                     final Callback<List<ExternalContributionMuleModule>> callback,
                                     final IProgressMonitor monitor) {

    IProgressMonitor subMonitor = SubMonitor.convert(monitor);

    // Matching, partitioning and scheduling happen under one lock, so no other request can change
    // runningTasks in between. The nested schedule call takes the same lock again, which Java
    // monitors allow.
    synchronized (tasksLock) {
      final Optional<Task<?>> bestMatchingTask = findBestMatchingTask(dependencies, muleProject.getProjectRepositories());

      if (bestMatchingTask.isPresent()) {
        partitionAndSchedule(muleProject, dependencies, callback, subMonitor, bestMatchingTask);
      } else {
        Task<?> task = new DownloadTask(muleProject, dependencies, callback, subMonitor);
        schedule(task, Optional.empty());
      }
    }

  }

  /**
   * Repeatedly takes the best matching running task and removes the dependencies it shares with
   * the request from the pending list. Example: the request is [a,b,c,d], task T1 runs [a,b] and
   * task T2 runs [c]. This yields partitions T1→[a,b] and T2→[c], with [d] left to schedule now.
   */
  private void partitionAndSchedule(final IMuleProject muleProject, final List<MavenDependency> dependencies,
                                    final Callback<List<ExternalContributionMuleModule>> callback, final IProgressMonitor monitor,
                                    Optional<Task<?>> bestMatchingTask) {
    final List<MavenDependency> dependenciesToBeScheduled = new ArrayList<>(dependencies);
    Map<Task<List<ExternalContributionMuleModule>>, List<MavenDependency>> partitions = new HashMap<>();
    while (bestMatchingTask.isPresent()) {
      // Unchecked cast: it assumes any task sharing dependencies with this request produces a list
      // of extension modules.
      Task<List<ExternalContributionMuleModule>> task = (Task<List<ExternalContributionMuleModule>>) bestMatchingTask.get();
      List<MavenDependency> inProgressDependencies = task.getDependencies();
      Collection<MavenDependency> depsDependentOnTask =
          CollectionUtils.intersection(inProgressDependencies, dependenciesToBeScheduled);
      dependenciesToBeScheduled.removeAll(depsDependentOnTask);
      partitions.put(task, new ArrayList<>(depsDependentOnTask));
      bestMatchingTask = findBestMatchingTask(dependenciesToBeScheduled, muleProject.getProjectRepositories());
    }

    // One slot per overlapping task, plus one if anything is left over. In the example above this
    // gives 2 + 1 = 3.
    int partitionsCount = partitions.size() + (dependenciesToBeScheduled.isEmpty() ? 0 : 1);
    PartitionResultsMonitor partitionsMonitor = new PartitionResultsMonitor(partitionsCount, callback);

    for (Entry<Task<List<ExternalContributionMuleModule>>, List<MavenDependency>> partitionEntry : partitions.entrySet()) {
      // This task does not run yet; it is appended to the running task and scheduled only when
      // that task's job finishes. Its done override reports to the shared partitions monitor
      // instead of the default completion.
      Task<List<ExternalContributionMuleModule>> dependentTask =
          new DownloadTask(muleProject, partitionEntry.getValue(), callback, monitor) {

            @Override
            protected void done() {
              partitionsMonitor.taskDone(this);
            }
          };
      partitionEntry.getKey().append(dependentTask);
    }
    // The leftover dependencies overlap no running task, so they are scheduled immediately as
    // their own download task.
    if (!dependenciesToBeScheduled.isEmpty()) {
      DownloadTask notInProgressTask = new DownloadTask(muleProject, dependenciesToBeScheduled, callback, monitor) {

        @Override
        protected void done() {
          partitionsMonitor.taskDone(this);
        }
      };
      schedule(notInProgressTask, Optional.empty());
    }
  }

  /**
   * Only tasks whose repositories are all among the project's repositories are considered. Of
   * those that share at least one dependency, the sort is ascending by overlap size and findFirst
   * is taken. Example: if T1 shares 1 dependency and T2 shares 3, T1 is chosen. An empty result
   * ends the partition loop.
   */
  private Optional<Task<?>> findBestMatchingTask(final List<MavenDependency> dependencies, final List<Repository> repositories) {
    final Stream<Task<?>> matchingRepositories =
        runningTasks.stream().filter(task -> repositories.containsAll(task.getRepositories()));

    final Optional<Task<?>> bestMatchingTask = matchingRepositories
        .filter(task -> !intersectingDeps(task, dependencies).isEmpty())
        .sorted((t1, t2) -> intersectingDeps(t1, dependencies).size() - intersectingDeps(t2, dependencies).size())
        .findFirst();

    return bestMatchingTask;
  }

  private Collection<MavenDependency> intersectingDeps(Task<?> task, final List<MavenDependency> dependencies) {
    return CollectionUtils.intersection(task.getDependencies(), dependencies);
  }

  /**
   * The lookup and append happen under the lock. Scheduling happens after the lock is released,
   * and schedule takes the lock again to register the task.
   */
  private <T> void scheduleOrAppend(IMuleProject muleProject, Task<T> task, Optional<ISchedulingRule> rule) {
    boolean schedule = false;
    synchronized (tasksLock) {
      final Task<T> runningTask = getRunningTask(task);
      schedule = runningTask == null;
      if (!schedule) {
        runningTask.append(task);
      }
    }

    if (schedule) {
      schedule(task, rule);
    }
  }

  /**
   * The listener is attached and the task added to runningTasks before job.schedule(). This means
   * the task can be matched as soon as it is visible, and the done handler always finds it to
   * remove.
   */
  public <T> void schedule(final Task<T> task, Optional<ISchedulingRule> rule) {
    ArtifactJob<T> job = new ArtifactJob<>(task);
    job.addJobChangeListener(new JobChangeAdapter() {

      public void done(IJobChangeEvent event) {
        taskJobFinished(task, event);
      };
    });
    rule.ifPresent(job::setRule);
    job.setJobGroup(resolutionJobGroup);

    synchronized (tasksLock) {
      runningTasks.add(task);
    }
    job.schedule();
  }

  /**
   * Removal happens first, so the appended tasks do not find this finished task when they are
   * scheduled. Each appended task then becomes a separately scheduled job.
   */
  private <T> void taskJobFinished(final Task<T> task, IJobChangeEvent event) {
    synchronized (tasksLock) {
      runningTasks.remove(task);
    }
    task.getRelatedTasks().forEach(t -> schedule(t, Optional.empty()));
  }

  private <T extends Task<?>> T getRunningTask(T task) {
    return (T) runningTasks.stream().filter(runningTask -> matches(runningTask, task)).findFirst().orElse(null);
  }

  /**
   * All three must hold: same concrete class, equal repository lists, and equal dependency lists.
   * List equality is order-sensitive, so [a,b] does not match [b,a].
   */
  private boolean matches(Task<?> runningTask, Task<?> task) {
    if (runningTask.getClass().equals(task.getClass())) {
      if (task.getRepositories().equals(runningTask.getRepositories())) {
        return (runningTask.getDependencies().equals(task.getDependencies()));
      }
    }
    return false;
  }

  @Override
  public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                       Callback<Map<MavenDependency, File>> callback,
                                       DependencyResolutionConfiguration config, IProgressMonitor monitor) {
    IProgressMonitor subMonitor = SubMonitor.convert(monitor);

    // An empty request completes at once with an empty map, and no job is created.
    if (dependencies.isEmpty()) {
      runWithFinally(callback, () -> callback.onSuccess(Collections.emptyMap()));
    } else {
      ResolveTask task = new ResolveTask(muleProject, dependencies, callback, config, subMonitor);
      scheduleOrAppend(muleProject, task, Optional.empty());
    }
  }

  @Override
  public void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                       Callback<Map<MavenDependency, File>> callback, IProgressMonitor monitor) {

    runResolvingDependencies(muleProject, dependencies, callback, DependencyResolutionConfiguration.createDefault(), monitor);
  }

  /**
   * Wraps a task as an Eclipse job, using the task's description as the job name.
   */
  private static final class ArtifactJob<T> extends Job {

    private final Task<T> task;

    public ArtifactJob(Task<T> task) {
      super(task.getDescription());
      this.task = task;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      boolean result = task.run(monitor);
      // A false result from the task is reported as cancellation, not as an error status.
      return result ? Status.OK_STATUS : Status.CANCEL_STATUS;
    }

  }

  /**
   * doFinally runs even when the action throws, so callers always receive the closing
   * notification.
   */
  private void runWithFinally(Callback<?> callback, Runnable runnable) {
    try {
      runnable.run();
    } finally {
      callback.doFinally();
    }
  }


}
