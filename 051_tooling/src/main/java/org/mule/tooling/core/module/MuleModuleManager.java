/*
 * Indexes the node, global, nested and category definitions contributed by a set of core modules
 * and external contribution modules, and answers lookups filtered by runtime version. A version
 * string may carry an EE marker after ';'. The marker is stripped to pick modules in
 * getModulesForVersion, while the full string drives version-range filtering and removeEEifNeeded,
 * which swaps community definitions for their EE counterparts. Most lookups build a
 * MappingDecisionStrategy from the current project's declared extensions, and results are memoised
 * in caches keyed by version and strategy. Icon lookups scan modules in core-then-external order,
 * and some id lookups that miss fall through to an optional dependencies manager.
 */
package org.mule.tooling.core.module;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.QName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.MuleConfigurationNodeDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.project.MuleExtension;

public class MuleModuleManager {

    /**
     * Highest-version strategy used as the fallback inside every MappingDecisionStrategy built
     * here, and directly by the two-argument getDefinitionsForCategory.
     */
    public static final HighestVersionDecisionStrategy DEFAULT_DECISION_STRATEGY = new HighestVersionDecisionStrategy();

    /**
     * Used by getDefinitions as cache key and marker in place of a null version; under this key
     * every module is used and no version-range filtering happens.
     */
    private static final String NULL_VERSION = "null-version";
    /**
     * Core modules followed by external modules, built once in the constructor. Its order decides
     * which module wins in icon lookups, and its first entry supplies every unknown-image
     * fallback.
     */
    private final List<MuleModule> allModules;
    private final List<MuleModule> coreModules;
    /**
     * External contributions, possibly several under one name; getModulesForVersion picks at most
     * one per name.
     */
    private final List<ExternalContributionMuleModule> externalModules;
    /**
     * Source of definitions that replace others, by operation id, when QName mappings are built.
     */
    private final ModeOperationOverrides overridesMap;

    /**
     * The four caches are keyed by version string and decision strategy; each entry is filled
     * lazily on first request and never cleared in this class.
     */
    private MuleModuleManagerCache<Map<QName, ArrayList<NodeDefinition>>> qnameMappingsCache = new MuleModuleManagerCache<Map<QName, ArrayList<NodeDefinition>>>();
    private MuleModuleManagerCache<List<NodeDefinition>> sortedNodeDefinitionsCache = new MuleModuleManagerCache<List<NodeDefinition>>();
    private MuleModuleManagerCache<List<GlobalDefinition>> sortedGlobalDefinitionsCache = new MuleModuleManagerCache<List<GlobalDefinition>>();
    private MuleModuleManagerCache<Collection<MuleModule>> modulesPerVersionCache = new MuleModuleManagerCache<Collection<MuleModule>>();

    /**
     * Version of the current runtime, possibly carrying the EE marker after ';'; used wherever a
     * caller passes no version.
     */
    private String versionWithEeSign;

    /**
     * Guards the one-time building of the nested definition list and index.
     */
    private final Object lock = new Object();

    /**
     * Optional second manager consulted when nested elements, globals or extended definitions are
     * not found here.
     */
    private MuleModuleManager dependenciesManager;

    //this will conform an index of nested definitions to allow fast fetch of nested elements by id only.
    private List<NestedDefinition> sortedNestedModules;
    private Map<String, NestedDefinition> nestedModulesIndex;

    /**
     * The given lists are stored by reference, while allModules is a new list built once here, so
     * later changes to the arguments do not reach allModules.
     */
    public MuleModuleManager(List<MuleModule> coreModules,
                             List<ExternalContributionMuleModule> externalModules,
                             ModeOperationOverrides map,
                             String versionWithEeSign
    ) {
        this.coreModules = coreModules;
        this.externalModules = externalModules;
        this.overridesMap = map;
        this.versionWithEeSign = versionWithEeSign;
        this.allModules = union(coreModules, externalModules);
    }

    public void setDependenciesManager(MuleModuleManager dependenciesManager) {
        this.dependenciesManager = dependenciesManager;
    }

    /**
     * Gathers categories from every module with no version filter and sorts them by
     * CategoryDefinition's natural order; duplicates across modules are kept.
     */
    public List<CategoryDefinition> getCategories() {
        List<CategoryDefinition> results = new ArrayList<CategoryDefinition>();
        for (MuleModule module : allModules) {
            results.addAll(module.getCategories());
        }
        Collections.sort(results);
        return results;
    }

    /**
     * Linear search over the sorted categories for the suggestions id; returns null when no module
     * contributes it.
     */
    public CategoryDefinition getSuggestionsCategory() {
        List<CategoryDefinition> categories = getCategories();
        for (CategoryDefinition catDef : categories) {
            if (catDef.getId().equals(Category.SUGGESTIONS.getCategoryString())) {
                return catDef;
            }
        }

        return null;
    }

    /**
     * A null version falls back to the manager's own version; modules are picked with the EE
     * marker stripped, but the categories themselves are not version-filtered.
     */
    public List<CategoryDefinition> getGlobalCategories(String version) {
        String versionToCheck = version == null ? getMuleVersion() : version;
        List<CategoryDefinition> results = new ArrayList<CategoryDefinition>();
        Collection<MuleModule> coll = getModulesForVersion(versionWithoutEe(versionToCheck), getMappingStrategyToCurrentMuleProject());

        for (MuleModule module : coll) {
            results.addAll(module.getGlobalCategories());
        }

        Collections.sort(results);
        return results;
    }

