package org.mule.tooling.core.runtime.server;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;

/**
 * A runtime (server) the studio knows: its id, version, folders and the module manager of its palette.
 * Ordered by version.
 */
public interface IServerDefinition extends Comparable<IServerDefinition> {

  String getId();

  String getLabel();

  String getVersionSuffix();

  String getVersion();

  String getVersionWithPatchVersionZero();

  String getVersionWithEESign();

  String getDebuggerVersion();

  IPath getSourceFilePath();

  IPath getEnterpriseSourceFilePath();

  void setEnterpriseSourceFilePath(IPath path);

  List<LibraryFolderDefinition> getLibraryFolders();

  List<ConfigFolderDefinition> getConfigFolders();

  ISchemaLocationLookup getSchemaLocationlookup();

  boolean isEnterpriseRuntime();

  String getVersionWithSuffix();

  int getVersionNumber();

  List<ClasspathElementDefinition> getClasspathElements();

  IPath getPluginBaseDirectory();

  int compareVersionTo(String otherVersion);

  Collection<MuleLauncherClasspathElement> getMuleLauncherClasspathElements();

  MuleLauncherClasspathElement getToolingSupportFolder();

  MuleLauncherClasspathElement getEndorsedFolder();

  MuleLauncherClasspathElement getMuleCorePerAppFolder();

  LibraryFolderDefinition getMuleCoreLibrariesFolder();

  LibraryFolderDefinition getLibraryFolderFolder(String label);

  IMuleModuleManager getModuleManager();

  RuntimeDefaultExtensions getRuntimeDefaultExtensions();

  /**
   * Whether the runtime ships its agent, whose configuration (conf/mule-agent.yml of the runtime's folder) the
   * studio's launch rewrites to reach it.
   */
  default boolean isAgentEnabled() {
    IPath base = getPluginBaseDirectory();
    return base != null && base.append("mule").append("conf").append("mule-agent.yml").toFile().isFile();
  }

  /**
   * The runtime's default domain, in the launch area that DeploymentHelper lays out for the runtime.
   */
  default DefaultDomainDefinition getDefaultDomainDefinition() {
    return new DefaultDomainDefinition(IMuleApplicationProject.DEFAULT_DOMAIN, DeploymentHelper.getMuleDefaultDomainDirectory(this));
  }
}
