// Stand-in for outside code: org.mule.maven.client.internal.MuleMavenClient (resolution from the local repository only).
package org.mule.maven.client.internal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.aether.DefaultRepositorySystemSession;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.VersionRangeResult;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.maven.pom.parser.api.model.BundleScope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Resolves bundles from the local Maven repository of its configuration: a bundle's file is looked up by its
 * coordinates, its dependencies are read from its pom there (compile and runtime ones, transitively; ${...}
 * versions and remote repositories are not resolved).
 */
public class MuleMavenClient implements MavenClient {

  private final MavenConfiguration configuration;
  private Consumer<DefaultRepositorySystemSession> sessionConfigurator = session -> {
  };

  public MuleMavenClient(MavenConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * The consumer is only stored and never called here, so it changes nothing, unlike the library,
   * which applies it to the repository session it resolves with.
   */
  public void setSessionConfigurator(Consumer<DefaultRepositorySystemSession> sessionConfigurator) {
    this.sessionConfigurator = sessionConfigurator;
  }

  @Override
  public MavenConfiguration getMavenConfiguration() {
    return configuration;
  }

  @Override
  public BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor) {
    File file = artifactFile(descriptor, descriptor.getType());
    if (!file.isFile()) {
      throw new IllegalArgumentException("Could not find " + descriptor + " in the local repository (" + file + ")");
    }
    return new BundleDependency(descriptor, file.toURI());
  }

  @Override
  public List<BundleDependency> resolveBundleDescriptorDependencies(boolean includeTestDependencies, BundleDescriptor descriptor) {
    Map<String, BundleDependency> resolved = new LinkedHashMap<>();
    for (Declared declared : declaredDependencies(artifactFile(descriptor, "pom"), includeTestDependencies, false)) {
      resolveInto(declared, resolved);
    }
    return new ArrayList<>(resolved.values());
  }

  /**
   * In this stub the localRepositoryFolder and temporaryFolder arguments are ignored, and the
   * local repository always comes from the configuration.
   */
  @Override
  public List<BundleDependency> resolveArtifactDependencies(File pomFile, boolean includeTestDependencies,
                                                            boolean includeProvidedDependencies, Optional<File> localRepositoryFolder,
                                                            Optional<File> temporaryFolder) {
    Map<String, BundleDependency> resolved = new LinkedHashMap<>();
    for (Declared declared : declaredDependencies(pomFile, includeTestDependencies, includeProvidedDependencies)) {
      resolveInto(declared, resolved);
    }
    return new ArrayList<>(resolved.values());
  }

  /**
   * This stub always throws, whereas the library resolves the range against its repositories.
   */
  @Override
  public VersionRangeResult resolveVersionRange(BundleDescriptor bundleDescriptor) {
    throw new UnsupportedOperationException("Version ranges are not resolved from the local repository");
  }

  private BundleDependency resolveInto(Declared declared, Map<String, BundleDependency> resolved) {
    String key = declared.descriptor.getGroupId() + ":" + declared.descriptor.getArtifactId() + ":"
        + declared.descriptor.getClassifier().orElse("");
    // The first artifact reached depth-first for a groupId:artifactId:classifier is kept and any
    // later version is dropped, unlike Maven's nearest-wins mediation.
    if (resolved.containsKey(key)) {
      return resolved.get(key);
    }
    File file = artifactFile(declared.descriptor, declared.descriptor.getType());
    if (!file.isFile()) {
      throw new IllegalStateException("Could not find " + declared.descriptor + " in the local repository (" + file + ")");
    }
    List<BundleDependency> transitive = new ArrayList<>();
    BundleDependency dependency = new BundleDependency(declared.descriptor, file.toURI(), declared.scope, transitive);
    resolved.put(key, dependency);
    File pom = artifactFile(declared.descriptor, "pom");
    if (pom.isFile()) {
      for (Declared child : declaredDependencies(pom, false, false)) {
        transitive.add(resolveInto(child, resolved));
      }
    }
    return dependency;
  }

  private File artifactFile(BundleDescriptor descriptor, String extension) {
    String classifier = "pom".equals(extension) ? "" : descriptor.getClassifier().map(c -> "-" + c).orElse("");
    String fileExtension = "mule-plugin".equals(extension) || "mule-application".equals(extension) ? "jar" : extension;
    File folder = new File(configuration.getLocalMavenRepositoryLocation(),
                           descriptor.getGroupId().replace('.', File.separatorChar) + File.separator + descriptor.getArtifactId()
                               + File.separator + descriptor.getVersion());
    return new File(folder, descriptor.getArtifactId() + "-" + descriptor.getVersion() + classifier + "." + fileExtension);
  }

  private static List<Declared> declaredDependencies(File pomFile, boolean includeTests, boolean includeProvided) {
    List<Declared> result = new ArrayList<>();
    if (!pomFile.isFile()) {
      return result;
    }
    Document pom = parse(pomFile);
    Element project = pom.getDocumentElement();
    Element dependencies = child(project, "dependencies");
    if (dependencies == null) {
      return result;
    }
    NodeList nodes = dependencies.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (!(node instanceof Element) || !"dependency".equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName())) {
        continue;
      }
      Element dependency = (Element) node;
      BundleScope scope = BundleScope.fromText(text(dependency, "scope"));
      boolean optional = "true".equals(text(dependency, "optional"));
      // Optional dependencies are skipped even when the root pom declares them directly, although
      // Maven still includes those, and exclusions are not read at all.
      if (optional || scope == BundleScope.SYSTEM || scope == BundleScope.IMPORT
          || (scope == BundleScope.TEST && !includeTests) || (scope == BundleScope.PROVIDED && !includeProvided)) {
        continue;
      }
      // Versions from dependencyManagement or a parent are not applied, so a dependency without
      // its own version makes build() throw, whereas Maven fills the version in.
      BundleDescriptor.Builder builder = new BundleDescriptor.Builder().setGroupId(text(dependency, "groupId"))
          .setArtifactId(text(dependency, "artifactId")).setVersion(text(dependency, "version")).setType(text(dependency, "type"));
      String classifier = text(dependency, "classifier");
      if (classifier != null) {
        builder.setClassifier(classifier);
      }
      result.add(new Declared(builder.build(), scope));
    }
    return result;
  }

  private static Document parse(File pomFile) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(pomFile);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new IllegalStateException("Could not read the pom " + pomFile, e);
    }
  }

  private static Element child(Element parent, String name) {
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      String nodeName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
      if (node instanceof Element && name.equals(nodeName)) {
        return (Element) node;
      }
    }
    return null;
  }

  private static String text(Element parent, String name) {
    Element element = child(parent, name);
    return element != null ? element.getTextContent().trim() : null;
  }

  private static final class Declared {

    private final BundleDescriptor descriptor;
    private final BundleScope scope;

    private Declared(BundleDescriptor descriptor, BundleScope scope) {
      this.descriptor = descriptor;
      this.scope = scope;
    }
  }
}
