/*
 * Builds palette contents for a server definition as a map from category id to the node
 * definitions shown in that category. It first picks a decision strategy from preferences, wrapped
 * with the project's declared extensions when a Mule project is open. It then walks the categories
 * that map to a known Category value. Within each category, retrieveNodeDefinitions drops nodes
 * that PaletteHelper skips, hidden or unnamed nodes, unsupported versions and repeated base ids,
 * and marks deprecated ones. Categories left with no nodes are omitted from the map.
 */
package org.mule.tooling.ui.palette.core.extensions;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MappingDecisionStrategy;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.palette.core.PalettePresetContentsProvider;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.palette.utils.PaletteHelper;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * Default element filter for palette presets
 * 
 */
public class DefaultPresetContentsProvider implements PalettePresetContentsProvider {

  /*
   * (non-Javadoc)
   * @see
   * org.mule.tooling.ui.palette.core.PalettePresetContentsProvider#getContents(org.mule.tooling.core.runtime
   * .server.IServerDefinition)
   */
  @Override
  public Map<String, List<SimpleNodeDefinition>> getContents(IServerDefinition serverDefinition) {
    Map<String, List<SimpleNodeDefinition>> elements = new HashMap<String, List<SimpleNodeDefinition>>();
    MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultDecisionStrategy = UiUtils.getDefaultDecisionStrategyFromPreferences();
    MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategyToUse = defaultDecisionStrategy;
    // With no open project, the strategy from preferences is used unchanged.
    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    if (muleProject != null) {
      decisionStrategyToUse = new MappingDecisionStrategy(muleProject.getDeclaredExtensions(), defaultDecisionStrategy);
    }

    for (CategoryDefinition categoryDefinition : getCategories(serverDefinition)) {
      List<SimpleNodeDefinition> nodeDefinitions = retrieveNodeDefinitions(serverDefinition, categoryDefinition,
                                                                           decisionStrategyToUse);
      // Leaving out empty categories means callers never receive an empty list for a key.
      if (!nodeDefinitions.isEmpty()) {
        elements.put(categoryDefinition.getId(), nodeDefinitions);
      }
    }
    return elements;
  }

  /**
   * Returns the available categories that map to a known {@link Category}
   * 
   * @param serverDefinition
   * @return a non null collection of category definitions
   */
  protected Iterable<CategoryDefinition> getCategories(IServerDefinition serverDefinition) {
    final List<CategoryDefinition> categories = serverDefinition.getModuleManager().getCategories();
    // Iterables.filter returns a lazy view, so the predicate runs again each time the result is
    // iterated rather than once here.
    Iterable<CategoryDefinition> filteredCategories = Iterables.filter(categories, new Predicate<CategoryDefinition>() {

      @Override
      public boolean apply(CategoryDefinition categoryDefinition) {
        if (Category.asCategory(categoryDefinition.getId()) != null) {
          return true;
        }
        return false;
      }

    });
    return filteredCategories;
  }

  private List<SimpleNodeDefinition> retrieveNodeDefinitions(IServerDefinition serverDefinition,
                                                             CategoryDefinition categoryDefinition,
                                                             MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
    IMuleModuleManager moduleManager = serverDefinition.getModuleManager();
    // Nodes are requested for this category and this exact version string, and they are processed
    // in the order the module manager returns them.
    List<NodeDefinition> nodeDefinitions = moduleManager.getDefinitionsForPaletteCategory(categoryDefinition.getId(),
                                                                                         serverDefinition.getVersionWithEESign());
    // Holds ids with any suffix after ';' removed, so that only the first node per base id in this
    // category is kept.
    Set<String> processedIdsWithoutEeSign = new HashSet<String>();
    List<SimpleNodeDefinition> result = new ArrayList<SimpleNodeDefinition>();
    for (NodeDefinition nodeDefinition : nodeDefinitions) {

      if (!PaletteHelper.INSTANCE.skip(nodeDefinition.getId(), categoryDefinition.getId())) {
        if (nodeDefinition.isVisibleInPalette() && !nodeDefinition.getName().isEmpty()) {
          IKnowsVersionRange service = (IKnowsVersionRange) nodeDefinition.getService(IKnowsVersionRange.class);
          // Because && binds tighter than ||, a node with no version-range service is accepted at
          // once and never enters the dedup set. For example, ids "abc;xyz" and "abc" that both
          // have the service and support the version give one entry, while the same two without
          // the service give two. The dedup set changes only after the version check passes.
          if (service == null
              || service.supported(serverDefinition.getVersionWithEESign()) && processedIdWithoutEeSign(processedIdsWithoutEeSign,
                                                                                                        nodeDefinition)) {
            SimpleNodeDefinition simpleNodeDefinition = new SimpleNodeDefinition(nodeDefinition.getPaletteCategoryId(),
                                                                                 nodeDefinition.getId(),
                                                                                 nodeDefinition.getName());
            result.add(simpleNodeDefinition);
            // The deprecation mark is set on the object already added to result, so the list sees
            // the " (Deprecated)" suffix too.
            if (isDeprecated(service, serverDefinition.getVersionWithEESign())) {
              simpleNodeDefinition.setDeprecated(true);
              simpleNodeDefinition.setName(simpleNodeDefinition.getName() + " (Deprecated)");
            }
          }
        }
      }

    }
    return result;
  }

  /**
   * Returns true only when the base id was not seen before, and records it as a side effect. For
   * example, "abc;xyz" reduces to "abc", and a later "abc" returns false.
   */
  private boolean processedIdWithoutEeSign(Set<String> idsWithoutEeSign, NodeDefinition nodeDefinition) {
    final String nodeDefIdWithoutEeSign;
    String nodeDefId = nodeDefinition.getId();
    int indexOf = nodeDefId.indexOf(';');
    if (indexOf != -1) {
      nodeDefIdWithoutEeSign = nodeDefId.substring(0, indexOf);
    } else {
      nodeDefIdWithoutEeSign = nodeDefId;
    }
    return idsWithoutEeSign.add(nodeDefIdWithoutEeSign);
  }

  /**
   * A node with no version-range service is never treated as deprecated.
   */
  private boolean isDeprecated(IKnowsVersionRange service, String projectVersion) {
    if (service != null && service.isDeprecatedIn(projectVersion)) {
      return true;
    } else {
      return false;
    }
  }

}
