/*
 * Binds the runnerfactory extension point and exposes the contributed factories, each wrapped
 * first for build-time tracking and then for command-line extensions.
 */
package org.mule.tooling.maven.runner;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.maven.runnerfactory")
public class MavenRunnerFactoryExtension {

  private static class Singleton {
    /**
     * Kept in a nested class so the registry is read once, when class initialization runs on the
     * first getFactories() call; the same list is returned after that.
     */
    private static final List<MavenRunnerFactory> factories = getFactories();


    private static List<MavenRunnerFactory> getFactories() {
      // Because of this wrapping order, runners come out as ExtensibleCommandLineRunner around
      // TrackingMavenRunner around the contributed runner, so command lines are rewritten before
      // the timer starts.
      return IExtensionPointReader.create(MavenRunnerFactoryExtension.class).readAll().stream().map(ext -> new TrackingMavenRunnerFactory(ext.getFactory())).map(ExtensibleCommandLineRunnerFactory::new).collect(Collectors.toList());
    }
  }
  
  @ExtensionAttribute
  private MavenRunnerFactory factory;

  public MavenRunnerFactory getFactory() {
    return factory;
  }

  public void setFactory(MavenRunnerFactory factory) {
    this.factory = factory;
  }

  public static List<MavenRunnerFactory> getFactories() {
    return Singleton.factories;
  }

}
