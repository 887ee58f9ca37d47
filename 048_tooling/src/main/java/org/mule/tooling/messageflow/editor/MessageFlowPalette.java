/*
 * Builds the flow editor's palette in its constructor. Each module manager category accepted by
 * the filter gets a drawer of creation entries for definitions whose names match the filter text,
 * and only drawers with at least one entry are added. Definitions whose keywords match the filter
 * are also grouped by keyword weight into a suggestions drawer inserted at position 1. A visitor
 * picks each entry by definition kind, and every entry wraps a creation factory that returns the
 * definition itself. Version range services hide unsupported definitions and mark deprecated ones,
 * which appear only when the preference to show them is on.
 */
package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MappingDecisionStrategy;
import org.mule.tooling.core.module.MuleModuleManager;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * A palette root instance contains all tooling for the messageflow editor palette. This instance
 * will be created automatically when needing the modeling palette for a messageflow.
 */
public class MessageFlowPalette extends PaletteRoot {

  /**
   * Text typed by the user; it must not be null, since it is lower-cased and tested with isEmpty,
   * and an empty text matches every name.
   */
  private String filterText;
  /**
   * Version as returned by getVersionWithEESign, or null when the project has no server
   * definition; it is passed to the module manager and to the version range checks.
   */
  private String projectVersion;
  private IMuleProject muleProject;
  /**
   * When null, every category is accepted.
   */
  private IPaletteCategoryFilter categoryFilter;


  /**
   * Create the pallette root for the messageflow palette.
   */
  public MessageFlowPalette(String filterText, IMuleProject muleProject, IPaletteCategoryFilter iPaletteCategoryFilter) {
    this.filterText = filterText;
    this.muleProject = muleProject;
    this.categoryFilter = iPaletteCategoryFilter;
    // Must be set before addDrawers runs, because addDrawers reads all four fields.
    this.projectVersion = muleProject.getServerDefinition() == null ? null : muleProject.getServerDefinition().getVersionWithEESign();
    //create the palette drawers
    addDrawers();
  }

