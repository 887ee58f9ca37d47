/*
 * Launches and stops one local runtime installation as an external process, driven by a
 * MuleInstanceConfiguration. start prepares the installation, writes agent settings, builds a
 * "console" command line with -M prefixed arguments, and takes an exclusive lock on a studio lock
 * file before spawning. A MuleChecker daemon then watches a separate runtime lock file to notice
 * when the runtime has gone. stop kills the process, releases the studio lock, and runs a chain of
 * termination commands. A shared AtomicBoolean running flag is read by isRunning, set by start,
 * and cleared by stop, by start's failure path and by the checker.
 */
package org.mule.tooling.runtime.controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.awaitility.Awaitility;
import org.awaitility.core.ConditionTimeoutException;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.runtime.launch.termination.DeleteAnchorCommand;
import org.mule.tooling.runtime.launch.termination.KillProcessCommand;
import org.mule.tooling.runtime.launch.termination.RetryWithDelayTimes;
import org.mule.tooling.runtime.launch.termination.StopCommand;
import org.mule.tooling.runtime.launch.termination.StudioManagementServiceTerminationCommand;
import org.mule.tooling.runtime.launch.termination.TerminationCommand;
import org.mule.tooling.runtime.launch.termination.TerminationCommandBuilder;
import org.mule.tooling.runtime.service.MuleAgentServices;
import org.mule.tooling.utils.networking.SocketUtils;

public class MuleController {

  private static final String CONSOLE = "console";
  private static final String MULE_HOME = "MULE_HOME";

  private static final String MULE_TESTING_MODE = "-M-Dmule.testingMode";
  private static final String MULE_FORCE_CONSOLE_LOG = "-M-Dmule.forceConsoleLog";
  public static final String INSTANCE_LOCK = "Instance.lock";

  private IMuleInstance instance;
  private final MulePathHelper pathHelper;
  private final MuleControllerHelper muleControllerHelper;
  private Process process;
  private MuleChecker checker;
  private MuleAgentServices agentServices;
  private ToolingProcessRedirect toolingProcessRedirect;
  /**
   * Shared with MuleChecker so the watcher can mark the runtime as stopped. compareAndSet on it in
   * start keeps a second start from launching while one is running.
   */
  private AtomicBoolean runningFlag = new AtomicBoolean();

  private File studioLockFile;
  private FileLock studioLock;
  private RandomAccessFile studioLockRAF;
  private boolean debugMode;
  private Optional<Integer> maybeDebugPort;

  public MuleController(MulePathHelper pathHelper, MuleControllerHelper muleControllerHelper) {
    this.pathHelper = pathHelper;
    this.muleControllerHelper = muleControllerHelper;
    this.maybeDebugPort = Optional.empty();
  }

