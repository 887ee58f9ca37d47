/*
 * Builds a flow editor palette from a list of simple node definitions, filtered by a search text.
 * At construction, each definition whose name matches the text and that the core module manager
 * knows becomes a creation entry added straight to the root. Every known definition whose keywords
 * match the text, whether or not its name matched, is grouped by keyword weight into a suggestions
 * drawer that is added last. Entries are made through a visitor that picks an endpoint, pattern,
 * multi-source or container creation factory for the definition's kind, each with an icon taken
 * from a shared cache.
 */
package org.mule.tooling.ui.palette;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MappingDecisionStrategy;
import org.mule.tooling.core.module.MuleModuleManager;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * Root container whose children are the matching entries followed by an optional suggestions
 * drawer; the filter is applied once, so a new search text needs a new instance.
 */
@SuppressWarnings(value= { "restriction" })
public class MessageFlowPalette extends PaletteRoot {
    // Search text fixed at construction; it must not be null, as initDrawers lowercases it for
    // every definition.
    private String filterText;
    private String projectVersion;
    private IMuleProject muleProject;

    private IPaletteCategoryFilter categoryFilter;
    // Candidate definitions, in the order their entries are added to the palette.
    private List<SimpleNodeDefinition> nodeDefinitions;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public MessageFlowPalette(List<SimpleNodeDefinition> nodeDefinitions, String filterText, IMuleProject muleProject) {
        this.filterText = filterText;
        this.nodeDefinitions = nodeDefinitions;
        this.muleProject = muleProject;
        // Runs last because it reads the filter, definitions and project set above; the palette is
        // complete once the constructor returns.
        initDrawers();
    }

    /**
     * For each of the elements of the palette, if applies checks if the
     * filtering text matches.
     */
    private void initDrawers() {
        // The core plugin's manager resolves ids here, while the create methods look up icons
        // through the project's server module manager.
        MuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();

        PaletteDrawer topHitDrawer = getSuggestionsDrawer(moduleManager);

        Map<Integer, List<NodeDefinition>> suggestionsEntries = new HashMap<Integer, List<NodeDefinition>>();

        MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultDecisionStrategy = UiUtils.getDefaultDecisionStrategyFromPreferences();
        // Built once and shared by every lookup: the project's declared extensions plus the
        // preference default decide which definition getDefinition returns for an id.
        MappingDecisionStrategy strategy = new MappingDecisionStrategy(muleProject.getDeclaredExtensions(), defaultDecisionStrategy);

        for (SimpleNodeDefinition simpleNodeDefinition : nodeDefinitions) {

            // Normalises the name: lowercased, trimmed, then brackets turned into spaces, e.g.
            // "HTTP (Listener)" becomes "http  listener " with a double space.
            String defName = simpleNodeDefinition.getName().toLowerCase().trim();
            defName = defName.replace('(', ' ');
            defName = defName.replace(')', ' ');
            defName = defName.replace('[', ' ');
            defName = defName.replace(']', ' ');
            String[] defNameWords = null;

            // split drops trailing empty strings but keeps inner ones, so the example above yields
            // ["http", "", "listener"]; a name without spaces becomes a single word.
            if (defName.contains(" ")) {
                defNameWords = defName.split(" ");
            } else {
                defNameWords = new String[1];
                defNameWords[0] = defName;
            }

            String filterStr = filterText.toLowerCase().trim();
            boolean found = false;
            // A one-word filter is a prefix match against any word: "list" matches "listener"
            // above, and an empty filter matches any word because every string starts with the
            // empty string.
            if (!filterStr.contains(" ")) {
                for (String word : defNameWords) {
                    if (word.startsWith(filterStr)) {
                        found = true;
                        break;
                    }
                }
            } else {
                // A filter with spaces must appear as-is in the whole normalised name: "http lis"
                // matches "http listener" but not "http  listener ", whose double space breaks it.
                if (defName.contains(filterStr)) {
                    found = true;
                }
            }

            // Ids the module manager does not know yield neither an entry nor a suggestion.
            if (moduleManager.hasDefinition(simpleNodeDefinition.getId())) {
                NodeDefinition nodeDefinition = moduleManager.getDefinition(simpleNodeDefinition.getId(), projectVersion, strategy);
                // Suggestions are gathered for every known definition, whether or not its name
                // matched.
                generateSuggestionsFor(suggestionsEntries, filterStr, nodeDefinition);
                if (found) {
                    CombinedTemplateCreationEntry entry = createEntry(nodeDefinition);

                    // Only kinds handled by createEntry's visitor give an entry; anything else is
                    // skipped here.
                    if (entry != null) {
                        changeLabelIfNecessary(entry, simpleNodeDefinition);

                        add(entry);
                    }
                }
            }
        }
        // Added after the loop so the suggestions drawer follows all plain entries in the root.
        addSuggestionDrawer(topHitDrawer, suggestionsEntries);
    }

