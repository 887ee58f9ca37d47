// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.artifact.AbstractDeployableDescriptorFactory, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.artifact;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.runtime.api.deployment.meta.MuleDeployableModel;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an application's or domain's folder: its mule-artifact.json (name, minimum runtime version, configuration files),
 * its pom (coordinates and dependencies) and the plug-ins its pom depends on, from the folder's repository (the layout of
 * a packaged artifact: repository/group/path/artifactId/version/artifactId-version-mule-plugin.jar).
 */
public abstract class AbstractDeployableDescriptorFactory<M extends MuleDeployableModel, T extends ArtifactDescriptor>
    extends AbstractArtifactDescriptorFactory<M, T> {

  public static final String MULE_PLUGIN_CLASSIFIER = "mule-plugin";
  public static final String MULE_DOMAIN_CLASSIFIER = "mule-domain";

  private final Class<M> modelClass;

  protected AbstractDeployableDescriptorFactory(Class<M> modelClass) {
    this.modelClass = modelClass;
  }

  @Override
  public M createArtifactModel(File artifactFolder) {
    File descriptorFile = new File(artifactFolder, "mule-artifact.json");
    if (!descriptorFile.isFile()) {
      descriptorFile = new File(artifactFolder, "META-INF/mule-artifact/mule-artifact.json");
    }
    if (!descriptorFile.isFile()) {
      throw new IllegalStateException("Artifact descriptor mule-artifact.json not found in " + artifactFolder);
    }
    try (Reader reader = Files.newBufferedReader(descriptorFile.toPath(), UTF_8)) {
      M model = new Gson().fromJson(reader, modelClass);
      if (model == null) {
        throw new IllegalStateException("Artifact descriptor " + descriptorFile + " is empty");
      }
      return model;
    } catch (IOException e) {
      throw new IllegalStateException("Couldn't read " + descriptorFile, e);
    }
  }

  /** The artifact's name: the one its descriptor file gives, else its folder's. */
  protected String nameOf(File artifactFolder, M model) {
    return model.getName() != null ? model.getName() : artifactFolder.getName();
  }

  /** The configuration files the descriptor file lists, else the default one. */
  protected List<String> configsOf(M model, String defaultConfig) {
    return model.getConfigs().isEmpty() ? singletonList(defaultConfig) : new ArrayList<>(model.getConfigs());
  }

  protected MuleVersion minMuleVersionOf(M model) {
    return model.getMinMuleVersion() == null ? null : new MuleVersion(model.getMinMuleVersion());
  }

  /** Where the artifact's classes and resources are: its folder, and the source folders of an unpackaged project. */
  protected List<URL> classPathOf(File artifactFolder) {
    List<URL> classPath = new ArrayList<>();
    for (String folder : new String[] {"", "src/main/mule", "src/main/resources"}) {
      File file = new File(artifactFolder, folder);
      if (file.isDirectory()) {
        classPath.add(toUrl(file));
      }
    }
    return classPath;
  }

  /** The artifact's coordinates from its pom. */
  protected BundleDescriptor bundleDescriptorOf(File artifactFolder, String classifier) {
    Element project = readPom(artifactFolder);
    Element parent = child(project, "parent");
    String groupId = text(project, "groupId");
    String version = text(project, "version");
    return new BundleDescriptor.Builder()
        .setGroupId(groupId != null || parent == null ? groupId : text(parent, "groupId"))
        .setArtifactId(text(project, "artifactId"))
        .setVersion(version != null || parent == null ? version : text(parent, "version"))
        .setClassifier(classifier).build();
  }

  /** The dependencies of the pom with that classifier. */
  protected List<BundleDescriptor> dependenciesOf(File artifactFolder, String classifier) {
    List<BundleDescriptor> dependencies = new ArrayList<>();
    Element list = child(readPom(artifactFolder), "dependencies");
    if (list == null) {
      return dependencies;
    }
    for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && "dependency".equals(localName(node)) && classifier.equals(text((Element) node, "classifier"))) {
        Element dependency = (Element) node;
        dependencies.add(new BundleDescriptor.Builder().setGroupId(text(dependency, "groupId"))
            .setArtifactId(text(dependency, "artifactId")).setVersion(text(dependency, "version")).setClassifier(classifier)
            .build());
      }
    }
    return dependencies;
  }

  /** The plug-ins the pom depends on, each found in the artifact's repository folder. */
  protected Set<ArtifactPluginDescriptor> pluginsOf(File artifactFolder) {
    Set<ArtifactPluginDescriptor> plugins = new LinkedHashSet<>();
    // This stub finds plug-ins only through the pom and a fixed repository path, whereas the
    // runtime's factory takes them from the class-loader model its descriptor loader reads.
    for (BundleDescriptor plugin : dependenciesOf(artifactFolder, MULE_PLUGIN_CLASSIFIER)) {
      File jar = new File(artifactFolder, "repository/" + plugin.getGroupId().replace('.', '/') + "/" + plugin.getArtifactId()
          + "/" + plugin.getVersion() + "/" + plugin.getArtifactId() + "-" + plugin.getVersion() + "-" + MULE_PLUGIN_CLASSIFIER
          + ".jar");
      if (!jar.isFile()) {
        throw new IllegalStateException("Plug-in " + plugin.getGroupId() + ":" + plugin.getArtifactId() + ":"
            + plugin.getVersion() + " not found in the repository folder of " + artifactFolder);
      }
      ArtifactPluginDescriptor descriptor =
          new ArtifactPluginDescriptor(plugin.getGroupId(), plugin.getArtifactId(), plugin.getVersion(), toUrl(jar));
      new ArtifactPluginDescriptorLoader().loadMuleArtifactJson(jar, descriptor);
      plugins.add(descriptor);
    }
    return plugins;
  }

  private static List<String> singletonList(String value) {
    List<String> list = new ArrayList<>();
    list.add(value);
    return list;
  }

  private static Element readPom(File artifactFolder) {
    File pom = new File(artifactFolder, "pom.xml");
    if (!pom.exists()) {
      pom = packagedPom(artifactFolder, pom);
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(pom).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalStateException("Couldn't read the pom of " + artifactFolder, e);
    }
  }

  /** A packaged artifact keeps its pom under META-INF/maven/groupId/artifactId; the given file when there is none. */
  private static File packagedPom(File artifactFolder, File otherwise) {
    File[] groups = new File(artifactFolder, "META-INF/maven").listFiles(File::isDirectory);
    for (File group : groups != null ? groups : new File[0]) {
      File[] artifacts = group.listFiles(File::isDirectory);
      for (File artifact : artifacts != null ? artifacts : new File[0]) {
        if (new File(artifact, "pom.xml").isFile()) {
          return new File(artifact, "pom.xml");
        }
      }
    }
    return otherwise;
  }

  private static Element child(Element element, String name) {
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(localName(node))) {
        return (Element) node;
      }
    }
    return null;
  }

  private static String text(Element element, String name) {
    return Optional.ofNullable(child(element, name)).map(node -> node.getTextContent().trim()).orElse(null);
  }

  private static String localName(Node node) {
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }

  private static URL toUrl(File file) {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }
}