  /**
   * Starts a new instance of Mule runtime using the given configuration. For a
   * tooling instance it waits until the tooling agent is up; otherwise it
   * returns as soon as the new process is launched.
   *
   * @param configuration the configuration
   * @return the created Mule Runtime instance.
   * @throws MuleControllerException
   */
  public synchronized IMuleInstance start(MuleInstanceConfiguration configuration) throws MuleControllerException {
    // When the flag is already true nothing is launched and the previously created instance is
    // returned.
    if (runningFlag.compareAndSet(false, true)) {
      Integer debugPort = null;
      Integer agentPort = SocketUtils.findFreePort();
      String studioLockFileName = "studio-" + UUID.randomUUID().toString();
      String muleLockFileName = "mule-" + UUID.randomUUID().toString();
      // Crash and heap-dump names embed the random runtime lock name, so each launch gets its own
      // err_ and dump_ files in the logs folder, which the checker later looks for.
      Path crashFile = pathHelper.getLogsPath().resolve("err_" + muleLockFileName + ".log");
      Path oomFile = pathHelper.getLogsPath().resolve("dump_" + muleLockFileName + ".hprof");

      try {
        muleControllerHelper.waitUntilInstanceIsAvailable(pathHelper, configuration);
        muleControllerHelper.prepareFilesAndFolders(pathHelper, configuration);
        muleControllerHelper.configureInstance(pathHelper, configuration, agentPort, studioLockFileName, muleLockFileName);

        final List<String> vmArguments = configuration.getVmArguments();
        // The paths are quoted and added to the VM argument list before it is converted into -M
        // prefixed command arguments.
        if (configuration.isTrackCrash()) {
          vmArguments.add("-XX:ErrorFile=\"" + crashFile + "\"");
          vmArguments.add("-XX:HeapDumpPath=\"" + oomFile + "\"");
        }

        final List<String> programArguments = configuration.getProgramArguments();

        // Resulting order: binary, "console", the two forced -M flags, then the program arguments,
        // then the VM arguments, each passed through prepend.
        List<String> commandList = new ArrayList<>(Arrays.asList(pathHelper.getBinaryFile().toString(), CONSOLE,
                                                                 MULE_FORCE_CONSOLE_LOG,
                                                                 MULE_TESTING_MODE));
        commandList.addAll(programArguments.stream()
                .map(param -> prepend("-M", param)).collect(Collectors.toList()));
        commandList.addAll(vmArguments.stream().map(param -> prepend("-M", param)).collect(Collectors.toList()));

        debugMode = configuration.isDebugMode();
        if (debugMode) {
          debugPort = getConfiguredOrAvailableDebugPort(configuration);
          maybeDebugPort = Optional.of(debugPort);
          System.out.println("Mule runtime launched with debugging port on " + debugPort);
          String debuggingServerCommand = getDebuggingServerCommandTemplate();
          String suspendOption = configuration.isSuspend() ? "y" : "n";

          // For example, with suspend on and port 5005 the default template gives
          // "-M-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005".
          commandList.add(String.format(debuggingServerCommand, suspendOption, debugPort));
        }

        ProcessBuilder processBuilder = new ProcessBuilder(commandList);
        processBuilder.directory(pathHelper.getBinPath().toFile());

        final Map<String, String> environmentVariables = configuration.getEnvironmentVariables();
        // MULE_HOME defaults to this installation only if the configuration did not set it. The
        // map is then laid over the inherited environment, so configured values win.
        environmentVariables.putIfAbsent(MULE_HOME, pathHelper.getMuleHomePath().toString());

        Map<String, String> environment = processBuilder.environment();
        environment.putAll(environmentVariables);

        /**
         * Merge stderr into stdout so the redirect thread drains both.
         */
        if (configuration.isToolingInstance()) {
          processBuilder.redirectErrorStream(true);
        }

        // The same name was handed to configureInstance, which writes it into the agent
        // configuration. The file lives in the JVM temp directory and is also removed on JVM exit.
        studioLockFile = new File(System.getProperty("java.io.tmpdir"), studioLockFileName);
        studioLockFile.deleteOnExit();

        studioLockRAF = new RandomAccessFile(studioLockFile, "rw");
        FileChannel fileChannel = studioLockRAF.getChannel();
        // lock() blocks until an exclusive lock is obtained. It is held from before the process
        // starts until stop releases it.
        studioLock = fileChannel.lock();

        process = processBuilder.start();

        // Marker file in the runtime home, deleted in stop. If it already exists, createNewFile
        // just returns false.
        File instanceLockFile = getInstanceFile();
        instanceLockFile.createNewFile();

        // Agent services are keyed by the agent port. That port is released on the failure path
        // and again in stop.
        agentServices = MuleAgentServices.getInstance(agentPort, configuration.getAgentToken());
        if (configuration.isToolingInstance()) {
          // Only tooling instances get the drain thread, matching the merged error stream.
          // Awaitility then polls isToolingUp and throws ConditionTimeoutException after the
          // configured number of seconds.
          toolingProcessRedirect = new ToolingProcessRedirect(process);
          toolingProcessRedirect.setDaemon(true);
          toolingProcessRedirect.start();

          Awaitility.with()
              .timeout(configuration.getStartupTimeout(), TimeUnit.SECONDS)
              .until(() -> agentServices.isToolingUp());
        }

        // Other instances skip the agent wait, so start returns once the checker thread is
        // running.
        checker = new MuleChecker(process, muleLockFileName, crashFile, oomFile, configuration, runningFlag);
        checker.setDaemon(true);
        checker.start();

        instance = new MuleInstance(process, agentPort, debugPort, pathHelper, configuration.getAgentToken());

      } catch (Exception e) {
        // Any failure resets the flag, frees the agent port and kills a spawned process. Only a
        // startup timeout additionally runs the full stop sequence before rethrowing.
        runningFlag.set(false);
        MuleAgentServices.release(agentPort);
        if (process != null) {
          process.destroyForcibly();
        }
        if (e instanceof ConditionTimeoutException) {
          stop();
          throw new MuleControllerException("Timeout while starting mule instance", e);
        } else {
          throw new MuleControllerException("There was an error while starting instance", e);
        }
      } finally {
        // Runs on success and on failure, emptying the staging folder under the apps directory.
        File stagingAppsFolder = DeploymentHelper.getStagingFolder(pathHelper.getAppsPath().toFile());
        MuleResourceUtils.cleanDirectory(stagingAppsFolder.toPath());
      }
    }
    return instance;
  }

