/*
 * Builds the palette tree for a Mule project and the palette search results. createFrom returns
 * groups in a fixed order: an "Add Modules" group of installable modules split into Featured and
 * Workspace, a Favorites group, a Core group for the runtime, then one group per external module
 * already in the project. The Core group is built once per runtime version string and kept in the
 * static coreDefinitionGroups map until cleanCoreDefinitionGroups empties it. getSearchResults
 * flattens the project's groups, plus groups built on the fly for server modules not in the
 * project, into node results. Results sharing a node id are then merged into one.
 */
package org.mule.tooling.ui.internal.palette.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Image;
import org.mule.runtime.api.util.Pair;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DefaultExtensionDependenciesProvider;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.FeaturedModulesTracker;
import org.mule.tooling.core.module.IModuleContributionManager;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.messageflow.editor.VirtualMuleProject;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.ui.palette.core.ModulePaletteEntry;
import org.mule.tooling.ui.palette.core.NodeDefinitionPaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteCategory;
import org.mule.tooling.ui.palette.core.PaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinitionDecorator;
import org.mule.tooling.ui.palette.view.PaletteFilter;
import org.mule.tooling.utils.collection.ListView;

public class PaletteContentFactory {

  private static final String MUNIT_MODULE_PREFIX = "MUnit";
  private static final String COMPONENTS_ID = "org.mule.tooling.components";
  private static final String COMPONENTS_DISPLAY_NAME = "Operations";
  private static final String SCOPE_AND_ROUTERS_ID = "org.mule.tooling.scope";
  private static final String SCOPE_AND_ROUTERS_DISPLAY_NAME = "Scopes And Routers";
  private static final String FAVORITES_DISPLAY_NAME = "Favorites";
  private static final String CORE_DISPLAY_NAME = "Core";
  public static final String LOCAL_MODULES_DISPLAY_NAME = "Add Modules";
  public static final String DEFAULT_MODULES_CATEGORY_ID = "default";
  public static final String WORKSPACE_MODULES_CATEGORY_ID = "workspace";
  public static final String DEFAULT_MODULES_CATEGORY_DISPLAY_NAME = "Featured";
  public static final String WORKSPACE_MODULES_CATEGORY_DISPLAY_NAME = "Workspace";
  private static final String LOCAL_MODULES_TOOLTIP = "Drag and drop directly in the palette to install these modules in your project";
  private static final String DEFAULT_TOOLTIP = "Bundled in Studio";
  private static final String WORKSPACE_TOOLTIP = "Available in open projects";
  /**
   * Placeholder shown when a module has no palette-visible definitions. Its icon supplier returns
   * null, and isDummyEntry recognises it through equals.
   */
  private static final PaletteEntry NO_ELEMENTS_AVAILABLE = new PaletteEntry("noElements", "No operations available", "No operation where provided for this connector", () -> null, false);
  /**
   * Single shared category wrapping the placeholder. createExternalContributionGroup adds this
   * same instance to every module group that ends up with no categories.
   */
  private static final PaletteCategory EMPTY_CATEGORY = new PaletteCategory("INTERNAL_EMPTY_CATEGORY", "No elements available", Collections.singletonList(NO_ELEMENTS_AVAILABLE), "");
  /**
   * Cache of Core groups keyed by getVersionWithSuffix. Projects on the same runtime version share
   * one group, built from whichever project asked first.
   */
  private static Map<String, PaletteMainEntry> coreDefinitionGroups = new HashMap<>();

  /**
   * Only static members are used, so the private constructor keeps the class from being
   * instantiated.
   */
  private PaletteContentFactory() {
    //Nothing to do
  }