    private void addSuggestionDrawer(PaletteDrawer topHitDrawer, Map<Integer, List<NodeDefinition>> suggestionsEntries) {
        // Skipped when no suggestions category exists or no definition had a matching keyword.
        if (topHitDrawer != null && !suggestionsEntries.isEmpty()) {
            fillDrawer(topHitDrawer, suggestionsEntries);
            add(topHitDrawer);
        }
    }

    // Buckets a definition by keyword weight when its keywords match the filter; definitions with
    // the same weight share one list, in the order they were found.
    private void generateSuggestionsFor(Map<Integer, List<NodeDefinition>> suggestionsEntries, String filterStr, NodeDefinition nodeDefinition) {
        List<Keyword> keywords = nodeDefinition.getKeywords();
        if (keywords != null && keywords.size() > 0 && DefinitionsHelper.hasKeywords(keywords, filterStr)) {
            int keywordWeight = DefinitionsHelper.getKeywordWeight(keywords, filterStr);
            List<NodeDefinition> listOfKeywordsOfSameWeight = suggestionsEntries.get(keywordWeight);
            if (listOfKeywordsOfSameWeight == null) {
                listOfKeywordsOfSameWeight = new ArrayList<NodeDefinition>();
                suggestionsEntries.put(keywordWeight, listOfKeywordsOfSameWeight);
            }

            listOfKeywordsOfSameWeight.add(nodeDefinition);
        }
    }

    // The deprecation flag comes from the simple definition, not the resolved one, and the suffix
    // is appended to whatever label the entry already has.
    private void changeLabelIfNecessary(CombinedTemplateCreationEntry createdEntry, SimpleNodeDefinition simpleNodeDefinition) {
        if (simpleNodeDefinition.isDeprecated()) {
            createdEntry.setLabel(createdEntry.getLabel() + " (Deprecated)");
        }
    }