  /**
   * A configured port is used only if it is free right now. For example, a configured 5005 that is
   * busy is replaced by a random free port, and the chosen port is what the instance reports.
   */
  protected Integer getConfiguredOrAvailableDebugPort(MuleInstanceConfiguration configuration) {
    Integer debugPort;
    if (configuration.isDebugPortConfigured()) {
      debugPort = configuration.getDebugPort();
      if (!SocketUtils.isPortAvailable(debugPort)) {
        debugPort = SocketUtils.findFreePort();
      }
    } else {
      debugPort = SocketUtils.findFreePort();
    }
    return debugPort;
  }

  /**
   * The template takes the suspend flag (y or n) and then the port. Setting the
   * debug.oldConnection system property to any value selects the -Xrunjdwp form.
   */
  protected String getDebuggingServerCommandTemplate() {
    String debuggingServerCommand = "-M-agentlib:jdwp=transport=dt_socket,server=y,suspend=%s,address=%s";
    //Legacy -Xrunjdwp syntax only when debug.oldConnection is set
    if (System.getProperty("debug.oldConnection") != null) {
      debuggingServerCommand = "-M-Xrunjdwp:transport=dt_socket,server=y,suspend=%s,address=%s";
    }
    return debuggingServerCommand;
  }

  /**
   * Arguments already carrying the prefix are left alone. For example, "-Dx=1" becomes "-M-Dx=1",
   * while "-M-Dx=1" stays as is.
   */
  static String prepend(String prefix, String param) {
    return param.startsWith(prefix) ? param : prefix + param;
  }

  public boolean isRunning() {
    return runningFlag.get();
  }

  /**
   * Stops the Runtime: if the agent is alive it asks it to shut down, then it
   * runs the stop script, deletes the wrapper anchor and kills the remaining
   * processes (see #buildKillProcessCommands).
   * Finally, it cleans the resources that were initialized when starting the Runtime.
   */
  public synchronized void stop() throws MuleControllerException {
    try {

      if (checker != null) {
        checker.interrupt();
      }

      if (process != null) {
        process.destroyForcibly();
      }

      // Agent liveness is sampled after the process is killed. When the agent answered, the
      // builder watches agentServices.isAlive(), otherwise it watches a constant true.
      boolean isAlive = agentServices != null && agentServices.isAlive();

      if (studioLock.isValid()) {
        studioLock.release();
      }
      studioLockRAF.close();
      studioLockFile.delete();

      TerminationCommandBuilder builder = new TerminationCommandBuilder().watching(() -> isAlive ? agentServices.isAlive() : true);

      if (isAlive) {
        builder =
            builder.with(new RetryWithDelayTimes(new StudioManagementServiceTerminationCommand(agentServices), 5, 100));
      }


      // Commands are chained in this order: agent termination request (only when alive), stop
      // script, wrapper anchor deletion, then killing each recorded PID.
      TerminationCommand terminationCommand = builder
          .with(new StopCommand(pathHelper.getBinaryFile().toString()))
          .with(new DeleteAnchorCommand(pathHelper.getWrapperAnchorFile()))
          .with(buildKillProcessCommands(pathHelper)).build();

      terminationCommand.execute();

    } catch (Exception e) {
      throw new MuleControllerException("There was an error while stopping instance", e);
    } finally {
      // Cleanup runs even when termination throws: the flag is cleared, the marker file is
      // deleted, the agent port is released and the apps directory is emptied.
      runningFlag.set(false);
      getInstanceFile().delete();
      if (instance != null) {
        MuleAgentServices.release(instance.getAgentPort());
      }
      MuleResourceUtils.cleanDirectory(pathHelper.getAppsPath());
    }

  }

  /**
   * Builds one KillProcessCommand per PID path the helper reports, runtime JVM first, then
   * wrapper.
   */
  private TerminationCommand[] buildKillProcessCommands(MulePathHelper pathHelper) {
    return Stream.concat(pathHelper.getMuleJavaPid().stream(), pathHelper.getWrapperPid().stream())
        .map(pidPath -> new KillProcessCommand(pidPath))
        .toArray(i -> new TerminationCommand[i]);
  }


  private File getInstanceFile() {
    return new File(pathHelper.getMuleHomePath().toFile(), INSTANCE_LOCK);
  }

  /**
   * @return true whether this controller starts the mule runtime in debug mode
   */
  public boolean isDebugMode() {
    return debugMode;
  }

  /**
   * @return the debugging port this instance uses to open a connection for remote debugging, or -1 if none.
   */
  public int getDebugPort() {
    return maybeDebugPort.orElse(-1);
  }

  /**
   * Reads the merged output of a tooling process and discards it. The loop ends when read returns
   * 0 or -1, and any exception silently ends the thread.
   */
  private static final class ToolingProcessRedirect extends Thread {

    private static final int DEFAULT_SIZE = 1024;
    private Process process;

    public ToolingProcessRedirect(Process process) {
      super("Tooling Process Redirect");
      this.process = process;
    }

