// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.scheduler;

public class SchedulerConfig {

  private String name;
  private Integer maxConcurrentTasks;
  private String prefix;
  private Long shutdownTimeoutMillis;

  public static SchedulerConfig config() {
    return new SchedulerConfig();
  }

  public SchedulerConfig withName(String name) {
    SchedulerConfig copy = copy();
    copy.name = name;
    return copy;
  }

  public SchedulerConfig withMaxConcurrentTasks(int maxConcurrentTasks) {
    SchedulerConfig copy = copy();
    copy.maxConcurrentTasks = maxConcurrentTasks;
    copy.prefix = prefix;
    copy.shutdownTimeoutMillis = shutdownTimeoutMillis;
    return copy;
  }

  /**
   * The flag is ignored and only a plain copy comes back, unlike the runtime's scheduler config,
   * which records whether tasks may wait.
   */
  public SchedulerConfig withWaitAllowed(boolean waitAllowed) {
    return copy();
  }

  public SchedulerConfig withPrefix(String prefix) {
    SchedulerConfig copy = copy();
    copy.prefix = prefix;
    return copy;
  }

  public SchedulerConfig withShutdownTimeout(long timeout, java.util.concurrent.TimeUnit unit) {
    SchedulerConfig copy = copy();
    copy.shutdownTimeoutMillis = unit.toMillis(timeout);
    return copy;
  }

  /**
   * The name, with the prefix when one is set ("prefix.name").
   */
  public String getSchedulerName() {
    return prefix == null ? name : prefix + "." + name;
  }

  public Long getShutdownTimeoutMillis() {
    return shutdownTimeoutMillis;
  }

  public Integer getMaxConcurrentTasks() {
    return maxConcurrentTasks;
  }

  private SchedulerConfig copy() {
    SchedulerConfig copy = new SchedulerConfig();
    copy.name = name;
    copy.maxConcurrentTasks = maxConcurrentTasks;
    copy.prefix = prefix;
    copy.shutdownTimeoutMillis = shutdownTimeoutMillis;
    return copy;
  }
}
