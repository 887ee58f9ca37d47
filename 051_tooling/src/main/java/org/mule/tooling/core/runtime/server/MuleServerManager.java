/*
 * Keeps the process-wide registry of server definitions, built once from the server definition
 * extension point when the lazily created singleton is first requested. Definitions are indexed by
 * id. A definition that has a plugin base directory is also indexed by that directory's OS path in
 * a prefix-searching map, so a jar path can be traced to its server. Adds and removes update both
 * indexes under one lock and drop the cached sorted list, which getServerDefinitions rebuilds on
 * its next call.
 */
package org.mule.tooling.core.runtime.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.extensionpoint.ServerDefinitionExtension;
import org.mule.tooling.core.utils.StartsWithSearchingMap;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class MuleServerManager {

  public static final String ATT_LAUNCH_ORDER = "runtimeLauncherClasspathOrder";
  public static final String ELM_SERVER = "server";
  public static final String ELM_LIBRARY_FOLDER = "libraryFolder";
  public static final String ELM_SERVICE_FOLDER = "serviceFolder";
  public static final String ELM_CONFIG_FOLDER = "configFolder";
  public static final String ELM_CLASSPATH_ELEMENT = "classpath";
  public static final String ELM_EXAMPLE = "example";
  public static final String ATT_ID = "id";
  public static final String ATT_LABEL = "label";
  public static final String ATT_DEBUGGER_VERSION = "debuggerVersion";
  public static final String ATT_VERSION = "version";
  public static final String ATT_VERSION_SUFFIX = "versionSuffix";
  public static final String ATT_ENTERPRISE_RUNTIME = "enterpriseRuntime";
  public static final String ATT_SOURCE_PATH = "sourcePath";
  public static final String ATT_PATH = "path";
  public static final String ATT_INCLUDE_IN_CONTAINER = "includeInContainer";
  public static final String ATT_SCHEMA_LOCATION_LOOKUP = "schemaLocationLookup";
  public static final String ATT_DESCRIPTION = "description";
  public static final String ELM_CLASSPATH_INCLUSION = "classpathInclusion";
  public static final String ELM_CLASSPATH_EXCLUSION = "classpathExclusion";
  public static final String ATT_INCLUSION_OR_EXCLUSION_REGEX = "regex";

  private final Map<String, IServerDefinition> servers;

  private volatile List<IServerDefinition> sorted;
  private final StartsWithSearchingMap<IServerDefinition> serverPathToServerMap;
  private final Object lock;

  /**
   * The holder class is initialized, and so the constructor runs, only on the first call to
   * instance(), and the JVM does this exactly once.
   */
  private static class MuleServerManagerSingleton {

    private static final MuleServerManager instance = new MuleServerManager();
  }

  public static MuleServerManager instance() {
    return MuleServerManagerSingleton.instance;
  }

  private MuleServerManager() {
    servers = new HashMap<>();
    this.lock = new Object();
    serverPathToServerMap = new StartsWithSearchingMap<>();
    System.nanoTime();
    final List<ServerDefinitionExtension> serverDefinitionExtensions = IExtensionPointReader.create(ServerDefinitionExtension.class)
        .readAll();
    System.nanoTime();
    // Each extension is built and registered on its own: an exception from one is logged with the
    // bundle's symbolic name and the loop moves on, so one broken contribution does not stop the
    // others. When building fails before a definition is produced, the finally block also prints
    // the server id to standard error.
    for (ServerDefinitionExtension extension : serverDefinitionExtensions) {
      System.nanoTime();
      IServerDefinition server = null;
      try {
        server = extension.buildServerDefinition();
        //We are not using addServerDefinition in order to control it better
        //so we can manage exceptions
        internalAddServerDefinition(server);
      } catch (Exception e) {
        MuleCorePlugin.logError("There was a problem loading server extension from bundle " + extension.getBundle().getSymbolicName(), e);
      } finally {
        if (server == null) {
          System.err.println("Failed to load " + extension.getServerId());
        }
      }
      System.nanoTime();
    }
  }

  //Only meant to be called from tests; other callers get an AssertionError.
  public IServerDefinition addServerDefinition(IServerDefinition server) {
    // Index 0 of the trace is getStackTrace and index 1 is this method, so index 2 is the direct
    // caller. A class such as org.mule.tooling.core.tests.Foo matches the first pattern, and
    // org.mule.tooling.core.ServerManagerTest matches the second.
    String callerClassName = Thread.currentThread().getStackTrace()[2].getClassName();
    if (callerClassName.matches("org\\.mule\\.tooling[a-zA-Z\\.]*\\.test(s?)\\..*")
        || callerClassName.matches("org\\.mule\\.tooling[a-zA-Z\\.]*\\..*Test(s?).*")) {
      return internalAddServerDefinition(server);
    }
    throw new AssertionError("This method is for exclusive usage of Studio tests");
  }

  private IServerDefinition internalAddServerDefinition(IServerDefinition server) {
    IServerDefinition previous;
    synchronized (lock) {
      // A definition whose id is already present replaces the old one, which is returned. A null
      // result means the id was new.
      previous = servers.put(server.getId(), server);
      IPath pluginBaseDirectory = server.getPluginBaseDirectory();
      if (pluginBaseDirectory != null) {
        String baseDirectory = pluginBaseDirectory.toOSString();
        serverPathToServerMap.put(baseDirectory, server);
      }
      // Clearing the cache forces the next getServerDefinitions call to sort the current contents
      // again.
      sorted = null;
    }
    return previous;
  }

  // Return an IServerDefinition for which a jar path resolves
  public Optional<IServerDefinition> getContainingServer(String jarPath) {
    Optional<IServerDefinition> containingServer;
    // Both the membership test and the retrieval go through the prefix-searching map, which is
    // keyed by OS-formatted plugin base directories.
    if (serverPathToServerMap.contains(jarPath)) {
      containingServer = Optional.of(serverPathToServerMap.get(jarPath));
    } else {
      containingServer = Optional.empty();
    }
    return containingServer;
  }

  public IServerDefinition removeServerDefinition(IServerDefinition server) {
    IServerDefinition definition;
    synchronized (lock) {
      IPath pluginBaseDirectory = server.getPluginBaseDirectory();
      if (pluginBaseDirectory != null) {
        String baseDirectory = pluginBaseDirectory.toOSString();
        serverPathToServerMap.put(baseDirectory, null);
      }
      sorted = null;
      definition = servers.remove(server.getId());
    }
    return definition;
  }

  public IServerDefinition getServerDefinition(String id) {
    return servers.get(id);
  }

  public boolean containsServerDefinition(String id) {
    return servers.containsKey(id);
  }

  public List<IServerDefinition> getServerDefinitions() {
    // Double-checked read: the volatile field is read once without the lock, and the list is
    // rebuilt under the lock only when it is null, after a recheck in case another thread already
    // built it. The list is sorted by the definitions' natural ordering, and the same instance is
    // handed to every caller until the next add or remove.
    List<IServerDefinition> result = sorted;
    if (result == null) {
      synchronized (lock) {
        result = sorted;
        if (result == null) {
          List<IServerDefinition> tempSorted = new ArrayList<>(servers.values());
          Collections.sort(tempSorted);
          result = tempSorted;
          sorted = tempSorted;
        }
      }
    }
    return result;
  }
}
