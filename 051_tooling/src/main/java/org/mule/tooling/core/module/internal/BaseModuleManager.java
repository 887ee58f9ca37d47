/*
 * Gathers node, global, nested and category definitions from the modules returned by getModules,
 * and answers lookups by id, QName, category, stereotype and runtime version. Version-dependent
 * lists are built by suppliers handed to MuleModuleManagerCache together with a version key. Each
 * supplier filters by IKnowsVersionRange, swaps in EE variants when the version string contains a
 * semicolon, and sorts by name and then id. QName mappings and id lookups are derived from
 * getDefinitions, so they see the same filtered list. Nested definitions live in a separate index
 * that is filled lazily under a lock, and lookups of extended or nested definitions fall back to
 * an optional dependencies manager when nothing local matches.
 */
package org.mule.tooling.core.module.internal;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.module.DefinitionNotFoundException;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.core.module.QNameMap;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.MuleConfigurationNodeDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionResolver;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.module.filter.StereotypeFilter;

public abstract class BaseModuleManager implements IMuleModuleManager, ILinkableModuleManager {

	/**
	 * Orders definitions by name and uses the id only to break ties, which gives the QName
	 * candidate lists and every returned list a stable order.
	 */
	private static final class NodeDefinitionComparator implements java.util.Comparator<NodeDefinition> {
		public int compare(NodeDefinition o1, NodeDefinition o2) {
			final String name1 = o1.getName();
			final String name2 = o2.getName();

			// A null first name sorts before a named one, and two null names count as equal so the
			// ids decide; for example, "Logger" against "Set Payload" is negative, while two
			// definitions both named "HTTP" are ordered by id.
			int nameCompare = name1 == null ? name2 == null ? 0 : -1 : name1.compareTo(name2);

			if (nameCompare == 0) {
				return o1.getId().compareTo(o2.getId());
			} else {
				return nameCompare;
			}
		}
	}

	private static final NodeDefinitionComparator NODE_DEFINITION_COMPARATOR = new NodeDefinitionComparator();
	/**
	 * Cache key used when the caller passes no version; forEachSupportedDefinition skips
	 * version-range checks for this value, and it contains no semicolon, so no EE swap happens
	 * either.
	 */
	private static final String NULL_VERSION = "null-version";

	/**
	 * Guards only the lazy filling of the nested-definition index in ensureNestedCacheInitialized.
	 */
	private final Object lock = new Object();

	/**
	 * Optional fallback consulted by getNestedDefinition and the getExtended* methods when a local
	 * lookup finds nothing; while it is null there is no fallback.
	 */
	private IMuleModuleManager dependenciesManager;

	private MuleModuleManagerCache cache = new MuleModuleManagerCache();

	public void setDependenciesManager(IMuleModuleManager dependenciesManager) {
		this.dependenciesManager = dependenciesManager;
	}

	protected MuleModuleManagerCache getCache() {
		return cache;
	}

	/**
	 * Collects categories from every module without version filtering and sorts them by their
	 * natural order; categories that appear in several modules are all kept.
	 */
	public List<CategoryDefinition> getCategories() {
		List<CategoryDefinition> results = new ArrayList<>();
		for (MuleModule module : getModules()) {
			results.addAll(module.getCategories());
		}
		Collections.sort(results);
		return results;
	}

	/**
	 * Uses a HashSet so categories that are equal across modules collapse to one before sorting.
	 */
	public List<CategoryDefinition> getGlobalCategories(String muleVersion) {
		Set<CategoryDefinition> results = new HashSet<>();
		Collection<MuleModule> _modules = getModules();
		for (MuleModule module : _modules) {
			results.addAll(module.getGlobalCategories());
		}
		List<CategoryDefinition> categories = new ArrayList<>(results);
		Collections.sort(categories);

		return categories;
	}

