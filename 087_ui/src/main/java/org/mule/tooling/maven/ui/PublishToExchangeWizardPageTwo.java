/*
 * Wizard page where the user edits the tags, categories and custom fields attached to a project
 * before publishing, and can choose to write them back to the project's pom.xml. Each time the
 * page is shown, refreshContent reloads all three from the pom through the Maven decorator. When
 * the pom has no entry for one of them, it falls back to the ExchangeAsset given to
 * setExchangeAssetData. Categories and custom fields are stored as JSON lists of
 * AssetMetadataEditorConfiguration, read and written with one ObjectMapper, and shown in two
 * dynamic tables whose row types come from type managers that setExchangeAssetData installs.
 * Unknown ids and unparsable JSON become warnings in the page message, and saveChanges serializes
 * the current widget state back through the decorator.
 */
package org.mule.tooling.maven.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.m2.ProjectType;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.CustomFieldUnion;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.DateCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.EnumCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.NumericCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.NumericListCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.TextCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.TextListCustomField;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.editors.AssetMetadataEditorConfiguration;
import org.mule.tooling.maven.ui.editors.AssetMetadataEditorConfigurationModule;
import org.mule.tooling.ui.widgets.ChipsContainer;
import org.mule.tooling.ui.widgets.dynamic.table.DefaultDynamicTable;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicRow;

/**
 * Keeps the decorator used to read and write the pom, the asset used as the fallback source, and
 * the page widgets. The two status strings hold the latest category and custom field warnings, so
 * setWarningMessage can show both together.
 */
public class PublishToExchangeWizardPageTwo extends WizardPage {

  private static final String SAVING_CATEGORIES_ERROR = "There was a problem while saving the categories to the pom.xml";
  private static final String SAVING_CUSTOM_FIELDS_ERROR = "There was a problem while saving the custom fields to the pom.xml";
  private static final String INVALID_CATEGORY_WARNING = "The following categories defined in your pom.xml are not valid and won't be published: ";
  private static final String INVALID_CUSTOM_FIELD_WARNING = "The following custom fields defined in your pom.xml are not valid and won't be published: ";

  private static final String PAGE_TITLE = "Publish to Exchange";
  private static final String PUBLISH_TO_EXCHANGE_TITLE =
      "Add Tags, Categories and Custom Fields to your project. Remember to create your categories and custom fields prior to adding them to your assets.";
  private static final String PUBLISH_TO_EXCHANGE_PAGE_TWO_NAME = "org.mule.tooling.exchange.publish.aditionalinfo";

  private static final String TAGS = "Tags:";
  private static final String TAGS_SEPARATOR = ",";

  private static final String CATEGORIES_TABLE_TITLE = "Categories";
  private static final String CATEGORIES_TABLE_EMPTY_MESSAGE = "Click in the button below to add an existing category from Exchange";
  private static final String ADD_CATEGORY_BUTTON_LABEL = "Add existing category";
  private static final String CATEGORIES_BAD_FORMAT_WARNING_MESSAGE =
      "Categories defined in the pom.xml have an invalid format and will be overwritten";
  private static final String REMOVE_ALL_CATEGORIES_TITLE = "Remove all categories";
  private static final String REMOVE_ALL_CATEGORIES_QUESTION = "Are you sure you want to remove all categories?";

  private static final String CUSTOM_FIELDS_TABLE_TITLE = "Custom fields";
  private static final String CUSTOM_FIELDS_TABLE_EMPTY_MESSAGE =
      "Click in the button below to add an existing custom field from Exchange";
  private static final String ADD_CUSTOM_FIELD_BUTTON_LABEL = "Add existing custom field";
  private static final String CUSTOM_FIELDS_BAD_FORMAT_WARNING_MESSAGE =
      "Custom fields defined in the pom.xml have an invalid format and will be overwritten";
  private static final String REMOVE_ALL_CUSTOM_FIELDS_TITLE = "Remove all custom fields";
  private static final String REMOVE_ALL_CUSTOM_FIELDS_QUESTION = "Are you sure you want to remove all custom fields?";

  private static final String SAVE_CHANGES_IN_YOUR_PROJECT = "Save updated project information to the pom.xml";

  private MavenMuleProjectDecorator mavenDecorator;
  private ExchangeAsset exchangeAsset;

  private ScrolledComposite pageScrolledComposite;
  private Composite pageTwoMainComposite;
  private ChipsContainer chipsContainer;
  private DefaultDynamicTable categoriesTable;
  private DefaultDynamicTable customFieldsTable;
  private Button saveInProjectButton;
  private String statusCustomFieldsMessage;
  private String statusCategoriesMessage;

