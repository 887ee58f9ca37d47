package org.mule.tooling.maven.embedded.runner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.cli.CliRequest;
import org.apache.maven.cli.CliRequestFactory;
import org.apache.maven.cli.MavenCli;
import org.apache.maven.eventspy.EventSpy;
import org.codehaus.plexus.PlexusContainer;
import org.codehaus.plexus.classworlds.ClassWorld;
import org.codehaus.plexus.classworlds.realm.ClassRealm;
import org.codehaus.plexus.classworlds.realm.NoSuchRealmException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenRunnerCallback;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;
import org.mule.tooling.utils.lang.ThreadLocalSystem;

/**
 * Runs one Maven build on the calling thread. Each run replaces the context fields through
 * setupContext and disposes them at the end.
 */
class MavenBuildRunnable implements Runnable {

  private static final String MULE_BASE = "mule.base";
  private static final String MAVEN_OPTS = "MAVEN_OPTS";
  private static final String MAVEN_MULTI_MODULE_PROJECT_DIRECTORY = "maven.multiModuleProjectDirectory";

  private final MavenRunnerConfiguration configuration;
  private final String workingDirectory;
  private final MavenCommandLine commandLine;
  private final MavenRunnerCallback callback;
  private final OutputStream outputStream;
  private final OutputStream errorStream;

  private volatile boolean cancelled = false;

  private ClassWorldContext classWorldContext;
  private ThreadLocalSystem threadLocalSystem;

  public MavenBuildRunnable(MavenRunnerConfiguration configuration, String workingDirectory, MavenCommandLine commandLine,
      MavenRunnerCallback callback, OutputStream outputStream, OutputStream errorStream) {
    this.configuration = configuration;
    this.workingDirectory = workingDirectory;
    this.commandLine = commandLine;
    this.callback = callback;
    this.outputStream = outputStream;
    this.errorStream = errorStream;
  }

  public void cancel() {
    cancelled = true;
  }

  /**
   * Main execution code of the runner.
   * This method runs a maven execution embedded inside the running vm.
   * Before invoking maven, the context is prepared:
   * - System properties are set/removed as required.
   * - System outputs are replaced in order to save the output while still showing it
   *   in the console output.
   * - A custom ClassWorld.
   * - Thread locals that replace System.out, System.err and general system properties.
   * - A custom MavenCli object that can be cancelled.
   */
  @Override
  public void run() {
    // Must come first: the request below takes the ClassWorld created here.
    boolean restoreMuleBase = setupContext();

    // Stays -1 if Maven throws, so the callback still gets a failure code.
    int result = -1;
    CliRequest cliRequest = CliRequestFactory.createRequest(commandLine, classWorldContext.getClassWorld(), workingDirectory);
    try {

      if (commandLine.isMavenVersionCommand()) {
        /*
         * mvn --version is executed using a call to MavenCli.main, with the output decorated so that
         * an unknown maven home is replaced by a descriptive text.
         */
        threadLocalSystem.getOut().set(new MvnVersionPrintStream(threadLocalSystem.getOut().get()));
        result = MavenCli.main(commandLine.getArgumentsList()
            .toArray(new String[commandLine.getArgumentsList().size()]), classWorldContext.getClassWorld());
      } else {
        // Kept so the finally block can put back the process-wide streams even when Maven throws.
        PrintStream oldout = System.out;
        PrintStream olderr = System.err;
        // Standard output goes both to a buffer, for the check below, and to the old System.out.
        // Error output is only buffered.
        try (ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            TeeOutputStream tee = new TeeOutputStream(output, oldout);
            PrintStream errorPS = new PrintStream(error, true, StandardCharsets.UTF_8.name());
            PrintStream outputPS = new PrintStream(tee, true, StandardCharsets.UTF_8.name())) {

          System.setOut(outputPS);
          System.setErr(errorPS);

          result = createMavenCli().doMain(cliRequest);
          String outputString = output.toString();


          // The hint prints only when both texts appear. It goes to the original error stream.
          if (outputString.contains("[ERROR] Failed to execute goal org.apache.maven.plugins:maven-deploy-plugin") &&
            outputString.contains("(409) -> [Help 1]")) {
            olderr.println("[ERROR] The asset cannot be created. There is a deleted asset with the same version number " +
                            "(https://docs.garletia.com/exchange/to-delete-asset). " +
                            "Try creating your new asset with a higher version number.");
          }
        } finally {
          System.setOut(oldout);
          System.setErr(olderr);
        }
      }
    } catch (BuildInterruptionError e) {
      // Thrown by CancellationSpy after cancel(). result stays -1.
      logBuildInterruption();
    } catch (Throwable e) {
      // System.err is the original stream again here, because the inner finally has run.
      System.err.print("Unexpected error executing Maven: ");
      e.printStackTrace();
    } finally {
      try {
        // Nested so the callback runs even if restoring the context throws.
        restoreContext(restoreMuleBase);
      } finally {
        callback.finished(result);
      }
    }
  }