  protected void addDrawers() {
    MuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();

    final List<CategoryDefinition> categories = moduleManager.getCategories();
    final List<PaletteDrawer> paletteDrawers = new ArrayList<>();
    // Null when there is no suggestions category; in that case no suggestions drawer is added.
    PaletteDrawer topHitDrawer = getSuggestionsDrawer(moduleManager);
    // Suggestion entries grouped by the weight DefinitionsHelper gives their keyword match.
    Map<Integer, List<CombinedTemplateCreationEntry>> suggestionsEntries = new HashMap<>();
    boolean hasSomeKeywords = false;
    MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultDecisionStrategy = UiUtils.getDefaultDecisionStrategyFromPreferences();
    // Strategy handed to the module manager for choosing among compatible contributions; it is
    // built from the project's declared extensions and the default strategy from preferences.
    MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy = (MultipleCompatibleContributionsDecisionStrategy) new MappingDecisionStrategy(muleProject.getDeclaredExtensions(), defaultDecisionStrategy);
    for (final CategoryDefinition paletteCategoryDefinition : categories) {
      if(getCategoryFilter() == null || getCategoryFilter().accepts(paletteCategoryDefinition)) {
        PaletteDrawer drawer = createDrawer(paletteCategoryDefinition);
        List<NodeDefinition> defs = moduleManager.getDefinitionsForPaletteCategory(paletteCategoryDefinition.getId(), projectVersion, decisionStrategy);
        boolean hasSomething = false;
        // Counts keyword hits plus entries put in this drawer; it decides below whether the drawer
        // starts open.
        int opened = 0;
        // Reset per category, so the same base id may still appear in another category.
        HashSet<String> processedIdsWithoutEeSign = new HashSet<>();
        for (NodeDefinition def : defs) {
          if (!DefinitionsHelper.skip(def.getId(), paletteCategoryDefinition.getId()) && def.isVisibleInPalette()) {
            IKnowsVersionRange service = (IKnowsVersionRange) def.getService(IKnowsVersionRange.class);
            // Definitions without a version range service are never skipped here.
            if(service != null && !service.supported(projectVersion)) {
              continue;
            }
            String nodeDefIdWithoutEeSign = def.getId();
            // The id is cut at its first semicolon so that variants of one id count once; for ids
            // "a;b" and "a", only the first one met is shown.
            int indexOf = nodeDefIdWithoutEeSign.indexOf(';');
            if(indexOf != -1) {
              nodeDefIdWithoutEeSign = nodeDefIdWithoutEeSign.substring(0, indexOf);
            }
            if(!processedIdsWithoutEeSign.add(nodeDefIdWithoutEeSign)) {
              //continue if already included
              continue;
            }

            // Names are normalized for word matching: "Choice (Router)" becomes "choice  router ",
            // with brackets turned into spaces, and splitting on single spaces gives "choice", "",
            // "router".
            String defName = def.getName().toLowerCase().trim();
            defName = defName.replace('(', ' ');
            defName = defName.replace(')', ' ');
            defName = defName.replace('[', ' ');
            defName = defName.replace(']', ' ');
            String[] defNameWords = null;

            if(defName.contains(" ")) {
              defNameWords = defName.split(" ");
            } else {
              defNameWords = new String[1];
              defNameWords[0] = defName;
            }

            // Recomputed for each definition but identical every time, since filterText does not
            // change.
            String filterStr = filterText.toLowerCase().trim();

            List<Keyword> keywords = def.getKeywords();
            // This entry serves only the suggestions; a null result means the definition is of no
            // supported kind, and it is then skipped for both uses.
            final CombinedTemplateCreationEntry createdEntry = createEntry(def);
            if(createdEntry == null) {
              continue;
            }
            boolean isDeprecated = processElement(createdEntry, service, projectVersion);

            // A keyword hit turns on the suggestions drawer and counts toward opened, even when a
            // deprecated entry is then left out.
            if(keywords != null && keywords.size() > 0 && DefinitionsHelper.hasKeywords(keywords, filterStr)) {
              hasSomeKeywords = true;
              opened++;
              int keywordWeight = DefinitionsHelper.getKeywordWeight(keywords, filterStr);
              List<CombinedTemplateCreationEntry> listOfKeywordsOfSameWeight = suggestionsEntries.get(keywordWeight);
              if(listOfKeywordsOfSameWeight == null) {
                listOfKeywordsOfSameWeight = new ArrayList<>();
                suggestionsEntries.put(keywordWeight, listOfKeywordsOfSameWeight);
              }
              // Deprecated entries are listed only when the show-deprecated preference is on.
              if(!isDeprecated || (isDeprecated && (new MuleStudioPreference()).getShowDeprecatedElements())) {
                listOfKeywordsOfSameWeight.add(createdEntry);
              }
            }

            boolean found = false;
            // A filter without spaces matches any name word by prefix, so "http" finds "http
            // listener"; a filter with spaces must appear as a substring of the whole name, so
            // "file con" finds "file connector".
            if (!filterStr.contains(" ")) {
              for (String word : defNameWords) {
                if (word.startsWith(filterStr)) {
                  found = true;
                  break;
                }
              }
            } else {
              if (defName.contains(filterStr)) {
                found = true;
              }
            }
            if (found) {
              // A second entry is created so the category drawer and the suggestions hold separate
              // objects, and processElement labels it again.
              final CombinedTemplateCreationEntry entry = createEntry(def);
              if (entry != null) {
                isDeprecated = processElement(entry, service, projectVersion);
                if(!isDeprecated || (isDeprecated && (new MuleStudioPreference()).getShowDeprecatedElements())) {
                  hasSomething = true;
                  opened++;
                  drawer.add(entry);
                }
              }
            }
          }
        }

        if (hasSomething) {
          // Example: with an empty filter, a category of 3 definitions where 2 were added gives
          // opened 2 and the drawer opens; with 5 added, it keeps the state createDrawer set. Any
          // non-empty filter opens every drawer that has entries.
          if ((opened <= 2 && defs.size() >= 2) || !filterText.isEmpty()) {
            drawer.setInitialState(PaletteDrawer.INITIAL_STATE_OPEN);
          }
          paletteDrawers.add(drawer);
          add(drawer);
        }
      }
    }

    // Needs both a suggestions category and at least one keyword hit.
    if(topHitDrawer != null && hasSomeKeywords) {
      fillDrawer(topHitDrawer, suggestionsEntries);
      if(paletteDrawers.size() > 1) {
        //the second position in the drawers list
        paletteDrawers.add(1, topHitDrawer);
      } else {
        paletteDrawers.add(topHitDrawer);
      }
      // Index 1 in the root's children puts the suggestions right after the first drawer added.
      add(1, topHitDrawer);
    }
  }

  /**
   * Returns true and appends " (Deprecated)" to the label when the version range service reports
   * deprecation in the given version, so "X" becomes "X (Deprecated)"; with no service it returns
   * false.
   */
  private boolean processElement(CombinedTemplateCreationEntry createdEntry, IKnowsVersionRange service, String projectVersion) {
    boolean isDeprecatedElement = false;
    if (service != null && service.isDeprecatedIn(projectVersion)) {
          createdEntry.setLabel(createdEntry.getLabel() + " (Deprecated)");
          isDeprecatedElement = true;
        }
    return isDeprecatedElement;
  }

