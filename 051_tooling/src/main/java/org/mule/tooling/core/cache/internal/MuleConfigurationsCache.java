/*
 * Keeps a per-project cache of parsed Mule configurations in three maps: workspace files parsed
 * from disk, unsaved editor copies, and read-only configurations loaded from jars that the
 * project's configurations reference. The cache is rebuilt lazily. File-change and classpath
 * events clear a volatile validity flag, and the next read walks the project with
 * CacheUpdaterVisitor, re-parsing only files whose modification stamp changed, then reloads the
 * jar configurations and swaps the results in under a lock. Reads use a freshly merged map in the
 * order saved, external, unsaved. Cross-reference queries run on top of that map. initialize must
 * be called before events are handled.
 */
package org.mule.tooling.core.cache.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.MessageFlowEntityDeletedEvent;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEvent.ChangeType;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleProjectResourceVisitor;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MuleConfigurationTraverser;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.ICanEvalGlobalRefs;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.InMemoryConfigurationFile;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleConfigurationsCache implements IMuleConfigurationsCache 
{
	private static final String EXTERNAL_CONFIG_PREFIX = "__external_mule_config__";
	/**
	 * The cache for all the muleConfigurations already saved in disk, to avoid recalculation.
	 */
	private final MuleConfigurationsCacheMap savedConfigsCache;
	
	/**
	 * Entries added by addNotSavedConfig and removed only by removeNotSavedConfig or project
	 * close; invalidate and rebuilds never touch this map.
	 */
	private final MuleConfigurationsCacheMap notSavedConfigsCache;
	
	/**
	 * Rebuilt from scratch on every cache update: cleared, then refilled with the jar
	 * configurations found for the current set of project configurations.
	 */
	private final MuleConfigurationsCacheMap externalConfigsCache;
	
	//This structure records configurations related to past-existing configs in order to validate them when they are deleted
	private final Map<IFile, List<IFile>> oldRelatedConfigs = new ConcurrentHashMap<>();
	
	private final BaseMuleProject muleProject;
	
	/**
	 * Guards the swap of cache contents and the validity flag in updateCacheIfNecessary,
	 * invalidate and removeExternalConfig; building the merged map for reads does not take it.
	 */
	private final Object lock = new Object();
	
	/**
	 * Volatile so that a false written by an event listener thread is seen by reading threads;
	 * starts false so the first read builds the cache.
	 */
	private volatile boolean isValidCache = false;
	
	private final EventBus eventBus;
	/**
	 * Records every listener registered in initialize so that a single unregister call removes
	 * them all.
	 */
	private EventBusHelper eventBusHelper;

	/**
	 * Copies only the pending related-config records; the three caches start empty and invalid, so
	 * the first read rebuilds them. The old instance's listeners are removed so that only this
	 * instance reacts to events, once initialize is called on it.
	 */
	public MuleConfigurationsCache(MuleConfigurationsCache other)
	{
		this(other.muleProject);
		this.oldRelatedConfigs.putAll(other.oldRelatedConfigs);
		other.unregisterListener();
	}
	
	/**
	 * Creates a new {@link MuleConfigurationsCache} for the
	 * {@link BaseMuleProject}.
	 */
	public MuleConfigurationsCache(BaseMuleProject muleProject)
	{
		// No listeners are registered here; until initialize runs, the cache is only refreshed on
		// reads and never invalidated by events.
		this.muleProject = muleProject;
		this.eventBus = MuleCorePlugin.getEventBus();
		this.eventBusHelper = new EventBusHelper();
		this.savedConfigsCache = new MuleConfigurationsCacheMap();
		this.notSavedConfigsCache = new MuleConfigurationsCacheMap();
		this.externalConfigsCache = new MuleConfigurationsCacheMap();
	}

	/**
	 * Registers four listeners: project pre-close, file changes, and the same classpath listener
	 * for jar added and jar removed.
	 */
	public void initialize()
	{
		eventBusHelper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, new IMuleProjectEventListener()
		{
			
			@Override
			public void onMuleProjectOpened(IProject project)
			{
				
			}
			
			@Override
			public void onMuleProjectPreClose(IMuleProject project)
			{
				// Clears all caches and unregisters this instance's listeners when its own Mule
				// project is about to close.
				onProjectDelete(project);
			}
			@Override
			public void onMuleProjectClosed(IProject project)
			{}
			
		});	
		eventBusHelper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, (FileChangedEventListener)(event) -> 
		{
			IFile file = event.getFile();
			// Events are ignored while the cache is already invalid, because the next read
			// rebuilds it anyway; output-location, marker-only, other-project and log4j-related
			// changes are ignored too.
			if (isValidCache() && isRelevantEvent(event) && file.getProject().equals(getProject()) && !MuleResourceUtils.isLog4jRelatedFile(file))
			{
				// Records which configurations depended on the file before invalidating, so they
				// can still be reported after the file changes or disappears.
				invalidate(file);
				if(event.isEventType(ChangeType.DELETED))
				{
					if(MuleResourceUtils.isApplicationTypesFile(event.getFile()))
					{
						// A deleted application-types file triggers a further deleted event for
						// that file on the bus.
						eventBus.fireEvent(FileChangedEvent.deleted(file));
					}
				}
			}
		});	
		
		IClasspathEventListener classpathListener = new IClasspathEventListener()
		{
			@Override
			public void onJarRemovedFromClasspath(File file, IMuleProject muleProject)
			{
				// Compares projects by identity, unlike the file listener, which uses equals.
				if(muleProject.getProject() == getProject())
				{
					// Only the flag is cleared here, without the cleanup done by invalidate(); the
					// next read rebuilds the cache, external jar configurations included.
					isValidCache = false;
				}
			}
			
			@Override
			public void onJarAddedToClasspath(File file, IMuleProject muleProject)
			{
				if(muleProject.getProject() == getProject())
				{
					isValidCache = false;
				}
			}

			@Override
			public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject)
			{
				
			}

			@Override
			public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject)
			{
				
			}
			
		};
		
		eventBusHelper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, classpathListener);
		eventBusHelper.registerListener(eventBus, CoreEventTypes.ON_JAR_REMOVED, classpathListener);
	}
	
	/**
	 * An event counts only when it is outside the output location and is not a marker-only change.
	 */
	private boolean isRelevantEvent(FileChangedEvent event) {
		return !event.isInOutputLocation() && !event.isEventType(ChangeType.MARKERS);
	}
	
	private void unregisterListener() {
		eventBusHelper.unregister();
	}
	/**
	 * Drops saved entries for deleted or out-of-sync files right away, firing deleted-entity
	 * events for them; unsaved and external entries stay until the next rebuild.
	 */
	@Override
	public void invalidate()
	{
		synchronized (lock)
		{
			isValidCache = false;
			if(getProject().isAccessible())
			{
				cleanupDeletedEntries();
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<MuleConfiguration> getConfigurations()
	{
		// Refreshes the cache if needed and returns the configurations of the merged map, which
		// includes jar configurations and unsaved copies.
		return this.getUpdatedMergedCache().getMuleConfigurations();
	}
	

	@Override
	public List<MuleConfiguration> getNotSavedConfigurations()
	{
	    // Returns the unsaved copies without refreshing, since events never change this map.
	    return notSavedConfigsCache.getMuleConfigurations();
	}
	
	@Override
	public List<MuleConfiguration> getExternalConfigurations()
	{
		updateCacheIfNecessary();
		return externalConfigsCache.getMuleConfigurations();
	}
	
	@Override
	public Pair<MuleConfiguration, Container> searchMuleFlowByName(String flowName)
	{
		List<MuleConfiguration> configurations = getConfigurations();
		for (MuleConfiguration muleConfiguration : configurations)
		{
			List<Container> flows = muleConfiguration.getFlows();
			for (Container flow : flows)
			{
				if (flow.getName().equals(flowName))
				{
					return new Pair<MuleConfiguration, Container>(muleConfiguration, flow);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public List<IMessageFlowNode> getFlowReferencesByFlowName(String flowName){
		List<IMessageFlowNode> references = new ArrayList<IMessageFlowNode>();
		for (MuleConfiguration muleConfiguration : getConfigurations()) {
			MuleConfigurationTraverser visitor = new MuleConfigurationTraverser(muleConfiguration) {
				
				@Override
				public void visitPatternNode(PatternNode patternNode)
				{
					Optional.ofNullable((IReadOnlyProperty) patternNode.getProperties().getProperty("name")).ifPresent((property) ->{
						if(ModelUtils.isFlowRef(patternNode)&&flowName.equals(property.getValue())) {
							references.add(patternNode);
						}
					});
				}
				
			};
			visitor.traverse();
		}
		return references;
	}
	
	@Override
	public List<IMessageFlowNode> getErrorHandlersReferencesByErrorHandlerName(String errorHandlerName){
		List<IMessageFlowNode> references = new ArrayList<IMessageFlowNode>();
		for (MuleConfiguration muleConfiguration : getConfigurations()) {
			MessageFlowEntityVisitorAdapter visitor = new MessageFlowEntityVisitorAdapter() {
				@Override
				public void visitNestedContainer(NestedContainer nestedContainer)
				{
					if(ModelUtils.isErrorHandler(nestedContainer.getDefinition())) {
						Optional.ofNullable((IReadOnlyProperty) nestedContainer.getProperties().getProperty("ref")).ifPresent((property) ->{
							if(errorHandlerName.equals(property.getValue())) {
								references.add(nestedContainer);
							}
						});
					}
				}
				
				@Override
				public void visitContainer(Container container)
				{
					container.getNestedContainers().forEach((nc) -> nc.accept(this));
				}
				
				@Override
				public void visitMuleConfiguration(MuleConfiguration muleConfiguration)
				{
					muleConfiguration.getFlows().forEach((f) -> f.accept(this));
				}
				
			};
			muleConfiguration.accept(visitor);
		}
		return references;
	}
	
	@Override
	public List<IMessageFlowNode> getAllFlowReferences(){
		List<IMessageFlowNode> references = new ArrayList<IMessageFlowNode>();
		for (MuleConfiguration muleConfiguration : getConfigurations()) {
			MuleConfigurationTraverser visitor = new MuleConfigurationTraverser(muleConfiguration) {
				@Override
				public void visitPatternNode(PatternNode patternNode)
				{
					if(ModelUtils.isFlowRef(patternNode)) {
						references.add(patternNode);	
					}
				}
				
			};
			visitor.traverse();
		}
		return references;
	}
	
	private MuleConfigurationsCacheMap getUpdatedMergedCache() 
	{	
		updateCacheIfNecessary();
		return getMergedCache();
	}

	/**
	 * Double-checked update. The project walk, parsing and jar loading run outside the lock
	 * against a copy of the saved map. The flag and accessibility are checked again under the lock
	 * so a concurrent thread that already finished the update is not applied twice.
	 */
	private void updateCacheIfNecessary()
	{
		try
		{
			if (!isValidCache  && checkProjectAccessible())
			{
				final IResource project = getProject();
				CacheUpdaterVisitor visitor = new CacheUpdaterVisitor(this);
				// The walk and the jar lookup run inside the Studio design context for this
				// project; jar references are computed from every visited entry, reused or new.
				List<MuleConfigurationEntry> externalMuleConfigurations = StudioDesignContextRunner.runWithMuleProjectThrowingCoreException((Callable<List<MuleConfigurationEntry>>) (() -> {
					project.accept(visitor);
					return this.getExternalConfigurations(visitor.getAllEntries());
				}), muleProject);
				synchronized (lock)
				{
					if(!isValidCache && checkProjectAccessible())
					{
						// Deleted or out-of-sync files are removed before the freshly parsed
						// entries are stored.
						cleanupDeletedEntries();
						visitor.getNewEntries().forEach(this::addSavedMuleConfiguration);
						externalConfigsCache.clear();
						externalMuleConfigurations.forEach(externalConfigsCache::put);
						isValidCache = true;
					}
				}
			}
		}
		catch (CoreException e)
		{
			// On a CoreException the flag stays false, so the next read tries the rebuild again.
			MuleCorePlugin.logError(e.getMessage(), e);
		}
	}	
	
	/**
	 * For each visited file, the unsaved copy is used instead of the disk version when one exists,
	 * so references in unsaved editor content decide which jar configurations load.
	 */
	private List<MuleConfigurationEntry> getExternalConfigurations(Collection<MuleConfigurationEntry> cacheEntries)
	{
		Collection<MuleConfiguration> newConfigurations = cacheEntries.stream().map(entry -> {if(notSavedConfigsCache.containsKey(entry.getConfigurationFile())) { return notSavedConfigsCache.get(entry.getConfigurationFile()).getMuleConfiguration() ; } return entry.getMuleConfiguration();  }).collect(Collectors.toSet());
		Map<File, Set<String>> referencedExternalConfigurations = this.muleProject.getReferencedExternalConfigurations(newConfigurations);
		return loadReferencedExternalConfigurations(muleProject, referencedExternalConfigurations);
	}

	/**
	 * Logs a warning and returns false for a closed or missing project, which skips the rebuild
	 * and leaves the cache invalid.
	 */
	private boolean checkProjectAccessible()
	{
		IProject myProject = getProject();
		boolean isAccessible = myProject.isAccessible();
		if(!isAccessible) {
			MuleCorePlugin.logWarning("Attempting to refresh the Configurations Cache for a non-accessible project: " + myProject.getName());
		}
		return isAccessible;
	}
	
	/**
	 * Builds a new map on every call, so callers get a snapshot that later updates do not change;
	 * capacity is the sum of the three sizes.
	 */
	private MuleConfigurationsCacheMap getMergedCache()
	{
		int initialCapacity = this.savedConfigsCache.size() + this.externalConfigsCache.size() + this.notSavedConfigsCache.size();
		MuleConfigurationsCacheMap map = new MuleConfigurationsCacheMap(initialCapacity);
		map.putAll(this.savedConfigsCache);
		map.putAll(this.externalConfigsCache);
		map.putAll(this.notSavedConfigsCache); // Non saved configs override the saved ones.
		return map;
	}

	/**
	 * May return null; the dependency traverser checks for that before looking for references.
	 */
	private ICanEvalGlobalRefs getAbstractComponentMeta(NodeDefinition def)
	{
	    return def.getService(ICanEvalGlobalRefs.class);
	}

	@Override
	public MuleConfiguration getConfiguration(IFile muleConfigurationFile)
	{
	    // Refreshes the cache first; returns null when the file is in none of the three maps.
	    MuleConfigurationEntry entry = getConfigurationEntry(muleConfigurationFile);
	    return entry != null ? entry.getMuleConfiguration() : null;
	}
	
	@Override
	public IFile getConfigurationFile(MuleConfiguration muleConfiguration)
	{
	    // Looks the entry up by configuration object in the refreshed merged map; null if absent.
	    MuleConfigurationEntry entry = getConfigurationEntry(muleConfiguration);
	    return entry != null ? entry.getConfigurationFile() : null;
	}
	
	@Override
	public IXmlConfigurationProvider getXmlConfigurationProvider(IFile muleConfigurationFile)
	{
	    // Returns the XML provider stored with the entry; null if the file is not cached.
	    MuleConfigurationEntry entry = getConfigurationEntry(muleConfigurationFile);
	    return entry != null ? entry.getXmlProvider() : null;
	}

	private MuleConfigurationEntry getConfigurationEntry(IFile muleConfigurationFile)
	{
		MuleConfigurationsCacheMap cache = getUpdatedMergedCache();
		return cache.get(muleConfigurationFile);
	}
	
	private MuleConfigurationEntry getConfigurationEntry(MuleConfiguration muleConfiguration)
	{
		MuleConfigurationsCacheMap cache = getUpdatedMergedCache();
		return cache.get(muleConfiguration);
	}

	
	
	/**
	 * Collects other configurations that import config, call one of its flows by name, or
	 * reference one of its global elements. It also collects those recorded for its file before a
	 * change. Example: config A defines flow "main" and config B contains a flow-ref to "main", so
	 * B is returned for A; A itself is always skipped.
	 */
	@Override
	public Set<MuleConfiguration> getRelatedConfigs(final MuleConfiguration config) {
		Set<MuleConfiguration> referencedConfigs = new HashSet<>();

		List<String> referenceableFlows = new ArrayList<>();
		List<IMessageFlowEntity> globalEntries = config.getGlobalEntries();
		referenceableFlows.addAll(config.getFlows().stream().map(MessageFlowNode::getName).collect(Collectors.toList()));
		for (MuleConfiguration muleConfiguration : getUpdatedMergedCache().getMuleConfigurations()) {
			//the configuration should not reference itself
			if(muleConfiguration.equals(config)) {
				continue;
			}
			
			// An import alone is enough, so the node traversal is skipped for that configuration.
			List<MuleConfiguration> configurationsImportedInConfig = CoreUtils.collectMuleConfigurationsImportedInConfig(muleProject,
					muleConfiguration);

			if (configurationsImportedInConfig.contains(config)) {
				referencedConfigs.add(muleConfiguration);
				continue;
			}
			MuleConfigurationDependenciesTraverser vistitor = new MuleConfigurationDependenciesTraverser(muleConfiguration, globalEntries, referenceableFlows);
			vistitor.traverse();
			referencedConfigs.addAll(vistitor.getDependantConfigs());
		}
		
		IFile configurationFile = getConfigurationFile(config);
		if(configurationFile != null) {
			// The records are removed here, so each saved list is reported only once.
			List<IFile> oldRelatedFiles = oldRelatedConfigs.remove(configurationFile);
			if(oldRelatedFiles != null)
			{
				// Each recorded file is mapped back to its current cached configuration.
				referencedConfigs.addAll(oldRelatedFiles.stream().map(this::getConfiguration).collect(Collectors.toList()));
			}
		}
		return referencedConfigs;
	}
	
	@Override
	public Set<MuleConfiguration> getRelatedConfigs(IFile file) {
		MuleConfiguration config = getConfiguration(file);
		// Returns an empty set when the file has no cached configuration.
		return config != null ? getRelatedConfigs(config) : new HashSet<>();
	}
	
	@Override
	public void savePreviousRelatedConfigs(IFile file) {
		Set<MuleConfiguration> relatedConfigs = getRelatedConfigs(file);
		List<IFile> relatedFiles = relatedConfigs.stream().map(this::getConfigurationFile).collect(Collectors.toList());
		if(!relatedFiles.isEmpty())
		{
			this.oldRelatedConfigs.put(file, relatedFiles);
		}
	}
	

	/**
	 * Removes saved entries whose file no longer exists or is out of sync with the file system at
	 * depth zero. A MessageFlowEntityDeletedEvent is fired for each global entry of each removed
	 * configuration.
	 */
	private void cleanupDeletedEntries()
	{
		List<IFile> configurationFiles = this.savedConfigsCache.getConfigurationFiles();
		for (IFile file : configurationFiles)
		{
			if(file != null && (!file.isSynchronized(IResource.DEPTH_ZERO) || !file.exists())) {
				MuleConfigurationEntry removedEntry = this.savedConfigsCache.remove(file);
				removedEntry.getMuleConfiguration().getGlobalEntries().forEach((global) -> {
					notifiedEntityDeleted(removedEntry, global);
				});
			}
		}		
	}

	private void notifiedEntityDeleted(MuleConfigurationEntry removedEntry, IMessageFlowEntity global){
		eventBus.fireEvent(new MessageFlowEntityDeletedEvent(muleProject, removedEntry.getConfigurationFile(), removedEntry.getMuleConfiguration(), global));
	}
	
	/**
	 * A null entry or configuration throws IllegalArgumentException, which is not caught by
	 * updateCacheIfNecessary, so the flag is then left false.
	 */
	private void addSavedMuleConfiguration(MuleConfigurationEntry entry)
	{
		if (entry != null && entry.getMuleConfiguration() != null)
		{
			savedConfigsCache.put(entry);
		}
		else
		{
			throw new IllegalArgumentException("Illegal argument. Cannot store a null MuleConfiguration in the cache.");
		}
	}
	
	@Override
	public IFile searchConfigurationFileByFlow(Container flow)
	{
		List<MuleConfigurationEntry> configurationEntries = this.getUpdatedMergedCache().getValues();
		for (MuleConfigurationEntry muleConfigurationEntry : configurationEntries)
		{
			MuleConfiguration muleConfiguration = muleConfigurationEntry.getMuleConfiguration();
			List<Container> flows = muleConfiguration.getFlows();
			for (Container currentFlow : flows)
			{
				if (currentFlow.equals(flow))
				{
					return muleConfigurationEntry.getConfigurationFile();
				}
			}
		}
		return null;
	}
	
	@Override
	public void addNotSavedConfig(IFile xmlConfigFile, MuleConfiguration config, IXmlConfigurationProvider xmlProvider)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Illegal argument. Cannot store a null MuleConfiguration in the cache.");
		}
		if (!MuleResourceUtils.belongsToDefaultMulePaths(xmlConfigFile)) 
		{
			MuleConfigurationUtils.setScopeAndVisibility(xmlConfigFile, config);
		}
		MuleConfigurationEntry entry = new MuleConfigurationEntry(xmlConfigFile, config, xmlProvider, xmlConfigFile.getModificationStamp());
		notSavedConfigsCache.put(entry);
	}

	
	/**
	 * Reads the jar entry as text, parses it into a read-only configuration and wraps it in an
	 * in-memory IFile at the jar path with the entry's file name, so it can be cached like a
	 * workspace file. Any exception is logged and null is returned.
	 */
	private static MuleConfigurationEntry createExternalConfigurationEntry(IMuleProject muleProject, InputStream newInputStream, String fileName, Path filePath, Charset charset) {
		MuleConfigurationEntry entry = null;
		try
		{
			String content = CoreUtils.inputStreamToString(newInputStream, charset.name());
			MuleConfiguration newMuleConfiguration = MuleConfigurationUtils.createTemporaryNewMuleConfiguration(muleProject, content, fileName, charset);
			newMuleConfiguration.setReadOnly(true);

			org.eclipse.core.runtime.Path newPath = new org.eclipse.core.runtime.Path(filePath.toString());
			IFile inMemoryTempFile = InMemoryConfigurationFile.createInMemoryConfigurationFile(newPath, fileName, new ExternalMuleContentHandler(content, newPath), muleProject.getProject());
			entry = new MuleConfigurationEntry(inMemoryTempFile, newMuleConfiguration, new StringXmlConfigurationProvider(content), inMemoryTempFile.getModificationStamp());
		}
		catch (Exception e)
		{
			MuleCorePlugin.logError("Cannot create virtual config for configuration name " + fileName, e);
		}
		return entry;
	}
	/**
	 * After removal, reads fall back to the saved entry for the same file, if there is one.
	 */
	@Override
	public void removeNotSavedConfig(IFile xmlConfigFile)
	{
	    notSavedConfigsCache.remove(xmlConfigFile);
	}
	
	/**
	 * Returns the configuration files of the merged cache, refreshing it if necessary.
	 */
	@Override
	public List<IFile> getConfigurationResources() throws CoreException
	{
		// Returns a copy, so callers may change the list without affecting the cache.
		return new ArrayList<>(this.getUpdatedMergedCache().getConfigurationFiles());
	}
	
	private BaseMuleProject getMuleProject() {
		return this.muleProject;
	}

	@Override
	public Map<IFile, MuleConfiguration> getResourceToConfigMap()
	{
		MuleConfigurationsCacheMap cache = this.getUpdatedMergedCache();
		Map<IFile, MuleConfiguration> result = new HashMap<>();
		for (MuleConfigurationEntry entry : cache.getValues()) 
		{
			result.put(entry.getConfigurationFile(), entry.getMuleConfiguration());
		}
		return result ;
	}
	
	/**
	 * The finally block makes sure the cache is invalidated even when computing the related
	 * configurations throws.
	 */
	private void invalidate(IFile file)
	{
		try
		{
			savePreviousRelatedConfigs(file);
		}finally
		{
			invalidate();
		}
	} 


	/**
	 * Package-private accessors read the validity flag and the Eclipse project without triggering
	 * a refresh.
	 */
	boolean isValidCache()
	{
		return isValidCache;
	}

	IProject getProject()
	{
		return getMuleProject().getProject();
	}
	
	/**
	 * Acts only for this cache's own project and only while it still has the Mule nature; it then
	 * unregisters the listeners and empties all four maps. A CoreException from the nature check
	 * is logged with its status message when one is present.
	 */
	private void onProjectDelete(IMuleProject project)
	{
		try
		{
			if (project.getProject().equals(getProject()) && CoreUtils.hasMuleNature(project.getProject()))
			{
				unregisterListener();
				savedConfigsCache.clear();
				notSavedConfigsCache.clear();
				externalConfigsCache.clear();
				oldRelatedConfigs.clear();
			}
		}
		catch (CoreException e)
		{
			MuleCorePlugin.logError(e.getStatus() != null ? e.getStatus().getMessage() : "Error checking project nature", e);
		}
	}
	
	/**
	 * Parses a workspace file in the design context with the file's editing scope, name and
	 * charset; the content stream is closed in finally even when parsing fails.
	 */
	private static MuleConfiguration createMuleConfiguration(IMuleProject muleProject, IFile configFile) throws CoreException
	{
		InputStream configStream = configFile.getContents();
		try
		{
			EditingScope scope = ProjectStructureContributionManager.getDefault().getScope(configFile);
			return StudioDesignContextRunner.runWithContextThrowingCoreException(() -> 
			{
				return MuleConfigurationUtils.createTemporaryNewMuleConfiguration(muleProject, CoreUtils.inputStreamToString(configStream), MuleConfigurationUtils.getConfigurationNameFromFile(configFile), MuleResourceUtils.getCharset(configFile));
			}, muleProject, scope);
		}
    	finally
    	{
    		IOUtils.closeQuietly(configStream);
    	}
	}
	
	/**
	 * Expects a map from jar file to the entry paths referenced inside it. Example: {a.jar:
	 * {x.xml, y.xml}, b.jar: {z.xml}} gives capacity 3; entries that fail to load are left out of
	 * the result.
	 */
	private static List<MuleConfigurationEntry> loadReferencedExternalConfigurations(IMuleProject muleProject, Map<File, Set<String>> referencedExternalConfigurations)
	{
		int initialCapacity = (int) referencedExternalConfigurations.values().stream().flatMap(Collection::stream).count();
		List<MuleConfigurationEntry> entries = new ArrayList<>(initialCapacity);
		for (Entry<File, Set<String>> entry : referencedExternalConfigurations.entrySet())
		{
			Set<String> referencedConfigsInFile = entry.getValue();
			for (String configInJar : referencedConfigsInFile)
			{
				Optional<MuleConfigurationEntry> configurationEntry = loadExternalConfiguration(muleProject, configInJar, entry.getKey());
				configurationEntry.ifPresent(entries::add);
			}
		}
		return entries;
	}

	/**
	 * Opens the jar as a zip file system and reads one entry using the default charset.
	 * ObjectHolder carries the entry out of the lambda, and an IOException is logged and yields an
	 * empty result.
	 */
	private static Optional<MuleConfigurationEntry> loadExternalConfiguration(IMuleProject muleProject, String configInJar, File jar)
	{
		ObjectHolder<MuleConfigurationEntry> entry = new ObjectHolder<MuleConfigurationEntry>();
		try ( FileSystem fs = FileSystems.newFileSystem(jar.toPath()))
		{
			Path zipFilePath = fs.getPath(configInJar);
			StudioDesignContextRunner.runSilentWithMuleProject((SilentRunner.VoidCallable) () -> 
			{
				try ( InputStream newInputStream = Files.newInputStream(zipFilePath) )
				{
					String fileName = zipFilePath.getFileName().toString();
					Charset charset = IMuleResources.DEFAULT_CHARSET;
					entry.set(createExternalConfigurationEntry(muleProject, newInputStream, fileName, jar.toPath(), charset));
				}
			}, muleProject);
		}
		catch (IOException exception) 
		{
			MuleCorePlugin.logError("Error reading from " +  jar.getAbsolutePath(), exception);
		}
		return entry.getOptionalValue();
	}

	/**
	 * Traverses one configuration and records it once any node calls a flow named in
	 * referenceableFlows or names one of the given global entries. In either case
	 * visitMessageFlowNode returns false; otherwise it returns true.
	 */
	private final class MuleConfigurationDependenciesTraverser extends MuleConfigurationTraverser
	{
		private final List<IMessageFlowEntity> globalEntries;
		private final List<String> referenceableFlows;
		private final Set<MuleConfiguration> referencedConfigs = new HashSet<>();

		private MuleConfigurationDependenciesTraverser(MuleConfiguration muleConfig, List<IMessageFlowEntity> globalEntries, List<String> referenceableFlows) {
			super(muleConfig);
			this.globalEntries = globalEntries;
			this.referenceableFlows = referenceableFlows;
		}

		@Override
		protected boolean visitMessageFlowNode(IMessageFlowNode node)
		{
			// When a node has no definition, global elements are resolved through the global
			// definitions, and other nodes through the regular ones if the type is registered.
			String type = node.getType();
			NodeDefinition definition = node.getDefinition();
			if(definition == null) {
				if(node instanceof GlobalElement) {
					definition = MuleCorePlugin.getModuleManager().getGlobalDefinition(type);
				} else if (MuleCorePlugin.getModuleManager().hasDefinition(type)) {
					definition = MuleCorePlugin.getModuleManager().getDefinition(type);
				}
			}
			
			// Comments are accepted before the unknown-type check, so a comment node never causes
			// the exception below.
			if (ModelUtils.isComment(node)) {
			    return true;
			}
			
			// An unresolvable type throws a RuntimeException, which propagates out of
			// getRelatedConfigs.
			if (definition == null) {
		     throw new RuntimeException("Unknown node type in " + node.getClass().getName() + ": " + type);
		    }
			
			List<String> containerRefs = new ArrayList<>();
			ICanEvalGlobalRefs abstractComponentMeta = getAbstractComponentMeta(definition);

			boolean anyGlobalRefsFound = false;
	        if (abstractComponentMeta != null)
	        {
	        	containerRefs.addAll(abstractComponentMeta.getFlowRefsNames(node));
	        	// Flow references are matched by exact flow name against the flows of the
	        	// configuration being asked about.
	        	boolean anyRefFlows = containerRefs.stream().anyMatch(referenceableFlows::contains);
	        	if(anyRefFlows) {
	        		referencedConfigs.add(getConfiguration());
	        		return false;
	        	}
	        	
				// Each map entry holds a referenced name as key and an attribute name as value. A
				// GlobalElement matches if its "id", or the attribute named by the value (falling
				// back to "id", then "name"), equals the key. A GlobalUnknown matches on its
				// unknown name. Example: key "httpConfig" with value "name" matches a global
				// element whose name is httpConfig.
				Map<String, String> globalRefsNames = abstractComponentMeta.getGlobalRefsNames(node);
				for (Entry<String, String> entry : globalRefsNames.entrySet())
				{
					anyGlobalRefsFound  = globalEntries.stream().anyMatch((input) -> 
					{
						boolean result = false;
						if (input instanceof GlobalElement)
						{
							GlobalElement globalElement = (GlobalElement)input;
							PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(globalElement.getProperties());
							String property = propertyCollectionMap.getProperty(entry.getValue(), null);
							String property2 = propertyCollectionMap.getProperty("id", null);
							
							if (property2 != null)
							{
								result = property2.equals(entry.getKey());
							}
							if(property == null)
							{
								property = property2;
							}
							if (property == null)
							{
								property = propertyCollectionMap.getProperty("name", null);
							}
							if(property != null)
							{
								result = result || property.equals(entry.getKey());
							}
						}
						else if (input instanceof GlobalUnknown)
						{
							GlobalUnknown globalUnknown = (GlobalUnknown)input;
							String unknownName = globalUnknown.getUnknownName();
							if(unknownName != null)
							{
								result =  result || unknownName.equals(entry.getKey());
							}
						}
						return result;
					});
					// The first referenced name that matches ends the search.
					if(anyGlobalRefsFound)
					{
						break;
					}
				}
	        }
	        if(anyGlobalRefsFound) {
	        	referencedConfigs.add(getConfiguration());
        		return false;
	        }
			return true;
		}
		
		public Set<MuleConfiguration> getDependantConfigs() {
			return referencedConfigs;
		}
	}


	/**
	 * Walks the project's resources with a private copy of the saved map, so it can run outside
	 * the cache lock. Unchanged files reuse their cached entry; other config files for the project
	 * kind's root node are parsed. newEntries holds only the parsed ones, while allEntries holds
	 * both.
	 */
	private static final class CacheUpdaterVisitor extends MuleProjectResourceVisitor
	{
		private final String xmlRootNodeName;
		private final BaseMuleProject muleProject;
		private final List<MuleConfigurationEntry> newEntries;
		private final List<MuleConfigurationEntry> allEntries;
		private final MuleConfigurationsCacheMap savedConfigsCache;

		public CacheUpdaterVisitor(MuleConfigurationsCache cache)
		{
			this.muleProject = cache.getMuleProject();
			this.xmlRootNodeName = muleProject.getKind().getXmlRootNodeName();
			// A copy, so entries added or removed in the real cache during the walk do not affect
			// this visitor.
			this.savedConfigsCache = new MuleConfigurationsCacheMap(cache.savedConfigsCache);
			int initialSize = this.savedConfigsCache.size();
			this.newEntries = new ArrayList<>(initialSize);
			this.allEntries = new ArrayList<>(initialSize);
		}

		@Override
		public void visitFile(IFile file)
		{
			if (!containsValidSavedConfiguration(file))
			{
				if (MuleResourceUtils.isConfigFile(file, this.xmlRootNodeName))
				{
					try
					{
						// A file that fails to parse is logged and left out of both lists.
						MuleConfiguration config = createMuleConfiguration(this.muleProject, file);
						if (!MuleResourceUtils.belongsToDefaultMulePaths(file))
						{
							MuleConfigurationUtils.setScopeAndVisibility(file, config);
						}

						MuleConfigurationEntry newEntry = new MuleConfigurationEntry(file, config, new DefaultXmlConfigurationProvider(file), file.getModificationStamp());
						addNewEntry(newEntry);
					}
					catch (CoreException e)
					{
						MuleCorePlugin.logError("Error found visiting config file " + file.getName() + ". The file might be corrupted.", e);
					}
				}
			}
			else
			{
				// Unchanged files still go into allEntries so their references count when the jar
				// configurations are resolved.
				allEntries.add(this.savedConfigsCache.get(file));
			}
		}

		
		private void addNewEntry(MuleConfigurationEntry newEntry)
		{
			allEntries.add(newEntry);
			newEntries.add(newEntry);
		}

		public List<MuleConfigurationEntry> getNewEntries()
		{
			return newEntries;
		}
		
		public Collection<MuleConfigurationEntry> getAllEntries()
		{
			return allEntries;
		}

		
		/**
		 * True only when the file is cached and its modification stamp equals the stored one.
		 * Example: stored stamp 12 and current stamp 13 means the file is parsed again.
		 */
		private boolean containsValidSavedConfiguration(IFile configurationFile)
		{
			MuleConfigurationEntry configurationEntry = savedConfigsCache.get(configurationFile);
			if ( configurationEntry != null)
			{
				if(configurationFile.getModificationStamp() == configurationEntry.getTimeStamp())
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Drops the configuration loaded from a jar; it comes back when the cache is rebuilt while a jar still holds it.
	 */
	@Override
	public void removeExternalConfig(MuleConfiguration configuration)
	{
		// Looks the entry up by configuration object and removes it by its file key, both under
		// the lock so a concurrent rebuild cannot interleave.
		synchronized (lock)
		{
			MuleConfigurationEntry entry = externalConfigsCache.get(configuration);
			if (entry != null)
			{
				externalConfigsCache.remove(entry.getConfigurationFile());
			}
		}
	}
}
