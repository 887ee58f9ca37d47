/*
 * Builds an embedded framework with a DietMuleFrameworkBuilder whose container class loader is
 * this program's own, then prints the extension models the built framework reports. One argument
 * selects the application-project route with its configurations enabled. Two arguments select
 * extension-models mode, built from one plug-in resolved in the given repository. For a
 * DietMuleFramework that has a configurations manager, it also lists each configuration and the
 * file it comes from.
 */
package examples;

import static com.garletia.mule.framework.api.MuleFramework.UsageMode.EXTENSION_MODELS;
import static java.util.Collections.emptyList;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.builder.FrameworkDeployableArtifactConfigurer;
import com.garletia.mule.framework.api.exception.FrameworkBuildException;

import java.nio.file.Paths;

import org.mule.framework.internal.DietMuleFramework;
import org.mule.framework.internal.builder.DietMuleFrameworkBuilder;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

/**
 * 046: builds an embedded runtime framework, as its callers do, on this program's class loader as the container's.
 * With an application project folder it builds the tooling framework of the project and prints its configurations;
 * with a Maven repository and a plug-in's coordinates it builds the extension models of that plug-in.
 * Usage: FrameworkBuilderExample &lt;application project folder&gt; | &lt;maven repository&gt; &lt;groupId:artifactId:version&gt;.
 */
public class FrameworkBuilderExample {

  public static void main(String[] args) {
    // && binds tighter than ||, so the coordinates are checked only when exactly two arguments are
    // given, and then they must split into exactly three parts on ':'.
    if (args.length == 0 || args.length == 2 && args[1].split(":").length != 3) {
      System.err.println("usage: FrameworkBuilderExample <application project folder> | <maven repository> <groupId:artifactId:version>");
      System.exit(2);
    }
    // The container needs only an id and a class loader, and the builder and its class loader
    // resolver share this one instance.
    ArtifactClassLoader container = new ArtifactClassLoader() {

      @Override
      public String getArtifactId() {
        return "container";
      }

      @Override
      public ClassLoader getClassLoader() {
        return FrameworkBuilderExample.class.getClassLoader();
      }
    };
    DietMuleFrameworkBuilder builder = new DietMuleFrameworkBuilder(container, new ArtifactClassLoaderResolver(container),
                                                                    new MuleVersion("4.6.0"), emptyList(), null);
    try {
      MuleFramework framework;
      if (args.length == 1) {
        framework = builder.fromApplicationProject(Paths.get(args[0]), FrameworkDeployableArtifactConfigurer::withConfigurations)
            .build();
      } else {
        // plugin[0], plugin[1] and plugin[2] are the groupId, artifactId and version, so g:a:1.0
        // gives g, a and 1.0.
        String[] plugin = args[1].split(":");
        framework = builder.usageMode(EXTENSION_MODELS)
            .fromPlugins(app -> app.withPlugin(plugin[0], plugin[1], plugin[2]).buildPlugin(), Paths.get(args[0])).build();
      }
      System.out.println("built " + framework.getClass().getSimpleName());
      framework.getExtensionModels()
          .forEach(model -> System.out.println("  extension model " + model.getName() + " " + model.getVersion()));
      if (framework instanceof DietMuleFramework) {
        ((DietMuleFramework) framework).getConfigsManager().ifPresent(configurations -> configurations.getConfigurations()
            .forEach((name, file) -> System.out.println("  configuration " + name + " in " + file)));
      }
    } catch (FrameworkBuildException | IllegalArgumentException | IllegalStateException e) {
      System.out.println(Errors.describe(e));
      System.exit(1);
    }
    // The process exits with 0 here even if threads that the framework started are still alive.
    System.exit(0);
  }
}
