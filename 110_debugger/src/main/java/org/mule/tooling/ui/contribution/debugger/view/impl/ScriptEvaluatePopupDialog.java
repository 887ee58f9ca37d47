/*
 * Shows a resizable popup where the user types a DataWeave expression, evaluates it against the
 * message currently held by the debugger, and browses the result as a tree. One lazily created
 * instance is shared, and the popup closes when its shell is deactivated unless the Pin menu entry
 * is checked. Evaluate records the script in the history, draws a placeholder root, then sends the
 * script to the debugger client. The client's callback redraws the tree on the UI thread with
 * either the result or the remote exception. Clear empties the editor and the tree, and Add watch
 * passes the script to the open debugger view.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.controller.ObjectFieldDefinitionTreeContentProvider;
import org.mule.tooling.ui.contribution.debugger.controller.ObjectTreeNodeBuilder;
import org.mule.tooling.ui.contribution.debugger.controller.ScriptEditorController;
import org.mule.tooling.ui.contribution.debugger.controller.TreeNodeLabelProvider;
import org.mule.tooling.ui.contribution.debugger.preferences.DebuggerPreferences;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.widgets.text.History;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ScriptEvaluatePopupDialog extends PopupDialog {

  private ObjectFieldDefinitionComposite objectFieldDefComp;
  private ScriptEditorComposite scriptEditorComposite;
  /**
   * Static, so every instance uses the same settings object, which is where the persisted size and
   * location are kept.
   */
  private static DialogSettings settings = new DialogSettings("Workbench");
  private History scriptHistory;
  private Button evaluateLabel;
  private Button clearLabel;
  private Button addLabel;
  /**
   * Checked by the Deactivate listener; while true, losing focus does not close the popup.
   */
  private boolean pin = false;
  /**
   * Seeds the check state of each new PinAction, so the menu shows the pin state chosen last time.
   */
  private boolean lastPin;
  private ToolItem viewMenuButton;


  /**
   * Holder idiom: the instance is built when getInstance is first called, with whatever shell is
   * active at that moment as parent, and every later call returns that same dialog.
   */
  private static class Singleton {
    private static final ScriptEvaluatePopupDialog instance = new ScriptEvaluatePopupDialog(Display.getDefault().getActiveShell());
  }

  public static ScriptEvaluatePopupDialog getInstance() {
    return Singleton.instance;
  }

  private ScriptEvaluatePopupDialog(Shell parent, int shellStyle, boolean takeFocusOnOpen, boolean persistSize,
                                    boolean persistLocation,
                                    boolean showDialogMenu, boolean showPersistActions, String titleText, String infoText) {
    super(parent, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions, titleText,
          infoText);
  }

  private ScriptEvaluatePopupDialog(Shell parent) {
    // Resizable, takes focus on open, persists size and location, shows the dialog menu and
    // persist actions, and has no title or info text.
    this(parent, SWT.RESIZE, true, true, true, true, true, null, null);
  }

  private class PinAction extends Action {

    public PinAction() {
      super("Pin", AS_CHECK_BOX);
      setChecked(lastPin);
    }

    @Override
    public void run() {
      pin = isChecked();
      lastPin = pin;
    }
  }

  @Override
  protected List<Control> getBackgroundColorExclusions() {
    // In the dark theme, the editor controls, the tree, the value text and the three buttons are
    // excluded so the popup's background colour is not applied to them.
    List<Control> list = super.getBackgroundColorExclusions();
    if (ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme) {
      list.add(objectFieldDefComp.getPayloadTreeViewer().getControl());
      list.add(objectFieldDefComp.getValueText());
      list.addAll(addRecursive(scriptEditorComposite));
      list.add(addLabel);
      list.add(clearLabel);
      list.add(evaluateLabel);
    }
    return list;
  }

  /**
   * Collects the composite and all its descendants depth first, casting each child to Composite as
   * it recurses.
   */
  private List<Control> addRecursive(Composite composite) {
    List<Control> list = new ArrayList<>();
    list.add(composite);
    for (Control c : composite.getChildren()) {
      list.addAll(addRecursive((Composite) c));
    }
    return list;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    // Removes every Deactivate listener already registered on the shell, so only the pin-aware
    // listener added below decides whether deactivation closes the popup.
    for (Listener listener : shell.getListeners(SWT.Deactivate)) {
      shell.removeListener(SWT.Deactivate, listener);
    }
    shell.addListener(SWT.Deactivate, event -> {
      if (!pin) {
        this.close();
      }
    });
  }

  @Override
  protected void fillDialogMenu(IMenuManager dialogMenu) {
    super.fillDialogMenu(dialogMenu);
    PinAction pin = new PinAction();
    // Inserted before the system menu's end marker, so Pin appears among the standard dialog menu
    // entries.
    dialogMenu.insertBefore("SystemMenuEnd", pin);
  }


  @Override
  protected Control createDialogArea(Composite parent) {
    // The toolbar must exist before createInputExpressionArea runs, because the
    // ScriptEditorController is given viewMenuButton; built later, it would receive null.
    ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.FLAT);
    viewMenuButton = new ToolItem(toolBar, SWT.DROP_DOWN, 0);
    viewMenuButton.setText("Script History");
    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolBar);

    createInputExpressionArea(parent);

    objectFieldDefComp = createObjectFieldDefComp(parent);

    ThemeUtils.setCssId(objectFieldDefComp.getValueText(), "valueText");
    ThemeUtils.setCssId(objectFieldDefComp.getPayloadTreeViewer().getControl(), "payloadTreeViewer");


    // The result composite is returned as the dialog area control.
    return objectFieldDefComp;
  }

  @Override
  protected Control createTitleControl(Composite parent) {
    Label titleLabel = new Label(parent, SWT.NONE);
    titleLabel.setText("Evaluate DataWeave expression");
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(1, 1).applyTo(titleLabel);
    return titleLabel;
  }

  @Override
  protected Color getBackground() {
    Color background = ThemeUtils.getCurrentTheme().getWidgetBackgroundColor();
    return background;
  }

  /**
   * Wires the result tree so that selecting a node shows its value in the value text. The listener
   * reads the objectFieldDefComp field, which is assigned from this method's return value and so
   * is set before any selection event fires.
   */
  protected ObjectFieldDefinitionComposite createObjectFieldDefComp(final Composite parent) {
    ObjectFieldDefinitionComposite objectFieldDefinitionComposite =
        new ObjectFieldDefinitionComposite(parent, SWT.NONE, SWT.V_SCROLL);

    TreeViewer payloadTreeViewer = objectFieldDefinitionComposite.getPayloadTreeViewer();
    payloadTreeViewer.setContentProvider(new ObjectFieldDefinitionTreeContentProvider());
    payloadTreeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));

    payloadTreeViewer.addSelectionChangedListener(event -> {
      ISelection selection = event.getSelection();
      if (!selection.isEmpty()) {
        IStructuredSelection treeSelection = (IStructuredSelection) selection;
        TreeNode node = (TreeNode) treeSelection.getFirstElement();
        ObjectFieldDefinition def = (ObjectFieldDefinition) node.getValue();
        // The cast is valid because the content provider works with TreeNodes that
        // ObjectTreeNodeBuilder built from ObjectFieldDefinitions.
        objectFieldDefComp.setSelectionTextValue(def.getValue());
      } else {
        objectFieldDefComp.setSelectionTextValue("");
      }
    });
    return objectFieldDefinitionComposite;
  }


  /**
   * Success and failure are handled the same way: each delivers an ObjectFieldDefinition, and that
   * definition becomes the root of the result tree.
   */
  private final class ScriptEvaluationDebuggerCallback extends DefaultDebuggerResponseCallback {

    @Override
    public void onScriptEvaluation(ScriptResultInfo info) {
      ObjectFieldDefinition excResultDef = info.getResult();
      draw(excResultDef);
    }

    @Override
    public void onScriptEvaluationException(RemoteDebugException exception) {
      ObjectFieldDefinition excResultDef = exception.getException();
      draw(excResultDef);
    }

    private void draw(final ObjectFieldDefinition definition) {
      // asyncExec runs the drawing on the SWT UI thread, which any widget access requires.
      Display.getDefault().asyncExec(() -> drawTheTreeViewerFrom(definition));
    }
  }


  /**
   * Replaces the whole tree with one root. expandToLevel(2) shows the root and its direct
   * children. Selecting the root makes the selection listener copy the root's value into the value
   * text.
   */
  private void drawTheTreeViewerFrom(final ObjectFieldDefinition definition) {
    TreeViewer payloadTreeViewer = objectFieldDefComp.getPayloadTreeViewer();
    TreeNode createdTreeNode = ObjectTreeNodeBuilder.createTreeNode(definition);
    TreeNode[] input = new TreeNode[] {createdTreeNode};
    payloadTreeViewer.setInput(input);
    payloadTreeViewer.expandToLevel(2);
    payloadTreeViewer.setSelection(new StructuredSelection(createdTreeNode));
  }


  protected Control createInputExpressionArea(final Composite parent) {
    scriptEditorComposite = new ScriptEditorComposite(parent, SWT.NONE, 6);
    scriptHistory = new History(DebuggerPreferences.amountOfItemsInHistory());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(scriptEditorComposite);

    new ScriptEditorController(scriptHistory, viewMenuButton, scriptEditorComposite);

    // Pressing ESC in the script editor closes the popup.
    scriptEditorComposite.addKeyListener(KeyListener.keyPressedAdapter(e -> {
      if ('\u001b' == e.character) { //Press ESC.
        this.dispose();
      }
    }));

    Composite searchTextFieldComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(searchTextFieldComposite);
    // Three columns: Clear at the start, Evaluate taking the spare width and aligned to the end,
    // and Add watch at the far end.
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(searchTextFieldComposite);

    clearLabel = createButton(searchTextFieldComposite, "Clear", () -> {
      scriptEditorComposite.getEditor().setTextDocument("");
      TreeViewer payloadTreeViewer = objectFieldDefComp.getPayloadTreeViewer();
      // A null input empties the tree. The selection listener then clears the value text.
      payloadTreeViewer.setInput(null);
    });
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(clearLabel);

    evaluateLabel = createButton(searchTextFieldComposite, "Evaluate", () -> {
      final String script = scriptEditorComposite.getEditor().getTextDocument();
      // The script is added to the history before evaluation, so it is kept even when evaluation
      // fails.
      scriptHistory.addHistory(script);
      //Placeholder shown until the evaluation result arrives
      drawTheTreeViewerFrom(new ObjectFieldDefinition("Evaluating...", null, "(" + script + ")", Collections.emptyList(), 0, new FieldPath(""), false, null));

      final MuleDebuggerService service = MuleDebuggerService.getDefault();
      // The script is evaluated against the message id the debugger service currently holds. The
      // result arrives later through ScriptEvaluationDebuggerCallback.
      service.getDebuggerClient().executeScript(script,
                                                service.getCurrentMuleMessageInfoId(),
                                                new ScriptEvaluationDebuggerCallback());
    });
    GridDataFactory.fillDefaults().indent(50, 0).align(SWT.END, SWT.CENTER).grab(true, false).applyTo(evaluateLabel);

    addLabel = createButton(searchTextFieldComposite, "Add watch", () -> {
      final String script = scriptEditorComposite.getEditor().getTextDocument();
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      IViewPart view = page.findView("org.mule.tooling.ui.contribution.debugger.view");
      // Nothing happens, and nothing is tracked, unless the debugger view is open and is a
      // MuleDebuggerView.
      if (view instanceof MuleDebuggerView) {
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.ADD_WATCH).addMetadata("from", "popup")
            .addMetadata("script", script).track();
        ((MuleDebuggerView) view).addExpressionWatch(script);
      }
    });
    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(addLabel);
    return scriptEditorComposite;
  }

  /**
   * Builds a push button in the default JFace font whose action runs on mouse press, before the
   * button is released.
   */
  private Button createButton(Composite searchTextFieldComposite, String label, Runnable onMouseDown) {
    Button button = new Button(searchTextFieldComposite, SWT.PUSH);
    button.setText(label);
    button.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
    button.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {
        onMouseDown.run();
      }

    });
    return button;
  }



  @Override
  protected IDialogSettings getDialogSettings() {
    return settings;
  }

  @Override
  protected Point getDefaultSize() {
    // Size used when no persisted size is available in the dialog settings.
    return new Point(350, 350);
  }


  @Override
  protected Control getFocusControl() {
    // The script editor receives focus when the popup opens, because takeFocusOnOpen is true.
    return scriptEditorComposite;
  }

  /**
   * Closes the popup through PopupDialog.close.
   */
  public void dispose() {
    this.close();
  }
}
