/*
 * Reads every contribution to this extension point once, on first use, and turns each contributed
 * gav string into a plug-in dependency. Each instance carries one contributed gav, and
 * getDependencies maps the cached contributions on every call.
 */
package org.mule.tooling.core.m2.dependency;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

/**
 * A plug-in dependency ("groupId:artifactId:version") that a contribution adds to the default extensions of
 * every runtime.
 */
@ExtensionPoint(extensionPointId = EarlyStartupMavenDependencyExtension.EXT_POINT_ID)
public class EarlyStartupMavenDependencyExtension {

  public static final String EXT_POINT_ID = "org.mule.tooling.core.earlyStartupMavenDependency";

  /**
   * The holder idiom defers reading the contributions until getDependencies first touches Holder,
   * and class initialisation guarantees that read happens once, even across threads.
   */
  private static class Holder {

    private static final List<EarlyStartupMavenDependencyExtension> extensions =
        IExtensionPointReader.create(EarlyStartupMavenDependencyExtension.class).readAll();
  }

  @ExtensionAttribute
  private String gav;

  /**
   * The contributed dependencies, read once.
   */
  public static List<MavenDependency> getDependencies() {
    // Each call maps the cached contributions anew, so every caller gets a fresh list while the
    // extension registry is read only once.
    return Holder.extensions.stream().map(extension -> MavenUtils.getPluginDependency(extension.gav)).collect(Collectors.toList());
  }

  public void setGav(String gav) {
    this.gav = gav;
  }
}
