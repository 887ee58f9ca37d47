/*
 * Resolving a descriptor maps it to the Maven layout path and copies the file from the first
 * remote repository that has it, unless a local copy already exists. If the file is found nowhere,
 * resolution fails with IllegalStateException. Dependency resolution parses the artifact's POM,
 * takes every dependency element, and resolves each through the same path, so one missing
 * dependency fails the whole call. Version ranges throw UnsupportedOperationException.
 */
package org.mule.tooling.tools;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.VersionRangeResult;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.api.model.RemoteRepository;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test Maven client (found through META-INF/services): copies artifacts from the file repositories of the configuration into
 * its local repository; the dependencies of an artifact are the ones its POM lists.
 */
public class FileRepositoryMavenClientProvider implements MavenClientProvider {

  @Override
  public MavenClient createMavenClient(MavenConfiguration configuration) {
    return new MavenClient() {

      @Override
      public MavenConfiguration getMavenConfiguration() {
        return configuration;
      }

      @Override
      public BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor) {
        // For example, classifier mule-service with type jar gives the suffix -mule-service.jar,
        // and no classifier gives .jar.
        String classifier = descriptor.getClassifier().map(c -> "-" + c).orElse("");
        return new BundleDependency(descriptor, fetch(descriptor, classifier + "." + descriptor.getType()).toURI());
      }

      @Override
      public List<BundleDependency> resolveBundleDescriptorDependencies(boolean includeTestDependencies,
                                                                        BundleDescriptor descriptor) {
        List<BundleDependency> dependencies = new ArrayList<>();
        try {
          // getElementsByTagName searches the whole document, so dependency elements nested
          // anywhere in the POM are matched, not only direct children of project.
          NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fetch(descriptor, ".pom"))
              .getElementsByTagName("dependency");
          for (int i = 0; i < nodes.getLength(); i++) {
            Element dependency = (Element) nodes.item(i);
            // Child elements missing from the POM, such as classifier, reach the builder as null.
            dependencies.add(resolveBundleDescriptor(new BundleDescriptor.Builder().setGroupId(text(dependency, "groupId"))
                .setArtifactId(text(dependency, "artifactId")).setVersion(text(dependency, "version"))
                .setType(text(dependency, "type")).setClassifier(text(dependency, "classifier")).build()));
          }
        } catch (IOException e) {
          // Only a checked IOException from the parse arrives here. Runtime failures from
          // resolving a dependency, including one that cannot be found, fall into the next clause
          // and are wrapped again in IllegalStateException.
          throw new UncheckedIOException(e);
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
        return dependencies;
      }

      @Override
      public VersionRangeResult resolveVersionRange(BundleDescriptor descriptor) {
        throw new UnsupportedOperationException();
      }

      private File fetch(BundleDescriptor descriptor, String suffix) {
        // For org.rt:core:1.0 and .jar this gives org/rt/core/1.0/core-1.0.jar.
        String path = descriptor.getGroupId().replace('.', '/') + "/" + descriptor.getArtifactId() + "/"
            + descriptor.getVersion() + "/" + descriptor.getArtifactId() + "-" + descriptor.getVersion() + suffix;
        File local = new File(configuration.getLocalMavenRepositoryLocation(), path);
        try {
          for (RemoteRepository repository : configuration.getMavenRemoteRepositories()) {
            // Each repository URL must be a file URI. File(URI) throws IllegalArgumentException
            // for any other scheme, and that exception is rethrown as IllegalStateException.
            File remote = new File(new File(repository.getUrl().toURI()), path);
            // Once the first copy lands, local exists, so later repositories are skipped and an
            // earlier local copy is never overwritten.
            if (!local.exists() && remote.exists()) {
              Files.createDirectories(local.getParentFile().toPath());
              Files.copy(remote.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
          }
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        } catch (URISyntaxException | IllegalArgumentException e) {
          throw new IllegalStateException(e);
        }
        if (!local.exists()) {
          // This is reached when no repository held the file and it was not already in the local
          // repository.
          throw new IllegalStateException("Could not resolve " + descriptor);
        }
        return local;
      }
    };
  }

  private static String text(Element element, String name) {
    NodeList nodes = element.getElementsByTagName(name);
    // Returns the trimmed text of the first matching descendant, or null when there is none.
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }
}