  /**
   * A VirtualMuleProject gets no groups at all. Names starting with "MUnit" are dropped unless
   * isTestFolder is true. External modules are sorted case-insensitively by name, so "aws" and
   * "AWS" sort together. distinct then removes modules that are equal by their own equals.
   */
  public static List<PaletteMainEntry> createFrom(IMuleProject project, boolean isTestFolder) {
    if(project instanceof VirtualMuleProject)
      return Collections.emptyList();

    IModuleContributionManager moduleContributionManager = MuleCorePlugin.getModuleContributionManager();

    List<PaletteMainEntry> definitionGroups = new ArrayList<>();
    PaletteMainEntry localGroup = createLocalGroup(project, moduleContributionManager, isTestFolder);
    definitionGroups.add(localGroup);

    PaletteMainEntry favoritesInstance = createFavoritesGroup(project);
    definitionGroups.add(favoritesInstance);

    PaletteMainEntry coreDefinitionGroup = getOrCreateCoreDefinitionGroup(project);
    definitionGroups.add(coreDefinitionGroup);

    project.getModuleManager().getExternalModules().stream()
        .sorted((p1, p2) -> p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase()))
        .filter(x -> (isTestFolder || !x.getName().startsWith(MUNIT_MODULE_PREFIX)))
        .distinct()
        .forEach(externalContributionMuleModule -> {
      //check if module is defined in domain
      if(MuleProjectKind.APPLICATION.classifies(project) && !((IMuleApplicationProject)project).hasDefaultDomain() && ((IMuleApplicationProject)project).getDomain()!=null) {
        // Only an application with a non-default, non-null domain checks this. A module counts as
        // domain-defined when the domain's project model already declares it. Such a module gets "
        // (domain)" appended to its group name and tooltip, which also stops mergeRepeatedItems
        // from matching it as a project module.
        boolean isDefinedInDomain = CoreUtils.isExternalContributionDefinedInProjectModel(externalContributionMuleModule, ((IMuleApplicationProject)project).getDomain().getMuleProjectModel());
        definitionGroups.add(createExternalContributionGroup(externalContributionMuleModule, isDefinedInDomain));
      }
      else
        definitionGroups.add(createExternalContributionGroup(externalContributionMuleModule, false));
    });

