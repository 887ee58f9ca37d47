/*
 * Filters the extensions contributed to a child extension point so that only those matching the
 * enclosing server definition are kept. collect reads the parent extension object from the reading
 * context and wraps its id, version and enterprise flag in a minimal IServerDefinition. It then
 * asks each candidate, through ServerFiltering.matches, whether it applies, and returns the
 * matching candidates in their original order. The parent must be a ServerDefinitionBaseExtension
 * and every candidate a ServerFiltering, otherwise an exception stops the collection.
 */
package org.mule.tooling.core.runtime.server.extensionpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.ClasspathElementDefinition;
import org.mule.tooling.core.runtime.server.ConfigFolderDefinition;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.runtime.server.MuleLauncherClasspathElement;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;
import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;
import org.mule.tooling.utils.extensionpoint.features.ExtensionPointCollectorFeature;
import org.mule.tooling.utils.extensionpoint.features.IExtensionReadingContext;

/**
 * Collector feature that filters child extension objects by checking if the
 * corresponding version matches the parent extension server definition. This
 * extension provider must be defined as a collector for an extension point
 * defined as a child element of a extension point for server definitions.
 */
public class MatchingServerDefinition implements ExtensionPointCollectorFeature {

  /**
   * Read-only view over the parent extension that carries only id, version and enterprise flag.
   * Every other accessor returns null or 0 and the setter does nothing, so a matches
   * implementation receiving it can rely on just those three values.
   */
  private static class BasicServerDefinition implements IServerDefinition {

    private ServerDefinitionBaseExtension serverDefinitionExtension;

    /**
     * Keeps a reference to the extension, so the id, version and flag are read from it at call
     * time.
     */
    public BasicServerDefinition(ServerDefinitionBaseExtension serverDefinitionExtension) {
      this.serverDefinitionExtension = serverDefinitionExtension;
    }

    @Override
    public String getId() {
      return serverDefinitionExtension.getServerId();
    }

    @Override
    public String getVersion() {
      return serverDefinitionExtension.getVersion();
    }

    @Override
    public boolean isEnterpriseRuntime() {
      return serverDefinitionExtension.isEnterprise();
    }

    @Override
    public String getLabel() {
      return null;
    }

    @Override
    public String getVersionSuffix() {
      return null;
    }

    @Override
    public String getVersionWithEESign() {
      return null;
    }

    @Override
    public String getDebuggerVersion() {
      return null;
    }

    @Override
    public String getVersionWithPatchVersionZero() {
      return null;
    }

    @Override
    public IPath getSourceFilePath() {
      return null;
    }

    @Override
    public IPath getEnterpriseSourceFilePath() {
      return null;
    }

    @Override
    public List<LibraryFolderDefinition> getLibraryFolders() {
      return null;
    }

    @Override
    public List<ConfigFolderDefinition> getConfigFolders() {
      return null;
    }

    @Override
    public ISchemaLocationLookup getSchemaLocationlookup() {
      return null;
    }

    @Override
    public String getVersionWithSuffix() {
      return null;
    }

    /**
     * Returns 0 rather than parsing the version string, as do compareVersionTo and compareTo, so
     * comparisons made through this view report every version as equal.
     */
    @Override
    public int getVersionNumber() {
      return 0;
    }

    @Override
    public List<ClasspathElementDefinition> getClasspathElements() {
      return null;
    }

    @Override
    public IPath getPluginBaseDirectory() {
      return null;
    }

    @Override
    public int compareVersionTo(String version) {
      return 0;
    }

    @Override
    public Collection<MuleLauncherClasspathElement> getMuleLauncherClasspathElements() {
      return null;
    }

    @Override
    public MuleLauncherClasspathElement getToolingSupportFolder() {
      return null;
    }

    @Override
    public MuleLauncherClasspathElement getEndorsedFolder() {
      return null;
    }

    @Override
    public MuleLauncherClasspathElement getMuleCorePerAppFolder() {
      return null;
    }

    @Override
    public LibraryFolderDefinition getMuleCoreLibrariesFolder() {
      return null;
    }

    @Override
    public LibraryFolderDefinition getLibraryFolderFolder(String directory) {
      return null;
    }

    @Override
    public IMuleModuleManager getModuleManager() {
      return null;
    }

    @Override
    public RuntimeDefaultExtensions getRuntimeDefaultExtensions() {
      return null;
    }

    @Override
    public void setEnterpriseSourceFilePath(IPath enterpriseRuntimePath) {
    }

    @Override
    public int compareTo(IServerDefinition that) {
      return 0;
    }

  }

  @Override
  public <T> List<T> collect(List<T> candidateExtensions, IExtensionReadingContext<T> context, List<DefaultExtensionContext<T>> list) {
    // Sized to the candidate count, the largest result possible.
    List<T> serverDefinitionExtensions = new ArrayList<T>(candidateExtensions.size());
    // Resolved once before the loop, so even an empty candidate list fails with
    // IllegalStateException when the parent is not a server definition extension.
    IServerDefinition serverDefinition = getServerDefinitionFromContext(context);
    for (T serverDefinitionExtension : candidateExtensions) {
      // The first candidate that is not a ServerFiltering aborts the whole collection and discards
      // any matches already gathered.
      if (!(serverDefinitionExtension instanceof ServerFiltering)) {
        throw new IllegalArgumentException("extension points with the " + MatchingServerDefinition.class.getName()
            + " feature must implement " + ServerFiltering.class.getName());
      }
      boolean matches = ((ServerFiltering) serverDefinitionExtension).matches(serverDefinition);
      if (matches) {
        serverDefinitionExtensions.add(serverDefinitionExtension);
      }
    }
    // For candidates A, B, C where only A and C match, the result is [A, C].
    return serverDefinitionExtensions;
  }

  private IServerDefinition getServerDefinitionFromContext(IExtensionReadingContext<?> context) {
    // The server definition is the extension object currently being read in the parent context,
    // that is, the server element that owns this child extension point.
    DefaultExtensionContext<?> extensionContext = context.getParentContext().getCurrentExtensionContext();
    Object serverDefinitionExtensionObject = extensionContext.getExtensionObject();
    // Subclasses such as ServerDefinitionExtension pass this check.
    if (serverDefinitionExtensionObject instanceof ServerDefinitionBaseExtension) {
      ServerDefinitionBaseExtension serverDefinitionExtension = (ServerDefinitionBaseExtension) serverDefinitionExtensionObject;
      return new BasicServerDefinition(serverDefinitionExtension);
    }
    throw new IllegalStateException(MatchingServerDefinition.class.getName() + " feature can only be used from extensions that extend from "
        + ServerDefinitionBaseExtension.class.getName());
  }
}
