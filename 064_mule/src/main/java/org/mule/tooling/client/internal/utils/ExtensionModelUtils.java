package org.mule.tooling.client.internal.utils;

import static java.lang.String.format;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.transfer.ArtifactNotFoundException;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels;
import org.mule.runtime.api.meta.model.construct.HasConstructModels;
import org.mule.runtime.api.meta.model.operation.HasOperationModels;
import org.mule.runtime.api.meta.model.source.HasSourceModels;
import org.mule.runtime.api.meta.model.util.ExtensionWalker;
import org.mule.runtime.api.util.Reference;
import org.mule.tooling.client.api.connectivity.BundleNotFoundException;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * Static helpers that build DSL contexts, resolve plugin extension models and locate runtime
 * models matching tooling model names.
 */
public final class ExtensionModelUtils {

    private ExtensionModelUtils() {
    }

    /**
     * Creates the {@link DslResolvingContext} using the list of {@link ExtensionModel extensionModels} passed.
     *
     * @param muleModels The extension models declared by Mule.
     * @param artifactPlugins The extension models declared by the plugins.
     *
     * @return An instance of the {@link DslResolvingContext}
     */
    public static DslResolvingContext createDslResolvingContext(List<ExtensionModel> muleModels,
                                                                List<ExtensionModel> artifactPlugins) {
        // The set drops duplicate models and iterates the Mule models first. Both lists must be
        // non-null.
        return DslResolvingContext.getDefault(ImmutableSet.<ExtensionModel>builder()
                .addAll(muleModels)
                .addAll(artifactPlugins)
                .build());
    }

    /**
     * Transforms the {@link ArtifactDescriptor artifactDescriptors} into {@link BundleDescriptor bundleDescriptors}
     *
     * @param artifactDescriptors The list of {@link ArtifactDescriptor} to transform.
     * @return The list of {@link BundleDescriptor} parsed.
     */
    public static List<BundleDescriptor> toBundleDescriptors(List<ArtifactDescriptor> artifactDescriptors) {
        // The artifact's extension becomes the bundle type, and the order of the input list is
        // kept.
        return artifactDescriptors.stream()
                .map(descriptor -> new BundleDescriptor.Builder()
                        .setArtifactId(descriptor.getArtifactId())
                        .setClassifier(descriptor.getClassifier())
                        .setGroupId(descriptor.getGroupId())
                        .setType(descriptor.getExtension())
                        .setVersion(descriptor.getVersion())
                        .build()).collect(Collectors.toList());
    }

