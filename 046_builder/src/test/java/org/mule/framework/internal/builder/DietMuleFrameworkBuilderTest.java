/*
 * Tests DietMuleFrameworkBuilder end to end on files in a temporary folder. It covers extension
 * models built from plugins in a local repository, a tooling framework built from an application
 * project and then refreshed from itself, and settings refused either at build or as soon as they
 * are given. Each test makes new builders through builder(), so no builder state carries from one
 * build to the next.
 */
package org.mule.framework.internal.builder;

import static com.garletia.mule.framework.api.MuleFramework.UsageMode.EXTENSION_MODELS;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.builder.FrameworkDeployableArtifactConfigurer;
import com.garletia.mule.framework.api.exception.FrameworkBuildException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.framework.internal.DietMuleFrameworkConfigurations;
import org.mule.framework.internal.DietMuleFrameworkTooling;
import org.mule.framework.internal.DietMuleFrameworkWithExtensionModels;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

class DietMuleFrameworkBuilderTest {

  @TempDir
  Path dir;

  private DietMuleFrameworkBuilder builder() {
    // Returns the test's own class loader under the id container.
    ArtifactClassLoader container = new ArtifactClassLoader() {

      @Override
      public String getArtifactId() {
        return "container";
      }

      @Override
      public ClassLoader getClassLoader() {
        return DietMuleFrameworkBuilderTest.class.getClassLoader();
      }
    };
    return new DietMuleFrameworkBuilder(container, new ArtifactClassLoaderResolver(container), new MuleVersion("4.6.0"),
                                        emptyList(), null);
  }

  private Path repositoryWithPlugin() throws Exception {
    Path repository = dir.resolve("repository");
    // The folders follow the Maven layout LocalDependencyResolver reads: group path, then
    // artifact, then version.
    Path pluginFolder = Files.createDirectories(repository.resolve("org/example/demo-connector/1.0.0"));
    // The jar is left empty; only its path and name carry the plugin's coordinates and its
    // mule-plugin classifier.
    Files.createFile(pluginFolder.resolve("demo-connector-1.0.0-mule-plugin.jar"));
    return repository;
  }

  @Test
  void extensionModelsOfThePluginsGiven() throws Exception {
    Path repository = repositoryWithPlugin();
    MuleFramework framework = builder().usageMode(EXTENSION_MODELS)
        .fromPlugins(app -> app.withPlugin("org.example", "demo-connector", "1.0.0").buildPlugin(), repository)
        .build();

    assertInstanceOf(DietMuleFrameworkWithExtensionModels.class, framework);
    // The test expects the model to be named and versioned after the plugin's artifact id and
    // version.
    ExtensionModel model = framework.getExtensionModels().iterator().next();
    assertEquals("demo-connector", model.getName());
    assertEquals("1.0.0", model.getVersion());

    FrameworkBuildException missing = assertThrows(FrameworkBuildException.class, () -> builder().usageMode(EXTENSION_MODELS)
        .fromPlugins(app -> app.withPlugin("org.example", "absent", "1.0.0").buildPlugin(), repository).build());
    // Only group, artifact and version are checked, so any classifier or repository that follows
    // them in the message does not matter.
    assertTrue(missing.getMessage().contains("org.example:absent:1.0.0"));
  }

  @Test
  void toolingFrameworkOfAProjectWithOcsAndItsRefresh() throws Exception {
    Path project = dir.resolve("my-app");
    Path config = Files.createDirectories(project.resolve("src/main/mule")).resolve("my-app.xml");
    // Two global configurations and one flow; only the two configurations are expected among the
    // configurations checked below.
    Files.write(config, Arrays.asList("<mule xmlns=\"http://www.mulesoft.org/schema/mule/core\">",
                                      "  <http-listener-config name=\"listener\"/>",
                                      "  <db-config name=\"database\"/>",
                                      "  <flow name=\"main\"/>",
                                      "</mule>"));

    // The OCS settings given here are read back below as configuration properties, under
    // ocs.service.url.
    MuleFramework built = builder()
        .fromApplicationProject(project, FrameworkDeployableArtifactConfigurer::withConfigurations)
        .enableOCS(ocs -> ocs.setAuthUrl("http://127.0.0.1:1/auth").setServiceUrl("http://127.0.0.1:1/ocs")
            .setClientId("id").setClientSecret("secret").setOrgId("org"))
        .build();

    DietMuleFrameworkTooling framework = assertInstanceOf(DietMuleFrameworkTooling.class, built);
    // assertStarted returns quietly for a started framework and throws IllegalStateException
    // otherwise, as the check on the old framework below shows.
    framework.assertStarted();
    ConfigurationProperties properties = framework.getRegistry().lookupByType(ConfigurationProperties.class).get();
    assertEquals("http://127.0.0.1:1/ocs", properties.resolveStringProperty("ocs.service.url").get());
    DietMuleFrameworkConfigurations configurations = framework.getConfigsManager().get();
    // Compared as lists, so the names must come in document order, with the flow left out.
    assertEquals(Arrays.asList("listener", "database"), Arrays.asList(configurations.getConfigurations().keySet().toArray()));

    // the database configuration goes away; the refreshed framework takes over the context
    Files.write(config, Arrays.asList("<mule xmlns=\"http://www.mulesoft.org/schema/mule/core\">",
                                      "  <http-listener-config name=\"listener\"/>",
                                      "</mule>"));
    // The configurer changes nothing, so only the rewritten file differs from the first build.
    DietMuleFrameworkTooling refreshed =
        (DietMuleFrameworkTooling) builder().fromBaseMuleFramework(framework, refresh -> {
        }).build();
    refreshed.assertStarted();
    // Identity, not equality: the refreshed framework holds the very same context object.
    assertTrue(refreshed.getMuleContext() == framework.getMuleContext());
    assertThrows(IllegalStateException.class, framework::assertStarted);
    // The configurations object taken from the first framework no longer holds database, so the
    // refresh updated the object that earlier callers still hold.
    assertFalse(configurations.getConfigurations().containsKey("database"));
    assertEquals(1, refreshed.getConfigsManager().get().getConfigurations().size());
  }

  @Test
  void settingsAreCheckedAtBuild() {
    // enableOCS accepts settings without a client id; only build refuses them, with this exact
    // message.
    FrameworkBuildException noClientId = assertThrows(FrameworkBuildException.class, () -> builder()
        .enableOCS(ocs -> ocs.setAuthUrl("a").setServiceUrl("s").setClientSecret("c").setOrgId("o")).build());
    assertEquals("The clientId cannot be null in OCS configuration", noClientId.getMessage());

    // Giving a second source after fromApplicationProject fails at once, before any build.
    assertThrows(IllegalStateException.class,
                 () -> builder().fromApplicationProject(dir).fromPlugins(app -> {
                 }));
    // The empty temporary folder is refused as soon as it is given.
    assertThrows(IllegalArgumentException.class, () -> builder().fromMuleFrameworkApplication(dir));
  }
}
