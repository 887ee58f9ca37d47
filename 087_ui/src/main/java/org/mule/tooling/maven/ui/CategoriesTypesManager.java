/*
 * Supplies the rows a dynamic table can offer as Exchange categories for one user, organization
 * and project type. On first use it loads the organization's categories from Exchange. It keeps
 * those whose asset-type restrictions allow the project type, and turns each into a row type whose
 * content builder makes a multiple-values editor over the category's accepted values. Callers mark
 * rows already in use with setSelectedTypes, so getTypes offers only the rest. Any change in a
 * created editor is forwarded to the registered listeners.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.maven.exchange.service.ExchangeClient;
import org.mule.tooling.maven.ui.editors.MultipleValuesEditor;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentType;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManager;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManagerFilter;

public class CategoriesTypesManager implements TypesManager {
  private AuthUser currentUser;
  private String organizationId;
  private ProjectType projectType;
  /**
   * Cache of every category row type for this project, filled by fillTypes when it is empty; if
   * Exchange returns no matching categories it stays empty and is fetched again on each call.
   */
  private List<DynamicContentType> rowTypes;
  /**
   * Rows already placed in the table; the list passed to setSelectedTypes is held as given, so
   * later changes the caller makes to it show up here.
   */
  private List<DynamicContentType> selectedTypes;
  private List<ICategoryEditorContentChanged> listeners = new ArrayList<>();

  public CategoriesTypesManager(AuthUser currentUser, String organizationId, ProjectType projectType) {
    this.currentUser = currentUser;
    this.organizationId = organizationId;
    this.projectType = projectType;
    this.rowTypes = new ArrayList<DynamicContentType>();
    this.selectedTypes = new ArrayList<DynamicContentType>();
  }

  public List<DynamicContentType> getTypes() {
    if (this.rowTypes.isEmpty()) {
      fillTypes();
    }
    List<DynamicContentType> response = new ArrayList<DynamicContentType>();
    for (DynamicContentType type : this.rowTypes) {
      // Rows found in the selected list, compared with equals, are left out, so a category already
      // in the table is not offered again.
      if (!this.selectedTypes.contains(type)) {
        response.add(type);
      }
    }

    return response;
  }

  private void fillTypes() {
    List<ExchangeClient.ExchangeCategoryDTO> exchangeCategories = getOrganizationCategoriesFromExchange();
    // A category with no restrictions applies to every project type; otherwise its restriction
    // list must hold the project type's enum name in lower case.
    exchangeCategories.stream()
        .filter(p -> p.getAssetTypeRestrictions().isEmpty() || p.getAssetTypeRestrictions().contains(projectType.name().toLowerCase()))
        .forEach(category -> {
          rowTypes.add(new DynamicContentType(category.getDisplayName(), category.getTagKey(),
                                              new CategoryContentBuilder(category.getAcceptedValues())));
        });
  }

  private List<ExchangeClient.ExchangeCategoryDTO> getOrganizationCategoriesFromExchange() {
    return ExchangeClient.getExchangeClient().getCategories(currentUser, organizationId);
  }

  @Override
  public Optional<DynamicContentType> getType(String id) {
    // Blank covers null, empty and whitespace-only ids, all rejected before any fetch or lookup.
    if (StringUtils.isBlank(id)) {
      throw new IllegalArgumentException("Type Id cannot be null");
    }
    if (this.rowTypes.isEmpty()) {
      fillTypes();
    }
    for (DynamicContentType type : this.rowTypes) {
      if (type.getId().equals(id)) {
        return Optional.of(type);
      }
    }
    return Optional.empty();
  }

  @Override
  public void setSelectedTypes(List<DynamicContentType> types) {
    if (types == null) {
      throw new IllegalArgumentException("Selected Types List Cannot Be Null");
    }
    this.selectedTypes = types;
  }

  @Override
  public void addFilter(TypesManagerFilter filter) {
  }

  @Override
  public void removeFilter(TypesManagerFilter filter) {
  }

  public void addCategoryEditorContentChangedListener(ICategoryEditorContentChanged listener) {
    this.listeners.add(listener);
  }

  public void removeCategoryEditorContentChangedListener(ICategoryEditorContentChanged listener) {
    this.listeners.remove(listener);
  }

  private void notifyListeners() {
    this.listeners.forEach(ICategoryEditorContentChanged::update);
  }

  public interface ICategoryEditorContentChanged {
    void update();
  }

  /**
   * Not static, so each editor it creates can call the enclosing manager's notifyListeners; one
   * builder per category holds that category's accepted values.
   */
  public class CategoryContentBuilder implements DynamicContentType.ParameterBuilder {
    private List<String> acceptedValues;

    public CategoryContentBuilder(List<String> acceptedValues) {
      this.acceptedValues = acceptedValues;
    }

    @Override
    public DynamicContent create() {
      MultipleValuesEditor editor = new MultipleValuesEditor(this.acceptedValues);
      // Any value change in this editor reaches every listener registered at the moment of the
      // change, not only those present when the editor was made.
      editor.addValuesModifiedListener(() -> notifyListeners());
      return editor;
    }
  }
}