  private void logBuildInterruption() {
    String message = "Build interrupted by user";
    String line = StringUtils.repeat("-", message.length());

    threadLocalSystem.getOut().println("[WARNING] " + line);
    threadLocalSystem.getOut().println("[WARNING] " + message);
    threadLocalSystem.getOut().println("[WARNING] " + line);
  }

  private boolean setupContext() {
    classWorldContext = new ClassWorldContext();
    threadLocalSystem = ThreadLocalSystem.get(outputStream, errorStream);

    threadLocalSystem.getProperties().setProperty(MAVEN_MULTI_MODULE_PROJECT_DIRECTORY, "");
    // Set only in the thread-local properties, taken from the configuration.
    threadLocalSystem.getProperties().setProperty(MAVEN_OPTS, configuration.getMavenOpts());

    /*
     * MULE_BASE is set to the workspace location when not already defined, and cleared again
     * once the build finishes.
     */
    boolean restoreMuleBase = false;
    // A value that already exists is kept and never cleared. Only a value set here is removed
    // afterwards.
    if (System.getProperty(MULE_BASE) == null) {
      System.setProperty(MULE_BASE, ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
      restoreMuleBase = true;
    }

    return restoreMuleBase;
  }

  private void restoreContext(boolean restoreMuleBase) {
    // Realms are disposed first, then the thread-local streams and properties.
    classWorldContext.dispose();
    threadLocalSystem.dispose();
    if (restoreMuleBase) {
      System.clearProperty(MULE_BASE);
    }
  }

  /**
   * Creates an instance of MavenCli in order to run the build.
   * The customizeContainer method is defined in order to set up the
   * event spy that allows canceling the build execution.
   * 
   * @return MavenCli instance customized to track cancellation events. 
   */
  private MavenCli createMavenCli() {
    MavenCli mavenCli = new MavenCli(classWorldContext.getClassWorld()) {

      @Override
      protected void customizeContainer(PlexusContainer container) {
        // Registered as an EventSpy so each Maven event checks the cancel flag.
        container.addComponent(new CancellationSpy(), EventSpy.class,
                               "studio-cancellation-event-spy");
      }
    };
    return mavenCli;
  }


  /**
   * Each run uses a new ClassWorld. Realms created during the run are disposed afterwards,
   * while the realms existing at the moment of creation are kept. 
   */
  private static class ClassWorldContext {

    private static final String PLEXUS_CORE = "plexus.core";
    private final Set<String> realms;
    private final ClassWorld classWorld;

    private ClassWorldContext() {
      // Realms present right after construction are recorded and survive dispose.
      classWorld = new ClassWorld(PLEXUS_CORE, this.getClass().getClassLoader());

      realms = new HashSet<>();
      for (ClassRealm realm : classWorld.getRealms()) {
        realms.add(realm.getId());
      }
    }

    private ClassWorld getClassWorld() {
      return classWorld;
    }

    private void dispose() {
      // Walks a copy, because disposeRealm removes entries from the realm list.
      for (ClassRealm realm : new ArrayList<>(classWorld.getRealms())) {
        String realmId = realm.getId();
        if (!realms.contains(realmId)) {
          try {
            classWorld.disposeRealm(realmId);
          } catch (NoSuchRealmException e) {
            // If the realm is already removed, we ignore this. 
          }
        }
      }
    }
  }

  /**
   * EventSpy implementation that throws an error when a new event occurs and the
   * build runnable has been cancelled. This is to be able to stop the maven
   * build. 
   */
  private class CancellationSpy implements EventSpy {

    @Override
    public void onEvent(Object event) throws Exception {
      if (cancelled) {
        throw new BuildInterruptionError();
      }
    }

    @Override
    public void init(Context context) throws Exception {}

    @Override
    public void close() throws Exception {}
  }

  /**
   * Caught in run() so a cancelled build is reported as an interruption, not an unexpected error.
   */
  private static class BuildInterruptionError extends Error {

    private static final long serialVersionUID = 1L;

  }
  
  /*
   * This PrintStream decorates the output stream being used, if the maven home is not set then it will replace
   * the unknown maven home with a more descriptive message. 
   */
  static class MvnVersionPrintStream extends PrintStream {
    
    private static final String UNKNOWN_MAVEN_HOME = "<unknown Maven home>";

    public MvnVersionPrintStream(OutputStream out) {
      super(out);
    }

    /*
     * If new output lines contain the unknown maven home text, we replace it with a particular value.
     */
    @Override
    public void println(String x) {
      // replaceAll reads the text as a regex. It has no special characters, so it matches
      // literally. Only println(String) is rewritten. Other print methods pass through unchanged.
      if (x != null && x.contains(UNKNOWN_MAVEN_HOME)) {
        x = x.replaceAll(UNKNOWN_MAVEN_HOME, "Embedded in Studio folder installation");
      }
      super.println(x);
    }

  }
}