  /**
   * One mapper does both the parsing of pom JSON in refresh and the writing in saveChanges, so
   * what is saved is read back by the same rules.
   */
  private final ObjectMapper assetMetadataEditorConfigurationMapper;

  public PublishToExchangeWizardPageTwo(MavenMuleProjectDecorator mavenDecorator) {
    super(PUBLISH_TO_EXCHANGE_PAGE_TWO_NAME, PAGE_TITLE, null);
    this.mavenDecorator = mavenDecorator;
    this.assetMetadataEditorConfigurationMapper = new ObjectMapper();
    // Every readValue and writeValueAsString on this mapper goes through the registered module,
    // which sets how AssetMetadataEditorConfiguration is mapped.
    this.assetMetadataEditorConfigurationMapper.registerModule(new AssetMetadataEditorConfigurationModule());
  }

  @Override
  public void createControl(Composite parent) {
    setMessage(PUBLISH_TO_EXCHANGE_TITLE);

    // The content is placed in a scrolled composite so the page can scroll when the tables grow
    // past the wizard's size. Its minimum size is kept up to date by resizePageScrolledComposite.
    pageScrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
    pageTwoMainComposite = new Composite(pageScrolledComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(pageTwoMainComposite);
    GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(pageTwoMainComposite);
    createTagsSection(pageTwoMainComposite);
    createCategoriesSection(pageTwoMainComposite);
    createCustomFieldSection(pageTwoMainComposite);
    createSaveCheckboxSection(pageTwoMainComposite);
    // With both expand flags set, the content stretches to fill the viewport and shows scroll bars
    // only once the viewport is smaller than the minimum size.
    pageScrolledComposite.setContent(pageTwoMainComposite);
    pageScrolledComposite.setExpandVertical(true);
    pageScrolledComposite.setExpandHorizontal(true);
    // Listeners are added only after every section exists, because they reference the tables and
    // the chips container created above.
    addListeners();
    setControl(pageScrolledComposite);
  }

  private void createTagsSection(Composite parent) {
    Group tagsGroup = new Group(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(tagsGroup);
    GridLayoutFactory.fillDefaults().extendedMargins(15, 15, 5, 5).applyTo(tagsGroup);
    Label tagsLabel = new Label(tagsGroup, SWT.NONE);
    tagsLabel.setText(TAGS);
    GridDataFactory.fillDefaults().applyTo(tagsLabel);
    chipsContainer = new ChipsContainer(tagsGroup, "tag", true);
    chipsContainer.setMaxVisibleTextLength(15);
    // Duplicate tags are refused, and the visible chip text is capped at 15 characters.
    chipsContainer.allowRepeatedElements(false);
    GridDataFactory.fillDefaults().grab(true, false).indent(2, 0).applyTo(chipsContainer);
  }

  private void createCategoriesSection(Composite parent) {
    Group categoriesGroup = new Group(parent, SWT.NONE);
    GridDataFactory.fillDefaults().minSize(200, 200).grab(true, true).applyTo(categoriesGroup);
    GridLayoutFactory.fillDefaults().margins(12, 0).applyTo(categoriesGroup);

    Composite wrapper = new Composite(categoriesGroup, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(wrapper);

    // The table shares the plugin event bus. Its row types are not set here; they arrive later
    // through setTypesManager in setExchangeAssetData.
    categoriesTable = new DefaultDynamicTable(wrapper, MuleCorePlugin.getEventBus());
    categoriesTable.setEditorTitle(CATEGORIES_TABLE_TITLE);
    categoriesTable.setAddButtonLabel(ADD_CATEGORY_BUTTON_LABEL);
    categoriesTable.setEmptyMessage(CATEGORIES_TABLE_EMPTY_MESSAGE);
    categoriesTable.setDeleteAllQuestion(REMOVE_ALL_CATEGORIES_QUESTION);
    categoriesTable.setDeleteAllTitle(REMOVE_ALL_CATEGORIES_TITLE);
    categoriesTable.setUseLeftAlignmentInText(Boolean.TRUE);
    categoriesTable.setCreateTitle(true);

    categoriesTable.createControls();

    GridLayoutFactory.fillDefaults().extendedMargins(0, 10, 0, 0).applyTo(categoriesTable);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(categoriesTable);
  }

  private void createCustomFieldSection(Composite parent) {
    Group customFieldsGroup = new Group(parent, SWT.NONE);
    GridDataFactory.fillDefaults().minSize(200, 200).grab(true, true).applyTo(customFieldsGroup);
    GridLayoutFactory.fillDefaults().margins(12, 0).applyTo(customFieldsGroup);

    Composite wrapper = new Composite(customFieldsGroup, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(wrapper);

    // Configured the same way as the categories table; only the texts and, later, the types
    // manager differ.
    customFieldsTable = new DefaultDynamicTable(wrapper, MuleCorePlugin.getEventBus());
    customFieldsTable.setEditorTitle(CUSTOM_FIELDS_TABLE_TITLE);
    customFieldsTable.setAddButtonLabel(ADD_CUSTOM_FIELD_BUTTON_LABEL);
    customFieldsTable.setEmptyMessage(CUSTOM_FIELDS_TABLE_EMPTY_MESSAGE);
    customFieldsTable.setDeleteAllQuestion(REMOVE_ALL_CUSTOM_FIELDS_QUESTION);
    customFieldsTable.setDeleteAllTitle(REMOVE_ALL_CUSTOM_FIELDS_TITLE);
    customFieldsTable.setUseLeftAlignmentInText(Boolean.TRUE);
    customFieldsTable.setCreateTitle(true);

    customFieldsTable.createControls();

    GridLayoutFactory.fillDefaults().extendedMargins(0, 10, 0, 0).applyTo(customFieldsTable);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(customFieldsTable);
  }

  private void createSaveCheckboxSection(Composite parent) {
    saveInProjectButton = new Button(parent, SWT.CHECK);
    saveInProjectButton.setText(SAVE_CHANGES_IN_YOUR_PROJECT);
    // Starts checked, and refreshContent checks it again on every display, so an unchecked state
    // is reset when the user leaves the page and returns.
    saveInProjectButton.setSelection(true);
  }

  private void addListeners() {
    // Resizing the viewport changes the width the content lays out at, so the minimum size has to
    // be recomputed.
    pageScrolledComposite.addListener(SWT.Resize, event -> resizePageScrolledComposite());
    // Adding or removing rows or chips can change both the content height and the page's validity,
    // so these changes run relayoutWizard.
    categoriesTable.addTableContentChangedListener(this::relayoutWizard);
    chipsContainer.addChipsContainerStateEventListener(this::relayoutWizard);
    customFieldsTable.addTableContentChangedListener(this::relayoutWizard);
  }

  private void relayoutWizard() {
    resizePageScrolledComposite();
    // getContainer is null until the page belongs to a wizard. updateButtons makes the wizard
    // query the page state again and enable or disable its buttons.
    if (getContainer() != null) {
      getContainer().updateButtons();
    }
  }

  private void resizePageScrolledComposite() {
    // The preferred size is computed at the viewport's current width with a free height, so
    // wrapped content reports its real height. The parent's computeSize for that size becomes the
    // minimum, and scroll bars appear below it.
    Point consoleCompositeSize = pageTwoMainComposite.computeSize(pageScrolledComposite.getSize().x, SWT.DEFAULT);
    pageScrolledComposite
        .setMinSize(pageScrolledComposite.getParent().computeSize(consoleCompositeSize.x, consoleCompositeSize.y));
  }

  public boolean isSaveChangesToPomSelected() {
    return saveInProjectButton.getSelection();
  }

  @Override
  public void performHelp() {
    Program.launch("https://docs.garletia.com/studio/latest/export-to-exchange-task");
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      // Reloading on every show picks up pom edits and a newly set asset. It also discards edits
      // made earlier on this page that were not saved.
      refreshContent();
    }
  }

  private void refreshContent() {
    resolveTags();
    fillCategoriesTable();
    fillCustomFieldsTable();
    saveInProjectButton.setSelection(true);
  }

  private void resolveTags() {
    // Existing chips are cleared first so that repeated visits do not stack the same tags again.
    chipsContainer.clearChips();
    Optional<String> tagsInPom = mavenDecorator.getTags();
    if (tagsInPom.isPresent()) {
      // The list is cleaned before it is unescaped and split. For example, " a, ,b &amp; c "
      // becomes "a,b &amp; c", then "a,b & c", giving the chips "a" and "b & c".
      String[] splitTags = StringEscapeUtils.unescapeXml(removeWhiteSpace(tagsInPom.get())).split(TAGS_SEPARATOR);
      for (String tag : splitTags) {
        chipsContainer.createNewChip(tag);
      }
    } else {
      // Asset labels are used only when the pom has no tags entry at all; any entry that is
      // present wins.
      if (exchangeAsset != null && exchangeAsset.getLabels() != null) {
        exchangeAsset.getLabels().forEach(label -> chipsContainer.createNewChip(label));
      }
    }
  }

  private String removeWhiteSpace(String tagsList) {
    // Trims each comma-separated piece and drops the empty ones, so " x ,, y" becomes "x,y".
    return Arrays.stream(tagsList.split(TAGS_SEPARATOR)).map(String::trim).filter(Predicate.not(String::isEmpty))
        .collect(Collectors.joining(TAGS_SEPARATOR));
  }

  private void fillCategoriesTable() {
    categoriesTable.clearRows();
    Optional<List<AssetMetadataEditorConfiguration>> pomCategories = getCategoriesFromPom();
    // A pom entry takes priority, even an empty list. Only pom entries are filtered by type; asset
    // categories are added as they come.
    List<AssetMetadataEditorConfiguration> rowConfigurations =
        pomCategories.isPresent() ? obtainValidCategories(pomCategories.get()) : loadAssetCategoriesFromExchange();
    // Rows are added after clearRows, so the table reflects only this refresh.
    categoriesTable.addRows(rowConfigurations, true);
  }

  private void fillCustomFieldsTable() {
    customFieldsTable.clearRows();
    Optional<List<AssetMetadataEditorConfiguration>> pomCustomFields = getCustomFieldsFromPom();
    List<AssetMetadataEditorConfiguration> customFieldsToDisplay =
        pomCustomFields.isPresent() ? obtainValidCustomFields(pomCustomFields.get()) : loadAssetCustomFieldsFromExchange();
    customFieldsTable.addRows(customFieldsToDisplay, true);
  }

  /**
   * Keeps, in their original order, the entries whose id the custom fields table recognizes. The
   * rejected ids are joined into one warning, for example "...published: a, b".
   */
  private List<AssetMetadataEditorConfiguration> obtainValidCustomFields(List<AssetMetadataEditorConfiguration> customFields) {
    List<String> invalidCustomFields = new ArrayList<>();
    List<AssetMetadataEditorConfiguration> result = new ArrayList<>();
    for (AssetMetadataEditorConfiguration customField : customFields) {
      if (isValidCustomField(customField.getId())) {
        result.add(customField);
      } else {
        invalidCustomFields.add(customField.getId());
      }
    }
    if (!invalidCustomFields.isEmpty()) {
      statusCustomFieldsMessage = INVALID_CUSTOM_FIELD_WARNING + String.join(", ", invalidCustomFields);
      setWarningMessage();
    }
    return result;
  }

  private boolean isValidCustomField(String customField) {
    // An entry counts as valid only if the types manager installed by setExchangeAssetData knows a
    // type for its id. The value itself is not checked here.
    return customFieldsTable.getTypesManager().getType(customField).isPresent();
  }

  private void setWarningMessage() {
    // Joins whichever of the two status texts are not blank with " - ", so a category warning and
    // a custom field warning appear side by side.
    setMessage(Stream.of(statusCategoriesMessage, statusCustomFieldsMessage).filter(StringUtils::isNotBlank)
        .collect(Collectors.joining(" - ")),
               IMessageProvider.WARNING);
  }

  private Optional<List<AssetMetadataEditorConfiguration>> getCustomFieldsFromPom() {
    Optional<String> customFieldsInPom = mavenDecorator.getCustomFields();
    // A missing entry returns empty, so the caller falls back to the asset.
    if (customFieldsInPom.isEmpty()) {
      return Optional.empty();
    }
    // A blank entry means an explicitly empty list, which turns off the fallback to the asset.
    if (customFieldsInPom.get().isBlank()) {
      return Optional.of(Collections.emptyList());
    }
    List<AssetMetadataEditorConfiguration> result;
    try {
      result =
          assetMetadataEditorConfigurationMapper.readValue(customFieldsInPom.get(),
                                                           new TypeReference<List<AssetMetadataEditorConfiguration>>() {});
    } catch (JsonProcessingException e) {
      statusCustomFieldsMessage = CUSTOM_FIELDS_BAD_FORMAT_WARNING_MESSAGE;
      setWarningMessage();
      result = Collections.emptyList();
    }

    return Optional.of(result);
  }

  private boolean isValidCategory(String category) {
    return categoriesTable.getTypesManager().getType(category).isPresent();
  }

  private List<AssetMetadataEditorConfiguration> obtainValidCategories(List<AssetMetadataEditorConfiguration> categories) {
    List<AssetMetadataEditorConfiguration> result = new ArrayList<>();
    List<String> invalidCategories = new ArrayList<>();
    for (AssetMetadataEditorConfiguration cat : categories) {
      if (isValidCategory(cat.getId())) {
        result.add(cat);
      } else {
        invalidCategories.add(cat.getId());
      }
    }
    if (!invalidCategories.isEmpty()) {
      statusCategoriesMessage = INVALID_CATEGORY_WARNING + String.join(", ", invalidCategories);
      setWarningMessage();
    }
    return result;
  }

  private List<AssetMetadataEditorConfiguration> loadAssetCategoriesFromExchange() {
    List<AssetMetadataEditorConfiguration> result = new ArrayList<>();
    List<ExchangeSchema.Category> exchangeCategories =
        exchangeAsset != null ? exchangeAsset.getCategories() : new ArrayList<>();
    for (ExchangeSchema.Category cat : exchangeCategories) {
      result.add(new AssetMetadataEditorConfiguration(cat.getKey(), cat.getValue()));
    }
    return result;
  }

  private List<AssetMetadataEditorConfiguration> loadAssetCustomFieldsFromExchange() {
    List<AssetMetadataEditorConfiguration> result = new ArrayList<>();
    List<CustomFieldUnion> exchangeCustomFields = exchangeAsset != null ? exchangeAsset.getCustomFields() : new ArrayList<>();
    for (CustomFieldUnion customField : exchangeCustomFields) {
      // Dispatches on the GraphQL type name and casts to the matching subclass. Type names not
      // listed here add no row.
      switch (customField.getGraphQlTypeName()) {
        case "DateCustomField":
          DateCustomField dateCustomField = (DateCustomField) customField;
          result.add(new AssetMetadataEditorConfiguration(dateCustomField.getKey(), dateCustomField.getDateValue()));
          break;
        case "EnumCustomField":
          EnumCustomField enumCustomField = (EnumCustomField) customField;
          result.add(new AssetMetadataEditorConfiguration(enumCustomField.getKey(), enumCustomField.getEnumValue()));
          break;
        case "NumericCustomField":
          NumericCustomField numericCustomField = (NumericCustomField) customField;
          // The number is converted with intValue(), so the row holds an int; a value of 7.0
          // becomes 7.
          result
              .add(new AssetMetadataEditorConfiguration(numericCustomField.getKey(), numericCustomField.getNumberValue().intValue()));
          break;
        case "TextCustomField":
          TextCustomField textCustomField = (TextCustomField) customField;
          result.add(new AssetMetadataEditorConfiguration(textCustomField.getKey(), textCustomField.getTextValue()));
          break;
        case "NumericListCustomField":
          NumericListCustomField numericListCustomField = (NumericListCustomField) customField;
          // The list is stored as strings of the int parts, so [1.0, 2.0] becomes ["1", "2"].
          result
              .add(new AssetMetadataEditorConfiguration(numericListCustomField.getKey(),
                                                        numericListCustomField.getNumberListValue().stream()
                                                            .map(value -> String.valueOf(value.intValue()))
                                                            .collect(Collectors.toList())));
          break;
        case "TextListCustomField":
          TextListCustomField textListCustomField = (TextListCustomField) customField;
          result
              .add(new AssetMetadataEditorConfiguration(textListCustomField.getKey(), textListCustomField.getTextListValue()));
          break;
      }
    }
    return result;
  }

  private Optional<List<AssetMetadataEditorConfiguration>> getCategoriesFromPom() {
    Optional<String> categoriesInPom = mavenDecorator.getCategories();
    // Same three-way rule as for custom fields: no entry, a blank entry, or JSON to parse.
    if (!categoriesInPom.isPresent()) {
      return Optional.empty();
    }
    if (categoriesInPom.get().isBlank()) {
      return Optional.of(Collections.emptyList());
    }
    List<AssetMetadataEditorConfiguration> result;
    try {
      result = assetMetadataEditorConfigurationMapper.readValue(categoriesInPom.get(),
                                                                new TypeReference<List<AssetMetadataEditorConfiguration>>() {});
    } catch (JsonProcessingException e) {
      statusCategoriesMessage = CATEGORIES_BAD_FORMAT_WARNING_MESSAGE;
      setWarningMessage();
      result = Collections.emptyList();
    }
    return Optional.of(result);
  }

  /**
   * Must run after createControl, since it sets managers on tables built there. The type checks
   * and row editors of later refreshes depend on these managers. The asset is kept only for the
   * fallback loads.
   */
  public void setExchangeAssetData(ExchangeAsset asset, AuthUser currentUser, String organizationId, ProjectType projectType) {
    this.exchangeAsset = asset;
    CategoriesTypesManager categoriesTypesManager = new CategoriesTypesManager(currentUser, organizationId, projectType);
    // Changes inside the manager's editors can change the page size and validity, so they trigger
    // relayoutWizard too.
    categoriesTypesManager.addCategoryEditorContentChangedListener(this::relayoutWizard);
    categoriesTable.setTypesManager(categoriesTypesManager);
    CustomFieldsTypesManager customFieldsTypesManager = new CustomFieldsTypesManager(currentUser, organizationId, projectType);
    customFieldsTypesManager.addCustomFieldEditorContentChangedListener(this::relayoutWizard);
    customFieldsTable.setTypesManager(customFieldsTypesManager);
  }

  /**
   * Writes tags, categories and custom fields in that order. Each writer catches its own
   * serialization error, so a failure in one is logged and does not stop the others.
   */
  public void saveChanges() {
    saveTagsToPom();
    saveCategoriesToPom();
    saveCustomFieldsToPom();
  }

  private void saveTagsToPom() {
    // Chips are joined with a bare comma, the separator that resolveTags later splits on.
    this.mavenDecorator.setTags(String.join(TAGS_SEPARATOR, chipsContainer.getChipsContents()));
  }

  private void saveCategoriesToPom() {
    // Rows are keyed by id in a HashMap, so rows sharing an id collapse to the last one, and the
    // written order need not match the table order.
    Map<String, AssetMetadataEditorConfiguration> selectedCategories = new HashMap<>();
    for (DynamicRow row : categoriesTable.getRows()) {
      // row.save() returns the row's edited value. The cast relies on the rows holding
      // AssetMetadataEditorConfiguration values, as added by the fill methods.
      AssetMetadataEditorConfiguration conf = (AssetMetadataEditorConfiguration) row.save();
      selectedCategories.put(conf.getId(), conf);
    }
    try {
      String categories = this.assetMetadataEditorConfigurationMapper.writeValueAsString(selectedCategories.values());
      // If serialization throws, setCategories is skipped and the decorator keeps its previous
      // value.
      this.mavenDecorator.setCategories(categories);
    } catch (JsonProcessingException e) {
      MuleCorePlugin.logError(SAVING_CATEGORIES_ERROR, e);
    }
  }

  private void saveCustomFieldsToPom() {
    Map<String, Object> selectedCustomFields = new HashMap<>();
    for (DynamicRow row : customFieldsTable.getRows()) {
      AssetMetadataEditorConfiguration conf = (AssetMetadataEditorConfiguration) row.save();
      // Same id-keyed deduplication as for categories, so only the last row for a given id is
      // written.
      selectedCustomFields.put(conf.getId(), conf);
    }
    try {
      String customFields = this.assetMetadataEditorConfigurationMapper.writeValueAsString(selectedCustomFields.values());
      // If serialization throws, setCustomFields is skipped and only the error is logged.
      this.mavenDecorator.setCustomFields(customFields);
    } catch (JsonProcessingException e) {
      MuleCorePlugin.logError(SAVING_CUSTOM_FIELDS_ERROR, e);
    }
  }

  /**
   * Checks the editor validator of every row in both tables and returns false if any of them
   * fails. Tables with no rows count as valid.
   */
  public boolean isValid() {
    boolean isValid = true;

    for (DynamicRow row : categoriesTable.getRows()) {
      // Every row's content must implement IPublishToExchangeEditorValidator; the loop does not
      // stop early, so all rows are checked.
      if (!((IPublishToExchangeEditorValidator) row.getContent()).isValid()) {
        isValid = false;
      }
    }

    for (DynamicRow row : customFieldsTable.getRows()) {
      if (!((IPublishToExchangeEditorValidator) row.getContent()).isValid()) {
        isValid = false;
      }
    }

    return isValid;
  }

  public int getAmountTags() {
    // Counts the current chips, including any added since the last save.
    return chipsContainer.getChipsContents().size();
  }

  public int getAmountCategories() {
    // Counts the rows now in the table, whether they are valid or not.
    return categoriesTable.getRows().size();
  }
}
