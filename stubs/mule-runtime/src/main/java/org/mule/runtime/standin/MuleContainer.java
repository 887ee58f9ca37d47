// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import com.garletia.mule.runtime.module.plugin.api.MulePlugin;
import com.garletia.mule.runtime.module.plugin.api.deployment.DeploymentListenerProvider;

import org.mule.runtime.api.el.DefaultExpressionLanguageFactoryService;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.service.ServiceRepository;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * A plain runtime host: it loads the plug-ins found on its class path and under
 * MULE_HOME/plugins/&lt;plugin&gt;/lib (one class loader a plug-in), hands them its deployment,
 * scheduler, tooling and troubleshooting services, runs them through their lifecycle, and deploys the domains and applications of
 * MULE_HOME/domains and MULE_HOME/apps. MULE_HOME is the mule.home system property, else the first
 * argument.
 */
public class MuleContainer {

  private final File muleHome;
  private final StandInDeploymentService deploymentService = new StandInDeploymentService();
  private final StandInSchedulerService schedulerService = new StandInSchedulerService();
  private final StandInToolingService toolingService = new StandInToolingService();
  private final StandInTroubleshootingService troubleshootingService = new StandInTroubleshootingService(deploymentService);
  /**
   * The services the host's plug-ins may look through: the expression language's factory, which gives the stand-in's
   * expression manager.
   */
  private final ServiceRepository serviceRepository = () -> List.of(new DefaultExpressionLanguageFactoryService() {

    @Override
    public ExpressionLanguage create() {
      return new StandInExpressionManager();
    }

    @Override
    public String getName() {
      return "expression-language-factory";
    }
  });
  private final List<MulePlugin> plugins = new ArrayList<>();
  private StandInDebuggerServer debuggerServer;

  public MuleContainer(File muleHome) {
    this.muleHome = muleHome;
  }

  public static void main(String[] args) throws Exception {
    String home = System.getProperty("mule.home", args.length > 0 ? args[0] : ".");
    MuleContainer container = new MuleContainer(new File(home).getAbsoluteFile());
    CountDownLatch stopped = new CountDownLatch(1);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      container.stop();
      stopped.countDown();
    }, "mule-container-shutdown"));
    container.start();
    System.out.println("Mule container started");
    stopped.await();
  }

  public void start() throws MuleException {
    System.setProperty("mule.home", muleHome.getPath());
    loadPlugins(MuleContainer.class.getClassLoader(), muleHome);
    File[] pluginFolders = new File(muleHome, "plugins").listFiles(File::isDirectory);
    if (pluginFolders != null) {
      for (File folder : pluginFolders) {
        loadPlugins(pluginClassLoader(folder), folder);
      }
    }
    for (MulePlugin plugin : plugins) {
      plugin.initialise();
    }
    for (MulePlugin plugin : plugins) {
      plugin.start();
    }
    startDebuggerServer();
    // Domains and applications are deployed once here, in file name order, and the folders are
    // never looked at again; the Mule runtime's deployment service instead keeps watching the
    // domains and apps folders and deploys, redeploys or undeploys artifacts added, changed or
    // removed while it runs.
    deployAll(new File(muleHome, "domains"), true);
    deployAll(new File(muleHome, "apps"), false);
  }

  public void stop() {
    if (debuggerServer != null) {
      try {
        debuggerServer.close();
      } catch (IOException e) {
        System.err.println("Could not stop the debugger server: " + e.getMessage());
      }
    }
    for (MulePlugin plugin : plugins) {
      try {
        plugin.stop();
      } catch (MuleException | RuntimeException e) {
        System.err.println("Could not stop plug-in " + plugin.getClass().getName() + ": " + e.getMessage());
      }
      plugin.dispose();
    }
    plugins.clear();
  }

  /**
   * With mule.debug.enable, the debugger server listens at mule.debug.port (6666 by default).
   */
  private void startDebuggerServer() {
    if (Boolean.getBoolean("mule.debug.enable")) {
      try {
        debuggerServer = new StandInDebuggerServer(deploymentService, Integer.getInteger("mule.debug.port", 6666));
        debuggerServer.start();
      } catch (IOException e) {
        System.err.println("Could not start the debugger server: " + e.getMessage());
      }
    }
  }

  public DeploymentService getDeploymentService() {
    return deploymentService;
  }

  public SchedulerService getSchedulerService() {
    return schedulerService;
  }

  public List<MulePlugin> getPlugins() {
    return plugins;
  }

  private void loadPlugins(ClassLoader classLoader, File workingDirectory) {
    for (MulePlugin plugin : ServiceLoader.load(MulePlugin.class, classLoader)) {
      boolean loaded = plugins.stream().anyMatch(p -> p.getClass() == plugin.getClass());
      if (loaded || plugin.isDisabledOnEnvironment()) {
        continue;
      }
      plugin.setWorkingDirectory(workingDirectory);
      if (plugin instanceof DeploymentServiceAware) {
        ((DeploymentServiceAware) plugin).setDeploymentService(deploymentService);
      }
      if (plugin instanceof ToolingServiceAware) {
        ((ToolingServiceAware) plugin).setToolingService(toolingService);
      }
      if (plugin instanceof DeploymentListenerProvider) {
        deploymentService.addDeploymentListener(((DeploymentListenerProvider) plugin).getDeploymentListener());
      }
      injectServices(plugin);
      plugins.add(plugin);
    }
  }

  /**
   * Hands the plug-in the host's services it asks for with {@link Inject}, on a method or a field.
   */
  private void injectServices(Object plugin) {
    for (Method method : plugin.getClass().getMethods()) {
      if (method.isAnnotationPresent(Inject.class) && method.getParameterCount() == 1) {
        Class<?> type = method.getParameterTypes()[0];
        Object service = service(type);
        if (service != null) {
          try {
            method.invoke(plugin, service);
          } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not hand " + type.getSimpleName() + " to " + plugin.getClass(), e);
          }
        }
      }
    }
    StandInRegistry.injectFields(plugin, (name, type) -> service(type));
  }

  private Object service(Class<?> type) {
    for (Object service : new Object[] {schedulerService, deploymentService, troubleshootingService, serviceRepository}) {
      if (type.isInstance(service)) {
        return service;
      }
    }
    return null;
  }

  private void deployAll(File folder, boolean domains) {
    File[] artifacts = folder.listFiles((dir, name) -> !name.startsWith("."));
    if (artifacts == null) {
      return;
    }
    Arrays.sort(artifacts);
    for (File artifact : artifacts) {
      if (domains) {
        deploymentService.deployDomain(artifact.toURI());
      } else {
        deploymentService.deploy(artifact.toURI());
      }
    }
  }

  private static ClassLoader pluginClassLoader(File pluginFolder) {
    File[] jars = new File(pluginFolder, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
    List<URL> urls = new ArrayList<>();
    try {
      if (jars != null) {
        for (File jar : jars) {
          urls.add(jar.toURI().toURL());
        }
      }
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Bad plug-in jar in " + pluginFolder, e);
    }
    return new URLClassLoader(pluginFolder.getName(), urls.toArray(new URL[0]), MuleContainer.class.getClassLoader());
  }
}
