/*
 * Implements the Maven client service with plain file lookups in the configured local repository,
 * with no downloads. A descriptor maps to a path built from the groupId with dots turned into
 * slashes, then artifactId, then version. The file name is artifactId-version plus an optional
 * classifier and the type or .pom. A file that is not there fails resolution. Dependencies come
 * from parsing the artifact's POM and resolving every dependency element the same way.
 */
package org.mule.tooling.client.test.junit4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.VersionRangeResult;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test Maven client (found through META-INF/services) that resolves from the configuration's local repository only; the
 * dependencies of an artifact are the ones its POM lists.
 */
public class LocalRepositoryMavenClientProvider implements MavenClientProvider {

  @Override
  public MavenClient createMavenClient(MavenConfiguration configuration) {
    return new MavenClient() {

      @Override
      public MavenConfiguration getMavenConfiguration() {
        return configuration;
      }

      @Override
      public BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor) {
        // For example, classifier mule-server-plugin with type jar gives the suffix
        // -mule-server-plugin.jar, and no classifier gives .jar.
        String classifier = descriptor.getClassifier().map(c -> "-" + c).orElse("");
        return new BundleDependency(descriptor, local(descriptor, classifier + "." + descriptor.getType()).toURI());
      }

      @Override
      public List<BundleDependency> resolveBundleDescriptorDependencies(boolean includeTestDependencies,
                                                                        BundleDescriptor descriptor) {
        List<BundleDependency> dependencies = new ArrayList<>();
        try {
          // getElementsByTagName searches the whole document, so dependency elements anywhere in
          // the POM count. Scope is not read, and includeTestDependencies is not consulted.
          NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(local(descriptor, ".pom"))
              .getElementsByTagName("dependency");
          for (int i = 0; i < nodes.getLength(); i++) {
            Element dependency = (Element) nodes.item(i);
            // Each listed dependency must exist locally, or the whole call fails.
            dependencies.add(resolveBundleDescriptor(new BundleDescriptor.Builder()
                .setGroupId(text(dependency, "groupId")).setArtifactId(text(dependency, "artifactId"))
                .setVersion(text(dependency, "version")).build()));
          }
        } catch (Exception e) {
          // Parse and lookup failures are both rethrown wrapped in an unchecked exception.
          throw new IllegalStateException(e);
        }
        return dependencies;
      }

      @Override
      public VersionRangeResult resolveVersionRange(BundleDescriptor descriptor) {
        // Version ranges are not supported; any call throws.
        throw new UnsupportedOperationException();
      }

      private File local(BundleDescriptor descriptor, String suffix) {
        // For example, org.slf4j:slf4j-api:test with suffix .pom gives
        // org/slf4j/slf4j-api/test/slf4j-api-test.pom under the repository.
        File file = new File(configuration.getLocalMavenRepositoryLocation(),
                             descriptor.getGroupId().replace('.', '/') + "/" + descriptor.getArtifactId() + "/"
                                 + descriptor.getVersion() + "/" + descriptor.getArtifactId() + "-" + descriptor.getVersion()
                                 + suffix);
        if (!file.exists()) {
          throw new IllegalStateException("Could not resolve " + descriptor);
        }
        return file;
      }
    };
  }

  private static String text(Element element, String name) {
    // Takes the first descendant element of that name and trims its text. If the element is
    // missing, item(0) is null and the call throws.
    return element.getElementsByTagName(name).item(0).getTextContent().trim();
  }
}