  /**
   * The initial state follows the category's expand flag; addDrawers may later force the drawer
   * open.
   */
  private PaletteDrawer createDrawer(CategoryDefinition category) {
    PaletteDrawer drawer = new PaletteDrawer(category.getName(), category.getIcon());
    if(category.isExpandByDefault()) {
      drawer.setInitialState(PaletteDrawer.INITIAL_STATE_OPEN);
    } else {
      drawer.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
    }
    return drawer;
  }

  /**
   * Weights are read in HashMap key order, which the map does not sort; within one weight, entries
   * keep the order in which they were found.
   */
  private void fillDrawer(PaletteDrawer topHitDrawer, Map<Integer, List<CombinedTemplateCreationEntry>> suggestionsEntries) {
    for (Integer integer : suggestionsEntries.keySet()) {
      int weight = integer;
      for (CombinedTemplateCreationEntry entry : suggestionsEntries.get(weight)) {
        topHitDrawer.add(entry);
      }
    }
  }

  /**
   * A visitor picks the entry for pattern, multi-source, endpoint or container definitions; other
   * kinds leave the holder unset, and callers skip the definition when the result is null.
   */
  private CombinedTemplateCreationEntry createEntry(NodeDefinition def) {
    final ObjectHolder<CombinedTemplateCreationEntry> entry = new ObjectHolder<>();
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

  private CombinedTemplateCreationEntry createContainerDefintion(ContainerDefinition containerDefinition) {
    // The factory's new object is the definition itself, so a creation request carries the
    // definition rather than a model element.
    final CreationFactory factory = new ContainerCreationFactory(containerDefinition);
    final CombinedTemplateCreationEntry entry =
        new CombinedTemplateCreationEntry(containerDefinition.getName(), containerDefinition.getDescription(), factory, containerDefinition.getIcon(), null);
    return entry;
  }

  /**
   * The drawer starts open; if the manager or its suggestions category is null, a warning is
   * logged and null is returned.
   */
  private PaletteDrawer getSuggestionsDrawer(MuleModuleManager moduleManager) {
    if (moduleManager != null) {
      CategoryDefinition suggestionsCategory = moduleManager.getSuggestionsCategory();
      if (suggestionsCategory != null) {
        PaletteDrawer suggestionsDrawer =
            new PaletteDrawer(suggestionsCategory.getName(), suggestionsCategory.getIcon());
        suggestionsDrawer.setInitialState(PaletteDrawer.INITIAL_STATE_OPEN);
        return suggestionsDrawer;
      }
    }

    MuleCorePlugin.logWarning("There is no suggestions drawer in " + ((moduleManager != null) ? "" : "NULL")
        + " module manager", null);
    return null;
  }

  /**
   * Create a palette entry for an enpoint.
   *
   * @param endpoint the knowledge of the endpoint.
   * @return a configured {@link CombinedTemplateCreationEntry} with the given parameters.
   */
  protected CombinedTemplateCreationEntry createEndpointEntry(EndpointDefinition endpoint) {
    final CreationFactory factory = new EndpointCreationFactory(endpoint);
    return new CombinedTemplateCreationEntry(endpoint.getName(), endpoint.getDescription(), factory, endpoint.getIcon(), null);
  }

  /**
   * Create a palette entry for a pattern.
   *
   * @param pattern the knowledge of the pattern.
   * @return a configured {@link CombinedTemplateCreationEntry} with the given parameters.
   */
  protected CombinedTemplateCreationEntry createPatternEntry(PatternDefinition pattern) {
    final CreationFactory factory = new PatternCreationFactory(pattern);
    return new CombinedTemplateCreationEntry(pattern.getName(), pattern.getDescription(), factory, pattern.getIcon(), null);
  }

  /**
   * Create a palette entry for a multi source.
   *
   * @param multiSource the knowledge of the multi source.
   * @return a configured {@link CombinedTemplateCreationEntry} with the given parameters.
   */
  protected CombinedTemplateCreationEntry createMultiSourceEntry(MultiSourceDefinition multiSource) {
    final CreationFactory factory = new MultiSourceCreationFactory(multiSource);
    return new CombinedTemplateCreationEntry(multiSource.getName(), multiSource.getDescription(), factory, multiSource.getIcon(), null);
  }

  /**
   * Read by addDrawers for every category.
   */
  public IPaletteCategoryFilter getCategoryFilter() {
    return categoryFilter;
  }
}
