/*
 * Builds a lazily created singleton registry of module handlers from Eclipse extension points,
 * plus per-server caches of external modules resolved from Maven coordinates. The constructor runs
 * three steps in order. It builds a category handler from the module extension point. It builds
 * composite handlers from contribution extensions, pooling unnamed ones under the default id. It
 * then builds reference handlers from contribution-set extensions, which resolve other ids lazily
 * through getModuleHandler. All handler kinds share one concurrent id map, so a later registration
 * under an id replaces the earlier one. External modules live in a ModuleHandlerCache per server
 * id, filled through a contributed handler factory or by callers adding handlers directly.
 */
package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.internal.CategoryModuleHandler;
import org.mule.tooling.core.module.internal.CompositeModuleHandler;
import org.mule.tooling.core.module.internal.GroupModuleHandler;
import org.mule.tooling.core.module.internal.IModuleHandler;
import org.mule.tooling.core.module.internal.ModuleHandlerCache;
import org.mule.tooling.core.module.internal.ReferenceModuleHandler;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;

@SuppressWarnings("unchecked")
public class ModuleContributionManager implements IModuleContributionManager
{

    public static final String         EXTENSION_ID_MODULE_FACTORY     = "org.mule.tooling.core.moduleHandlerFactory";

    public static final String         DEFAULT_MODULES_ID              = "default";

    /**
     * Holds composite handlers, each of their child handlers and reference handlers under their
     * ids in one map, so ids must be unique across all of them; getModules and getModuleHandler
     * read from it.
     */
    private final Map<String, IModuleHandler<MuleModule>> muleModuleHandlersById  = new ConcurrentHashMap<>();

    /**
     * Keyed by server definition id; each cache holds the external modules resolved for that
     * server.
     */
    private final Map<String, ModuleHandlerCache> externalModuleHandlersById = new ConcurrentHashMap<>();

    /**
     * Ids of contribution sets whose handler is being built at this moment; createGroupHandler
     * checks it to detect a circular reference between sets.
     */
    private final Set<String> initializingReferenceModuleIds = new HashSet<>();

    private CategoryModuleHandler categoryHandler;

    /**
     * Static monitor guarding both creation and reset of the singleton.
     */
    private static Object lock = new Object();

