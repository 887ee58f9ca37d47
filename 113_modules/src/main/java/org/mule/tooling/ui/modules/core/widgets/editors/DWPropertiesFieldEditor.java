/*
 * Edits a DataWeave property as a two-column Name/Value table and converts between the stored
 * script and that table. Loading wraps plain text in #[...] and asks the Weave engine for
 * key-value pairs. The table is accepted only if rebuilding a script from those pairs gives back
 * exactly the input. Otherwise invalidLoading is set, the raw text is kept in expressionValue and
 * the editor switches to expression mode. While invalidLoading holds, getLiteralValue returns that
 * kept text; otherwise it returns a script rebuilt from the table. Table edits clear the flag and
 * re-run validation, whose messages appear as a warning icon and tooltip on the enclosing tab.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;

public class DWPropertiesFieldEditor extends ExpressionWrapperFieldEditor {

  private static final String SEPARATOR = "---";
  private static final String OUTPUT_APPLICATION_JAVA = "output application/java";
  private static final String WARNING_MESSAGE = "Couldn't read key-values any change in table will overwrite value";
  private static final String CONVERT_TO_TABLE_TITLE = "Warning";
  private static final String CONVERT_TO_TABLE_EDITOR_WARNING = "Converting this expression to table format may result in loss of data. Convert the expression?";
  private MapTableComposite table;
  /**
   * True after the last parse failed or did not round-trip. It is cleared by a round-tripping
   * parse, by any key or value edit through the cell modifier, or by accepting the conversion
   * prompt. While it is true, getLiteralValue returns expressionValue and a blank tab warning does
   * not remove the icon.
   */
  private boolean invalidLoading;
  private String expressionValue;

  public DWPropertiesFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent);
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visitDefault(this);
  }

  @Override
  public void setLiteralValue(String literalValue) {
    // loadScript updates the table and invalidLoading first, so expressionValue is stored only
    // when the table cannot represent the text.
    loadScript(literalValue);
    if (invalidLoading) {
      expressionValue = literalValue;
    }
  }

  @Override
  public String getLiteralValue() {
    return invalidLoading ? expressionValue : getScriptFromTable(table.getInputData());
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    loadTable(props);
  }

  @Override
  protected void showLiteralEditor() {
    // Switching goes straight through only when the expression mode is not selected and the last
    // load was valid. Otherwise the user is asked whether to discard the text for an empty table;
    // declining re-selects the expression switcher.
    if (canSwitchToTable()) {
      super.showLiteralEditor();
    } else {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      boolean goToTable =
          MessageDialog.openQuestion(shell, CONVERT_TO_TABLE_TITLE, CONVERT_TO_TABLE_EDITOR_WARNING);
      if (goToTable) {
        setValue("");
        invalidLoading = false;
        super.showLiteralEditor();
      } else {
        setExpressionSwitcherSelection(true);
      }
    }
    // The event is chosen from isExpressionSelected() as read after the switch logic above has
    // run.
    AnalyticsRecordsFactory
        .single(isExpressionSelected() ? Events.SWITCH_EXPRESSION_TO_DW_TABLE : Events.SWITCH_DW_TABLE_TO_EXPRESSION,
                getContext().getProject())
        .track();
  }

  private boolean canSwitchToTable() {
    return !(isExpressionSelected() || invalidLoading);
  }

  private void loadTable(PropertyCollectionMap props) {
    // A blank stored value leaves the table and invalidLoading as they were.
    String script = props.getProperty(getHelper().getId(), "");
    if (StringUtils.isBlank(script)) {
      return;
    }
    loadScript(script);
    if (invalidLoading) {
      expressionValue = script;
      switchToExpression();
    }
  }

  private void loadScript(String script) {
    // Plain text is wrapped so processScript can always strip the first two characters and the
    // last one. For example, "a : 1" becomes "#[a : 1]".
    Map<String, String> result = processScript(isExpression(script) ? script : "#[" + script + "]");
    table.setInputData(result);
  }

  private boolean isExpression(String script) {
    // && binds tighter than ||, so the bracket test is one alternative to
    // ExpressionUtils.isExpression.
    return ExpressionUtils.isExpression(script) || StringUtils.startsWith(script, "#[") && StringUtils.endsWith(script, "]");
  }


  private Map<String, String> processScript(String script) {

    Map<String, String> keyValues = new HashMap<>();
    // An empty script or "#[]" skips parsing and returns an empty map, without touching
    // invalidLoading or the tab warning.
    if (StringUtils.isNotEmpty(script) && !"#[]".equals(script)) {
      try {
        // substring(2, length - 1) removes the leading "#[" and the trailing "]" before the engine
        // sees the body.
        KeyValuePairsResult result = WeaveEngineHelperManager.parseKeyValuePairs(script.substring(2, (script.length() - 1)));
        if (parsedSuccessfully(script, result)) {
          Optional<Map<String, String>> keyValuePairs = result.getKeyValuePairs();
          if (keyValuePairs.isPresent()) {
            keyValues = keyValuePairs.get();
          }
          invalidLoading = false;
        } else {
          invalidLoading = true;
          MuleCorePlugin.logWarning("Couldn't parse DW script as KeyValue pairs");
        }
      } catch (Error ex) {
        invalidLoading = true;
        MuleCorePlugin.logError("Couldn't parse DW script as KeyValue pairs", ex);
      }
      // The tab warning is updated after both outcomes: it is set on failure and cleared on
      // success.
      processWarningMessage(invalidLoading);
    }
    return keyValues;
  }

  private boolean parsedSuccessfully(String script, KeyValuePairsResult result) {
    // Success alone is not enough. The script must equal, character for character, what
    // getScriptFromTable writes for the parsed pairs, including the header, tab indents and line
    // separators. Any other formatting is therefore treated as a failed load.
    return result.isSuccess() && StringUtils.equals(script, getScriptFromTable(result.getKeyValuePairs().get()));
  }

  private void processWarningMessage(boolean loadingFail) {
    if (loadingFail) {
      showTabWarning(WARNING_MESSAGE);
    } else {
      showTabWarning("");
    }
  }

  /**
   * The reverse of {@link WeaveEngineHelperManager#parseKeyValuePairs(String)}. Builds a DW script that generates an object
   * from the table.
   * 
   * @param inputData table received.
   * @return a DW script generating the object, or an empty string for an empty table.
   */
  private String getScriptFromTable(Map<String, String> inputData) {
    // An empty table yields "" rather than a script with an empty object.
    if (inputData.isEmpty()) {
      return "";
    }
    StringBuilder scriptBuilder = new StringBuilder();
    // For pairs a→"1" and b→"2", the output is #[output application/java, ---, {, then a line with
    // a tab and a : "1", (with the comma), then a tab and b : "2", then }]. Each part is on its
    // own line, and entry order follows the map's iteration order.
    scriptBuilder.append("#[").append(OUTPUT_APPLICATION_JAVA).append(System.lineSeparator()).append(SEPARATOR)
        .append(System.lineSeparator()).append("{").append(System.lineSeparator());
    int i = 1;
    for (Map.Entry<String, String> keyValue : inputData.entrySet()) {
      // Blank keys or values are written as the empty string literal "" so each entry keeps the
      // key : value shape.
      String value = StringUtils.isBlank(keyValue.getValue()) ? "\"\"" : keyValue.getValue();
      String key = StringUtils.isBlank(keyValue.getKey()) ? "\"\"" : keyValue.getKey();
      scriptBuilder.append("\t").append(key).append(" : ").append(value);
      // i counts entries from 1, so every entry except the last gets a trailing comma.
      if (i < inputData.size()) {
        scriptBuilder.append(",");
      }
      i++;
      scriptBuilder.append(System.lineSeparator());
    }
    scriptBuilder.append("}").append("]");
    return scriptBuilder.toString();
  }

  @Override
  protected Control internalCreateControl(Composite parent) {
    Composite wrapper;
    // A helper with a parent id is shown inside a tab and gets a plain composite. Otherwise it
    // gets a Group titled with the caption.
    if (!isDisplayedInTabs()) {
      wrapper = new Group(parent, SWT.NONE);
      ((Group) wrapper).setText(getHelper().getCaption());
    } else {
      wrapper = new Composite(parent, SWT.NONE);
    }
    GridLayoutFactory.fillDefaults().applyTo(wrapper);
    GridDataFactory.fillDefaults().span(3, 1).grab(true, true).applyTo(wrapper);
    createTable(wrapper);
    return wrapper;
  }

  @Override
  protected int getHeightHint(Composite wrapper) {
    return WidgetUtils.getLinesHeightInPixels(wrapper, 5);
  }

  private boolean isDisplayedInTabs() {
    return StringUtils.isNotBlank(getHelper().getParent());
  }

  private void createTable(Composite tableComposite) {

    // The anonymous subclass re-runs validateTable after every viewer refresh.
    table = new MapTableComposite(tableComposite, 4, new String[] {"Name", "Value"}) {

      @Override
      public void refreshTableViewer() {
        super.refreshTableViewer();
        DWPropertiesFieldEditor.this.validateTable();
      }
    };
    // The defaults are quoted DataWeave string literals, so new rows already produce a well-formed
    // script.
    table.setDefaultInputKey("\"Key\"");
    table.setDefaultInputValue("\"Value\"");

    GridDataFactory.fillDefaults().grab(true, true).minSize(-1, getHeightHint(table)).applyTo(table);

    CellEditor[] cellEditors = table.getTableViewer().getCellEditors();
    for (int i = 0; i < cellEditors.length; i++) {
      final int cell = i;
      // One listener per column: index 0 edits the key, and any other index edits the value.
      cellEditors[cell].addListener(new ICellEditorListener() {

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {
          if (newValidState) {
            String actualValue = (String) cellEditors[cell].getValue();
            // Typed text is pushed into the selected Pair while the cell is still being edited, so
            // validation reflects what is on screen.
            fireModifyEvent(actualValue);
          }
        }

        @Override
        public void cancelEditor() {
        }

        @Override
        public void applyEditorValue() {
        }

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
    // With no comparator, rows keep their input order, which is also the order the script is
    // generated in.
    table.getTableViewer().setComparator(null);
    table.getTableViewer().setLabelProvider(new PairLabelProvider(table));
    // Any key or value edit clears invalidLoading, which makes the table, not the kept text, the
    // source of getLiteralValue.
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

  protected void validateTable() {
    Map<String, String> inputData = table.getInputData();
    String message = "";
    // Repeats are checked on the viewer's Pair list because a Map cannot hold two equal keys. When
    // repeats exist, the per-entry checks are skipped.
    if (!hasRepeatedKeys()) {
      for (Map.Entry<String, String> keyValue : inputData.entrySet()) {
        String wrongKeyValue = validateKeyValue(keyValue.getKey(), keyValue.getValue());
        if (StringUtils.isNotBlank(wrongKeyValue)) {
          // Only the first failing entry's message is reported.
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
   * Warnings appear only in the tabbed layout. A blank message clears the icon only when
   * invalidLoading is false, so the load warning survives later validation passes.
   */
  private void showTabWarning(String message) {
    if (isDisplayedInTabs()) {
      CTabItem actualTab = getActualTab();
      if (actualTab != null) {
        if (StringUtils.isBlank(message)) {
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

  @SuppressWarnings("unchecked")
  private boolean hasRepeatedKeys() {
    // The viewer input is assumed to be an ArrayList of Pair; a null input counts as having no
    // repeats.
    ArrayList<MapTableComposite.Pair> input = (ArrayList<MapTableComposite.Pair>) table.getTableViewer().getInput();
    Set<String> set = new HashSet<>();
    if (input != null) {
      for (MapTableComposite.Pair pair : input) {
        // Set.add returns false on a key's second occurrence.
        if (!set.add(pair.getKey())) {
          return true;
        }
      }
    }
    return false;
  }

  private String validateKeyValue(String k, String v) {
    boolean emptyKey = StringUtils.isBlank(k);
    boolean emptyValue = StringUtils.isBlank(v);
    // The key is checked first, so a row with both cells blank reports "Key not defined".
    if (emptyKey) {
      return "Key not defined";
    } else if (emptyValue) {
      return "Value not defined";
    } else {
      return "";
    }
  }

  private CTabItem getActualTab() {
    CTabFolder tabFolder = getTabFolder();
    CTabItem[] tabs = tabFolder.getItems();
    for (int i = 0; i < tabs.length; i++) {
      // The tab is matched by its "ID" data against the helper's parent id; if nothing matches,
      // null is returned.
      if (tabs[i].getData("ID").equals(getHelper().getParent())) {
        return tabs[i];
      }
    }
    return null;
  }

  private CTabFolder getTabFolder() {
    // Walks up the ancestors of the control to find the nearest CTabFolder, returning null if
    // there is none.
    Composite parent = control.getParent();
    while (parent != null) {
      if (parent instanceof CTabFolder) {
        return (CTabFolder) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

}