	@Override
	public List<NodeDefinition> getDefinitions(String muleVersion) {
		// A null version maps to NULL_VERSION, so every null caller shares one cache entry and
		// sees the unfiltered list.
		final String versionToCheck = getVersionToCheck(muleVersion);
		return getCache().getDefinitions(versionToCheck, () -> {
				final List<NodeDefinition> sortedNodeDefinitions = new ArrayList<>();
			final Collection<MuleModule> modulesForVersion = getModules();
			for (MuleModule module : modulesForVersion) {
				final Collection<NodeDefinition> definitions = module.getDefinitions();
				// Each module's definitions are filtered by version range before they are merged.
				forEachSupportedDefinition(definitions, versionToCheck, sortedNodeDefinitions::add);
			}
			// The EE swap runs before sorting because removeEEifNeeded appends unmatched EE nodes
			// at the end in hash order.
			final List<NodeDefinition> resultNodeDefinitions = removeEEifNeeded(versionToCheck, sortedNodeDefinitions);
			sortDefinitions(resultNodeDefinitions);
			return resultNodeDefinitions;
		});
	}

	private String getVersionToCheck(String muleVersion) {
		return muleVersion != null ? muleVersion : NULL_VERSION;
	}

	/**
	 * Passes a definition on unless a real version is given and the definition's
	 * IKnowsVersionRange rejects it; definitions without that service are always passed. A null
	 * version is not the sentinel, so it still goes through the range check.
	 */
	private void forEachSupportedDefinition(Collection<NodeDefinition> definitions, String versionToCheck, Consumer<NodeDefinition> function) {
		for (NodeDefinition definition : definitions) {
			if (!NULL_VERSION.equals(versionToCheck)) {
				final IKnowsVersionRange service = definition.getService(IKnowsVersionRange.class);
				if (service != null) {
					if (!service.supported(versionToCheck)) {
						continue;
					}
				}
			}
			function.accept(definition);
		}
	}

	private void sortDefinitions(List<? extends NodeDefinition> sortedNodeDefinitions) {
		Collections.sort(sortedNodeDefinitions, NODE_DEFINITION_COMPARATOR);
	}

	/**
	 * Applies only when the version string contains a semicolon. An EE node is keyed by its id
	 * with the EE schema segment removed; for example, CE [A, B] with EE [B', C'] gives [A, B',
	 * C'], where B' takes B's place and C' is appended. Otherwise the input list itself is
	 * returned, not a copy, so callers that sort the result also sort their input.
	 */
	protected List<NodeDefinition> removeEEifNeeded(String muleVersion, List<? extends NodeDefinition> nodes) {
		if (muleVersion != null && muleVersion.contains(";")) {
			//In EE, ee implementations replace their ce counterparts
			List<NodeDefinition> result = new ArrayList<>(nodes.size());
			List<NodeDefinition> ceNodes = new ArrayList<>(nodes.size());
			Map<String, NodeDefinition> eeNodes = new HashMap<>();
			for (NodeDefinition node : nodes) {
				final String nodeId = node.getId();
				// The match is on contains, not a prefix, and replace removes every occurrence of
				// the segment.
				if (nodeId.contains("/schema/mule/ee")) {
					eeNodes.put(nodeId.replace("/schema/mule/ee", "/schema/mule"), node);
				} else {
					ceNodes.add(node);
				}
			}
			for (NodeDefinition ceNode : ceNodes) {
				NodeDefinition replacementNode = eeNodes.remove(ceNode.getId());
				result.add((replacementNode == null ? ceNode : replacementNode));
			}
			result.addAll(eeNodes.values());
			return result;
		}
		return (List<NodeDefinition>) nodes;
	}