    /**
     * volatile so the unsynchronized read in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile ModuleContributionManager instance;

    /**
     * Double-checked locking: the first read avoids the lock once an instance exists, and the
     * second read inside the lock stops two threads from both constructing one. The first call
     * pays for reading the extension registry.
     */
    public static IModuleContributionManager getInstance() {
        ModuleContributionManager result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new ModuleContributionManager();
                }
            }
        }
        return result;
    }

    /**
     * Drops the singleton so the next getInstance rebuilds everything from the extension registry;
     * instances already handed out keep working on their old state.
     */
    public static void clear() {
        synchronized (lock) {
            instance = null;
        }
    }

    /**
     * Order matters: reference handlers resolve ids through getModuleHandler, which only builds
     * contribution-set handlers on demand, so composite handlers and their children must already
     * be registered.
     */
    private ModuleContributionManager()
    {
        this.initDefaultCategoryHandler();
        this.initModuleHandlers();
        this.initReferenceHandlers();
    }

    /**
     * Keeps, in declaration order, the elements whose element name equals contributionType;
     * returns an empty list when none match.
     */
    private List<IConfigurationElement> retrieveContributions(IExtension extension, String contributionType)
    {
        IConfigurationElement[] configurationElements = extension.getConfigurationElements();
        List<IConfigurationElement> externalContributions = new ArrayList<>();
        for (IConfigurationElement configurationElement : configurationElements)
        {
            String type = configurationElement.getName();
            if (type.equals(contributionType))
            {
                externalContributions.add(configurationElement);
            }
        }
        return externalContributions;
    }

    /**
     * Feeds every configuration element contributed to the module extension point into one
     * category handler.
     */
    private void initDefaultCategoryHandler()
    {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("org.mule.tooling.module");
        this.categoryHandler = new CategoryModuleHandler(Arrays.asList(elements));
    }

    @Override
    public List<MuleModule> getModules(String id)
    {
        // An empty exclusion list makes getModules skip filtering entirely.
        return this.getModules(id, Collections.emptyList());
    }

    @Override
    public void addExternalModuleHandlerCache(final IServerDefinition serverDefinition, final ModuleHandlerCache handler) {
        // Replaces any cache already stored under this server id.
        externalModuleHandlersById.put(serverDefinition.getId(), handler);
    }

    private ModuleHandlerCache getServerExternalModulesHandler(IServerDefinition serverDefinition) {
        // Creates and stores an empty cache the first time a server id is seen, so callers get a
        // cache rather than null.
        return externalModuleHandlersById.computeIfAbsent(serverDefinition.getId(), id -> new ModuleHandlerCache());
    }

    /**
     * Returns a List of External Modules registered to the given server
     */
    @Override
    public List<ExternalContributionMuleModule> getModulesFrom(IServerDefinition server) {
        // Returned as a new list, so callers can change it without affecting the cache.
        return new ArrayList<>(getServerExternalModulesHandler(server).getAll());
    }

    @Override
    public List<MuleModule> getModules(String id, List<String> exclusions)
    {
        // Throws IllegalArgumentException for an unknown id; unlike getModuleHandler it does not
        // try to build a contribution-set handler on demand.
        this.checkHandlerExists(id);
        // Copied so that removing excluded modules never alters the handler's own list.
        List<MuleModule> modules = new ArrayList<>(this.muleModuleHandlersById.get(id).getModules());
        if (!exclusions.isEmpty())
        {
            this.filterWithExclusions(modules, exclusions);
        }

        return modules;
    }

    /**
     * Removes through the iterator to avoid ConcurrentModificationException; matching is by exact
     * id, so exclusions ["http"] drop a module with id "http" but keep "https".
     */
    private void filterWithExclusions(List<MuleModule> modules, List<String> exclusions)
    {
        Iterator<MuleModule> iterator = modules.iterator();
        while (iterator.hasNext())
        {
            MuleModule muleModule = iterator.next();
            if (exclusions.contains(muleModule.getId()))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a List of External Modules for the given runtime server (it filters the byproduct of
     * the getModulesFrom method in order to keep only the most suitable candidates)
     */
    @Override
    public List<ExternalContributionMuleModule> getExternalModules(IServerDefinition server)
    {
        List<ExternalContributionMuleModule> externalModules = this.getExternalModulesFrom(server);
        // Every semicolon is stripped from the server's version string before modules are matched
        // against it.
        String version = server.getVersionWithEESign().replaceAll(";", "");
        return CoreUtils.selectExternalModulesForVersion(version, externalModules);
    }

    @Override
    public List<ExternalContributionMuleModule> getExternalModulesFrom(IServerDefinition server) {
        return this.getModulesFrom(server);
    }

    @Override
    public List<MuleModule> getCategoryModules()
    {
        return this.categoryHandler.getModules();
    }

    /**
     * Registers one reference handler per contribution-set extension, keyed by its simple
     * identifier.
     */
    private void initReferenceHandlers()
    {
        IExtension[] groupsExtensions = this.readContributionGroupsExtensions();

        for (IExtension e : groupsExtensions)
        {
            String identifier = e.getSimpleIdentifier();
            this.createGroupHandler(e, identifier);
        }
    }

    private void createGroupHandler(IExtension extension, String uniqueIdentifier)
    {
        try
        {
            // A repeated request for an id still in progress is treated as a cycle: the error is
            // logged and no handler is registered for that id.
            if (this.initializingReferenceModuleIds.contains(uniqueIdentifier))
            {
                // Created only to carry a stack trace into the log entry.
                IllegalArgumentException ex = new IllegalArgumentException();
                ex.fillInStackTrace();
                MuleCorePlugin.logError("There is a circular reference between contributionsets. Id: " + uniqueIdentifier, ex);
                return;
            }
            this.initializingReferenceModuleIds.add(uniqueIdentifier);
            // The resolver lambda calls back into getModuleHandler, which may build further
            // contribution-set handlers on demand.
            ReferenceModuleHandler moduleHandler = new ReferenceModuleHandler(id -> getModuleHandler(id), uniqueIdentifier, Arrays.asList(extension.getConfigurationElements()));
            this.muleModuleHandlersById.put(uniqueIdentifier, moduleHandler);
        }
        finally
        {
            // Releases the id on every exit, including the early return and exceptions, so a later
            // attempt is not mistaken for a cycle.
            this.initializingReferenceModuleIds.remove(uniqueIdentifier);
        }
    }

    /**
     * Each contribution extension with at least one "contribution" element gets a composite
     * handler under its simple identifier, while extensions without an identifier are pooled into
     * one handler under DEFAULT_MODULES_ID. The default handler is registered even when that pool
     * is empty.
     */
    private void initModuleHandlers()
    {
        IExtension[] extensions = this.readContributionExtensions();

        List<IConfigurationElement> defaultContributions = new ArrayList<>();

        for (IExtension extension : extensions)
        {
            List<IConfigurationElement> coreContributions = this.retrieveContributions(extension, "contribution").stream().collect(Collectors.toList());
            if (coreContributions.isEmpty())
            {
                continue;
            }

            String uniqueIdentifier = extension.getSimpleIdentifier();

            // StringUtils.isEmpty treats a null identifier the same as an empty one.
            if (StringUtils.isEmpty(uniqueIdentifier))
            {
                defaultContributions.addAll(coreContributions);
            }
            else
            {
                this.addCompositeHandler(uniqueIdentifier, coreContributions);
            }
        }

        this.addCompositeHandler(DEFAULT_MODULES_ID, defaultContributions);
    }

    private IExtension[] readContributionGroupsExtensions()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("org.mule.tooling.core.contributionset");
        if (extensionPoint == null)
        {
            // Throwing here aborts the constructor, so getInstance fails as well.
            throw new RuntimeException("Could not initialize module groups");
        }
        IExtension[] extensions = extensionPoint.getExtensions();
        return extensions;
    }

    private IExtension[] readContributionExtensions()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("org.mule.tooling.core.contribution");
        if (extensionPoint == null)
        {
            throw new RuntimeException("Could not initialize module managers");
        }
        IExtension[] extensions = extensionPoint.getExtensions();
        // No extensions only logs a warning; an empty default handler is still created afterwards.
        if (ArrayUtils.isEmpty(extensions))
        {
            MuleCorePlugin.logWarning("Couldn't find any contribution modules to load");
        }
        return extensions;
    }

    /**
     * Registers the composite under its id and then each child under the child's own id. Only a
     * clash on the composite's id is logged; a child replacing an existing entry goes unreported.
     */
    private void addCompositeHandler(String uniqueIdentifier, List<IConfigurationElement> configurationElements)
    {
        GroupModuleHandler<MuleModule> moduleHandler = new CompositeModuleHandler(uniqueIdentifier, configurationElements);
        IModuleHandler<MuleModule> existing = this.muleModuleHandlersById.put(uniqueIdentifier, moduleHandler);
        if (existing != null)
        {
            MuleCorePlugin.logWarning("A clash of module contributions exists with the id: " + uniqueIdentifier);
        }
        for (IModuleHandler<MuleModule> singleModuleHandler : moduleHandler.getHandlers())
        {
            this.muleModuleHandlersById.put(singleModuleHandler.getUniqueIdentifier(), singleModuleHandler);
        }
    }

    @Override
    public void registerCompositeHandler(String uniqueIdentifier, GroupModuleHandler<MuleModule> moduleHandler) {
        IModuleHandler<MuleModule> existing = this.muleModuleHandlersById.put(uniqueIdentifier, moduleHandler);
        if (existing != null)
        {
            MuleCorePlugin.logWarning("A clash of module contributions exists with the id: " + uniqueIdentifier);
        }
        for (IModuleHandler<MuleModule> singleModuleHandler : moduleHandler.getHandlers())
        {
            this.muleModuleHandlersById.put(singleModuleHandler.getUniqueIdentifier(), singleModuleHandler);
        }
    }

    private boolean containsModuleHandler(String moduleHandlerId)
    {
        return this.muleModuleHandlersById.containsKey(moduleHandlerId);
    }

    /**
     * When no contribution-set extension carries this id, an error is logged and nothing is
     * registered, so getModuleHandler then returns null.
     */
    private void initializeGroupModuleHandler(String moduleHandlerId)
    {
        IExtension extension = this.getExtensionFromGroupsExtensions(moduleHandlerId);
        if (extension == null)
        {
            MuleCorePlugin.logError("Could not initialize group contribution handler", new RuntimeException());
        }
        else
        {
            this.createGroupHandler(extension, moduleHandlerId);
        }
    }

    private IExtension getExtensionFromGroupsExtensions(String extensionId)
    {
        // Reads the extension registry again on every call.
        IExtension[] contributionGroups = this.readContributionGroupsExtensions();
        for (IExtension extension : contributionGroups)
        {
            String simpleIdentifier = extension.getSimpleIdentifier();
            // Extensions without an identifier never match.
            if (!StringUtils.isEmpty(simpleIdentifier) && extensionId.equals(simpleIdentifier))
            {
                return extension;
            }
        }
        return null;
    }

    /**
     * Package-private entry used by reference handlers through the resolver lambda; it returns
     * null when the id is neither registered nor a known contribution set.
     */
    IModuleHandler<MuleModule> getModuleHandler(String moduleHandlerId)
    {
        if (!this.containsModuleHandler(moduleHandlerId))
        {
            this.initializeGroupModuleHandler(moduleHandlerId);
        }
        return this.muleModuleHandlersById.get(moduleHandlerId);
    }

    private void checkHandlerExists(String id)
    {
        if (!this.containsModuleHandler(id))
        {
            throw new IllegalArgumentException("No handler registerd by the id: " + id);
        }
    }

    @Override
    public Map<String, ExternalContributionMuleModule> getExternalContributionsMappedById(IServerDefinition server)
    {
        // Leaves out modules with no contribution jar; Collectors.toMap throws
        // IllegalStateException if two remaining modules share an id.
        return this.getExternalModules(server).stream().filter(m -> !StringUtils.isEmpty(m.getContributionJar())).collect(Collectors.toMap(m -> m.getId(), Function.identity()));
    }

    @Override
    public Set<Namespace> getExternalContributionsNamespaces(IServerDefinition server)
    {
        // Collecting into a set collapses modules that share the same prefix and namespace URI.
        return this.getExternalModules(server).stream().map(m -> Namespace.get(m.getContributionNamespacePrefix(), m.getContributionNamespace())).collect(Collectors.toSet());
    }

    @Override
    public Optional<ExternalContributionMuleModule> getExternalModule(IServerDefinition serverDefinition, String coords) {
        // Yields an empty Optional both when the server has no cache and when nothing is cached
        // under these coordinates.
        return Optional.ofNullable(externalModuleHandlersById.get(serverDefinition.getId())).map(moduleHandlerCache -> moduleHandlerCache.get(coords));
    }

    @Override
    public ExternalContributionMuleModule getExternalModule(IServerDefinition serverDefinition, MavenDependency dependency, List<Repository> repositories) {
        ModuleHandlerCache serverCache = getServerExternalModulesHandler(serverDefinition);
        String coords = MavenCore.getCoords(dependency);
        // Resolves only on a cache miss: the factory asks for a handler matching the server
        // version and coordinates, and a handler with no modules is turned into null.
        return serverCache.computeIfAbsent(coords,
                (mavenCoords) -> getModuleFactory()
                        .createHandlerFor(serverDefinition.getVersionWithSuffix(), MavenUtils.getPluginDependency(coords),
                               repositories)
                        .filter((handler) -> !handler.getModules().isEmpty())
                        .orElse(null));
    }

    @SuppressWarnings("rawtypes")
    private IModuleHandlerFactory<ExternalContributionMuleModule> getModuleFactory() {
        // Only the first contributed factory is used; with none, a RuntimeException is thrown.
        List<IModuleHandlerFactory> extensionPointObjects = CoreUtils.getExtensionPointObjects(EXTENSION_ID_MODULE_FACTORY, IModuleHandlerFactory.class);
        if (extensionPointObjects.isEmpty()) {
            throw new RuntimeException("No handler factory");
        }

        return extensionPointObjects.get(0);
    }

    /**
     * Groups modules by groupId:artifactId. Each given module seeds a set under its key, and every
     * cached module for the server with the same key is added to it. For example, given one
     * version of an artifact and a cache holding two versions of it plus another artifact, the
     * result maps that key to three modules and omits the other artifact. A server without a cache
     * yields an empty map.
     */
    @Override
    public Map<String, Set<ExternalContributionMuleModule>> getAvailableVersions(List<ExternalContributionMuleModule> externalModules, IServerDefinition server) {
        HashMap<String, Set<ExternalContributionMuleModule>> moduleToAvailableVersions = new HashMap<>();

        ModuleHandlerCache moduleHandlerByServer = externalModuleHandlersById.get(server.getId());

        if (moduleHandlerByServer == null) {
            return moduleToAvailableVersions;
        }

        Collection<ExternalContributionMuleModule> all = moduleHandlerByServer.getAll();

        // Make sure all keys are added
        for (ExternalContributionMuleModule e : externalModules) {
            MavenDependency dependency = MavenUtils.getPluginDependency(e.getId());
            String key = MavenUtils.getGA(dependency);
             HashSet<ExternalContributionMuleModule> versions = new HashSet<>();
            moduleToAvailableVersions.put(key, versions);
            versions.add(e);
        }

        for (ExternalContributionMuleModule module : all) {
            MavenDependency dependency = MavenUtils.getPluginDependency(module.getId());
            String key = MavenUtils.getGA(dependency);

            Set<ExternalContributionMuleModule> versionsList = moduleToAvailableVersions.get(key);

            if (versionsList != null && module instanceof ExternalContributionMuleModule) {
                versionsList.add(module);
            }
        }

        return moduleToAvailableVersions;
    }

    /**
     * computeIfAbsent keeps any handler already cached for these coordinates; the given handler is
     * stored only when none exists.
     */
    @Override
    public void addHandlerIfAbsent(IServerDefinition serverDefinition, MavenDependency dependency, IModuleHandler<ExternalContributionMuleModule> handler) {
        ModuleHandlerCache serverCache = getServerExternalModulesHandler(serverDefinition);
        String coords = MavenCore.getCoords(dependency);
        serverCache.computeIfAbsent(coords, (mavenCoords) -> handler);
    }
}