    /**
     * Using the list of {@link BundleDescriptor pluginBundleDescriptors} resolve the {@link ExtensionModel} associated to it,
     * and then return it.
     *
     * @param mavenClient The client which will be used to resolve {@link BundleDependency bundleDependencies} from
     * {@link BundleDescriptor pluginBundleDescriptors}
     * @param muleRuntimeExtensionModelProvider The provider used to retrieve {@link ExtensionModel extensionModels}
     * from the resolved plugin dependencies.
     * @param pluginBundleDescriptors The list of {@link BundleDescriptor} which will be used to resolve the
     * {@link ExtensionModel extensionModels}.
     * @return a valid {@link List} of resolved {@link ExtensionModel extensionModels}.
     */
    public static List<ExtensionModel> resolveExtensionModels(MavenClient mavenClient,
                                                              MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider,
                                                              List<BundleDescriptor> pluginBundleDescriptors) {
        List<BundleDependency> pluginDependencies;

        try {
            // All descriptors are resolved in a single call, so one missing artifact fails the
            // whole list.
            pluginDependencies = mavenClient.resolvePluginBundleDescriptorsDependencies(pluginBundleDescriptors);
        } catch (Exception e) {

            // Extract the real Exception from the cause chain
            throw Throwables.getCausalChain(e).stream()
                    .filter(exception -> exception.getClass().equals(ArtifactNotFoundException.class) ||
                            exception.getClass().equals(ArtifactResolutionException.class))
                    .findFirst()
                    .map(exception -> (RuntimeException) new BundleNotFoundException(exception.getMessage(), (Exception) exception))
                    .orElse(new MuleRuntimeException(e));
        }

        // Dependencies that yield no extension model are dropped. The result can therefore be
        // shorter than the dependency list, or empty.
        return pluginDependencies
                .stream()
                .map(pluginBundleDependency -> muleRuntimeExtensionModelProvider.getExtensionModel(pluginBundleDependency).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Searches a {@link NamedObject} with the specified configuration {@code name}
     * @param extension The extension where to search in
     * @param config The configuration to find
     * @return a {@link NamedObject} if found
     *
     * @throws IllegalStateException if {@code name} is not found
     */
    public static NamedObject find(ExtensionModel extension, ConfigurationModel config) {
        // The tooling-side model is matched to the runtime model by name only. The walker stops at
        // the first match, so with duplicate names the earliest one visited wins.
        return doFind(extension.getName(), config.getName(), "CONFIG", reference -> new ExtensionWalker() {

            @Override
            protected void onConfiguration(org.mule.runtime.api.meta.model.config.ConfigurationModel model) {
                if (model.getName().equals(config.getName())) {
                    reference.set(model);
                    stop();
                }
            }
        }.walk(extension));
    }

    /**
     * Searches a {@link NamedObject} with the specified connection provider {@code name}
     * @param extension The extension where to search in
     * @param component The connection provider to find
     * @return a {@link NamedObject} if found
     *
     * @throws IllegalStateException if {@code name} is not found
     */
    public static NamedObject find(ExtensionModel extension, ConnectionProviderModel component) {
        // Uses the same name-only lookup as for configurations, across the connection providers
        // the walker visits.
        return doFind(extension.getName(), component.getName(), "CONNECTION", reference -> new ExtensionWalker() {

            @Override
            protected void onConnectionProvider(HasConnectionProviderModels owner,
                                                org.mule.runtime.api.meta.model.connection.ConnectionProviderModel model) {
                if (model.getName().equals(component.getName())) {
                    reference.set(model);
                    stop();
                }
            }
        }.walk(extension));
    }

    /**
     * Searches a {@link NamedObject} with the specified construct {@code name}.
     * @param extension The extension where to search in
     * @param construct The construct to find
     * @return a {@link NamedObject} if found
     *
     * @throws IllegalStateException if {@code name} is not found
     */
    public static NamedObject find(ExtensionModel extension, ConstructModel construct) {
        // Name-only lookup across constructs; the first hit stops the walk.
        return doFind(extension.getName(), construct.getName(), "CONSTRUCT", reference -> new ExtensionWalker() {

            @Override
            protected void onConstruct(HasConstructModels owner, org.mule.runtime.api.meta.model.construct.ConstructModel model) {
                if (model.getName().equals(construct.getName())) {
                    reference.set(model);
                    stop();
                }
            }
        }.walk(extension));
    }

    /**
     * Searches a {@link NamedObject} with the specified operation {@code name}.
     * @param extension The extension where to search in
     * @param operation the operation to find
     * @return a {@link NamedObject} if found
     *
     * @throws IllegalStateException if {@code name} is not found
     */
    public static NamedObject find(ExtensionModel extension, OperationModel operation) {
        // Name-only lookup across operations; the first hit stops the walk.
        return doFind(extension.getName(), operation.getName(), "OPERATION", reference -> new ExtensionWalker() {

            @Override
            protected void onOperation(HasOperationModels owner, org.mule.runtime.api.meta.model.operation.OperationModel model) {
                if (model.getName().equals(operation.getName())) {
                    reference.set(model);
                    stop();
                }
            }
        }.walk(extension));
    }

    /**
     * Searches a {@link NamedObject} with the specified source {@code name}.
     * @param extension The extension where to search in
     * @param source the source to find
     * @return a {@link NamedObject} if found
     *
     * @throws IllegalStateException if {@code name} is not found
     */
    public static NamedObject find(ExtensionModel extension, SourceModel source) {
        // Name-only lookup across sources; the first hit stops the walk.
        return doFind(extension.getName(), source.getName(), "SOURCE", reference -> new ExtensionWalker() {

            @Override
            protected void onSource(HasSourceModels owner, org.mule.runtime.api.meta.model.source.SourceModel model) {
                if (model.getName().equals(source.getName())) {
                    reference.set(model);
                    stop();
                }
            }
        }.walk(extension));
    }

    /**
     * The consumer must fill the reference before returning. An unset reference means no match and
     * raises IllegalStateException naming the component, kind and extension.
     */
    private static NamedObject doFind(String extension, String component, String kind, Consumer<Reference<NamedObject>> consumer) {
        Reference<NamedObject> reference = new Reference<>();
        consumer.accept(reference);

        NamedObject result = reference.get();
        if (result == null) {
            throw new IllegalStateException(format("Component [%s] of type [%s] was not found in extension [%s]",
                    component, kind, extension));
        }

        return result;
    }

    private static org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor toArtifactBundleDescriptor(BundleDescriptor bundleDescriptor) {
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.Builder builder = new org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.Builder()
                .setGroupId(bundleDescriptor.getGroupId())
                .setArtifactId(bundleDescriptor.getArtifactId())
                .setVersion(bundleDescriptor.getVersion())
                .setType(bundleDescriptor.getType());

        bundleDescriptor.getClassifier().ifPresent(classifier -> builder.setClassifier(classifier));

        return builder.build();
    }
}