		@Override
	public List<GlobalDefinition> getGlobals(String muleVersion) {
		// Unlike getDefinitions, a null version falls back to getMuleVersion(), so the cache key
		// is the current runtime version.
		String versionToCheck = muleVersion == null ? getMuleVersion() : muleVersion;
		return getCache().getGlobalDefinitions(versionToCheck, () -> {
				List<GlobalDefinition> results = new ArrayList<>();
			final Collection<MuleModule> modulesForVersion = getModules();
			for (MuleModule module : modulesForVersion) {
				final Collection<GlobalDefinition> globalDefinitions = module.getGlobalDefinitions();
				for (GlobalDefinition globalDefinition : globalDefinitions) {
					// If the fallback is also null, the version-range check is skipped and every
					// global is kept.
					if (versionToCheck != null) {
						final IKnowsVersionRange service = globalDefinition.getService(IKnowsVersionRange.class);
						if (service != null) {
							if (!service.supported(versionToCheck)) {
								continue;
							}
						}
					}
					results.add(globalDefinition);
				}
			}
			// The raw cast is needed because removeEEifNeeded is typed for NodeDefinition; it
			// keeps GlobalDefinition elements.
			results = (List<GlobalDefinition>) (List) removeEEifNeeded(versionToCheck, results);
			// Duplicates are resolved after the EE swap, so only definitions that still share an
			// id are compared by server type.
			results = removeDuplicateDefinitionsByServerType(versionToCheck, results);
			sortDefinitions(results);
			return results;
		});
	}

	/**
	 * Groups globals by id and keeps single entries as they are. For ids with several entries, it
	 * keeps those whose IKnowsVersionRange.isEE matches the server type, which is EE when the
	 * version ends with a semicolon. For example, with "x;" and two definitions of id G, one EE
	 * and one CE, only the EE one is kept. Definitions that share an id must provide
	 * IKnowsVersionRange, because its result is read directly. The output follows hash order, so
	 * callers sort it afterwards.
	 */
	private List<GlobalDefinition> removeDuplicateDefinitionsByServerType(String versionToCheck, List<GlobalDefinition> results) {
		List<GlobalDefinition> filteredResults = new ArrayList<>();
		boolean isEEServer = versionToCheck.endsWith(";");
		Map<String, List<GlobalDefinition>> globalDefs = new HashMap<>();
		for (GlobalDefinition definition : results) {
			List<GlobalDefinition> defsResult = globalDefs.get(definition.getId());
			if (defsResult == null) {
				ArrayList<GlobalDefinition> repeatedDefs = new ArrayList<GlobalDefinition>();
				repeatedDefs.add(definition);
				globalDefs.put(definition.getId(), repeatedDefs);
				continue;
			}
			defsResult.add(definition);
		}
		for (List<GlobalDefinition> defs : globalDefs.values()) {
			if (defs.size() == 1) {
				filteredResults.addAll(defs);
				continue;
			}

			for (GlobalDefinition repeated : defs) {
				IKnowsVersionRange definitionMuleServerQualifier = repeated.getService(IKnowsVersionRange.class);
				if (isEEServer && definitionMuleServerQualifier.isEE() ||
						!isEEServer && !definitionMuleServerQualifier.isEE()) {
					filteredResults.add(repeated);
				}
			}
		}
		return filteredResults;
	}

	@Override
	public QNameMap<ArrayList<NodeDefinition>> getQNameMappings(String muleVersion) {
		final String versionToCheck = getVersionToCheck(muleVersion);
		// The cache is keyed by the sentinel-mapped version, while the builder gets the raw value;
		// doGetQnameMappings calls getDefinitions, which applies the same mapping, so the two
		// agree.
		final  Map<QName, ArrayList<NodeDefinition>> results =  getCache().getOverrides(versionToCheck, () -> doGetQnameMappings(muleVersion));
		return QNameMap.wrap(results);
	}