    /**
     * Builds its strategy from the current project, so it throws IllegalStateException when the
     * design context has no project.
     */
    public List<NodeDefinition> getDefinitions(String version) {
        return getDefinitions(version, getMappingStrategyToCurrentMuleProject());
    }

    /**
     * Builds the sorted list once per version and strategy: pick modules for the version (or all
     * modules for a null version), drop definitions whose IKnowsVersionRange rejects the version,
     * apply the EE replacement, then sort by name and then id. The cached list instance itself is
     * returned on this and every later call.
     */
    public List<NodeDefinition> getDefinitions(String version, final MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        final String versionToCheck = version != null ? version : NULL_VERSION;

        if (!sortedNodeDefinitionsCache.containsKey(versionToCheck, decisionStrategy)) {
            List<NodeDefinition> sortedNodeDefinitions = new ArrayList<NodeDefinition>();
            Collection<MuleModule> modulesForVersion =
                    !NULL_VERSION.equals(versionToCheck)
                    ? getModulesForVersion(versionWithoutEe(versionToCheck), decisionStrategy) : allModules;
            for (MuleModule module : modulesForVersion) {
                Collection<NodeDefinition> definitions = module.getDefinitions();

                for (NodeDefinition definition : definitions) {
                    // Definitions without an IKnowsVersionRange service are kept for every
                    // version.
                    if (!NULL_VERSION.equals(versionToCheck)) {
                        IKnowsVersionRange service = definition.getService(IKnowsVersionRange.class);
                        if (service != null && !service.supported(versionToCheck)) {
                            continue;
                        }
                    }

                    sortedNodeDefinitions.add(definition);
                }
            }

            // Receives the full version so the ';' EE marker is still visible here.
            sortedNodeDefinitions = removeEEifNeeded(versionToCheck, sortedNodeDefinitions);

            Collections.sort(sortedNodeDefinitions, new Comparator<NodeDefinition>() {
                @Override
                public int compare(NodeDefinition o1, NodeDefinition o2) {
                    // Name decides first; only equal names fall back to comparing ids, giving a
                    // stable order for same-named definitions.
                    if (o1.getName().compareTo(o2.getName()) == 0) {
                        return o1.getId().compareTo(o2.getId());
                    }

                    return o1.getName().compareTo(o2.getName());
                }
            });

            sortedNodeDefinitionsCache.put(versionToCheck, decisionStrategy, sortedNodeDefinitions);
        }
        return sortedNodeDefinitionsCache.get(versionToCheck, decisionStrategy);
    }

    /**
     * With an EE version (any ';' present), each definition whose id contains "/schema/mule/ee" is
     * keyed by its id with that segment reduced to "/schema/mule". A community definition with the
     * same id is replaced in place by its EE twin, and EE definitions with no twin are appended at
     * the end. Example: ids ".../schema/mule/foo" and ".../schema/mule/ee/foo" yield only the EE
     * one, at the community one's position. Without ';' the input list is returned unchanged, EE
     * ids included.
     */
    protected List<NodeDefinition> removeEEifNeeded(String version, List<? extends NodeDefinition> nodes) {
        if (version != null && version.contains(";")) {
            List<NodeDefinition> result = new ArrayList<NodeDefinition>(nodes.size());
            List<NodeDefinition> ceNodes = new ArrayList<NodeDefinition>(nodes.size());
            Map<String, NodeDefinition> eeNodes = new HashMap<String, NodeDefinition>();

            for (NodeDefinition node : nodes) {
                String nodeId = node.getId();
                if (nodeId.contains("/schema/mule/ee")) {
                    // When two EE definitions map to the same key, only the later one is kept.
                    eeNodes.put(nodeId.replace("/schema/mule/ee", "/schema/mule"), node);
                } else {
                    ceNodes.add(node);
                }
            }

            for (NodeDefinition ceNode : ceNodes) {
                NodeDefinition replacementNode = eeNodes.remove(ceNode.getId());
                result.add(replacementNode == null ? ceNode : replacementNode);
            }

            // Leftovers come in HashMap iteration order; most callers sort afterwards, but
            // getGlobalsForCategory and getGlobalsForPaletteCategory sort before this call.
            result.addAll(eeNodes.values());

            return result;
        } else {
            return (List<NodeDefinition>) nodes;
        }
    }

