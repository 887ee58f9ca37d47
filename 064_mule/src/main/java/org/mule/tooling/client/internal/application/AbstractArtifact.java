/*
 * Subclasses supply the class loader, the parent links, the configuration resource names and the
 * deploy and undeploy calls; this class builds the rest on first use. The extension models are the
 * runtime's plus those loaded from the parent's and the artifact's plug-in class loaders. The
 * configuration model is parsed from the resources with those models and the parent's AST.
 * evaluateWithRemoteArtifact and dispose share the deployed flag and the remote id under the
 * instance lock, so the artifact is deployed once until it is disposed.
 */
package org.mule.tooling.client.internal.application;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.ToolingArtifactContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What applications and domains share: their content on local disk, their descriptor, their deployment properties, a class
 * loader, extension models and configuration model made on first use, and their deployment to the runtime of the agent,
 * made on the first remote call and undone when the artifact is disposed.
 */
public abstract class AbstractArtifact<D extends ArtifactDescriptor> implements Artifact {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractArtifact.class);

  protected final String id;
  protected final ArtifactResources artifactResources;
  protected final D artifactDescriptor;
  protected final Map<String, String> properties;
  /**
   * This field is not final because setContext may replace it. The extension models, deployment
   * and undeployment read it when they run, so a replacement applies to whatever has not run yet.
   */
  protected ToolingArtifactContext context;

  private final LazyValue<ToolingArtifactClassLoader> artifactClassLoader;
  private final LazyValue<List<ExtensionModel>> extensionModels;
  private final LazyValue<ToolingApplicationModel> applicationModel;

  private ArtifactDeployer artifactDeployer;
  /**
   * Read and written only in the two synchronized methods.
   */
  private boolean deployed;
  private String remoteArtifactId;

  protected AbstractArtifact(String id, ArtifactResources artifactResources, D artifactDescriptor, ToolingArtifactContext context,
                             Map<String, String> properties) {
    this.id = requireNonNull(id, "id cannot be null");
    this.artifactResources = requireNonNull(artifactResources, "artifactResources cannot be null");
    this.artifactDescriptor = requireNonNull(artifactDescriptor, "artifactDescriptor cannot be null");
    this.context = requireNonNull(context, "context cannot be null");
    this.properties = requireNonNull(properties, "properties cannot be null");
    // Only the lazy values are created; nothing is loaded or parsed at construction.
    this.artifactClassLoader = new LazyValue<>(this::newToolingArtifactClassLoader);
    this.extensionModels = new LazyValue<>(this::loadExtensionModels);
    this.applicationModel = new LazyValue<>(this::newToolingApplicationModel);
    // Bound to deployToRuntime, which fetches the agent only when a deployment happens.
    this.artifactDeployer = this::deployToRuntime;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getArtifactName() {
    // The name comes from the class loader, so calling this forces the class loader to be created.
    return getArtifactClassLoader().getArtifactId();
  }

  @Override
  public File getRootArtifactFile() {
    return artifactResources.getRootArtifactFile();
  }

  public URL getArtifactUrlContent() {
    return artifactResources.getArtifactUrlContent();
  }

  public ArtifactType getArtifactType() {
    return artifactResources.getArtifactType();
  }

  @Override
  public Map<String, String> getProperties() {
    return properties;
  }

  @Override
  public void setContext(ToolingArtifactContext context) {
    this.context = requireNonNull(context, "context cannot be null");
  }

  @Override
  public ToolingArtifactClassLoader getArtifactClassLoader() {
    return artifactClassLoader.get();
  }

  /** The class loaders of the plug-ins the artifact sees: its parent's, then its own. */
  public List<ArtifactClassLoader> getArtifactPluginClassLoaders() {
    // The parent's loaders come first, and a new list is returned on each call.
    List<ArtifactClassLoader> classLoaders = new ArrayList<>(getParentArtifactPluginClassLoaders());
    classLoaders.addAll(getArtifactClassLoader().getArtifactPluginClassLoaders());
    return classLoaders;
  }

  @Override
  public List<ExtensionModel> getExtensionModels() {
    return extensionModels.get();
  }

  @Override
  public ToolingApplicationModel getApplicationModel() {
    return applicationModel.get();
  }

  protected abstract ToolingArtifactClassLoader newToolingArtifactClassLoader();

  protected abstract List<ArtifactClassLoader> getParentArtifactPluginClassLoaders();

  /** The model of the parent artifact's configuration, if the artifact has a parent. */
  protected abstract Optional<ToolingApplicationModel> getParentApplicationModel();

  protected abstract List<String> getConfigResources();

  /** Deploys the artifact to the agent's runtime, inside the parent's deployment of that id (null: none). */
  protected abstract String deploy(String parentRemoteArtifactId, RuntimeToolingService runtimeToolingService);

  /** The id of the parent's deployment, deploying the parent first if needed; null for an artifact without parent. */
  protected abstract String getParentRemoteArtifactId();

  protected abstract void undeploy(String remoteArtifactId, RuntimeToolingService runtimeToolingService);

  private String deployToRuntime(String parentRemoteArtifactId) {
    // Per the context's contract, this throws when the client has no agent configuration. The
    // caller then leaves deployed false, so the next remote call tries again.
    return deploy(parentRemoteArtifactId, context.getRuntimeToolingService());
  }

  private List<ExtensionModel> loadExtensionModels() {
    MuleRuntimeExtensionModelProvider provider = context.getMuleRuntimeExtensionModelProvider();
    // Copied into a new list so that adding the plug-ins' models does not touch the provider's
    // list; the runtime models come first.
    List<ExtensionModel> models = new ArrayList<>(provider.getRuntimeExtensionModels());
    models.addAll(provider.loadExtensionModels(getArtifactPluginClassLoaders()));
    return models;
  }

  private ToolingApplicationModel newToolingApplicationModel() {
    // Configuration names are resolved as resources of the artifact's class loader.
    ClassLoader classLoader = getArtifactClassLoader().getClassLoader();
    Optional<ToolingApplicationModel> parent = getParentApplicationModel();
    List<Pair<String, InputStream>> configs = new ArrayList<>();
    try {
      for (String config : getConfigResources()) {
        InputStream content = classLoader.getResourceAsStream(config);
        // A missing resource stops the build with a ToolingException that names the file and the
        // artifact id; the finally block closes the streams opened so far.
        if (content == null) {
          throw new ToolingException(format("Configuration file '%s' cannot be found in artifact '%s'", config, id));
        }
        configs.add(new Pair<>(config, content));
      }
      // The extension models go in as a set, so duplicates collapse; without a parent, the parser
      // gets null.
      ArtifactAst ast = AstXmlParser.builder().withExtensionModels(new HashSet<>(getExtensionModels()))
          .withParentArtifact(parent.map(ToolingApplicationModel::getMuleApplicationModel).orElse(null)).build().parse(configs);
      // Each property is looked up in the artifact's properties map, and a missing key resolves to
      // an empty Optional.
      ConfigurationProperties configurationProperties = property -> Optional.ofNullable(properties.get(property));
      return new ToolingApplicationModel(parent.orElse(null), ast, configurationProperties, classLoader);
    } catch (ToolingException e) {
      // Rethrown as is, so a missing-file error is not wrapped again by the catch below.
      throw e;
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating the configuration model of artifact '%s'", id), e);
    } finally {
      // Runs on success and on failure alike, closing every stream collected and ignoring close
      // errors.
      configs.forEach(config -> closeQuietly(config.getSecond()));
    }
  }

  /**
   * Runs the function with the id the artifact has in the agent's runtime, deploying it there on the first call.
   */
  protected synchronized <R> R evaluateWithRemoteArtifact(BiFunction<String, RuntimeToolingService, R> function) {
    if (!deployed) {
      // The parent is resolved first, which may deploy it, while this artifact's lock is held.
      remoteArtifactId = artifactDeployer.deploy(getParentRemoteArtifactId());
      // Set only after deploy returns, so a failed deployment is tried again on the next call.
      deployed = true;
    }
    // The function also runs under the lock, so remote calls on one artifact run one at a time.
    return function.apply(remoteArtifactId, context.getRuntimeToolingService());
  }

  /** Undeploys the artifact from the agent's runtime (if it was deployed), closes its class loader and deletes its content. */
  @Override
  public synchronized void dispose() {
    if (deployed) {
      try {
        // An undeploy failure is logged, not thrown, and deployed is still cleared, so disposal
        // goes on.
        undeploy(remoteArtifactId, context.getRuntimeToolingService());
      } catch (Exception e) {
        LOGGER.warn("Couldn't undeploy artifact '{}' from the runtime: {}", remoteArtifactId, e.getMessage());
      }
      deployed = false;
    }
    // Checked so that disposing does not create a class loader just to close it.
    if (artifactClassLoader.isComputed()) {
      artifactClassLoader.get().dispose();
    }
    // The resources are disposed even when the artifact was never deployed.
    artifactResources.dispose();
  }

  private static void closeQuietly(InputStream stream) {
    try {
      stream.close();
    } catch (IOException e) {
      // nothing was written to it
    }
  }

  @Override
  public String toString() {
    // For example, a subclass named AppArtifact with id "a1" prints "AppArtifact[a1]".
    return getClass().getSimpleName() + "[" + id + "]";
  }
}
