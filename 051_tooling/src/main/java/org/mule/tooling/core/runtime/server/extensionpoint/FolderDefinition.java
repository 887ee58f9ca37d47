/*
 * Describes one folder of a runtime distribution, read from extension attributes and contributed
 * to the runtime launcher classpath. The path, label, container flag and launcher order come from
 * attributes. initialize then resolves the path against the contributing bundle's root to get an
 * absolute path. getLauncherClasspathEntry builds on that absolute path, so initialize or
 * setAbsolutePath has to run before an entry is requested.
 */
package org.mule.tooling.core.runtime.server.extensionpoint;

import java.io.File;

import org.mule.tooling.core.runtime.server.MuleLauncherClasspathElement;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionContext;

/**
 * Represents the base properties for any folder definition such as the set of libraries or configs folder in the mule
 * distribution
 */
public class FolderDefinition implements MuleLauncherClasspathElement {

  @ExtensionAttribute(attributeName = "path")
  protected String path;

  @ExtensionAttribute(attributeName = "label", optional = true)
  protected String label;

  @ExtensionAttribute(attributeName = "includeInContainer", optional = true)
  protected boolean includeInContainer;

  @ExtensionAttribute(attributeName = "runtimeLauncherClasspathOrder", optional = true)
  protected Integer runtimeLauncherClasspathOrder = null;

  /**
   * Null until initialize finds a bundle root or setAbsolutePath is called. It is built with '/'
   * and is converted to the platform separator only in getLauncherClasspathEntry.
   */
  protected String absolutePath;

  /**
   * Initializes the folder settings
   *
   * @param extensionContext the context in which the classpath element was defined
   */
  public void initialize(ExtensionContext extensionContext) {
    // compute absolute path
    File bundleRoot = extensionContext.getBundleRoot();
    // Without a bundle root the absolute path keeps whatever value it already had.
    if (bundleRoot != null) {
      setAbsolutePath(bundleRoot.getAbsolutePath() + "/" + getPath());
    }
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public boolean isIncludeInContainer() {
    return includeInContainer;
  }

  public void setIncludeInContainer(boolean includeInContainer) {
    this.includeInContainer = includeInContainer;
  }

  @Override
  public Integer getRuntimeLauncherClasspathOrder() {
    return runtimeLauncherClasspathOrder;
  }

  @Override
  public void setRuntimeLauncherClasspathOrder(Integer launcherClasspathOrder) {
    this.runtimeLauncherClasspathOrder = launcherClasspathOrder;
  }

  @Override
  public boolean isInLauncherClasspath() {
    // True when the order is null, zero or above, and false only for a negative order: null gives
    // true, 3 gives true, -1 gives false.
    return !(getRuntimeLauncherClasspathOrder() != null
        && (getRuntimeLauncherClasspathOrder() == null || getRuntimeLauncherClasspathOrder() < 0));
  }

  @Override
  public String getLauncherClasspathEntry() {
    // Appends a wildcard so the whole folder becomes one entry; for example '/opt/rt/lib' on
    // Windows becomes '\opt\rt\lib*'.
    return getAbsolutePath().replace("/", File.separator) + "*";
  }

  @Override
  public String getAbsolutePath() {
    return absolutePath;
  }


  public void setAbsolutePath(String absolutePath) {
    this.absolutePath = absolutePath;
  }

}