    /**
     * Same pipeline as getDefinitions, applied to globals, plus
     * removeDuplicateDefinitionsByServerType. The cache is read and written under the version
     * argument as passed, while module selection and filtering use versionToCheck, which replaces
     * null with the manager's version.
     */
    public List<GlobalDefinition> getGlobals(String version) {
        String versionToCheck = version == null ? getMuleVersion() : version;
        MappingDecisionStrategy mappingStrategyToCurrentMuleProject = getMappingStrategyToCurrentMuleProject();

        List<GlobalDefinition> cachedResult = sortedGlobalDefinitionsCache.get(version, mappingStrategyToCurrentMuleProject);

        if (cachedResult == null) {
            List<GlobalDefinition> results = new ArrayList<GlobalDefinition>();
            // versionToCheck is null here only when the manager's own version is null.
            Collection<MuleModule> modulesForVersion = versionToCheck != null
                    ? getModulesForVersion(versionWithoutEe(versionToCheck), mappingStrategyToCurrentMuleProject)
                    : allModules;

            for (MuleModule module : modulesForVersion) {
                Collection<GlobalDefinition> globalDefinitions = module.getGlobals();

                for (GlobalDefinition globalDefinition : globalDefinitions) {
                    if (versionToCheck != null) {
                        IKnowsVersionRange service = globalDefinition.getService(IKnowsVersionRange.class);
                        if (service != null && !service.supported(versionToCheck)) {
                            continue;
                        }
                    }

                    results.add(globalDefinition);
                }
            }
            results = (ArrayList) removeEEifNeeded(versionToCheck, results);
            // This step calls endsWith on versionToCheck, so it needs that value to be non-null.
            results = removeDuplicateDefinitionsByServerType(versionToCheck, results);
            Collections.sort(results);
            sortedGlobalDefinitionsCache.put(version, mappingStrategyToCurrentMuleProject, results);

            return results;
        } else {
            return cachedResult;
        }
    }


    /**
     * For global definition ids that appear more than once, keeps only the definitions
     * matching the server type (EE when the version ends with ';', CE otherwise).
     */
    private List<GlobalDefinition> removeDuplicateDefinitionsByServerType(String versionToCheck, List<GlobalDefinition> results) {
        List<GlobalDefinition> filteredResults = new ArrayList<GlobalDefinition>();
        // Example: "3.9.0;" counts as an EE server here, "3.9.0" as CE.
        boolean isEEServer = versionToCheck.endsWith(";");
        Map<String, List<GlobalDefinition>> globalDefs = new HashMap<String, List<GlobalDefinition>>();
        for (GlobalDefinition definition : results) {
            // Groups definitions by id, keeping their input order within each group.
            List<GlobalDefinition> defsResult = globalDefs.get(definition.getId());
            if (defsResult == null) {
                ArrayList<GlobalDefinition> repeatedDefs = new ArrayList<GlobalDefinition>();
                repeatedDefs.add(definition);
                globalDefs.put(definition.getId(), repeatedDefs);
            } else {
                defsResult.add(definition);
            }
        }

        // Every entry of a repeated id must offer an IKnowsVersionRange service, since isEE is
        // called on it. Entries of the other server type are dropped, so two CE copies on a CE
        // server both stay, while an id with only CE copies on an EE server disappears entirely.
        for (List<GlobalDefinition> defs : globalDefs.values()) {
            if (defs.size() == 1) {
                filteredResults.addAll(defs);
            } else {
                for (GlobalDefinition repeated : defs) {
                    IKnowsVersionRange definitionMuleServerQualifier = repeated.getService(IKnowsVersionRange.class);
                    if (isEEServer && definitionMuleServerQualifier.isEE()) {
                        filteredResults.add(repeated);
                    } else {
                        if (!isEEServer && !definitionMuleServerQualifier.isEE()) {
                            filteredResults.add(repeated);
                        }
                    }
                }
            }
        }
        return filteredResults;
    }

    
    /**
     * Cached per version and current-project strategy; the actual build is done by
     * doGetQnameMappings.
     */
    public Map<QName, ArrayList<NodeDefinition>> getQNameMappings(String version) {
        MappingDecisionStrategy mappingStrategyToCurrentMuleProject = getMappingStrategyToCurrentMuleProject();

        if (qnameMappingsCache.containsKey(version, mappingStrategyToCurrentMuleProject)){
            return qnameMappingsCache.get(version, mappingStrategyToCurrentMuleProject);
        }

        Map<QName, ArrayList<NodeDefinition>> results = doGetQnameMappings(version, mappingStrategyToCurrentMuleProject);

        qnameMappingsCache.put(version, mappingStrategyToCurrentMuleProject, results);

        return results;
    }

    /**
     * Candidates come from the QName mapping for the element's name, and each candidate offering
     * ICanMatchElement is scored. The first scored candidate always replaces the default first
     * entry; after that only a strictly higher score wins, so ties keep the earlier one. Returns
     * null when the name has no candidates or when the chosen candidate's version range rejects
     * runtimeVersion.
     */
    public NodeDefinition getDefinitionForElement(Element node, String runtimeVersion) {
        final Map<QName, ArrayList<NodeDefinition>> qnameMappings = getQNameMappings(runtimeVersion);
        final List<NodeDefinition> possibleDefinitions = qnameMappings.get(node.getQName());

        if (possibleDefinitions == null || possibleDefinitions.isEmpty()) {
            return null;
        } else {
            NodeDefinition bestCandidate = possibleDefinitions.get(0);
            int bestCandiateMatches = -1;
            for (NodeDefinition nodeDefinition : possibleDefinitions) {
                ICanMatchElement matcherService = nodeDefinition.getService(ICanMatchElement.class);
                if (matcherService != null) {
                    final int matches = matcherService.matches(node);
                    // A newly chosen candidate whose range rejects the version ends the search at
                    // once with null, even if a later candidate would score higher.
                    if (matches > bestCandiateMatches || bestCandiateMatches == -1) {
                        bestCandidate = nodeDefinition;
                        IKnowsVersionRange vv = bestCandidate.getService(IKnowsVersionRange.class);
                        if (vv != null && !vv.supported(runtimeVersion)) {
                            return null;
                        }
                        bestCandiateMatches = matches;
                    }
                }
            }

            // Covers the case where no candidate had a matcher and the default first entry is
            // still the choice.
            IKnowsVersionRange vv = bestCandidate.getService(IKnowsVersionRange.class);
            if (vv != null && !vv.supported(runtimeVersion)) {
                return null;
            }

            return bestCandidate;
        }
    }