	@Override
	public NodeDefinition getDefinitionForElement(IElementWrapper element, String runtimeVersion) {
		final ArrayList<NodeDefinition> possibleDefinitions = getQNameMappings(runtimeVersion).get(element.getQName());
		if (possibleDefinitions != null && !possibleDefinitions.isEmpty()) {
			//If we have more than one we ask the nodeDefinitions to choose.
			NodeDefinition bestCandidate = possibleDefinitions.get(0);
			int bestCandiateMatches = -1;
			for (NodeDefinition nodeDefinition : possibleDefinitions) {
				final ICanMatchElement matcherService = nodeDefinition.getService(ICanMatchElement.class);
				if (matcherService != null) {
					int matches = matcherService.matches(element);
					if (matches > bestCandiateMatches || bestCandiateMatches == -1) {
						bestCandidate = nodeDefinition;
						final IKnowsVersionRange versionRange = bestCandidate.getService(IKnowsVersionRange.class);
						if (versionRange != null) {
							if (!versionRange.supported(runtimeVersion)) {
								return null;
							}
						}
						bestCandiateMatches = matches;
					}
				}
			}
			// Rechecks the winner, which covers the first candidate kept by default when no
			// candidate offers a matcher.
			final IKnowsVersionRange versionRange = bestCandidate.getService(IKnowsVersionRange.class);
			if (versionRange != null) {
				if (!versionRange.supported(runtimeVersion)) {
					return null;
				}
			}
			return bestCandidate;
		} else {
			return null;
		}
	}