    return definitionGroups;
  }

  /**
   * computeIfAbsent runs inside the lock, so concurrent callers asking for the same version build
   * the Core group only once. Every later caller receives that same instance.
   */
  protected static PaletteMainEntry getOrCreateCoreDefinitionGroup(IMuleProject project) {
    PaletteMainEntry entry;
    synchronized (coreDefinitionGroups) {
      entry = coreDefinitionGroups.computeIfAbsent(project.getServerDefinition().getVersionWithSuffix(), x -> createCoreGroup(project));
    }
    return entry;
  }

  /**
   * Empties the cache, so the next getOrCreateCoreDefinitionGroup call rebuilds the Core group
   * from the asking project.
   */
  public static void cleanCoreDefinitionGroups() {
    coreDefinitionGroups.clear();
  }

  /**
   * Collects distinct category ids, builds one palette category per id that has includable nodes,
   * then sorts them. The sort is needed because the ids come from a HashSet with no defined order.
   * The tooltip reads, for example, "Runtime 4.4.0 elements".
   */
  private static PaletteMainEntry createCoreGroup(IMuleProject project) {
    IMuleModuleManager moduleManager = project.getModuleManager();
    Set<String> categoryIds = getAllCategoriesFromModuleManager(moduleManager);
    List<PaletteCategory> categories = createCategories(project, moduleManager, categoryIds);
    categories.sort((c1, c2) -> c1.getDisplayName().compareTo(c2.getDisplayName()));
    boolean deprecated = false;
    return new PaletteMainEntry("org.mule.tooling.core", CORE_DISPLAY_NAME, () -> PalettePlugin.getDefault().getCoreModuleIcon(), categories, "Runtime " + project.getServerDefinition().getVersionWithSuffix() + " elements", deprecated);
  }

  private static PaletteMainEntry createLocalGroup(IMuleProject project, IModuleContributionManager manager, boolean isTestFolder) {
    IMuleModuleManager moduleManager = project.getModuleManager();
    IServerDefinition serverDefinition = project.getServerDefinition();

    List<PaletteCategory> categories;
    // Until the featured modules tracker reports this server id as loaded, the group holds one
    // empty "Loading..." category instead of module entries.
    if(FeaturedModulesTracker.instance().isLoaded(serverDefinition.getId())) {
      categories = createLocalCategories(serverDefinition, moduleManager, manager, isTestFolder);
    } else {
      categories = Arrays.asList(new PaletteCategory("loading", "Loading...", Collections.emptyList(), ""));
    }
    boolean deprecated = false;
    return new PaletteMainEntry("org.mule.tooling.local", LOCAL_MODULES_DISPLAY_NAME, () -> PalettePlugin.getDefault().getAddModuleIcon(),
        categories, LOCAL_MODULES_TOOLTIP, deprecated);
  }

  /**
   * Always returns exactly two categories, Featured first and Workspace second, each sorted by
   * display name. Either one may be empty.
   */
  private static List<PaletteCategory> createLocalCategories(IServerDefinition server, IMuleModuleManager moduleManager, IModuleContributionManager manager, boolean isTestFolder) {
    final List<PaletteEntry> defaultModules = new ArrayList<>();
    final List<PaletteEntry> workspaceModules = new ArrayList<>();
    populateDefaultAndWorkspaceModules(server, moduleManager, manager, defaultModules, workspaceModules, isTestFolder);

    sortEntries(defaultModules);
    PaletteCategory defaultCategory = new PaletteCategory(DEFAULT_MODULES_CATEGORY_ID, DEFAULT_MODULES_CATEGORY_DISPLAY_NAME, defaultModules, DEFAULT_TOOLTIP);

    sortEntries(workspaceModules);
    PaletteCategory workspaceCategory = new PaletteCategory(WORKSPACE_MODULES_CATEGORY_ID, WORKSPACE_MODULES_CATEGORY_DISPLAY_NAME, workspaceModules, WORKSPACE_TOOLTIP);
    return Arrays.asList(defaultCategory, workspaceCategory);
  }

  /**
   * Fills the two caller-supplied lists in place. Modules are grouped by their MavenUtils.getGA
   * key. Each group yields one entry whose main module has the highest version, with the remaining
   * versions passed along as alternatives. A group is skipped when the project already contains
   * that module.
   */
  private static void populateDefaultAndWorkspaceModules(IServerDefinition server, IMuleModuleManager moduleManager, IModuleContributionManager manager, List<PaletteEntry> defaultModules, List<PaletteEntry> workspaceModules, boolean isTestFolder) {
    List<ExternalContributionMuleModule> modulesForServer = manager.getModulesFrom(server);

    Map<String, List<ExternalContributionMuleModule>> modulesByGroupAndArtifact = getModulesGroupedByGroupAndArtifact(server.getVersion(), modulesForServer, isTestFolder);
    DefaultExtensionDependenciesProvider defaultsProvider = MavenCore.getPomDefaultsHandlerManager().findProviderFor(server);
    List<String> defaultExtensions = defaultsProvider.getDefaultExtensions().stream().map(MavenUtils::getGA).collect(Collectors.toList());

    for(List<ExternalContributionMuleModule> externalModules : modulesByGroupAndArtifact.values()) {
      // groupingBy never creates an empty list, so get() always finds a value. Versions are
      // compared with String.compareTo, character by character.
      final ExternalContributionMuleModule moduleWithHighestVersion = externalModules.stream().max((x, y) -> x.getVersion().compareTo(y.getVersion())).get();
      final List<ExternalContributionMuleModule> otherModules = new ArrayList<>(externalModules.size());
      otherModules.addAll(externalModules);
      // Removes one element equal to the chosen module; the copy then holds only the other
      // versions.
      otherModules.remove(moduleWithHighestVersion);
      // The module id is passed as both constructor arguments. containsExtension then decides
      // whether the project already has the module; if so, it is left out of "Add Modules".
      MuleExtension extension = new MuleExtension(moduleWithHighestVersion.getId(), moduleWithHighestVersion.getId());
      if(moduleManager.containsExtension(extension)) {
        continue;
      }

      ModulePaletteEntry item = new ModulePaletteEntry(moduleWithHighestVersion, otherModules, () -> getIcon(moduleWithHighestVersion), false);
      // The entry goes under Featured when its GA key appears among the runtime's default
      // extensions, mapped through MavenUtils.getGA. Every other entry goes under Workspace.
      if(defaultExtensions.contains(MavenUtils.getGA(MavenUtils.getDependency(extension)))) {
        defaultModules.add(item);
      } else {
        workspaceModules.add(item);
      }

    }
  }

  private static Image getIcon(ExternalContributionMuleModule module) {
    return module.getIconImage();
  }

  /**
   * Applies the MUnit rule and the minimum-version rule before grouping. Each map value holds
   * every allowed version of one artifact. The key is the GA of the plugin dependency derived from
   * the module id.
   */
  private static Map<String, List<ExternalContributionMuleModule>> getModulesGroupedByGroupAndArtifact(String serverVersion, List<ExternalContributionMuleModule> modulesForServer, boolean isTestFolder) {
    VersionComparator serverVersionComparator = VersionComparator.forVersion(serverVersion);
    Map<String, List<ExternalContributionMuleModule>> modulesByGroupAndArtifact = modulesForServer.stream()
        .filter(externalContributionMuleModule -> (isTestFolder || !externalContributionMuleModule.getName().startsWith(MUNIT_MODULE_PREFIX)))
        .filter(x -> shouldInclude(serverVersionComparator, x))
        .collect(Collectors.groupingBy(x -> MavenUtils.getGA(MavenUtils.getPluginDependency(x.getId()))));
    return modulesByGroupAndArtifact;
  }

  /**
   * A module with no minimum version is always kept. Otherwise it is kept only when
   * compareVersionTo against that minimum returns zero or more.
   */
  private static boolean shouldInclude(VersionComparator serverVersionComparator, ExternalContributionMuleModule module) {
    return (module.getMinimumVersion() == null || serverVersionComparator.compareVersionTo(module.getMinimumVersion()) >= 0);
  }

  /**
   * Collecting into a set collapses category definitions that share an id.
   */
  private static Set<String> getAllCategoriesFromModuleManager(IMuleModuleManager moduleManager) {
    Set<String> categoryIds = new HashSet<>();
    for(CategoryDefinition category : moduleManager.getCategories()) {
      categoryIds.add(category.getId());
    }
    return categoryIds;
  }

  /**
   * The cloud connectors category is always skipped. A category is also skipped when its id no
   * longer resolves or when none of its definitions pass shouldIncludeDefinition. Definitions are
   * looked up with the EE-signed version string rather than the suffixed one used as the cache
   * key.
   */
  private static List<PaletteCategory> createCategories(IMuleProject project, IMuleModuleManager moduleManager, Set<String> categoryIds) {
    List<PaletteCategory> categories = new ArrayList<>();
    for(String categoryId : categoryIds) {
      if(Category.CLOUD_CONNECTORS.getCategoryString().equals(categoryId)) {
        continue;
      }
      List<PaletteEntry> nodes = new ArrayList<>();
      moduleManager.getCategory(categoryId).ifPresent(category -> {
        List<NodeDefinition> definitionsForCategory = moduleManager.getDefinitionsForCategory(category.getId(), project.getServerDefinition().getVersionWithEESign());
        for(NodeDefinition definition : definitionsForCategory) {
          if(shouldIncludeDefinition(definition)) {
            addToList(nodes, definition);
          }
        }
        sortEntries(nodes);
        if(!nodes.isEmpty()) {
          PaletteCategory categoryItem = new PaletteCategory(category.getId(), category.getName(), nodes);
          categories.add(categoryItem);
        }
      });
    }
    return categories;
  }

  /**
   * Rejects definitions that are hidden from the palette, abstract, or have a blank name. Every
   * other definition is included.
   */
  private static boolean shouldIncludeDefinition(NodeDefinition definition) {
    if(!definition.isVisibleInPalette() || definition.isAbstract() || StringUtils.isBlank(definition.getName())) {
      return false;
    }
    return true;
  }

  /**
   * Sorts in place, so the list must be mutable. compareTo is case-sensitive: "Zip" sorts before
   * "archive" because uppercase letters come first.
   */
  protected static void sortEntries(List<PaletteEntry> entries) {
    Collections.sort(entries, (x, y) -> x.getDisplayName().compareTo(y.getDisplayName()));
  }

  /**
   * Favorite ids come from PaletteManager. Each id is resolved first through the project's module
   * manager, then across all external contributions for the server, and ids that resolve to
   * nothing are dropped. Each kept entry is suffixed with the name of the first module containing
   * the type, or "Core" when none does. The entries stay in favorites order, since this list is
   * never sorted.
   */
  private static PaletteMainEntry createFavoritesGroup(IMuleProject project) {
    List<PaletteCategory> categories = new ArrayList<>();
    List<PaletteEntry> nodes = new ArrayList<>();
    IMuleModuleManager moduleManager = project.getModuleManager();
    IModuleContributionManager moduleContributionManager = MuleCorePlugin.getModuleContributionManager();
    List<ExternalContributionMuleModule> externalModulesForServer = moduleContributionManager.getExternalModules(project.getServerDefinition());
    List<String> ids = PaletteManager.getFavorites();
    for(String id : ids) {
      NodeDefinition definition;
      if(moduleManager.hasDefinition(id)) {
        definition = moduleManager.getDefinition(id);
      }
      else {
        definition = getNodeDefinition(id, project);
      }
      if(definition != null) {
        List<ExternalContributionMuleModule> externalContributionsFrom = CoreUtils.getModulesContainingType(id, externalModulesForServer);
        if(externalContributionsFrom.isEmpty()) {
          addToList(nodes, definition, "Core");
          continue;
        }
        addToList(nodes, definition, externalContributionsFrom.get(0).getName());
      }
    }
    PaletteCategory defaultCategory = new PaletteCategory(COMPONENTS_ID, COMPONENTS_DISPLAY_NAME, nodes);
    categories.add(defaultCategory);
    return new PaletteMainEntry("org.mule.tooling.favorites", FAVORITES_DISPLAY_NAME, () -> PalettePlugin.getDefault().getFavoritesIcon(), categories);
  }

  /**
   * Linear scan over every definition of every contribution. The first id match in the map's
   * iteration order wins, and null means the id is unknown.
   */
  private static NodeDefinition getNodeDefinition(String id, IMuleProject project) {
    IModuleContributionManager externalModule = MuleCorePlugin.getModuleContributionManager();
    Map<String, ExternalContributionMuleModule> externalContributionsMappedById = externalModule.getExternalContributionsMappedById(project.getServerDefinition());
    for(Map.Entry<String, ExternalContributionMuleModule> module : externalContributionsMappedById.entrySet()) {
      for(NodeDefinition element : module.getValue().getDefinitions()) {
        if(element.getId().equals(id)) {
          return element;
        }
      }
    }
    return null;
  }

  /**
   * Splitters and containers go to "Scopes And Routers"; every other visible, non-abstract
   * definition goes to "Operations". Unlike the Core group, blank-named definitions are not
   * filtered out here. Empty categories are omitted. If both lists are empty, the shared
   * EMPTY_CATEGORY is used, so a group always has at least one category. The tooltip is the module
   * version, plus " (defined in domain)" when flagged.
   */
  private static PaletteMainEntry createExternalContributionGroup(ExternalContributionMuleModule externalContributionMuleModule, boolean isDefinedInDomain) {
    List<PaletteCategory> categories = new ArrayList<>();
    List<PaletteEntry> operationsNodes = new ArrayList<>();
    List<PaletteEntry> scopeAndRoutes = new ArrayList<>();
    Collection<NodeDefinition> definitions = externalContributionMuleModule.getDefinitions();
    for(NodeDefinition definition : definitions) {
      if(definition.isVisibleInPalette() && !definition.isAbstract()) {
        List<PaletteEntry> targetList;
        if(definition instanceof SplitterDefinition) {
          targetList = scopeAndRoutes;
        }
        else if(definition instanceof ContainerDefinition) {
          targetList = scopeAndRoutes;
        }
        else {
          targetList = operationsNodes;
        }
        addToList(targetList, definition);
      }
    }

    sortEntries(operationsNodes);
    sortEntries(scopeAndRoutes);

    if(!operationsNodes.isEmpty()) {
      PaletteCategory defaultCategory = new PaletteCategory(COMPONENTS_ID, COMPONENTS_DISPLAY_NAME, operationsNodes);
      categories.add(defaultCategory);
    }
    if(!scopeAndRoutes.isEmpty()) {
      PaletteCategory scopesAndRoutesCategory = new PaletteCategory(SCOPE_AND_ROUTERS_ID, SCOPE_AND_ROUTERS_DISPLAY_NAME, scopeAndRoutes);
      categories.add(scopesAndRoutesCategory);
    }
    if(categories.isEmpty()) {
      categories.add(EMPTY_CATEGORY);
    }
    boolean deprecated = false;
    return new PaletteMainEntry(externalContributionMuleModule.getId(), externalContributionMuleModule.getName() + (isDefinedInDomain ? " (domain)":""), () -> getIcon(externalContributionMuleModule),
        categories, externalContributionMuleModule.getVersion() + (isDefinedInDomain ? " (defined in domain)" : ""), deprecated);
  }

  /**
   * Adds the entry with no suffix, so no decorator is applied.
   */
  protected static void addToList(List<PaletteEntry> nodes, NodeDefinition nodeDefinition) {
    addToList(nodes, nodeDefinition, null);
  }

  /**
   * The icon is supplied lazily through the definition's getIconImage. A non-blank suffix wraps
   * the entry in a decorator carrying that suffix. contains relies on the entries' equals to avoid
   * duplicates, and it scans the whole list on every add.
   */
  protected static void addToList(List<PaletteEntry> nodes, NodeDefinition nodeDefinition, String suffix) {
    NodeDefinitionPaletteEntry item = new SimpleNodeDefinition(nodeDefinition, nodeDefinition::getIconImage);
    if(StringUtils.isNotBlank(suffix)) {
      item = new SimpleNodeDefinitionDecorator(item, suffix);
    }
    if(!nodes.contains(item)) {
      nodes.add(item);
    }
  }

  /**
   * Project groups come first in the combined view. This order matters to mergeRepeatedItems,
   * which otherwise keeps the earliest occurrence of each node id. The filter is applied before
   * merging, so rejected results never contribute available modules.
   */
  public static List<SearchResult> getSearchResults(List<PaletteMainEntry> paletteEntriesInProject, IMuleProject project, boolean isTestFolder, PaletteFilter filter) {
    // Get palette entries for the server's external modules not in the project
    List<PaletteMainEntry> paletteEntriesNotInProject = getAllPaletteEntriesNotInProject(project, isTestFolder);
    List<PaletteMainEntry> allEntries = ListView.of(paletteEntriesInProject, paletteEntriesNotInProject);

    // Get node entries
    List<SearchResult> searchResults = allEntries.stream()
        .map(PaletteContentFactory::getNodesFromPaletteEntry)
        .flatMap(ls -> ls.stream())
        .filter(result -> filter.shouldShowResult(result))
        .collect(Collectors.toList());

    return mergeRepeatedItems(searchResults, project);
  }

  /**
   * Builds a fresh, non-domain group for each server module the project does not contain. It uses
   * the same name ordering and MUnit rule as createFrom, and returns nothing for a
   * VirtualMuleProject.
   */
  private static List<PaletteMainEntry> getAllPaletteEntriesNotInProject(IMuleProject project, boolean isTestFolder) {
    if(project instanceof VirtualMuleProject)
      return Collections.emptyList();

    IModuleContributionManager moduleContributionManager = MuleCorePlugin.getModuleContributionManager();

    List<ExternalContributionMuleModule> projectExternalModules = project.getModuleManager().getExternalModules();
    List<ExternalContributionMuleModule> externalModules = moduleContributionManager.getExternalModules(project.getServerDefinition());
    return externalModules.stream()
        .sorted((p1, p2) -> p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase()))
        .filter(x -> !projectExternalModules.contains(x))
        .filter(module -> isTestFolder || !module.getName().startsWith(MUNIT_MODULE_PREFIX))
        .map(module -> createExternalContributionGroup(module, false))
        .collect(Collectors.toList());
  }

  /**
   * Only entries that are NodeDefinitionPaletteEntry instances become results. Each result starts
   * with a set holding just its own connector id as its available module.
   */
  private static List<SearchResult> getNodesFromPaletteEntry(PaletteMainEntry entry) {
    return entry.getCategories().stream()
        .flatMap(category -> category.getEntries().stream())
        .filter(NodeDefinitionPaletteEntry.class::isInstance)
        .map(NodeDefinitionPaletteEntry.class::cast)
        .map(node -> new SearchResult(entry, node, node.getTooltip(), true,
                                      new HashSet<>(Arrays.asList(node.getConnectorId()))))
        .collect(Collectors.toList());
  }

  /**
   * Collapses results with the same node id into one. A later duplicate whose group matches a
   * project module by (display name, tooltip), which means name and version for non-domain groups,
   * replaces the earlier result after taking over its available modules. Otherwise the earlier
   * result absorbs the later one's modules. For example, if "request" appears first from a project
   * group HTTP "1.5.0" and then from a module not in the project, the first result is kept and
   * gains the second one's connector id. Each result scans the accumulated list, so cost grows
   * with the square of the result count.
   */
  private static List<SearchResult> mergeRepeatedItems(List<SearchResult> results, IMuleProject project) {
    List<ExternalContributionMuleModule> externalModulesInProject = project.getModuleManager().getExternalModules();
    List<Pair<String, String>> externalModulesInProjectPair = externalModulesInProject.stream().map(x -> new Pair<>(x.getName(), x.getVersion())).collect(Collectors.toList());

    List<SearchResult> resultsSet = new ArrayList<>();
    for(SearchResult newResult : results) {
      Optional<SearchResult> existingModule = resultsSet.stream().filter(x -> haveSameNodeId(x, newResult)).findFirst();

      if(existingModule.isPresent()) {
        if(externalModulesInProjectPair.contains(new Pair(newResult.getGroup().getDisplayName(), newResult.getGroup().getTooltip()))) {
          newResult.addAvailableModule(existingModule.get().getAvailableModules());
          // Remove existing occurrence
          resultsSet.removeIf(x -> x.getNode().getId().equals(newResult.getNode().getId()));
          resultsSet.add(newResult);
        } else {
          existingModule.get().addAvailableModule(newResult.getAvailableModules());
        }
      } else {
        resultsSet.add(newResult);
      }
    }
    return resultsSet;
  }

  /**
   * Only node ids are compared; the groups the results came from play no part.
   */
  private static boolean haveSameNodeId(SearchResult searchResult, SearchResult resultAccum) {
    return resultAccum.getNode().getId().equals(searchResult.getNode().getId());
  }

  /**
   * True only for an object equal to the shared placeholder entry; any other value, including one
   * that is not a PaletteEntry, gives false.
   */
  public static boolean isDummyEntry(Object entry) {
    if(entry instanceof PaletteEntry) {
      if(NO_ELEMENTS_AVAILABLE.equals((PaletteEntry)entry)) {
        return true;
      }
    }
    return false;
  }

}
