/*
 * Lets the user define Excel-format metadata as a set of named sheets, each a table of typed
 * columns. createControl, run from the constructor, builds a tab folder whose trailing "+" tab
 * adds sheets; it seeds the tabs from the cached type of the previous key, or with one empty
 * "Sheet1". Each sheet tab holds a TypedTreeEditor driven by an ExcelEditorPresenter, stored in
 * the sheets map under the tab's text. Renames, closes and presenter edits keep that map in step
 * and call recordChange. calculateMetadata later walks the map in order to build an object type
 * whose fields are sheets holding arrays of column objects.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeWriter;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.types.utils.DataWeaveMetadataTypeWriter;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ExcelMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

  /**
   * Keys must equal the tab texts, because close and rename look entries up by item.getText(). The
   * LinkedHashMap keeps creation order, which becomes the field order in calculateMetadata. Two
   * tabs with the same text share one key, so the later presenter replaces the earlier one.
   */
  private Map<String, ExcelEditorPresenter> sheets = new LinkedHashMap<>();


  public ExcelMetadataDefinitionEditor(final Composite parent, IMuleProject muleProject,  final IMetadataDefinitionValidator editorValidator, final ChangeManager changeManager,
                                       final String previousKey, OnValidationMessage onValidationMessage) {
    super(parent, muleProject, editorValidator, changeManager, previousKey, onValidationMessage);
    // The sheets field initializer runs after super returns and before this call, so createSheet
    // can already store presenters.
    createControl(this);
  }

  @Override
  protected MetadataResult calculateMetadata() {
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
    final ObjectTypeBuilder excelBuilder = MetadataFactory.newBuilder(MetadataFormats.EXCEL).objectType();
    for (Entry<String, ExcelEditorPresenter> entry : sheets.entrySet()) {
      String sheetName = entry.getKey();
      ExcelEditorPresenter sheet = entry.getValue();
      // Each sheet becomes a field named after the sheet, whose value is an array of row objects;
      // every column becomes a required field of the row object. Example: sheet "Orders" with
      // columns id:Number and name:String yields {Orders: [{id: Number, name: String}]}.
      ObjectFieldTypeBuilder sheetBuilder = excelBuilder.addField();
      sheetBuilder.key(sheetName);
      ObjectTypeBuilder columnsBuilder = sheetBuilder.value().arrayType().of().objectType();

      for (TreeTableElement treeTableElement : sheet.getElements()) {
        ObjectFieldTypeBuilder columnFieldBuilder = columnsBuilder.addField().required();
        // The raw cast assumes the presenter only yields typed elements; getType().getModel() is
        // the MetadataType of the column's chosen ExcelTypesManager entry.
        final TypedTableElement<MetadataType> castedElem = (TypedTableElement) treeTableElement;
        String columnName = castedElem.getName();
        columnFieldBuilder.key(columnName);
        columnFieldBuilder.value(castedElem.getType().getModel());
      }
    }

    final ObjectType metadataType = excelBuilder.build();

    // The format and origin annotations tag the proxy as Excel built by weave; the content
    // annotation holds the DataWeave text of the type, written under the current key.
    annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_EXCEL));
    annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.WEAVE));
    final TypeWriter typeWriter = new DataWeaveMetadataTypeWriter(getKey());
    annotations.put(ContentAnnotation.class, new ContentAnnotation(typeWriter.toString(metadataType)));

    return MetadataResult.from(MetadataTypeProxy.proxying(metadataType, annotations));
  }

  @Override
  protected void doValidate() {
    // The old message is cleared first so it cannot linger once the key is fixed; a blank key
    // skips the check and leaves no message.
    getOnValidationMessage().clear();
    if (StringUtils.isNotBlank(getKey())) {
      boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
      if (!validKey) {
        getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
      }
    }
  }

  /**
   * Reverses calculateMetadata: each field of the previous object type that holds an array maps
   * its name to the array's item type, cast to ObjectType. Fields with non-array values are
   * skipped. No previous type, a non-object type or an object with no fields all give an empty
   * map, which makes createControl add "Sheet1".
   */
  private Map<String, ObjectType> getSheetNamesToMetadata(Optional<MetadataType> maybePreviousMetadata) {
    Map<String, ObjectType> sheetsToMetadata = new LinkedHashMap<>();
    if (maybePreviousMetadata.isPresent()) {
      MetadataType previousMetadata = maybePreviousMetadata.get();
      if (previousMetadata instanceof ObjectType) {
        ObjectType previousObjectMetadata = (ObjectType) previousMetadata;
        if (!previousObjectMetadata.getFields().isEmpty()) {
          final Collection<ObjectFieldType> sheetsMetadata = previousObjectMetadata.getFields();
          for (ObjectFieldType sheetMetaDataField : sheetsMetadata) {
            final MetadataType sheetMetadata = sheetMetaDataField.getValue();
            if (sheetMetadata instanceof ArrayType) {
              final ArrayType sheetArrayMetadata = (ArrayType) sheetMetadata;
              sheetsToMetadata.put(sheetMetaDataField.getKey().getName().toString(), (ObjectType) sheetArrayMetadata.getType());
            }
          }
          return sheetsToMetadata;
        }
      }
    }
    return sheetsToMetadata;
  }

  protected void createControl(final Composite parent) {
    GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
    // ofNullable wraps the cache lookup so a missing previous type becomes an empty Optional.
    final Optional<MetadataType> maybePreviousMetadata = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));
    final CTabFolder folder = new CTabFolder(parent, SWT.BOTTOM | SWT.MULTI);

    GridLayoutFactory.fillDefaults().applyTo(folder);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(folder);

    // The last tab acts as a button that adds a new sheet when selected
    final CTabItem tab = new CTabItem(folder, SWT.MULTI);
    tab.setText("+");

    // createSheet inserts each restored sheet just before the "+" tab, so the tabs keep the map's
    // order.
    final Map<String, ObjectType> sheetsToMetadata = getSheetNamesToMetadata(maybePreviousMetadata);
    for (Entry<String, ObjectType> entry : sheetsToMetadata.entrySet()) {
      final String sheetName = entry.getKey();
      final ObjectType sheetMetadata = entry.getValue();
      createSheet(sheetName, folder, sheetMetadata);
    }

    if (sheetsToMetadata.isEmpty()) {
      createSheet("Sheet1", folder, null);
    }

    folder.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDoubleClick(MouseEvent e) {
        for (CTabItem item : folder.getItems()) {
          // The tab under the cursor is found by its bounds; the loop returns after the first hit.
          if (item.getBounds().contains(e.x, e.y)) {
            String oldSheetName = item.getText();
            // askForNewName gives back the old name on cancel or blank input, so the rebuild below
            // then leaves every key as it was.
            String newSheetName = askForNewName(oldSheetName);
            item.setText(newSheetName);
            // Rebuilding into a fresh LinkedHashMap keeps the renamed sheet in its position; a
            // plain remove and put would move it last and reorder the generated fields.
            Map<String,ExcelEditorPresenter> tempSheets = new LinkedHashMap<>(sheets);
            sheets.clear();
            for (Entry<String, ExcelEditorPresenter> entry : tempSheets.entrySet()) {
              if(entry.getKey().equals(oldSheetName)) {
                sheets.put(newSheetName,entry.getValue());
              }else {
                sheets.put(entry.getKey(), entry.getValue());
              }
            }
            recordChange();
            return;
          }
        }
      }

    });

    folder.addCTabFolder2Listener(new CTabFolder2Adapter() {

      @Override
      public void close(CTabFolderEvent event) {
        final CTabItem item = (CTabItem) event.item;
        // The closed sheet is dropped by its tab text; the "+" tab is created without SWT.CLOSE,
        // so it shows no close button.
        sheets.remove(item.getText());
        recordChange();
      }

    });

    folder.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // createSheet always inserts before the "+" tab, so the last item is "+". Example: with
        // Sheet1 and "+", lastIndex is 1; the new "Sheet2" goes in at index 1, "+" moves to index
        // 2 and the selection lands on the new sheet.
        final int lastIndex = folder.getItemCount() - 1;
        final CTabItem lastItem = folder.getItem(lastIndex);
        if (e.item == lastItem) {
          final String sheetName = "Sheet" + (lastIndex + 1);
          createSheet(sheetName, folder, null);
          folder.setSelection(lastIndex);
        }
      }

    });
    // At least one sheet always exists, so index 0 is a sheet, not "+"; in SWT a programmatic
    // setSelection fires no selection event, so no sheet is added here.
    folder.setSelection(0);
  }

  private String askForNewName(String oldSheetName) {
    // The validator disables OK while the text is blank; getValue returns null after a cancel, so
    // both cases fall through to the old name.
    InputDialog inputDialog = new InputDialog(getShell(), "Rename sheet", "Enter the new name for the sheet:", oldSheetName, new IInputValidator() {

      @Override
      public String isValid(String newText) {
        if(StringUtils.isBlank(newText)) {
          return "Sheet name cannot be blank.";
        }
        return null;
      }
      
    });
    inputDialog.open();
    String newSheetName = inputDialog.getValue();
    if(StringUtils.isNotBlank(newSheetName)) {
      return newSheetName;
    }else {
      return oldSheetName;
    }
  }

  private void createSheet(final String sheetName, final CTabFolder folder, final ObjectType sheetMetadata) {
    // Inserting at getItemCount() - 1 places the sheet just before the "+" tab, keeping "+" last.
    final CTabItem tab = new CTabItem(folder, SWT.CLOSE | SWT.MULTI, folder.getItemCount() - 1);
    tab.setText(sheetName);

    TypedTreeEditor treeTableEditor = new TypedTreeEditor(folder);
    treeTableEditor.setBackground(ThemeUtils.getCurrentTheme().getWidgetBackgroundColor());
    tab.setControl(treeTableEditor);

    GridDataFactory.fillDefaults().grab(true, true).applyTo(treeTableEditor);
    final ExcelTypesManager typesManager = new ExcelTypesManager();
    final ExcelEditorPresenter presenter = new ExcelEditorPresenter(typesManager);
    // A null sheetMetadata gives a new, empty sheet.
    presenter.loadValues(sheetMetadata);
    sheets.put(sheetName, presenter);
    presenter.handle(treeTableEditor);
    // Every presenter action marks the editor as changed.
    presenter.addListener(action -> {
      recordChange();
    });
  }

  @Override
  protected MetadataType filterMetadataType(final MetadataType metadataType) {
    MetadataType temp = metadataType;
    if (temp instanceof ArrayType) {
      temp = ((ArrayType) metadataType).getType();
    }
    if (temp instanceof ObjectType && MetadataFormats.EXCEL.equals(temp.getMetadataFormat())) {
      return metadataType;
    } else {
      return null;
    }
  }

}