    // Dispatches on the definition's kind through a visitor; the holder carries the result out of
    // the anonymous class, which can only capture effectively final locals. Kinds with no override
    // here leave the holder unset.
    private CombinedTemplateCreationEntry createEntry(NodeDefinition def) {
        final ObjectHolder<CombinedTemplateCreationEntry> entry = new ObjectHolder<CombinedTemplateCreationEntry>();
        def.accept(new NodeDefinitionVisitorAdapter() {
            @Override
            public void visitPatternDefinition(PatternDefinition patternDefinition) {
                entry.set(createPatternEntry(patternDefinition));
            }

            @Override
            public void visitMultiSourceDefinition(MultiSourceDefinition multiSourceDefinition) {
                entry.set(createMultiSourceEntry(multiSourceDefinition));
            }

            @Override
            public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
                entry.set(createEndpointEntry(endpointDefinition));
            }

            @Override
            public void visitContainerDefinition(ContainerDefinition containerDefinition) {
                entry.set(createContainerDefintion(containerDefinition));
            }

        });
        return entry.get();
    }
    
    // Same steps as the other create methods, with a container creation factory.
    private CombinedTemplateCreationEntry createContainerDefintion(ContainerDefinition containerDefinition) {
        ImageDescriptor icon = containerDefinition.getIcon();
        MuleModuleManager moduleManager = muleProject.getServerDefinition().getModuleManager();
        // The definition's own icon is swapped for a cached or newly built descriptor;
        // fromNullable lets this run when the server has no module manager.
        icon = MessageFlowUtils.getOrCreateIconDescriptorFromCache(containerDefinition, icon, Optional.fromNullable(moduleManager));
        CreationFactory factory = new ContainerCreationFactory(containerDefinition);
        // Only a small icon is given; the large icon is null.
        CombinedTemplateCreationEntry entry = new CombinedTemplateCreationEntry(containerDefinition.getName(), containerDefinition.getDescription(), factory, icon, null);
        return entry;
    }

    // Walks the weight groups in the map's key iteration order, adding each group's definitions in
    // the order they were found.
    private void fillDrawer(PaletteDrawer topHitDrawer, Map<Integer, List<NodeDefinition>> suggestionsEntries) {
        for (Integer integer : suggestionsEntries.keySet()) {
            int weight = integer;
            for (NodeDefinition nodeDefinition : suggestionsEntries.get(weight)) {
                CombinedTemplateCreationEntry createdEntry = createEntry(nodeDefinition);
                topHitDrawer.add(createdEntry);
            }
        }
    }

    // Returns an open drawer named and iconed after the manager's suggestions category, or logs a
    // warning and returns null when the manager or that category is missing.
    private PaletteDrawer getSuggestionsDrawer(MuleModuleManager moduleManager) {
        if (moduleManager != null) {
            CategoryDefinition suggestionsCategory = moduleManager.getSuggestionsCategory();
            if (suggestionsCategory != null) {
                PaletteDrawer suggestionsDrawer = new PaletteDrawer(suggestionsCategory.getName(), suggestionsCategory.getIcon());
                suggestionsDrawer.setInitialState(PaletteDrawer.INITIAL_STATE_OPEN);
                return suggestionsDrawer;
            }
        }
        MuleCorePlugin.logWarning("There is no suggestions drawer in " + (moduleManager == null ? "NULL" : "") + " module manager", null);
        return null;
    }


    // Protected, so a subclass may override how endpoint entries are built; the factory wraps the
    // endpoint definition.
    @SuppressWarnings("unchecked")
    protected CombinedTemplateCreationEntry createEndpointEntry(EndpointDefinition endpoint) {
        ImageDescriptor icon = endpoint.getIcon();
        MuleModuleManager moduleManager = muleProject.getServerDefinition().getModuleManager();
        icon = MessageFlowUtils.getOrCreateIconDescriptorFromCache(endpoint, icon, Optional.fromNullable(moduleManager));
        CreationFactory factory = new EndpointCreationFactory(endpoint);
        return new CombinedTemplateCreationEntry(endpoint.getName(), endpoint.getDescription(), factory, icon, null);
    }

    // Pattern counterpart of createEndpointEntry, using a pattern creation factory.
    @SuppressWarnings("unchecked")
    protected CombinedTemplateCreationEntry createPatternEntry(PatternDefinition pattern) {
        ImageDescriptor icon = pattern.getIcon();
        MuleModuleManager moduleManager = muleProject.getServerDefinition().getModuleManager();
        icon = MessageFlowUtils.getOrCreateIconDescriptorFromCache(pattern, icon, Optional.fromNullable(moduleManager));
        CreationFactory factory = new PatternCreationFactory(pattern);
        return new CombinedTemplateCreationEntry(pattern.getName(), pattern.getDescription(), factory, icon, null);
    }

    // Multi-source counterpart; its factory hands back the definition itself as the new object.
    protected CombinedTemplateCreationEntry createMultiSourceEntry(MultiSourceDefinition multiSource) {
        ImageDescriptor icon = multiSource.getIcon();
        MuleModuleManager moduleManager = muleProject.getServerDefinition().getModuleManager();
        icon = MessageFlowUtils.getOrCreateIconDescriptorFromCache(multiSource, icon, Optional.fromNullable(moduleManager));
        CreationFactory factory = new MultiSourceCreationFactory(multiSource);
        return new CombinedTemplateCreationEntry(multiSource.getName(), multiSource.getDescription(), factory, icon, null);
    }

    public IPaletteCategoryFilter getCategoryFilter() {
        return categoryFilter;
    }

    // Returns true for any type, so the root accepts both drawers and creation entries as direct
    // children.
    @Override
    public boolean acceptsType(Object type) {
        return true;
    }


}
