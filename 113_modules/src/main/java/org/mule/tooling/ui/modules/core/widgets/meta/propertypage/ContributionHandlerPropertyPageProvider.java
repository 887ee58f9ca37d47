/*
 * Turns a component's attribute categories into an ordered list of property page definitions.
 * getPropertyPages turns the context into an AttributeContext and merges an optional wrap-in
 * category with the component's own categories in insertion order. It fills missing captions from
 * the category keys and filters the component's category names by version, edition and emptiness.
 * It then creates one ContributionHandlerPropertyPageDefinition for each name that remains. The
 * General page is placed first, and the others keep their map order.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.propertypage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.module.IPropertyPagesProvider;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildManagingAttributeHelper;

public final class ContributionHandlerPropertyPageProvider implements IPropertyPagesProvider {

  /**
   * Category name that is pinned to the front of the page list and kept even when empty.
   */
  public static final String     GENERAL_ATTR_CATEGORY = "General";
  private final AbstractComponentMeta componentMeta;

  public ContributionHandlerPropertyPageProvider(AbstractComponentMeta cmp) {
    this.componentMeta = cmp;
  }

  @Override
  public List<PropertyPageDefinition> getPropertyPages(Object ct) {
    // A bare project is wrapped so the rest of the method sees one context type; any other
    // non-null argument must already be an AttributeContext or the cast below fails.
    if (ct instanceof IMuleProject) {
      ct = new AttributeContext((IMuleProject) ct);
    }
    AttributeContext ctx = (AttributeContext) ct;
    final Map<String, AttributeCategory> attributeCategoryMap = componentMeta.getAttributeCategoryMap();
    // A linked map keeps insertion order, so the wrap-in category comes before the component
    // categories, and a component category with the same key replaces it during putAll.
    final Map<String, AttributeCategory> newMap = Maps.newLinkedHashMap();
    putWrapInAttributes(newMap);
    newMap.putAll(attributeCategoryMap);

    // Runs before filtering, so every category in the merged map has a non-null caption by the
    // time pages are built.
    replaceNullAttributeCategoryCaptions(newMap);
    final List<PropertyPageDefinition> result = Lists.newArrayList();
    // Only names from the component's own map are filtered and turned into pages; each one is then
    // looked up in the merged map.
    final Collection<String> filteredCategoryNames = getFilteredCategoryNames(attributeCategoryMap.keySet(), newMap, ctx);
    for (String attrCategoryName : filteredCategoryNames) {
      AttributeCategory attributeCategory = newMap.get(attrCategoryName);
      PropertyPageDefinition page = createPageDefinition(attrCategoryName, attributeCategory);
      // Example: names Advanced, General, Security in that order yield pages General, Advanced,
      // Security.
      if (attrCategoryName.equals(GENERAL_ATTR_CATEGORY)) {
        result.add(0, page);
      } else {
        result.add(page);
      }
    }

    return result;
  }

  /**
   * Names the page after the map key, not the caption, and copies the category's description and,
   * when its mode is inbound or outbound, a direction.
   */
  protected PropertyPageDefinition createPageDefinition(String attrCategoryName, AttributeCategory attributeCategory) {
    PropertyPageDefinition page = new ContributionHandlerPropertyPageDefinition(getComponentMeta(), attributeCategory);
    page.setName(attrCategoryName);
    setPageDirection(attributeCategory.getMode(), page);
    page.setDescription(attributeCategory.getDescription());
    return page;
  }

  /**
   * Adds a category only when the component defines wrap attributes. Its single unnamed group
   * holds one ChildManagingAttributeHelper over those attributes. It is keyed by the definition
   * name plus " Properties", so a definition named Foo gives Foo Properties.
   */
  private void putWrapInAttributes(final Map<String, AttributeCategory> newMap) {
    final AttributeCategory wrapAttributes = componentMeta.getWrapAttributes();
    if (wrapAttributes != null) {
      AttributeCategory attributeCategory = new AttributeCategory("", null);
      AttributeGroup group = attributeCategory.newGroup("");
      group.setMode("");
      group.setId("");
      final AttributeHelper hp = new ChildManagingAttributeHelper(wrapAttributes);
      group.add(hp);
      newMap.put(componentMeta.getDefinition().getName() + " Properties", attributeCategory);
    }
  }

  private void setPageDirection(String mode, PropertyPageDefinition page) {
    // Matching is exact and case-sensitive; a blank or unrecognised mode leaves the page's
    // direction as it was.
    if (StringUtils.isNotBlank(mode)) {
      if (mode.equals("inbound")) {
        page.setDirection(EndpointDirection.INBOUND);
      } else if (mode.equals("outbound")) {
        page.setDirection(EndpointDirection.OUTBOUND);
      }
    }
  }

  private Collection<String> getFilteredCategoryNames(Collection<String> attributeCategoryNames,
                                                      final Map<String, AttributeCategory> newMap, AttributeContext ctx) {
    final List<String> result = Lists.newArrayList();
    for (String attrCategoryName : attributeCategoryNames) {
      AttributeCategory attributeCategory = newMap.get(attrCategoryName);
      // A null context or version turns version filtering off. Otherwise the category must match
      // the version and, if it is EE-only, the version string must end with a semicolon.
      if (ctx == null
          || ctx.getVersion() == null
          || (attributeCategory.matches(ctx.getVersion()) && (ctx.getVersion().endsWith(";") || !attributeCategory.isEEOnly()))) {
        // Empty categories are dropped unless named General, so an empty Advanced category yields
        // no page while an empty General one still does.
        if (!(!(attrCategoryName.equals(GENERAL_ATTR_CATEGORY)) && attributeCategory.isEmpty())) {
          result.add(attrCategoryName);
        }
      }
    }
    return result;
  }

  private void replaceNullAttributeCategoryCaptions(Map<String, AttributeCategory> attrCategoriesMap) {
    // Iterates the keys and writes through the category objects, so the map itself is not
    // structurally changed during iteration.
    for (String attrCategoryName : attrCategoriesMap.keySet()) {
      AttributeCategory attributeCategory = attrCategoriesMap.get(attrCategoryName);
      if (attributeCategory.getCaption() == null) {
        attributeCategory.setCaption(attrCategoryName);
      }
    }
  }

  public AbstractComponentMeta getComponentMeta() {
    return componentMeta;
  }

}