    @SuppressWarnings("unused")
    @Override
    public void run() {
      try {
        OutputStream out = NullOutputStream.INSTANCE;
        InputStream is = process.getInputStream();
        byte[] buffer = new byte[DEFAULT_SIZE];
        for (int length; (length = is.read(buffer)) > 0;)
          out.write(buffer, 0, length);
      } catch (Exception e) {}
    }

  }

  /**
   * Sink that ignores every write. One shared instance is used by the redirect thread.
   */
  private static final class NullOutputStream extends OutputStream {

    public static final NullOutputStream INSTANCE = new NullOutputStream();


    @Override
    public void write(byte[] b, int off, int len) {

    }

    @Override
    public void write(int b) {

    }

    @Override
    public void write(byte[] b) throws IOException {

    }

  }

  /**
   * Daemon watcher for a running process. After an initial wait it repeatedly tries to lock the
   * runtime lock file in the temp directory. Success means the lock is free, so it clears the
   * running flag, records a crash if enabled and kills the process.
   */
  private static class MuleChecker extends Thread {

    /**
     * The system property muleChecker.initialWait is in minutes. The default 2 gives 120000 ms.
     */
    private static final long MULE_CHECKER_INITIAL_WAIT =
        TimeUnit.MINUTES.toMillis(Integer.getInteger("muleChecker.initialWait", 2));

    /**
     * The system property muleChecker.interval is in milliseconds, with a default of 500.
     */
    private static final long MULE_CHECKER_INTERVAL =
        TimeUnit.MILLISECONDS.toMillis(Integer.getInteger("muleChecker.interval", 500));
    private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
    private Process process;
    private String muleLockFileName;
    private AtomicBoolean runningFlag;
    private Path crashFile;
    private Path oomFile;
    private MuleInstanceConfiguration config;
    /**
     * Makes crash tracking happen at most once per checker, even when both the lock path and the
     * exception path call checkForCrash.
     */
    private boolean checked;

    public MuleChecker(Process process, String muleLockFileName, Path crashFile, Path oomFile,
                       MuleInstanceConfiguration config, AtomicBoolean runningFlag) {
      super("Mule Checker");
      this.process = process;
      this.muleLockFileName = muleLockFileName;
      this.crashFile = crashFile;
      this.oomFile = oomFile;
      this.config = config;
      this.runningFlag = runningFlag;
    }

    @Override
    public void run() {

      try {

        // An interrupt from stop during this sleep lands in the catch below, which still clears
        // the flag, checks for a crash and kills the process.
        Thread.sleep(MULE_CHECKER_INITIAL_WAIT);

        // Opening in "rw" mode creates the lock file if the runtime has not created it yet.
        try (RandomAccessFile muleLockFile = new RandomAccessFile(new File(System.getProperty(JAVA_IO_TMPDIR), muleLockFileName),
                                                                  "rw");) {
          FileChannel fileChannel = muleLockFile.getChannel();

          while (!Thread.currentThread().isInterrupted()) {

            // Getting the mule lock means the runtime no longer holds it
            try (FileLock muleLock = fileChannel.tryLock();) {
              if (muleLock != null) {
                runningFlag.set(false);
                checkForCrash();
                process.destroyForcibly();
                // The self-interrupt makes the following sleep throw, so the thread exits through
                // the catch block. There the crash check is already marked done.
                Thread.currentThread().interrupt();
              }
            }
            Thread.sleep(MULE_CHECKER_INTERVAL);
          }

        }


      } catch (Exception e) {
        runningFlag.set(false);
        checkForCrash();
        process.destroyForcibly();
      }

    }

    /**
     * Runs only when crash tracking is on. A heap dump file takes precedence: it is reported as
     * out-of-memory, an error file alone as a plain crash, and neither produces no event.
     */
    private void checkForCrash() {
      if (!config.isTrackCrash() || checked) {
        return;
      }

      checked = true;

      if (Files.exists(oomFile)) {
        trackCrash(true);
      } else if (Files.exists(crashFile)) {
        trackCrash(false);
      }
    }

    /**
     * Sends one MULE_CRASH analytics event with runtime version, out-of-memory flag and tooling
     * flag. The debugger version is added only in debug mode.
     */
    private void trackCrash(boolean oom) {
      AnalyticsRecordsFactory single = AnalyticsRecordsFactory.single(Events.MULE_CRASH)
          .addMetadata("runtimeVersion", config.getRuntimeVersion())
          .addMetadata("outOfMemoryError", Boolean.toString(oom))
          .addMetadata("isToolingInstance", Boolean.toString(config.isToolingInstance()));
      if (config.isDebugMode()) {
        single.addMetadata("debuggerVersion", config.getDebuggerVersion());
      }
      single.track();
    }

  }

}
