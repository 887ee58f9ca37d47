/*
 * Edits a DataWeave key/value script property as a two-column table. loadFrom strips the script's
 * wrapper characters and parses the remainder through the weave engine. If parsing fails, the
 * invalidLoading flag is set, a tab warning is shown and the props are kept so saveTo can hand
 * them back while the table stays empty. saveTo rebuilds the script from the table rows. Every
 * refresh or cell edit re-checks for repeated or blank keys and values and marks the enclosing
 * tab. The flag is cleared once the user sets a key or value.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;

public class TableToDWScriptEditor extends CustomEditor {

  /**
   * Tooltip shown on the tab when the stored script cannot be read as key/value pairs.
   */
  private static final String WARNING_MESSAGE = "Couldn't read key-values from XML";
  private MapTableComposite table;
  /**
   * Set by a failed parse and cleared by the cell modifier; while true, validate returns a
   * warning, clean validation does not clear the tab warning, and an empty-table save hands back
   * loadedProps.
   */
  private boolean invalidLoading;
  /**
   * Props captured only at a failed load, for saveTo's empty-table case.
   */
  private PropertyCollectionMap loadedProps;
  /**
   * Table height in text lines, turned into a pixel height hint for the wrapper.
   */
  private static final int TABLE_LINES_HEIGHT = 7;

  public TableToDWScriptEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup,
                               Composite groupComposite) {
    super(parentPage, helper, attributeGroup, groupComposite);
  }

  @Override
  public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
  }

  @Override
  protected Control createControl(AttributesPropertyPage parentPage) {
    Composite wrapper;
    // Without a parent id the table is framed in a captioned Group; inside tabs a plain composite
    // is used and problems are shown on the tab instead.
    if (!isDisplayedInTabs()) {
      wrapper = new Group(getGroupComposite(), SWT.NONE);
      ((Group) wrapper).setText(getHelper().getCaption());
    } else {
      wrapper = new Composite(getGroupComposite(), SWT.NONE);
    }
    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    GridDataFactory.fillDefaults().span(3, 1).grab(true, true)
        .hint(SWT.DEFAULT, WidgetUtils.getLinesHeightInPixels(wrapper, TABLE_LINES_HEIGHT)).applyTo(wrapper);
    createTable(wrapper);
    return wrapper;
  }

  private boolean isDisplayedInTabs() {
    // A non-blank parent id is also the key getActualTab matches against each tab's "ID" data.
    return StringUtils.isNotBlank(getHelper().getParent());
  }

  private void createTable(Composite tableComposite) {
    // Overriding refreshTableViewer makes every viewer refresh, such as adding or removing rows,
    // revalidate the table.
    table = new MapTableComposite(tableComposite, 4, new String[] {"Name", "Value"}) {

      @Override
      public void refreshTableViewer() {
        super.refreshTableViewer();
        validateTable();
      }
    };
    // New rows start as quoted text, so an untouched row is written as DataWeave string literals.
    table.setDefaultInputKey("\"Key\"");
    table.setDefaultInputValue("\"Value\"");
    GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
    final CellEditor[] cellEditors = table.getTableViewer().getCellEditors();
    for (int i = 0; i < cellEditors.length; i++) {
      final int cell = i;
      // Column 0 edits the key and the other column the value; each valid keystroke is pushed into
      // the selected Pair at once, so validation follows unfinished edits.
      cellEditors[cell].addListener(new ICellEditorListener() {

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {
          if (newValidState) {
            String actualValue = (String) cellEditors[cell].getValue();
            fireModifyEvent(actualValue);
          }
        }

        @Override
        public void cancelEditor() {}

        @Override
        public void applyEditorValue() {}

        private void fireModifyEvent(Object newValue) {
          Object selected = ((IStructuredSelection) table.getTableViewer().getSelection()).getFirstElement();
          if (selected instanceof MapTableComposite.Pair) {
            if (cell == 0) {
              ((MapTableComposite.Pair) selected).setKey(String.valueOf(newValue));
            } else {
              ((MapTableComposite.Pair) selected).setValue(String.valueOf(newValue));
            }
            validateTable();
          }
        }
      });
    }
    // Without a comparator rows stay in input order, which is the order getScriptFromTable writes
    // them.
    table.getTableViewer().setComparator(null);
    table.getTableViewer().setLabelProvider(new PairLabelProvider(table));
    // Setting a key or value through the modifier counts as a user edit and clears invalidLoading.
    table.getTableViewer().setCellModifier(new MapTableComposite.PairCellModifier(table) {

      @Override
      protected void onSetKey(Object data, Object value) {
        super.onSetKey(data, value);
        invalidLoading = false;
      }

      @Override
      protected void onSetValue(Object data, Object value) {
        super.onSetValue(data, value);
        invalidLoading = false;
      }
    });
  }

  /**
   * Validate the table to show errors when needed (e.g. empty key or value)
   */
  protected void validateTable() {
    // Blank checks run over the map, but repeats are detected from the viewer's Pair list, since a
    // map cannot hold the same key twice.
    Map<String, String> inputData = table.getInputData();
    String message = "";
    if (!hasRepeatedKeys()) {
      for (Map.Entry<String, String> keyValue : inputData.entrySet()) {
        String wrongKeyValue = validateKeyValue(keyValue.getKey(), keyValue.getValue());
        if (StringUtils.isNotBlank(wrongKeyValue)) {
          // Only the first failing entry's message is shown.
          message = wrongKeyValue;
          break;
        }
      }
    } else {
      message = "There are repeated keys.";
    }
    showTabWarning(message);

  }

  /**
   * Modify the tab to reflect if the table has errors
   * 
   * @param message - Error Message to be shown. If empty, the table has no errors.
   */
  private void showTabWarning(String message) {
    // Outside tabs nothing is marked; the Group view shows no warning.
    if (isDisplayedInTabs()) {
      CTabItem actualTab = getActualTab();
      if (actualTab != null) {
        if (StringUtils.isBlank(message)) {
          // A clean table clears the icon only if loading succeeded, so a parse warning stays
          // until the user edits a cell.
          if (!invalidLoading) {
            actualTab.setImage(null);
            actualTab.setToolTipText("");
          }
        } else {
          actualTab.setImage(WidgetsImages.getImage("icons/errors/warning.png"));
          actualTab.setToolTipText(message);
        }
      }
    }
  }


  /**
   * Check if there are two or more pairs with equal keys (redundant).
   * 
   * @return True if there are two or more pairs with equal keys.
   */
  private boolean hasRepeatedKeys() {
    // The viewer input is assumed to be an ArrayList of Pairs; null input counts as no repeats.
    // For keys "a", "b", "a", the third add returns false and the method returns true.
    ArrayList<MapTableComposite.Pair> input = (ArrayList<MapTableComposite.Pair>) table.getTableViewer().getInput();
    Set<String> set = new HashSet<>();
    if (input != null) {
      for (MapTableComposite.Pair pair : input) {
        if (!set.add(pair.getKey())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Validate if the KeyValue is right
   * 
   * @param k Key
   * @param v Value
   * @return Error Message, else empty string
   */
  private String validateKeyValue(String k, String v) {

    boolean emptyKey = StringUtils.isBlank(k);
    boolean emptyValue = StringUtils.isBlank(v);
    // Key is checked first, so a row with both blank reports "Key not defined".
    if (emptyKey) {
      return "Key not defined";
    } else if (emptyValue) {
      return "Value not defined";
    }
    return "";
  }

  private CTabItem getActualTab() {
    CTabFolder tabFolder = getTabFolder();
    CTabItem[] tabs = tabFolder.getItems();
    for (int i = 0; i < tabs.length; i++) {
      // Returns the tab whose "ID" data equals the helper's parent id, or null when none matches.
      if (tabs[i].getData("ID").equals(getHelper().getParent())) {
        return tabs[i];
      }
    }
    return null;
  }

  private CTabFolder getTabFolder() {
    // Walks up from this editor's control to the nearest CTabFolder ancestor, so createControl
    // must have run first.
    Composite parent = control.getParent();
    while (parent != null) {
      if (parent instanceof CTabFolder) {
        return (CTabFolder) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    loadTable(props);
  }

  private void loadTable(PropertyCollectionMap props) {
    String script = props.getProperty(getHelper().getId(), "");
    // A missing or blank property leaves the table as it is.
    if (StringUtils.isBlank(script)) {
      return;
    }
    Map<String, String> result = processScript(script);
    // processScript has already set the flag by this point, so props are kept only when parsing
    // failed.
    if (invalidLoading) {
      loadedProps = props;
    }
    table.setInputData(result);
  }

  private Map<String, String> processScript(String script) {
    Map<String, String> keyValues = new HashMap<String, String>();
    try {
      // The first two characters and the last one are stripped, the same "#[" and "]" wrapper that
      // getScriptFromTable writes. A successful parse with no pairs is treated as a failure too.
      KeyValuePairsResult result = WeaveEngineHelperManager.parseKeyValuePairs(script.substring(2, script.length() - 1));
      if (result.isSuccess() && result.getKeyValuePairs().isPresent() && result.getKeyValuePairs().get().size() > 0) {
        keyValues = result.getKeyValuePairs().get();
      } else {
        invalidLoading = true;
        MuleCorePlugin.logWarning("Couldn't parse DW script as KeyValue pairs");
        showTabWarning(TableToDWScriptEditor.WARNING_MESSAGE);
      }
    } catch (Error ex) {
      invalidLoading = true;
      MuleCorePlugin.logError("Couldn't parse DW script as KeyValue pairs", ex);
      showTabWarning(TableToDWScriptEditor.WARNING_MESSAGE);
    }
    return keyValues;
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    final Map<String, String> inputData = table.getInputData();
    // An empty table writes no script; after a failed load the kept props are passed to
    // copyPropertyCollectionMap with the target props.
    if (inputData.isEmpty()) {
      if (invalidLoading) {
        PropertiesUtils.copyPropertyCollectionMap(props, loadedProps);
      }
      return;
    }
    String script = getScriptFromTable(inputData);
    props.addProperty(getHelper().getId(), script);
  }

  /**
   * Built from the viewer's Pair list, not inputData, so row order is kept. Rows ("\"a\"","1") and
   * ("\"b\"","2") give "#[output application/java", "---", "{", "\t\"a\" : 1,", "\t\"b\" : 2",
   * "}]" on separate lines. The counter i puts commas after every row but the last, and a blank
   * key or value is written as "".
   */
  private String getScriptFromTable(Map<String, String> inputData) {
    StringBuilder scriptBuilder = new StringBuilder();
    scriptBuilder.append("#[").append("output application/java").append(System.lineSeparator()).append("---")
        .append(System.lineSeparator()).append("{").append(System.lineSeparator());
    List<MapTableComposite.Pair> input = (List<MapTableComposite.Pair>) table.getTableViewer().getInput();
    int i = 1;
    for (MapTableComposite.Pair keyValue : input) {
      String value = StringUtils.isBlank(keyValue.getValue()) ? "\"\"" : keyValue.getValue();
      String key = StringUtils.isBlank(keyValue.getKey()) ? "\"\"" : keyValue.getKey();
      scriptBuilder.append("\t").append(key).append(" : ").append(value);
      if (i < input.size()) {
        scriptBuilder.append(",");
      }
      i++;
      scriptBuilder.append(System.lineSeparator());
    }
    scriptBuilder.append("}").append("]");
    return scriptBuilder.toString();
  }

  @Override
  public IStatus validate() {
    if (invalidLoading) {
      // A warning rather than an error, naming the field by its caption.
      return new Status(IStatus.WARNING, "org.mule.tooling.core", "Couldn't read key-values from XML for " + getHelper().getCaption());
    }
    return Status.OK_STATUS;
  }
}
