// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ConfigurationComponentLocator;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.connectivity.ConnectivityTestingService;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.interception.InterceptionEvent;
import org.mule.runtime.api.interception.ProcessorInterceptor;
import org.mule.runtime.api.interception.ProcessorInterceptorFactory;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataService;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.TypeMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ValueProviderService;
import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.DeployableArtifactDescriptor;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A deployed application or domain: its file, its own class loader over it, a registry holding its
 * statistics, its expression manager and a locator of the components registered in it under their
 * location (the stand-in parses no configuration), and its status. The services registered in it are
 * initialised and started with it, stopped and disposed with it. A processor is run through
 * {@link #process}, within the interceptors the registered interceptor factories give. Its metadata,
 * value and connectivity services are those registered in it; without a registered connectivity or metadata service,
 * the connector stand-ins on the class path ({@link StandInConnector}) open the connections of its global elements and
 * describe the output of its operations.
 * The extension its descriptor names is loaded, into an extension manager registered in it, when it is deployed.
 */
public class StandInArtifact implements Application, Domain {

  private final String name;
  private final File location;
  private final Domain domain;
  private final StandInRegistry registry = new StandInRegistry();
  private final DeployableArtifactDescriptor descriptor;
  private final URLClassLoader classLoader;
  private volatile ApplicationStatus status = ApplicationStatus.CREATED;

  public StandInArtifact(String name, File location, Domain domain, Properties deploymentProperties) {
    this.name = name;
    this.location = location;
    this.domain = domain;
    this.descriptor = new DeployableArtifactDescriptor(name, deploymentProperties);
    try {
      this.classLoader = new URLClassLoader(name, new URL[] {location.toURI().toURL()},
                                            StandInArtifact.class.getClassLoader());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Bad artifact location " + location, e);
    }
    registry.register("_muleExpressionManager", new StandInExpressionManager());
    registry.register("_muleStatistics", new AllStatistics());
    registry.register("_muleConfigurationComponentLocator", new ConfigurationComponentLocator() {

      @Override
      public Optional<Component> find(Location componentLocation) {
        return registry.lookupByName(componentLocation.toString()).filter(Component.class::isInstance).map(Component.class::cast);
      }

      @Override
      public List<Component> find(ComponentIdentifier componentIdentifier) {
        return registry.lookupAllByType(Component.class).stream()
            .filter(c -> componentIdentifier.equals(c.getIdentifier())).collect(Collectors.toList());
      }
    });
  }

  public StandInRegistry getStandInRegistry() {
    return registry;
  }

  void setStatus(ApplicationStatus status) {
    this.status = status;
  }

  /**
   * Loads the extension that the artifact's own META-INF/mule-artifact/mule-artifact.json names (the
   * class its extensionModelLoaderDescriptor's attribute "type" gives), if it names one, and registers
   * the extension manager holding it.
   */
  void loadExtension() {
    URL descriptorUrl = classLoader.findResource("META-INF/mule-artifact/mule-artifact.json");
    if (descriptorUrl == null) {
      return;
    }
    JsonObject descriptor;
    try (Reader reader = new InputStreamReader(descriptorUrl.openStream(), StandardCharsets.UTF_8)) {
      descriptor = JsonParser.parseReader(reader).getAsJsonObject();
    } catch (IOException | RuntimeException e) {
      throw new IllegalArgumentException("Unreadable descriptor " + descriptorUrl, e);
    }
    JsonElement loader = descriptor.get("extensionModelLoaderDescriptor");
    if (loader == null || !loader.getAsJsonObject().has("attributes")) {
      return;
    }
    JsonElement type = loader.getAsJsonObject().getAsJsonObject("attributes").get("type");
    if (type != null) {
      StandInExtensionManager extensionManager = new StandInExtensionManager();
      try {
        extensionManager.registerExtension(Class.forName(type.getAsString(), false, classLoader));
      } catch (ClassNotFoundException e) {
        throw new IllegalArgumentException("No extension class " + type.getAsString() + " for " + name, e);
      }
      registry.register("_muleExtensionManager", extensionManager);
    }
  }

  void initialiseServices() throws MuleException {
    for (Initialisable service : registry.lookupAllByType(Initialisable.class)) {
      service.initialise();
    }
  }

  void startServices() throws MuleException {
    for (Startable service : registry.lookupAllByType(Startable.class)) {
      service.start();
    }
  }

  /**
   * Runs a processor at the location on the event: each interceptor given by a registered factory
   * that intercepts the location sees the event before, and the result or failure after.
   */
  public InterceptionEvent process(ComponentLocation location, InterceptionEvent event,
                                   UnaryOperator<InterceptionEvent> processor) {
    List<ProcessorInterceptor> interceptors = new ArrayList<>();
    for (ProcessorInterceptorFactory factory : registry.lookupAllByType(ProcessorInterceptorFactory.class)) {
      if (factory.intercept(location)) {
        interceptors.add(factory.get());
      }
    }
    interceptors.forEach(interceptor -> interceptor.before(location, Collections.emptyMap(), event));
    InterceptionEvent result;
    try {
      result = processor.apply(event);
    } catch (RuntimeException e) {
      interceptors.forEach(interceptor -> interceptor.after(location, event, Optional.of(e)));
      throw e;
    }
    interceptors.forEach(interceptor -> interceptor.after(location, result, Optional.empty()));
    return result;
  }

  @Override
  public String getArtifactName() {
    return name;
  }

  @Override
  public String getArtifactId() {
    return name;
  }

  @Override
  public ArtifactClassLoader getArtifactClassLoader() {
    return new ArtifactClassLoader() {

      @Override
      public String getArtifactId() {
        return name;
      }

      @Override
      public ClassLoader getClassLoader() {
        return classLoader;
      }
    };
  }

  @Override
  public void dispose() {
    for (Stoppable service : registry.lookupAllByType(Stoppable.class)) {
      try {
        service.stop();
      } catch (MuleException e) {
        System.err.println("Could not stop " + service.getClass().getName() + ": " + e.getMessage());
      }
    }
    registry.lookupAllByType(Disposable.class).forEach(Disposable::dispose);
    status = ApplicationStatus.DESTROYED;
    try {
      classLoader.close();
    } catch (IOException e) {
      // nothing more to release
    }
  }

  @Override
  public File getLocation() {
    return location;
  }

  @Override
  public DeployableArtifactDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public StandInRegistry getRegistry() {
    return registry;
  }

  /**
   * The metadata service registered in the artifact, else one that gives an operation's output as the connector of its
   * namespace describes it on the connection of the global element its config-ref names; it resolves nothing else.
   */
  @Override
  public MetadataService getMetadataService() {
    return registry.lookupByType(MetadataService.class).orElse(new MetadataService() {

      @Override
      public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(Location location) {
        Element operation = findComponent(location);
        Optional<StandInConnector> connector = StandInConnector.all(classLoader).stream()
            .filter(c -> c.getNamespace().equals(operation.getNamespaceURI())).findFirst();
        if (!connector.isPresent() || !operation.hasAttribute("config-ref")) {
          return MetadataResult.failure("The runtime stand-in resolves no metadata of " + operation.getTagName());
        }
        MetadataResult<MetadataType> output =
            connector.get().getOutputType(findGlobalElement(operation.getAttribute("config-ref")), operation);
        return !output.isSuccess() ? MetadataResult.failure(output.getFailures())
            : MetadataResult.success(new ComponentMetadataDescriptor<>(new ImmutableOperationModel(
                operation.getLocalName(), "", emptyList(), emptyList(), new ImmutableOutputModel("", output.get(), true, emptySet()),
                null, true, null, true, false, false, null, emptySet(), null, null, emptySet(), emptySet(), null)));
      }

      @Override
      public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(Location location, MetadataKey key) {
        return getOperationMetadata(location);
      }

      @Override
      public MetadataResult<MetadataKeysContainer> getMetadataKeys(Location location) {
        throw new UnsupportedOperationException("The runtime stand-in runs no flows and resolves no metadata");
      }

      @Override
      public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(Location location) {
        throw new UnsupportedOperationException("The runtime stand-in runs no flows and resolves no source metadata");
      }

      @Override
      public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(Location location, MetadataKey key) {
        return getSourceMetadata(location);
      }

      @Override
      public MetadataResult<MetadataKeysContainer> getEntityKeys(Location location) {
        throw new UnsupportedOperationException("The runtime stand-in resolves no entity keys");
      }

      @Override
      public MetadataResult<TypeMetadataDescriptor> getEntityMetadata(Location location, MetadataKey key) {
        throw new UnsupportedOperationException("The runtime stand-in resolves no entity metadata");
      }

      @Override
      public void disposeCache(String id) {
        // nothing is kept
      }
    });
  }

  /** The element at the location: its global element, then the child elements its numbered parts name. */
  Element findComponent(Location location) {
    Element element = findGlobalElement(location.getGlobalName());
    for (String part : location.getParts()) {
      if (part.chars().allMatch(Character::isDigit)) {
        int index = Integer.parseInt(part);
        Node child = element.getFirstChild();
        for (int i = -1; child != null; child = child.getNextSibling()) {
          if (child instanceof Element && ++i == index) {
            break;
          }
        }
        if (child == null) {
          throw new IllegalArgumentException("No component at " + location + " in " + name);
        }
        element = (Element) child;
      }
    }
    return element;
  }

  @Override
  public ValueProviderService getValueProviderService() {
    return registry.lookupByType(ValueProviderService.class).orElseThrow(
        () -> new UnsupportedOperationException("The runtime stand-in runs no flows and provides no values"));
  }

  /**
   * The connectivity service registered in the artifact, else one that finds the global element the location names
   * in the artifact's configuration files and hands it to the connector of its namespace.
   */
  @Override
  public ConnectivityTestingService getConnectivityTestingService() {
    return registry.lookupByType(ConnectivityTestingService.class).orElse(location -> {
      Element element = findGlobalElement(location.getGlobalName());
      return StandInConnector.all(classLoader).stream()
          .filter(connector -> connector.getNamespace().equals(element.getNamespaceURI())).findFirst()
          .orElseThrow(() -> new UnsupportedOperationException("The runtime stand-in opens no connections of "
              + element.getNamespaceURI()))
          .testConnection(element);
    });
  }

  /**
   * The top-level element named so in the artifact's configuration files (its XML files whose root is a mule element).
   */
  Element findGlobalElement(String globalName) {
    try (FileSystem jar = location.isDirectory() ? null : FileSystems.newFileSystem(location.toPath());
        Stream<Path> files = Files.walk(jar == null ? location.toPath() : jar.getPath("/"))) {
      for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
        Element found = findGlobalElement(Files.readAllBytes(file), globalName);
        if (found != null) {
          return found;
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Unreadable artifact " + location, e);
    }
    throw new IllegalArgumentException("No global element " + globalName + " in " + name);
  }

  private static Element findGlobalElement(byte[] xml, String globalName) {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    } catch (Exception e) {
      return null;
    }
    if (!"mule".equals(root.getLocalName())) {
      return null;
    }
    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && globalName.equals(((Element) child).getAttribute("name"))) {
        return (Element) child;
      }
    }
    return null;
  }

  @Override
  public Domain getDomain() {
    return domain;
  }

  @Override
  public ApplicationStatus getStatus() {
    return status;
  }
}
