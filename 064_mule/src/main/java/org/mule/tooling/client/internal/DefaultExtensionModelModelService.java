/*
 * Loads the ExtensionModel of a Mule plugin for tooling. The plugin can be given as an Artifact, a
 * folder or an archive. Its descriptor is read and a class loader is built for it on top of the
 * container class loader. The model then comes from an extension manifest, or else from the
 * descriptor's loader property. The constructor discovers container modules once, from the JRE and
 * from mule-module.properties files, and builds the container class loader used as parent on each
 * call. Dependencies are resolved through the caller's ArtifactResolver, and archived plugin
 * dependencies are extracted into a per-call temporary folder that is deleted when the call ends.
 */
package org.mule.tooling.client.internal;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.container.api.ModuleRepository;
import org.mule.runtime.container.api.MuleModule;
import org.mule.runtime.container.internal.CompositeModuleDiscoverer;
import org.mule.runtime.container.internal.ContainerClassLoaderFactory;
import org.mule.runtime.container.internal.JreModuleDiscoverer;
import org.mule.runtime.container.internal.ModuleDiscoverer;
import org.mule.runtime.core.util.PropertiesUtils;
import org.mule.runtime.deployment.model.api.artifact.DependenciesProvider;
import org.mule.runtime.deployment.model.api.artifact.DependencyNotFoundException;
import org.mule.runtime.deployment.model.api.plugin.ArtifactPluginClassLoaderFactory;
import org.mule.runtime.deployment.model.api.plugin.ArtifactPluginDescriptor;
import org.mule.runtime.deployment.model.api.plugin.ArtifactPluginRepository;
import org.mule.runtime.deployment.model.api.plugin.LoaderDescriber;
import org.mule.runtime.deployment.model.internal.plugin.BundlePluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingPluginClassLoaderBuilder;
import org.mule.runtime.extension.api.loader.ExtensionModelLoader;
import org.mule.runtime.extension.api.manifest.ExtensionManifest;
import org.mule.runtime.extension.api.persistence.manifest.ExtensionManifestXmlSerializer;
import org.mule.runtime.module.artifact.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.classloader.DeployableArtifactClassLoaderFactory;
import org.mule.runtime.module.artifact.classloader.MuleDeployableArtifactClassLoader;
import org.mule.runtime.module.artifact.descriptor.ArtifactDescriptor;
import org.mule.runtime.module.artifact.descriptor.BundleDescriptor;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorFactory;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;
import org.mule.runtime.module.deployment.impl.internal.plugin.MuleExtensionModelLoaderManager;
import org.mule.runtime.module.extension.internal.loader.ExtensionModelLoaderRepository;
import org.mule.runtime.module.extension.internal.loader.java.JavaExtensionModelLoader;
import org.mule.tooling.client.api.dependencies.Artifact;
import org.mule.tooling.client.api.dependencies.ArtifactResolver;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExtensionModelModelService implements ExtensionModelService
{

    /**
     * Prefix for resources looked up through the plugin class loader, such as the extension
     * manifest.
     */
    private static final String META_INF_FOLDER = "/META-INF";

    /**
     * Lists container modules by running the discoverer each time it is asked; it is assigned in
     * the constructor and shared by the container and plugin class loader factories.
     */
    private ModuleRepository moduleRepository = null;
    private ArtifactPluginDescriptorFactory artifactPluginDescriptorFactory = new ArtifactPluginDescriptorFactory();
    /**
     * Shares the descriptor factory above, so that folder plugins and archived plugins produce
     * descriptors the same way.
     */
    private ArtifactPluginDescriptorLoader artifactPluginDescriptorLoader = new ArtifactPluginDescriptorLoader(artifactPluginDescriptorFactory);
    private ContainerClassLoaderFactory containerClassLoaderFactory;
    /**
     * Built once in the constructor, and set as the parent of every plugin class loader in
     * resolveExtensionModel.
     */
    private ArtifactClassLoader containerArtifactClassLoader;

    public DefaultExtensionModelModelService()
    {
        // Modules come from the JRE and from every META-INF/mule-module.properties visible to this
        // class's loader; duplicate module names only produce a warning.
        ModuleDiscoverer moduleDiscoverer = new CompositeModuleDiscoverer(new ModuleDiscoverer[] {new JreModuleDiscoverer(), new DuplicateClasspathModuleDiscoverer(getClass().getClassLoader())});
        moduleRepository = moduleDiscoverer::discover;
        containerClassLoaderFactory = new ContainerClassLoaderFactory(moduleRepository);
        containerArtifactClassLoader = containerClassLoaderFactory.createContainerClassLoader(getClass().getClassLoader());

    }

    @Override
    public Optional<ExtensionModel> loadExtensionModel(Artifact plugin, ArtifactResolver artifactResolver)
    {
        // Turns the artifact coordinates into a local file through the resolver, then follows the
        // same path as a plugin given as a File.
        return loadExtensionModel(artifactResolver.resolveArtifact(plugin),artifactResolver);
    }

    @Override
    public Optional<ExtensionModel> loadExtensionModel(File plugin, ArtifactResolver artifactResolver)
    {
        // A fresh temporary folder per call holds the extracted plugin and any extracted
        // mule-plugin dependencies.
        final File tempFolder = Files.createTempDir();
        try
        {
            ArtifactPluginDescriptor artifactPluginDescriptor;
            // A folder is read as an already expanded plugin; anything else is treated as an
            // archive and unpacked into the temporary folder.
            if(plugin.isDirectory())
            {
                artifactPluginDescriptor = artifactPluginDescriptorFactory.create(plugin);
            }
            else
            {
                artifactPluginDescriptor = artifactPluginDescriptorLoader.load(plugin, tempFolder);
            }

            // The dependencies provider shares the same temporary folder and loader, so dependency
            // archives are extracted next to the plugin.
            return resolveExtensionModel(new DelegateDependenciesProvider(tempFolder, artifactResolver, artifactPluginDescriptorLoader), artifactPluginDescriptor);
        }
        catch (Exception e)
        {
            // Any failure, checked or runtime, reaches the caller as a ToolingException that
            // carries the plugin's absolute path.
            throw new ToolingException("Error while loading ExtensionModel for plugin: " + plugin.getAbsolutePath(), e);
        }
        finally
        {
            // Runs whether or not loading succeeded, removing the extracted plugin and
            // dependencies once the model has been built.
            FileUtils.deleteQuietly(tempFolder);
        }
    }

    /**
     * Builds a class loader for the plugin and its resolved dependencies, then asks
     * getExtensionModel for the model. The plugin class loader is disposed first, and then the
     * container class loader, both in finally blocks, so this also happens when loading throws.
     */
    private Optional<ExtensionModel> resolveExtensionModel(DependenciesProvider dependenciesProvider, ArtifactPluginDescriptor artifactPluginDescriptor) throws IOException, MuleException
    {
        // The empty plugin repository means that no container-provided plugins are added. Only the
        // dependencies the descriptor names, as resolved by the provider, are included.
        ToolingPluginClassLoaderBuilder builder = new ToolingPluginClassLoaderBuilder(new TemporaryArtifactClassLoaderFactory(), new EmptyArtifactPluginRepository(), new ArtifactPluginClassLoaderFactory(moduleRepository), artifactPluginDescriptor, new BundlePluginDependenciesResolver(artifactPluginDescriptorFactory, dependenciesProvider));

        try
        {
            // The parent must be set before build(), because the plugin loader delegates to the
            // container class loader for runtime and JRE classes.
            builder.setParentClassLoader(containerArtifactClassLoader);
            ArtifactClassLoader pluginClassLoader = builder.build();
            try
            {
                // Loader manager backed by the container class loader; it has to be started before
                // getExtensionModel looks up loaders by describer id.
                MuleExtensionModelLoaderManager extensionModelLoaderRepository = new MuleExtensionModelLoaderManager(containerArtifactClassLoader);
                extensionModelLoaderRepository.start();
                return getExtensionModel(artifactPluginDescriptor, pluginClassLoader, extensionModelLoaderRepository);
            }
            finally
            {
                pluginClassLoader.dispose();
            }
        }
        finally
        {
            containerArtifactClassLoader.dispose();
        }
    }

    /**
     * Picks how to load the model in a fixed order. A META-INF/extension-manifest.xml found
     * through the plugin class loader wins. Otherwise the descriptor's extension model loader
     * property is used. Without either, the result is empty and no error is raised.
     */
    private Optional<ExtensionModel> getExtensionModel(ArtifactPluginDescriptor artifactPluginDescriptor, ArtifactClassLoader pluginClassLoader, ExtensionModelLoaderRepository extensionModelLoaderRepository)
    {
        final URL manifestUrl = pluginClassLoader.findResource(META_INF_FOLDER + "/extension-manifest.xml");
        if (manifestUrl != null)
        {
            final ExtensionManifest extensionManifest = parseExtensionManifestXml(manifestUrl);
            Map<String, Object> params = new HashMap<>();
            // The Java loader is given the describer's "type" property and the manifest version as
            // its only parameters.
            params.put("type", extensionManifest.getDescriberManifest().getProperties().get("type"));
            params.put("version", extensionManifest.getVersion());
            return Optional.of(new JavaExtensionModelLoader().loadExtensionModel(pluginClassLoader.getClassLoader(), params));
        }
        else if (artifactPluginDescriptor.getExtensionModelDescriptorProperty().isPresent())
        {
            // The describer id in this property must match a loader known to the started manager;
            // otherwise an IllegalArgumentException naming the id and the plugin is thrown.
            LoaderDescriber descriptorProperty = artifactPluginDescriptor.getExtensionModelDescriptorProperty().get();

            ExtensionModelLoader extensionModelLoader = extensionModelLoaderRepository.getExtensionModelLoader(descriptorProperty).orElseThrow(() -> new IllegalArgumentException(String.format("The identifier '%s' does not match with the describers available to generate an ExtensionModel (working with the plugin '%s')", descriptorProperty.getId(), artifactPluginDescriptor.getName())));
            // The describer's own attributes are handed to the loader unchanged.
            final ExtensionModel extensionModel = extensionModelLoader.loadExtensionModel(pluginClassLoader.getClassLoader(), descriptorProperty.getAttributes());
            return Optional.of(extensionModel);
        }

        else
        {
            return Optional.empty();
        }
    }

    /**
     * Reads the whole manifest into a string and deserializes it; the try-with-resources closes
     * the stream on both success and failure.
     */
    private ExtensionManifest parseExtensionManifestXml(URL manifestUrl) {
        try (final InputStream manifestStream = manifestUrl.openStream()) {
            return new ExtensionManifestXmlSerializer().deserialize(IOUtils.toString(manifestStream));
        } catch (IOException e) {
            // I/O failures become an unchecked MuleRuntimeException that includes the manifest
            // URL.
            throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Could not read extension manifest on plugin " + manifestUrl.toString()), e);
        }
    }

    /**
     * Creates the plugin's deployable class loader from the URLs in the descriptor's class loader
     * model, with the parent's class loader and lookup policy, and with the already built
     * dependency plugin class loaders.
     */
    private class TemporaryArtifactClassLoaderFactory implements DeployableArtifactClassLoaderFactory<ArtifactDescriptor>
    {

        @Override
        public ArtifactClassLoader create(String artifactId, ArtifactClassLoader parent, ArtifactDescriptor descriptor, List<ArtifactClassLoader> artifactPluginClassLoaders)
        {
            return new MuleDeployableArtifactClassLoader(artifactId,
                                                         descriptor,
                                                         descriptor.getClassLoaderModel().getUrls(),
                                                         parent.getClassLoader(),
                                                         parent.getClassLoaderLookupPolicy(),
                                                         artifactPluginClassLoaders);
        }
    }

    /**
     * Reports no container plugin descriptors, so the class loader builder adds only plugins found
     * through the dependencies provider.
     */
    private class EmptyArtifactPluginRepository implements ArtifactPluginRepository
    {
        @Override
        public List<ArtifactPluginDescriptor> getContainerArtifactPluginDescriptors()
        {
            return Collections.emptyList();
        }
    }

    /**
     * Resolves each dependency bundle to a local file through the caller's ArtifactResolver, and
     * expands mule-plugin archives into the shared temporary folder.
     */
    private class DelegateDependenciesProvider implements DependenciesProvider
    {

        /**
         * Classifier that marks a bundle as a Mule plugin which must be unpacked before use.
         */
        public static final String MULE_PLUGIN = "mule-plugin";
        private File tempFolder;
        private ArtifactResolver artifactResolver;
        private ArtifactPluginDescriptorLoader artifactPluginDescriptorLoader;

        public DelegateDependenciesProvider(File tempFolder, ArtifactResolver artifactResolver, ArtifactPluginDescriptorLoader artifactPluginDescriptorLoader)
        {
            this.tempFolder = tempFolder;
            this.artifactResolver = artifactResolver;
            this.artifactPluginDescriptorLoader = artifactPluginDescriptorLoader;
        }

        @Override
        public File resolve(BundleDescriptor bundleDescriptor)
        {
            try
            {
                File bundleFile;
                // Maps each coordinate of the bundle descriptor onto an Artifact, with the bundle
                // type used as the extension.
                bundleFile = artifactResolver.resolveArtifact(Artifact.newBuilder()
                        .withGroupId(bundleDescriptor.getGroupId())
                        .withArtifactId(bundleDescriptor.getArtifactId())
                        .withExtension(bundleDescriptor.getType())
                        .withVersion(bundleDescriptor.getVersion())
                        .withClassifier(bundleDescriptor.getClassifier().get())
                        .build());
                // An absent classifier counts as not being a plugin.
                Boolean isMulePlugin = bundleDescriptor.getClassifier()
                        .map(c -> c.equals(MULE_PLUGIN)).orElse(false);
                // A plugin that resolves to an archive file is extracted. The returned file
                // becomes the descriptor's root folder instead of the archive. A plugin that
                // already resolves to a folder is returned as is.
                if (isMulePlugin && bundleFile.isFile())
                {
                    ArtifactPluginDescriptor artifactPluginDescriptor = artifactPluginDescriptorLoader.load(bundleFile, tempFolder);
                    bundleFile = artifactPluginDescriptor.getRootFolder();
                }

                return bundleFile;
            }
            catch (DependencyNotFoundException e)
            {
                // Rethrown as is, so the resolver's own not-found error is not wrapped a second
                // time.
                throw e;
            }
            catch (Exception e)
            {
                // any other failure is reported as a DependencyNotFoundException
                throw new DependencyNotFoundException(e.getMessage());
            }
        }
    }

    /**
     * Builds MuleModule entries from every META-INF/mule-module.properties visible to the given
     * class loader. A repeated module name is logged as a warning, and both entries are still
     * kept.
     */
    private class DuplicateClasspathModuleDiscoverer implements ModuleDiscoverer {
        private final Logger logger = LoggerFactory.getLogger(getClass());
        private final ClassLoader classLoader;
        public DuplicateClasspathModuleDiscoverer(ClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        @Override
        public List<MuleModule> discover() {
            List<MuleModule> modules = new LinkedList<MuleModule>();
            Set<String> moduleNames = new HashSet<>();

            try {
                for (Properties moduleProperties : PropertiesUtils.discoverProperties(classLoader, "META-INF/mule-module.properties")) {
                    MuleModule module = createModule(moduleProperties);
                    // The warning does not skip the module. For example, two files that both
                    // declare module.name=foo give two list entries and one warning.
                    if (moduleNames.contains(module.getName())) {
                        logger.warn(String.format("Module '%s' was already defined", module.getName()));
                    }
                    moduleNames.add(module.getName());
                    modules.add(module);
                }
            } catch (IOException e) {
                // A failure to read the properties resources stops discovery with an unchecked
                // exception.
                throw new RuntimeException("Cannot discover mule modules", e);
            }

            return modules;
        }

        /**
         * Missing or empty properties give empty sets, so a module file that declares only
         * module.name still produces a valid MuleModule.
         */
        private MuleModule createModule(Properties moduleProperties) {
            final String moduleName = (String) moduleProperties.get("module.name");
            final Set<String> modulePackages = getExportedPackageByProperty(moduleProperties, "artifact.export.classPackages");
            final Set<String> modulePaths = getExportedResourcePaths(moduleProperties);
            final Set<String> modulePrivilegedPackages = getExportedPackageByProperty(moduleProperties, "artifact.privileged.classPackages");
            final Set<String> privilegedArtifacts = getPrivilegedArtifactIds(moduleProperties);

            return new MuleModule(moduleName, modulePackages, modulePaths, modulePrivilegedPackages, privilegedArtifacts);
        }

        /**
         * Splits the comma-separated artifact ids and skips entries that are blank after trimming;
         * an absent or empty property gives an empty set.
         */
        private Set<String> getPrivilegedArtifactIds(Properties moduleProperties) {
            final String privilegedArtifactsProperty = (String) moduleProperties.get("artifact.privileged.artifacts");
            Set<String> privilegedArtifacts;
            final Set<String> artifactsIds = new HashSet<>();
            if (!StringUtils.isEmpty(privilegedArtifactsProperty)) {
                for (String artifactName : privilegedArtifactsProperty.split(",")) {
                    if (!StringUtils.isEmpty(artifactName.trim())) {
                        artifactsIds.add(artifactName);
                    }
                }
            }
            privilegedArtifacts = artifactsIds;
            return privilegedArtifacts;
        }

        /**
         * Reads the named property as a comma-separated package list; an absent or empty property
         * gives a new empty set.
         */
        private Set<String> getExportedPackageByProperty(Properties moduleProperties, String privilegedExportedClassPackagesProperty) {
            final String privilegedExportedPackagesProperty = (String) moduleProperties.get(privilegedExportedClassPackagesProperty);
            Set<String> modulePrivilegedPackages;
            if (!StringUtils.isEmpty(privilegedExportedPackagesProperty)) {
                modulePrivilegedPackages = getPackagesFromProperty(privilegedExportedPackagesProperty);
            } else {
                modulePrivilegedPackages = new HashSet<>();
            }
            return modulePrivilegedPackages;
        }

        /**
         * Splits the comma-separated resource paths, skips blank entries and strips one leading
         * slash. For example, "/META-INF/a.xml,b.txt" gives {"META-INF/a.xml", "b.txt"}.
         */
        private Set<String> getExportedResourcePaths(Properties moduleProperties) {
            final Set<String> paths = new HashSet<>();
            final String exportedResourcesProperty = (String) moduleProperties.get("artifact.export.resources");
            if (!StringUtils.isEmpty(exportedResourcesProperty)) {
                for (String path : exportedResourcesProperty.split(",")) {
                    if (!StringUtils.isEmpty(path.trim())) {
                        if (path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        paths.add(path);
                    }
                }
            }

            return paths;
        }

        /**
         * Each entry is trimmed before it is checked and stored. For example, "org.foo, org.bar,,"
         * gives {"org.foo", "org.bar"}.
         */
        private Set<String> getPackagesFromProperty(String privilegedExportedPackagesProperty) {
            final Set<String> packages = new HashSet<>();

            for (String packageName : privilegedExportedPackagesProperty.split(",")) {
                packageName = packageName.trim();

                if (!StringUtils.isEmpty(packageName)) {
                    packages.add(packageName);
                }
            }

            return packages;
        }
    }
}