    /**
     * Works in three passes: collect, per operation id, the overrides that support the version;
     * copy them to alias ids; then map each definition's element names to the definition or to its
     * override. A LinkedHashMap keeps entries, and the lists inside them, in the name-then-id
     * order of getDefinitions.
     */
    private Map<QName, ArrayList<NodeDefinition>> doGetQnameMappings(String version, final MappingDecisionStrategy mappingStrategyToCurrentMuleProject) {
        HashMap<String, NodeDefinition> overrides = new HashMap<String, NodeDefinition>();
        final List<MuleExtension> extensions = mappingStrategyToCurrentMuleProject.getExtensions();

        for (String operationName : overridesMap.getKeys()) {
            List<NodeDefinition> overridesForOperation = overridesMap.getOverrides(operationName, extensions);
            for (NodeDefinition nodeDefinition : overridesForOperation) {
                if (version != null) {
                    IKnowsVersionRange service = nodeDefinition.getService(IKnowsVersionRange.class);
                    if (service != null && !service.supported(version)) {
                        continue;
                    }
                }
                NodeDefinition oldElement = overrides.get(operationName);
                //A GlobalDefinition never replaces an override already registered
                if (oldElement == null || !(nodeDefinition instanceof GlobalDefinition)) {
                    overrides.put(operationName, nodeDefinition);
                }
            }
        }

        final Map<QName, ArrayList<NodeDefinition>> results = new LinkedHashMap<QName, ArrayList<NodeDefinition>>();

        final List<NodeDefinition> defs = getDefinitions(version);

        // This runs as a separate pass so every alias has its override before any definition is
        // visited below. Example: if id A is overridden by O and A has alias B, then B also maps
        // to O.
        for (NodeDefinition def : defs) {
            NodeDefinition nodeDefinition = overrides.get(def.getId());
            if (nodeDefinition != null && def.getAliasId() != null) {
                overrides.put(def.getAliasId(), nodeDefinition);
            }
        }

        for (NodeDefinition def : defs) {
            NodeDefinition nodeDefinition = overrides.get(def.getId());
            final NodeDefinition rd;
            if (nodeDefinition != null) {
                // The replaced definition is flagged and attached to the override as an
                // alternative, and the override takes its place in the mapping.
                def.setOverriden(true);
                nodeDefinition.addAlternative(def);
                rd = nodeDefinition;
            } else {
                rd = def;
            }
            def.accept(new NodeDefinitionVisitorAdapter() {

                @Override
                public void visitPatternDefinition(PatternDefinition patternDefinition) {
                    for (QName element : patternDefinition.getMuleElements()) {
                        registerQName(results, rd, element);
                    }
                }

                @Override
                public void visitNestedDefinition(NestedDefinition nestedDefinition) {
                    //Ignore nested definitions
                }

                @Override
                public void visitMultiSourceDefinition(MultiSourceDefinition multiSourceDefinition) {
                    registerQName(results, rd, multiSourceDefinition.getMuleElement());
                }

                @Override
                public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
                    // An abstract endpoint registers its inbound and outbound names only if no
                    // earlier definition has claimed them, while a concrete endpoint always
                    // registers both.
                    if (endpointDefinition.isAbstract()) {
                        if (!results.containsKey(endpointDefinition.getInboundMuleElement())) {
                            QName inboundMuleElement = endpointDefinition.getInboundMuleElement();
                            registerQName(results, rd, inboundMuleElement);
                        }
                        if (!results.containsKey(endpointDefinition.getOutboundMuleElement())) {
                            registerQName(results, rd, endpointDefinition.getOutboundMuleElement());
                        }
                    } else {
                        registerQName(results, rd, endpointDefinition.getOutboundMuleElement());
                        registerQName(results, rd, endpointDefinition.getInboundMuleElement());
                    }
                }

                @Override
                public void visitContainerDefinition(ContainerDefinition containerDefinition) {
                    registerQName(results, rd, containerDefinition.getMuleElement());
                }
            });
        }
        return results;
    }

    /**
     * Creates the list on the first use of a QName and skips a definition already in it, judged by
     * equals, so an override standing for several definitions appears once per name.
     */
    private void registerQName(Map<QName, ArrayList<NodeDefinition>> results, NodeDefinition rd, QName inboundMuleElement) {
        ArrayList<NodeDefinition> arrayList = results.get(inboundMuleElement);
        if (arrayList == null) {
            arrayList = new ArrayList<NodeDefinition>();
            results.put(inboundMuleElement, arrayList);
        }
        if (!arrayList.contains(rd)) {
            arrayList.add(rd);
        }
    }

    /**
     * Each QName maps to a single global; when several globals share a name, the last one in
     * sorted order wins. Because it goes through getGlobals, a null version means the manager's
     * own version.
     */
    public Map<QName, GlobalDefinition> getGlobalQNameMappings(String version) {
        final Map<QName, GlobalDefinition> results = new HashMap<QName, GlobalDefinition>();
        List<GlobalDefinition> globals = getGlobals(version);

        for (GlobalDefinition global : globals) {
            for (QName qName : global.getMuleElements()) {
                results.put(qName, global);
            }

        }

        return results;
    }

    /**
     * Looks up by id at the manager's version with the current project's strategy, throwing
     * DefinitionNotFoundException when the id is absent.
     */
    public NodeDefinition getDefinition(String type) {
        MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy = getMappingStrategyToCurrentMuleProject();
        return getDefinition(type, getMuleVersion(), decisionStrategy);
    }
    
    public NodeDefinition getDefinition(String type, boolean failIfNotFound) {
        MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy = getMappingStrategyToCurrentMuleProject();
        return getDefinition(type, getMuleVersion(), decisionStrategy, failIfNotFound);
    }
    
    private String getMuleVersion() {
        return versionWithEeSign;
    }

    /**
     * Builds a new strategy on each call from the project's declared extensions, with the
     * highest-version fallback; throws IllegalStateException when the design context has no
     * project.
     */
    private MappingDecisionStrategy getMappingStrategyToCurrentMuleProject() {
        IMuleProject currentMuleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        if (currentMuleProject == null) {
            throw new IllegalStateException("Mule project is null in the StudioDesignContext");
        }
        MappingDecisionStrategy decisionStrategy = new MappingDecisionStrategy(currentMuleProject.getDeclaredExtensions(), DEFAULT_DECISION_STRATEGY);
        return decisionStrategy;
    }

    public NodeDefinition getDefinition(String type, String version, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        return getDefinition(type, version, decisionStrategy, true);
    }

    /**
     * The fixed core configuration id is answered with the MuleConfigurationNodeDefinition
     * singleton before any search; otherwise the first definition with an equal id in the sorted
     * list is returned.
     */
    public NodeDefinition getDefinition(String type, String version, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy, boolean failIfNotFound) {
        if("http://www.garletia.org/schema/mule/core/mule".equals(type)){
            return MuleConfigurationNodeDefinition.get();
        }

        for (NodeDefinition definition : getDefinitions(version, decisionStrategy)) {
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
     * Checks at the manager's version; unlike getDefinition, it has no special case for the core
     * configuration id.
     */
    public boolean hasDefinition(String type) {
        final MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy = getMappingStrategyToCurrentMuleProject();
        return hasDefinition(type, decisionStrategy);
    }

    public boolean hasDefinition(String type, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        for (NodeDefinition definition : getDefinitions(getMuleVersion(), decisionStrategy)) {
            if (definition.getId().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * version must be non-null, because versionWithoutEe calls indexOf on it; modules that return
     * null for the palette category are skipped.
     */
    public List<NodeDefinition> getDefinitionsForPaletteCategory(String paletteCategoryId, String version, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        List<NodeDefinition> results = new ArrayList<NodeDefinition>();
        for (MuleModule module : getModulesForVersion(versionWithoutEe(version), decisionStrategy)) {
            List<NodeDefinition> modResults = module.getNodesForPaletteCategoryId(paletteCategoryId);
            if (modResults != null) {
                results.addAll(modResults);
            }
        }

        results = removeEEifNeeded(version, results);
        Collections.sort(results);
        return results;
    }

    /**
     * Same as the palette variant but keyed by category id; results are sorted after the EE
     * replacement.
     */
    public List<NodeDefinition> getDefinitionsForCategory(String categoryId, String version, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        List<NodeDefinition> results = new ArrayList<NodeDefinition>();
        for (MuleModule module : getModulesForVersion(versionWithoutEe(version), decisionStrategy)) {
            List<NodeDefinition> modResults = module.getNodesForCategoryId(categoryId);
            if (modResults != null) {
                results.addAll(modResults);
            }
        }

        results = removeEEifNeeded(version, results);

        Collections.sort(results);

        return results;
    }

    /**
     * Uses the plain highest-version strategy rather than one built from the current project, so
     * no project needs to be open.
     */
    public List<NodeDefinition> getDefinitionsForCategory(String categoryId, String version) {
        return getDefinitionsForCategory(categoryId, version, DEFAULT_DECISION_STRATEGY);
    }

    /**
     * Cuts at the first ';' only when it is not the first character. Example: "3.9.0;EE" gives
     * "3.9.0", while a string starting with ';' comes back unchanged.
     */
    private String versionWithoutEe(String version) {
        int indexOf = version.indexOf(";");
        if (indexOf > 0) {
            return version.substring(0, indexOf);
        }
        return version;
    }



    /**
     * Core modules are always included. External modules are grouped by name, and
     * CoreUtils.pickModuleForRuntimeVersion chooses at most one per name for the version; names
     * with no pick are left out. The list is cached per version and strategy, and the cached
     * instance is what callers receive.
     */
    protected Collection<MuleModule> getModulesForVersion(final String version, final MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        if(modulesPerVersionCache.containsKey(version, decisionStrategy)){
            return modulesPerVersionCache.get(version, decisionStrategy);
        }

        final Collection<MuleModule> nonExternalModules = coreModules;
        Map<String, List<ExternalContributionMuleModule>> externalContributionsMappedByName = getExternalContributionsMappedByName();
        // Capacity covers every core module plus one per external name, the largest size the
        // result can reach.
        final List<MuleModule> modulesForVersion = new ArrayList<MuleModule>(nonExternalModules.size() + externalContributionsMappedByName.size());
        modulesForVersion.addAll(nonExternalModules);
        for (List<ExternalContributionMuleModule> listOfPossibilitiesForAConnector : externalContributionsMappedByName.values()) {
            ExternalContributionMuleModule extModuleForVersion = CoreUtils.pickModuleForRuntimeVersion(listOfPossibilitiesForAConnector, version, decisionStrategy);
            if(extModuleForVersion != null){
                modulesForVersion.add(extModuleForVersion);
            }
        }

        modulesPerVersionCache.put(version, decisionStrategy, modulesForVersion);
        return modulesForVersion;
    }

    /**
     * Passing null makes getGlobals use the manager's own version; returns null when no id
     * matches.
     */
    public GlobalDefinition getGlobal(String type) {
        for (GlobalDefinition definition : getGlobals((String)null)) {
            if (definition.getId().equals(type)) {
                return definition;
            }
        }
        return null;
    }

    public GlobalDefinition getGlobal(String type, String version) {
        for (GlobalDefinition definition : getGlobals(version)) {
            if (definition.getId().equals(type)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Takes a raw strategy type, hence the casts. Sorting comes before removeEEifNeeded, so with
     * an EE version the unmatched EE globals end up after the sorted ones.
     */
    public List<GlobalDefinition> getGlobalsForCategory(String categoryId, String version, MultipleCompatibleContributionsDecisionStrategy decisionStrategy) {
        List<GlobalDefinition> results = new ArrayList<GlobalDefinition>();
        for (MuleModule module : (Collection<MuleModule>) getModulesForVersion(versionWithoutEe(version), decisionStrategy)) {
            List<GlobalDefinition> modResults = module.getGlobalsForCategoryId(categoryId);
            if (modResults != null) {
                results.addAll(modResults);
            }
        }

        Collections.sort(results);
        results = (List<GlobalDefinition>) (List) removeEEifNeeded(version, results);

        return results;
    }
    
    /**
     * Same ordering as getGlobalsForCategory, but keyed by palette category id.
     */
    public List<GlobalDefinition> getGlobalsForPaletteCategory(String paletteCategoryId, String version, MultipleCompatibleContributionsDecisionStrategy decisionStrategy) {
        List<GlobalDefinition> results = new ArrayList<GlobalDefinition>();
        for (MuleModule module : (Collection<MuleModule>) getModulesForVersion(versionWithoutEe(version), decisionStrategy)) {
            List<GlobalDefinition> modResults = module.getGlobalsForPaletteCategoryId(paletteCategoryId);
            if (modResults != null) {
                results.addAll(modResults);
            }
        }

        Collections.sort(results);
        results = (List<GlobalDefinition>) (List) removeEEifNeeded(version, results);

        return results;
    }

    /**
     * Falls back to the small unknown icon when no module has the id.
     */
    public Image getIconImage(String id) {
        return getIconImage(id, true);
    }

    /**
     * The anonymous retriever gives AbstractImageRetriever.getImage two hooks: a scan of all
     * modules for the icon, and a fallback that is the small unknown icon when the flag is true
     * and the small circle otherwise.
     */
    public Image getIconImage(String id, final boolean getUnknownImage) {
        ImageRetriever<Image> imgRetriever = new AbstractImageRetriever<Image>() {

            @Override
            public Image getUnknownImage(MuleModuleManager manager) {
                if (getUnknownImage) {
                    return manager.getUnknownIconImage();
                } else {
                    return manager.getUnknownSmallCircle();
                }
            }

            @Override
            public Optional<Image> getOnlyInsideImage(MuleModuleManager manager, String id) {
                return manager.lookForIconImageInModules(id);
            }
        };
        return imgRetriever.getImage(this, id);
    }

    /**
     * Taken from the first entry of allModules, which is the first core module when there are any.
     */
    private Image getUnknownSmallCircle() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getIcon("org.mule.tooling.unknown.small.circle");
        }
        return null;
    }

    private Optional<Image> lookForIconImageInModules(final String id) {
        return lookForInAllModules(id, new Function<MuleModule, Image>() {

            @Override
            public Image apply(MuleModule module) {
                return module.getIcon(id);
            }
        });
    }

    private Optional<ImageDescriptor> lookForIconInModules(final String id) {
        return lookForInAllModules(id, new Function<MuleModule, ImageDescriptor>() {

            @Override
            public ImageDescriptor apply(MuleModule module) {
                return module.getIconDescriptor(id);
            }
        });
    }

    private Optional<Image> lookForImageInModules(final String id) {
        return lookForInAllModules(id, new Function<MuleModule, Image>() {

            @Override
            public Image apply(MuleModule module) {
                return module.getLargeImage(id);
            }
        });
    }

    /**
     * Applies the function to modules in allModules order and stops at the first non-null result;
     * returns absent when no module yields one.
     */
    private <T> Optional<T> lookForInAllModules(String id, Function<MuleModule, T> function) {
        Optional<T> result = Optional.absent();
        for (MuleModule module : allModules) {
            result = Optional.fromNullable(function.apply(module));
            if (result.isPresent()) {
                break;
            }
        }
        return result;
    }

    private Image getUnknownIconImage() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getIcon("org.mule.tooling.unknown.small");
        }
        return null;
    }

    public Image getLargeImage(final String id) {
        return getLargeImage(id, true);
    }


    /**
     * Same pattern as getIconImage, for large images; the flag picks between the large unknown
     * image and the large circle.
     */
    public Image getLargeImage(String id, final boolean getUnkownImage) {
        ImageRetriever<Image> imgRetriever = new AbstractImageRetriever<Image>() {

            @Override
            public Image getUnknownImage(MuleModuleManager manager) {
                if (getUnkownImage) {
                    return manager.getUnknownImage();
                } else {
                    return manager.getUnknownLargeCircle();
                }
            }

            @Override
            public Optional<Image> getOnlyInsideImage(MuleModuleManager manager, String id) {
                return manager.lookForImageInModules(id);
            }
        };
        return imgRetriever.getImage(this, id);
    }

    public Image getUnknownLargeCircle() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getLargeImage("org.mule.tooling.unknown.large.circle");
        }
        return null;
    }

    private Image getUnknownImage() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getLargeImage("org.mule.tooling.unknown.large");
        }
        return null;
    }

    /**
     * Always falls back to the small unknown icon descriptor, since there is no flag here.
     */
    public ImageDescriptor getIconImageDescriptor(String id) {
        ImageRetriever<ImageDescriptor> imageDescriptorRetriever = new AbstractImageRetriever<ImageDescriptor>() {

            @Override
            public Optional<ImageDescriptor> getOnlyInsideImage(MuleModuleManager manager, String id) {
                return manager.lookForIconInModules(id);
            }

            @Override
            public ImageDescriptor getUnknownImage(MuleModuleManager manager) {
                return manager.getUnknownIconImageDescriptor();
            }

        };
        return imageDescriptorRetriever.getImage(this, id);
    }

    private ImageDescriptor getUnknownIconImageDescriptor() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getIconDescriptor("org.mule.tooling.unknown.small");
        }
        return null;
    }

    /**
     * The first module with a gray large image for the id wins; otherwise the gray form of the
     * large unknown image is returned.
     */
    public Image getGrayImage(String id) {
        for (MuleModule module : allModules) {
            Image result = module.getGrayLargeImage(id);
            if (result != null) {
                return result;
            }
        }
        return getUnknownGrayImage();
    }

    private Image getUnknownGrayImage() {
        MuleModule muleModule = allModules.get(0);
        if (muleModule != null) {
            return muleModule.getGrayLargeImage("org.mule.tooling.unknown.large");
        }
        return null;
    }

    /**
     * Returns the shared sorted list built on first use, covering every module with no version
     * filter.
     */
    public Collection<NestedDefinition> getNested() {
        ensureNestedModulesInitialized();
        return sortedNestedModules;
    }

    /**
     * Both collections are filled in locals and stored in the fields only at the end. When two
     * modules share a nested id, both stay in the sorted list but the index keeps the later one.
     */
    private void initNestedModules() {
        List<NestedDefinition> _sortedNestedModules = new ArrayList<NestedDefinition>();
        Map<String, NestedDefinition> _nestedModulesIndex = new HashMap<String, NestedDefinition>();

        for (MuleModule module : allModules) {
            Collection<? extends NestedDefinition> nested = module.getNested();
            for (NestedDefinition nestedDefinition : nested) {
                _sortedNestedModules.add(nestedDefinition);
                _nestedModulesIndex.put(nestedDefinition.getId(), nestedDefinition);
            }
        }

        Collections.sort(_sortedNestedModules);

        this.nestedModulesIndex = _nestedModulesIndex;
        this.sortedNestedModules = _sortedNestedModules;
    }

    /**
     * Ids missing from the index fall through to the dependencies manager, which may in turn
     * consult its own.
     */
    public NestedDefinition getNestedElement(String id) {
        ensureNestedModulesInitialized();

        if (nestedModulesIndex.containsKey(id)) {
            return nestedModulesIndex.get(id);
        } else {
            if (hasDependenciesManager()) {
                return dependenciesManager.getNestedElement(id);
            } else {
                return null;
            }
        }
    }

    /**
     * Both fields are checked outside and again inside the lock, so only the first caller that
     * finds them unset builds them.
     */
    private void ensureNestedModulesInitialized() {
        if (sortedNestedModules == null || nestedModulesIndex == null) {
            synchronized (lock) {
                if (sortedNestedModules == null || nestedModulesIndex == null) {
                    initNestedModules();
                }
            }
        }
    }

    /**
     * Not cached and not version-filtered; each call asks every module and sorts the combined
     * list.
     */
    public List<NestedDefinition> getNestedElementsFor(String id) {
        List<NestedDefinition> results = new ArrayList<NestedDefinition>();
        for (MuleModule module : allModules) {
            Collection<? extends NestedDefinition> nestedElementsFor = module.getNestedElementsFor(id);
            results.addAll(nestedElementsFor);
        }
        Collections.sort(results);
        return results;
    }

    public List<ExternalContributionMuleModule> getExternalModules() {
        return this.externalModules;
    }

    /**
     * Groups external modules by name, keeping their list order within each group; modules with a
     * null or empty name are left out and so are never offered by getModulesForVersion.
     */
    private Map<String, List<ExternalContributionMuleModule>> getExternalContributionsMappedByName() {
        Map<String, List<ExternalContributionMuleModule>> contributionNameToExtensionsMap = new HashMap<String, List<ExternalContributionMuleModule>>();
        for (MuleModule module : externalModules) {
            ExternalContributionMuleModule extModule = (ExternalContributionMuleModule) module;
            String key = extModule.getName();
            if (!StringUtils.isEmpty(key)) {
                if (!contributionNameToExtensionsMap.containsKey(key))
                    contributionNameToExtensionsMap.put(key, new ArrayList<ExternalContributionMuleModule>());

                contributionNameToExtensionsMap.get(key).add(extModule);
            }
        }
        return contributionNameToExtensionsMap;
    }

    /**
     * Returns a new list holding col1's entries first, then col2's.
     */
    private static List<MuleModule> union(List<MuleModule> col1, List<ExternalContributionMuleModule> col2) {
        ArrayList<MuleModule> union = new ArrayList<MuleModule>(col1.size() + col2.size());
        union.addAll(col1);
        union.addAll(col2);
        return union;
    }

    /**
     * The extends value is a comma-separated id list; empty pieces, such as the middle one in
     * "a,,b", are skipped. Each id is looked up at the manager's version and then in the
     * dependencies manager; ids found in neither are dropped without error.
     */
    public List<NodeDefinition> getExtendedGlobals(GlobalDefinition definition) {
        List<NodeDefinition> result = new ArrayList<NodeDefinition>();
        String ids = definition.getExtendsDefinition();
        for (String id : ids.split(",")) {
            if (!StringUtils.isEmpty(id)) {
                GlobalDefinition global = getGlobal(id);
                if (global != null) {
                    result.add(global);
                } else {
                    if (hasDependenciesManager()) {
                        global = dependenciesManager.getGlobal(id);
                        if (global != null) {
                            result.add(global);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same scheme for node definitions, tolerating a null extends value; hasDefinition is asked
     * before each getDefinition call, and both use the manager's version and a strategy built from
     * the current project.
     */
    public List<NodeDefinition> getExtendedDefinitions(NodeDefinition definition) {
        List<NodeDefinition> result = new ArrayList<NodeDefinition>();
        String ids = definition.getExtendsDefinition();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!StringUtils.isEmpty(id)) {
                    if (hasDefinition(id)) {
                        result.add(getDefinition(id));
                    } else {
                        if (hasDependenciesManager() && dependenciesManager.hasDefinition(id)) {
                            result.add(dependenciesManager.getDefinition(id));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same scheme for nested elements through the nested index; getNestedElement already consults
     * the dependencies manager, so the explicit fallback here asks it again after that miss.
     */
    public List<NestedDefinition> getExtendedNestedElements(NestedDefinition definition) {
        List<NestedDefinition> result = new ArrayList<NestedDefinition>();
        String ids = definition.getExtendsDefinition();
        for (String id : ids.split(",")) {
            if (!StringUtils.isEmpty(id)) {
                NestedDefinition nestedElement = getNestedElement(id);
                if (nestedElement != null) {
                    result.add(nestedElement);
                } else {
                    if (hasDependenciesManager()) {
                        nestedElement = dependenciesManager.getNestedElement(id);
                        if (nestedElement != null) {
                            result.add(nestedElement);
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean hasDependenciesManager() {
        if (dependenciesManager != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first category in sorted order with the given id, or absent.
     */
    public Optional<CategoryDefinition> getCategory(final String categoryId) {
        Optional<CategoryDefinition> possibleCategory = Iterables.tryFind(getCategories(), new Predicate<CategoryDefinition>() {

            @Override
            public boolean apply(CategoryDefinition input) {
                return input.getId().equals(categoryId);
            }
        });
        return possibleCategory;
    }

    /**
     * Matches by display name rather than id; when names repeat, the first one in sorted order
     * wins.
     */
    public Optional<CategoryDefinition> getCategoryByName(final String categoryName) {
        Optional<CategoryDefinition> possibleCategory = Iterables.tryFind(getCategories(), new Predicate<CategoryDefinition>() {

            @Override
            public boolean apply(CategoryDefinition input) {
                return input.getName().equals(categoryName);
            }
        });
        return possibleCategory;
    }
}