	/**
	 * Visits the sorted, version-filtered definitions. The LinkedHashMap keeps QNames in
	 * first-seen order, and each candidate list follows the sorted definition order, which
	 * getDefinitionForElement relies on for its default and its tie-breaks.
	 */
	private Map<QName, ArrayList<NodeDefinition>> doGetQnameMappings(String muleVersion) {
		final Map<QName, ArrayList<NodeDefinition>> results = new LinkedHashMap<>();
		final List<NodeDefinition> defs = getDefinitions(muleVersion);
		for (final NodeDefinition def : defs) {
			def.accept(new NodeDefinitionVisitorAdapter() {

				@Override
				public void visitPatternDefinition(PatternDefinition patternDefinition) {
					for (QName element : patternDefinition.getMuleElements()) {
						registerQName(results, def, element);
					}

				}

				@Override
				public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
					for (QName element : splitterDefinition.getMuleElements()) {
						registerQName(results, def, element);
					}
				}

				@Override
				public void visitNestedDefinition(NestedDefinition nestedDefinition) {
					// Nested definitions are not registered by QName
				}

				@Override
				public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
					// An abstract endpoint registers a QName only when no earlier definition has
					// claimed it; concrete definitions later in the list are still added to that
					// QName's list.
					if (endpointDefinition.isAbstract()) {
						if (!results.containsKey(endpointDefinition.getInboundMuleElement())) {
							registerQName(results, def, endpointDefinition.getInboundMuleElement());
						}

						if (!results.containsKey(endpointDefinition.getOutboundMuleElement())) {
							registerQName(results, def, endpointDefinition.getOutboundMuleElement());
						}
					} else {
						registerQName(results, def, endpointDefinition.getOutboundMuleElement());
						registerQName(results, def, endpointDefinition.getInboundMuleElement());
					}
				}

				@Override
				public void visitContainerDefinition(ContainerDefinition containerDefinition) {
					registerQName(results, def, containerDefinition.getMuleElement());
				}
			});


		}
		return results;
	}

	/**
	 * Creates the list on first use and skips a definition already in it, so a definition that
	 * lists the same QName twice appears once.
	 */
	private void registerQName(Map<QName, ArrayList<NodeDefinition>> selectors, NodeDefinition rd, QName inboundMuleElement) {
		ArrayList<NodeDefinition> arrayList = selectors.computeIfAbsent(inboundMuleElement, x -> new ArrayList<>());
		if (!arrayList.contains(rd))
			arrayList.add(rd);
	}

	@Override
	public QNameMap<GlobalDefinition> getGlobalQNameMappings(String muleVersion) {
		Map<QName, GlobalDefinition> results = new HashMap<>();
		final List<GlobalDefinition> globals = getGlobals(muleVersion);
		for (final GlobalDefinition global : globals) {
			for (QName qName : global.getMuleElements()) {
				results.put(qName, global);
			}
		}
		return QNameMap.wrap(results);
	}

	public NodeDefinition getDefinition(String type) {
		return getDefinition(type, getMuleVersion(), true);
	}

	public NodeDefinition getDefinition(String type, String muleVersion) {
		return getDefinition(type, muleVersion, true);
	}

	public NodeDefinition getDefinition(String type, boolean failIfNotFound) {
		return getDefinition(type, getMuleVersion(), failIfNotFound);
	}

	public NodeDefinition getDefinition(String type, String version, boolean failIfNotFound) {
		// The core mule root type id is answered by MuleConfigurationNodeDefinition.get() without
		// a scan.
		if ("http://www.garletia.org/schema/mule/core/mule".equals(type)) {
			return MuleConfigurationNodeDefinition.get();
		}
		// Linear scan of the version-filtered list. failIfNotFound chooses between throwing
		// DefinitionNotFoundException and returning null.
		final List<NodeDefinition> definitions = getDefinitions(version);
		for (final NodeDefinition definition : definitions) {
			if (definition.getId().equals(type)) {
				return definition;
			}
		}
		if (failIfNotFound) {
			throw new DefinitionNotFoundException(type);
		} else {
			return null;
		}
	}

	/**
	 * Always checks against getMuleVersion() and has no root-type special case, so it reports the
	 * root id only if some module defines it.
	 */
	public boolean hasDefinition(String type) {
		final List<NodeDefinition> definitions = getDefinitions(getMuleVersion());
		for (final NodeDefinition definition : definitions) {
			if (definition.getId().equals(type)) {
				return true;
			}
		}
		return false;
	}

	public List<NodeDefinition> getDefinitionsForCategory(String categoryId, String muleVersion) {
		return getSupportedDefinitions(module -> module.getNodesForCategoryId(categoryId), muleVersion);
	}

	public List<NodeDefinition> getDefinitionsForPaletteCategory(String paletteCategoryId, String muleVersion) {
		return getSupportedDefinitions(module -> module.getNodesForPaletteCategoryId(paletteCategoryId), muleVersion);
	}

	/**
	 * Not cached. The raw muleVersion is passed on, so a null version is checked against version
	 * ranges instead of being skipped, and modules that return null for the category contribute
	 * nothing.
	 */
	private List<NodeDefinition> getSupportedDefinitions(java.util.function.Function<MuleModule, List<NodeDefinition>> nodesOfModule, String muleVersion) {
		List<NodeDefinition> results = new ArrayList<>();
		for (MuleModule module : getModules()) {
			List<NodeDefinition> modResults = nodesOfModule.apply(module);
			if (modResults != null) {
				forEachSupportedDefinition(modResults, muleVersion, results::add);
			}
		}
		final List<NodeDefinition> finalResults = removeEEifNeeded(muleVersion, results);
		sortDefinitions(finalResults);

		return finalResults;
	}

	public GlobalDefinition getGlobalDefinition(String type) {
		// A null version makes getGlobals use getMuleVersion().
		final List<GlobalDefinition> globals = getGlobals(null);
		for (final GlobalDefinition definition : globals) {
			if (definition.getId().equals(type)) {
				return definition;
			}
		}
		return null;
	}

	@Override
	public GlobalDefinition getGlobalDefinition(String type, String muleVersion) {
		final List<GlobalDefinition> globals = getGlobals(muleVersion);
		for (final GlobalDefinition definition : globals) {
			if (definition.getId().equals(type)) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * Unlike getGlobals, this applies no version-range filtering and no duplicate resolution; it
	 * only swaps EE variants and sorts.
	 */
	public List<GlobalDefinition> getGlobalDefinitionsForPaletteCategory(String paletteCategoryId, String muleVersion) {
		List<GlobalDefinition> results = new ArrayList<>();
		for (MuleModule module : getModules()) {
			List<GlobalDefinition> modResults = module.getGlobalDefinitionsForPaletteCategoryId(paletteCategoryId);
			if (modResults != null) {
				results.addAll(modResults);
			}
		}
		results = (List<GlobalDefinition>) (List) removeEEifNeeded(muleVersion, results);
		sortDefinitions(results);
		return results;
	}

	public Collection<NestedDefinition> getNested() {
		ensureNestedCacheInitialized();
		return getCache().getSortedNestedDefinitions();
	}

	/**
	 * Indexes nested definitions by id, and a later module's definition replaces an earlier one
	 * with the same id. The map is built locally and installed with a single call, so readers
	 * never see a half-built index.
	 */
	private void initNestedModules() {
		final Map<String, NestedDefinition> _nestedModulesIndex = new HashMap<String, NestedDefinition>();
		for (final MuleModule module : getModules()) {
			final Collection<? extends NestedDefinition> nested = module.getNested();
			for (final NestedDefinition nestedDefinition : nested) {
				_nestedModulesIndex.put(nestedDefinition.getId(), nestedDefinition);
			}
		}
		getCache().setNestedDefinitionsCache(_nestedModulesIndex);
	}

	/**
	 * Checks the local index first and asks the dependencies manager only for ids that are not
	 * indexed.
	 */
	public NestedDefinition getNestedDefinition(String id) {
		ensureNestedCacheInitialized();
		if (getCache().containsNestedDefinition(id)) {
			return getCache().getNestedDefinition(id);
		} else if (hasDependenciesManager()) {
			return dependenciesManager.getNestedDefinition(id);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first definition in sorted nested order whose matches accepts the name; there is
	 * no dependency fallback here.
	 */
	public NestedDefinition getNestedDefinition(QName name) {
		final Collection<NestedDefinition> nested = getNested();
		Optional<NestedDefinition> nestedDefinition = nested.stream().filter(def -> def.matches(name)).findFirst();
		if (nestedDefinition.isPresent()) {
			return nestedDefinition.get();
		}
		return null;
	}

	/**
	 * The outer check avoids locking once the index is filled, and the inner check under the lock
	 * keeps two threads from both building it.
	 */
	private void ensureNestedCacheInitialized() {
		if (getCache().isNestedDefinitionsCacheEmpty()) {
			synchronized (lock) {
				if (getCache().isNestedDefinitionsCacheEmpty()) {
					initNestedModules();
				}
			}
		}
	}

	/**
	 * Cached per id: it returns every concrete transitive subtype, plus the definition itself when
	 * it is concrete, sorted.
	 */
	public List<GlobalDefinition> getGlobalDefinitionsFor(String id) {
		return getCache().getGlobalSubtypes(id, () -> {
				List<GlobalDefinition> globalDefs = getGlobalSubtypes(id).stream().filter(global -> !global.isAbstract()).collect(Collectors.toList());
			GlobalDefinition selfDef = getGlobalDefinition(id);
			if (selfDef != null && !selfDef.isAbstract()) {
				globalDefs.add(selfDef);
			}
			sortDefinitions(globalDefs);
			return globalDefs;
		});
	}

	/**
	 * Walks subtypes across all modules, recursing from each direct subtype; for example, if B
	 * extends A and C extends B, asking for A yields {B, C}. The set drops subtypes reached
	 * through several modules.
	 */
	private Set<GlobalDefinition> getGlobalSubtypes(String id) {
		Set<GlobalDefinition> result = Sets.newHashSet();
		getModules().forEach((module) -> {
			Set<GlobalDefinition> subtypes = module.getGlobalSubtypes(id);
			result.addAll(subtypes);
			subtypes.forEach((subtype) -> result.addAll(getGlobalSubtypes(subtype.getId())));
		});
		return result;
	}

	@Override
	public List<NestedDefinition> getNestedDefinitionFor(String id) {
		return getCache().getAllowedChildrenOfDefinition(id, () -> {
				List<NestedDefinition> nestedDefinitionsForElement = getSubtypes(id).stream().filter(nested -> !nested.isAbstract()).collect(Collectors.toList());
			NestedDefinition selfDefinition = getNestedDefinition(id);
			if (selfDefinition != null && !selfDefinition.isAbstract() && !selfDefinition.isIgnoreInHierarchy()) {
				nestedDefinitionsForElement.add(selfDefinition);
			}
			sortDefinitions(nestedDefinitionsForElement);
			return nestedDefinitionsForElement;
		});
	}

	@Override
	public List<NestedDefinition> getNestedDefinitionFor(Stereotype stereotype) {
		// The resolver is obtained once, outside the supplier, and is used by the filter for every
		// nested definition.
		final INodeDefinitionResolver nodeDefinitionResolver = ModuleManagerNodeDefinitionResolver.get();
		return getCache().getAllowedChildrenOfDefinition(stereotype, () -> {
				final StereotypeFilter filter = new StereotypeFilter(Arrays.asList(stereotype));
			final List<NestedDefinition> nestedDefinitionsForElement = getNested().stream()
					.filter(x -> filter.accepts(x, nodeDefinitionResolver))
					.collect(Collectors.toList());
			sortDefinitions(nestedDefinitionsForElement);
			return nestedDefinitionsForElement;
		});
	}

	private Set<NestedDefinition> getSubtypes(String id) {
		Set<NestedDefinition> result = Sets.newHashSet();
		getModules().forEach((module) -> {
			Set<NestedDefinition> subtypes = module.getSubtypes(id);
			result.addAll(subtypes);
			subtypes.forEach((subtype) -> result.addAll(getSubtypes(subtype.getId())));
		});
		return result;
	}

	@Override
	public List<NodeDefinition> getExtendedGlobals(GlobalDefinition definition) {
		List<NodeDefinition> result = new ArrayList<NodeDefinition>();
		String ids = definition.getExtendsDefinition();
		for (String id : ids.split(",")) {
			if (!StringUtils.isEmpty(id))  {
				GlobalDefinition global = getGlobalDefinition(id);
				if (global != null) {
					result.add(global);
					continue;
				} else if (hasDependenciesManager()) {
					global = dependenciesManager.getGlobalDefinition(id);
					if (global != null) {
						result.add(global);
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<NodeDefinition> getExtendedDefinitions(NodeDefinition definition) {
		List<NodeDefinition> result = new ArrayList<NodeDefinition>();
		String ids = definition.getExtendsDefinition();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!StringUtils.isEmpty(id))  {
					if (hasDefinition(id)) {
						result.add(getDefinition(id));
					} else if (hasDependenciesManager()) {
						if (dependenciesManager.hasDefinition(id))
							result.add(dependenciesManager.getDefinition(id));
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Same comma-separated resolution as getExtendedGlobals, applied to nested definitions.
	 */
	public List<NestedDefinition> getExtendedNestedElements(NestedDefinition definition) {
		List<NestedDefinition> result = new ArrayList<NestedDefinition>();
		String ids = definition.getExtendsDefinition();
		for (String id : ids.split(",")) {
			if (!StringUtils.isEmpty(id))  {
				NestedDefinition nestedElement = getNestedDefinition(id);
				if (nestedElement != null) {
					result.add(nestedElement);
					continue;
				} else if (hasDependenciesManager()) {
					nestedElement = dependenciesManager.getNestedDefinition(id);
					if (nestedElement != null) {
						result.add(nestedElement);
					}
				}
			}
		}
		return result;
	}

	private boolean hasDependenciesManager() {
		if (dependenciesManager != null) {
			return true;
		}
		return false;
	}

	@Override
	public Optional<CategoryDefinition> getCategory(String categoryId) {
		return getCategories().stream().filter(input -> input.getId().equals(categoryId)).findFirst();
	}

	public Optional<CategoryDefinition> getCategoryByName(String categoryName) {
		return getCategories().stream().filter(input -> input.getName().equals(categoryName)).findFirst();
	}

}
