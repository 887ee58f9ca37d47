/*
 * Supplies the rows a dynamic table can offer as Exchange custom fields for one user, organization
 * and project type. The first call to getTypes or getType loads the organization's custom fields
 * and keeps those that accept the project type. It then maps each field's data type string to an
 * editor kind. Fields whose data type is not listed in CustomFieldTypes are logged and left out.
 * getTypes hides rows passed to setSelectedTypes, and every editor built by a row's content
 * builder reports value changes to the registered listeners.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.maven.exchange.service.ExchangeClient;
import org.mule.tooling.maven.ui.editors.DateEditor;
import org.mule.tooling.maven.ui.editors.DynamicContentEditor;
import org.mule.tooling.maven.ui.editors.MultipleValuesEditor;
import org.mule.tooling.maven.ui.editors.NumberEditor;
import org.mule.tooling.maven.ui.editors.TextEditor;
import org.mule.tooling.maven.ui.exceptions.UnsupportedDataTypeException;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentType;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManager;
import org.mule.tooling.ui.widgets.dynamic.table.TypesManagerFilter;

public class CustomFieldsTypesManager implements TypesManager {
  private AuthUser currentUser;
  private String organizationId;
  private ProjectType projectType;
  private List<DynamicContentType> rowTypes;
  private List<DynamicContentType> selectedTypes;

  /**
   * Data type strings a custom field may carry, each tied to the editor kind built in
   * CustomFieldContentBuilder.create.
   */
  enum CustomFieldTypes {
    DATE("date"),
    ENUM("enum"),
    NUMBER("number"),
    NUMBER_LIST("number-list"),
    TEXT("text"),
    TEXT_LIST("text-list");

    private final String dataType;

    CustomFieldTypes(String dataType) {
      this.dataType = dataType;
    }

    /**
     * Looks up the constant whose string equals the given one exactly, case included:
     * "number-list" gives NUMBER_LIST, while "Number" or null finds nothing and throws.
     */
    public static CustomFieldTypes get(String dataType) throws UnsupportedDataTypeException {
      Optional<CustomFieldTypes> maybeCustomField = Arrays.stream(CustomFieldTypes.values())
          .filter(value -> value.dataType.equals(dataType)).findFirst();

      if (maybeCustomField.isPresent()) {
        return maybeCustomField.get();
      } else {
        throw new UnsupportedDataTypeException(dataType);
      }
    }
  }

  private List<ICustomFieldEditorContentChanged> listeners = new ArrayList<>();

  public CustomFieldsTypesManager(AuthUser currentUser, String organizationId, ProjectType projectType) {
    this.currentUser = currentUser;
    this.organizationId = organizationId;
    this.projectType = projectType;
    this.rowTypes = new ArrayList<DynamicContentType>();
    this.selectedTypes = new ArrayList<DynamicContentType>();
  }

  @Override
  public List<DynamicContentType> getTypes() {
    fillTypes();
    List<DynamicContentType> response = new ArrayList<DynamicContentType>();
    for (DynamicContentType type : this.rowTypes) {
      if (!this.selectedTypes.contains(type)) {
        response.add(type);
      }
    }

    return response;
  }

  private void fillTypes() {
    // The fetch runs only while the cache is empty, so a result with no usable fields is fetched
    // again on every later call.
    if (this.rowTypes.isEmpty()) {
      List<ExchangeClient.ExchangeCustomFieldDTO> exchangeCustomFields = getCustomFieldsFromExchange();
      String projectTypeName = projectType.name().toLowerCase();
      // Which asset types a field accepts is decided by the DTO itself, given the project type's
      // enum name in lower case.
      exchangeCustomFields.stream().filter(customFieldDTO -> customFieldDTO.acceptsAssetType(projectTypeName)).forEach(customField -> {
        Optional<DynamicContentType> content = createNewCustomFieldRowType(customField);
        if (content.isPresent()) {
          this.rowTypes.add(content.get());
        }
      });
    }
  }

  /**
   * Building the content builder parses the data type first, so an unknown type is caught here,
   * logged and turned into an empty Optional instead of stopping the whole fill.
   */
  private Optional<DynamicContentType> createNewCustomFieldRowType(ExchangeClient.ExchangeCustomFieldDTO customField) {
    try {
      CustomFieldContentBuilder contentBuilder = new CustomFieldContentBuilder(customField.getDataType(),
                                                                               customField.getAcceptedValues());
      return Optional.of(new DynamicContentType(customField.getDisplayName(), customField.getTagKey(), contentBuilder));
    } catch (UnsupportedDataTypeException e) {
      MuleCorePlugin.logError(e.getMessage());
      return Optional.empty();
    }
  }

  private List<ExchangeClient.ExchangeCustomFieldDTO> getCustomFieldsFromExchange() {
    return ExchangeClient.getExchangeClient().getCustomFields(currentUser, organizationId);
  }

  @Override
  public Optional<DynamicContentType> getType(String id) {
    if (StringUtils.isBlank(id)) {
      throw new IllegalArgumentException("Type Id cannot be null");
    }
    fillTypes();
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
      throw new IllegalArgumentException("Selected types list cannot be null");
    }
    this.selectedTypes = types;
  }

  @Override
  public void addFilter(TypesManagerFilter filter) {}

  @Override
  public void removeFilter(TypesManagerFilter filter) {}

  public void addCustomFieldEditorContentChangedListener(ICustomFieldEditorContentChanged listener) {
    this.listeners.add(listener);
  }

  public void removeCustomFieldEditorContentChangedListener(ICustomFieldEditorContentChanged listener) {
    this.listeners.remove(listener);
  }

  private void notifyListeners() {
    this.listeners.forEach(ICustomFieldEditorContentChanged::update);
  }

  public interface ICustomFieldEditorContentChanged {
    void update();
  }

  public class CustomFieldContentBuilder implements DynamicContentType.ParameterBuilder {
    private List<String> acceptedValues;
    private CustomFieldTypes dataType;

    public CustomFieldContentBuilder(String dataType, List<String> acceptedValues) throws UnsupportedDataTypeException {
      // Throws UnsupportedDataTypeException before any field is set; that exception is what drops
      // unknown types during fillTypes.
      this.dataType = CustomFieldTypes.get(dataType);
      this.acceptedValues = acceptedValues;
    }

    @Override
    public DynamicContent create() {
      DynamicContent editor = null;
      // Each call builds a new editor, so no two rows share an editor instance.
      switch (this.dataType) {
        case NUMBER:
          editor = new NumberEditor();
          break;
        case TEXT:
          editor = new TextEditor();
          break;
        case DATE:
          editor = new DateEditor();
          break;
        case ENUM:
          editor = new MultipleValuesEditor(this.acceptedValues);
          break;
        case TEXT_LIST:
          // Text lists use one pattern that matches any text, the empty string included, and one
          // that needs at least one character.
          editor = new MultipleValuesEditor(Pattern.compile(".*"), Pattern.compile(".+"), "custom field");
          break;
        case NUMBER_LIST:
          // Number lists use one pattern for an optional minus followed by up to ten digits, and
          // one describing a whole value: a single digit, a minus with one non-zero digit, or two
          // to ten digits with no leading zero and an optional minus, so 7, -7 and -42 fit it
          // while -0 and 007 do not.
          editor =
              new MultipleValuesEditor(Pattern.compile("-?[0-9]{0,10}"), Pattern.compile("-[1-9]|-?[1-9]\\d{1,9}|\\d"),
                                       "custom field");
          break;
        default:
          MuleCorePlugin.logWarning("Unsupported data type: " + dataType);
          break;
      }

      // Each editor built above is cast to DynamicContentEditor to register the listener that
      // forwards its value changes to this manager's listeners.
      if (editor != null) {
        ((DynamicContentEditor) editor).addValuesModifiedListener(() -> notifyListeners());
      }
      return editor;
    }
  }
}
