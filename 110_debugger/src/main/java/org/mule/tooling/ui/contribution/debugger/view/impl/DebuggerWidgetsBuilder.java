/*
 * Builds the debugger's variable tree: a single-column virtual TreeViewer whose elements are
 * TreeNode objects wrapping ObjectFieldDefinition values, along with its sorting, resizing,
 * double-click expansion and context menu. The menu is rebuilt each time it opens, from the
 * selected node. It offers nested Action classes that edit values, replace watch expressions, open
 * a type, add watches, or copy accessors and values to the clipboard. Actions that need the
 * runtime send DataWeave scripts through the shared MuleDebuggerService client, and their
 * callbacks push results back into the viewer or onto the clipboard through the UI thread. Static
 * helpers trim and quote values for display and editing.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.contribution.debugger.controller.CurrentOperationFieldDefinition;
import org.mule.tooling.ui.contribution.debugger.controller.ExpressionFieldDefinition;
import org.mule.tooling.ui.contribution.debugger.controller.MuleDebuggerMuleMessageController;
import org.mule.tooling.ui.contribution.debugger.controller.ScriptEvaluationDebuggerCallback;
import org.mule.tooling.ui.contribution.debugger.controller.TreeNodeLabelProvider;
import org.mule.tooling.ui.contribution.debugger.preferences.DebuggerPreferences;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.FlowEditorEntityEditPartPair;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Holds only static factories, static helpers and nested action, callback, comparator and listener
 * classes.
 */
public class DebuggerWidgetsBuilder {

  /**
   * Starting width of the only column; the resize listener replaces it with the available width
   * when the composite is resized.
   */
  private static final int NAME_COLUMN_WIDTH = 10;

  private static final String ELIPSIS_SUFFIX = "...";

  /**
   * Longest value, in characters, that trimIfNeccesary keeps before cutting it and appending the
   * ellipsis.
   */
  private static final int MAXIMUM_CHAR_WIDGET_SUPPORT = 250;

  /**
   * Replaces a watch-expression node with one holding the edited expression, then re-evaluates it
   * against the current message when a session is active.
   */
  public static class UpdateExpressionAction extends ObjectFieldDefinitionAction {

    private final TreeNode treeNode;
    private final ColumnViewer viewer;

    public UpdateExpressionAction(ObjectFieldDefinition fieldDefinition, TreeNode treeNode, ColumnViewer viewer) {
      super("Update expression...", fieldDefinition);
      this.treeNode = treeNode;
      this.viewer = viewer;
    }

    @Override
    public void run() {
      MuleExpressionInputDialog inputDialog =
          new MuleExpressionInputDialog(Display.getCurrent().getActiveShell(), "Edit Expression",
                                        "Modify the DataWeave expression to watch", definition.getName(), null);
      // Cancelling the dialog leaves the tree and the watch untouched, and no analytics record is
      // sent.
      if (inputDialog.open() == Window.OK) {
        String expression = inputDialog.getValue();
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.UPDATE_EXPRESSION).track();
        editExpressionWatch(expression);
      }
    }

    /**
     * The node is swapped into the input before evaluation, so the viewer shows the new expression
     * at once; ScriptEvaluationDebuggerCallback is handed newNode and the viewer to receive the
     * result.
     */
    public void editExpressionWatch(String expression) {
      TreeNode[] input = (TreeNode[]) viewer.getInput();
      TreeNode newNode = new TreeNode(new ExpressionFieldDefinition(expression));

      // The old node is matched by identity, so another TreeNode with equal content stays in the
      // input.
      TreeNode[] newTreeNodes = createNewTreeNodes(viewer, input, newNode, treeNode);
      viewer.setInput(newTreeNodes);

      MuleDebuggerService debuggerService = MuleDebuggerService.getDefault();
      // Without an active session the new node is only placed in the tree and no evaluation is
      // requested here.
      if (debuggerService.isDebugging()) {
        debuggerService.getDebuggerClient().executeScript(expression, debuggerService.getCurrentMuleMessageInfoId(),
                                                          new ScriptEvaluationDebuggerCallback(newNode, viewer));
      }

    }

    /*
     * This method create the new array of elements that will feed the viewer, and is returned so that the viewer is updated.
     */
    private TreeNode[] createNewTreeNodes(ColumnViewer payloadTreeViewer, TreeNode[] treeNodes, TreeNode newNode,
                                          TreeNode oldNode) {
      // A null input yields a one-element array holding only the new node.
      if (treeNodes != null) {
        // Keeps every node except the one being replaced; for example, input [a, w1, b] with w1
        // replaced by w2 gives [a, b, w2].
        List<TreeNode> collect = Stream.of(treeNodes).filter(tn -> {
          if (tn != oldNode) {
            return true;
          }
          return false;
        }).collect(Collectors.toList());
        // Appended last; the on-screen position comes from the viewer's comparator, not from array
        // order.
        collect.add(newNode);
        return collect.stream().toArray(TreeNode[]::new);
      }
      return new TreeNode[] {newNode};
    }
  }

  /**
   * Result mime types whose stored value CopyValueDebuggerCallback copies as is; any other
   * non-null type is re-rendered as DataWeave first.
   */
  private static Set<String> COPY_VALUE_ACCEPTED_RAW_MIME_TYPES =
      Stream.of("application/json", "application/xml", "application/csv", "text/plain")
          .collect(Collectors.toSet());

  /**
   * The first placeholder is the DataWeave output directive and the second is the body; formatting
   * "application/json" and "payload" gives "output application/json \n---\n payload".
   */
  static String COPY_VALUE_EXPRESSION_TEMPLATE = "output %s \n---\n %s";

  public static TreeViewer createObjectDefinitionTreeTable(Composite parent) {
    Composite composite = new Composite(parent, SWT.BORDER);
    composite.setLayout(new FillLayout());

    // SWT.VIRTUAL lets items be created as they become visible; rows are selected across their
    // full width, and both scroll bars are allowed.
    TreeViewer treeViewer = new TreeViewer(composite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    Tree tree = treeViewer.getTree();
    // The tree has only this one column, and the resize listener below keeps its width in step
    // with the composite.
    TreeColumn nameCol = createNameColumn(treeViewer, tree);

    // name column is expanded automatically
    composite.addControlListener(new ControlAdapter() {

      @Override
      public void controlResized(ControlEvent e) {
        Rectangle area = composite.getClientArea();
        Point preferredSize = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int scrollBarWidth = 4;
        // Takes a fixed 4-pixel allowance on top of both borders; a 400-pixel client area with a
        // 1-pixel border leaves 400 - 2 - 4 = 394.
        int width = area.width - 2 * tree.getBorderWidth() - scrollBarWidth;
        // A vertical bar is expected when the preferred tree height exceeds the client height plus
        // the header, and its width is then also removed: 394 - 17 = 377 with a 17-pixel bar.
        if (preferredSize.y > area.height + tree.getHeaderHeight()) {
          // Subtract the scrollbar width from the total column width
          // if a vertical scrollbar will be required
          Point vBarSize = tree.getVerticalBar().getSize();
          width -= vBarSize.x;
        }
        Point oldSize = tree.getSize();
        if (oldSize.x > area.width) {
          // tree is getting smaller so make the columns
          // smaller first and then the table.
          nameCol.setWidth(width);
          tree.setSize(area.width, area.height);
        } else {
          // tree is getting bigger so make the table
          // bigger first and then the columns.
          tree.setSize(area.width, area.height);
          nameCol.setWidth(width);
        }
      }
    });

    // Sorts top-level synthetic entries first, then watch expressions, then the rest by name.
    treeViewer.setComparator(new ObjectFieldDefinitionViewerComparator());
    // Double click toggles the expansion of nodes that have children.
    treeViewer.addDoubleClickListener(new TreeExpanderCollapserDoubleClickListener());
    // This listener only records analytics; like the comparator and the menu, it casts each
    // element to TreeNode and its value to ObjectFieldDefinition.
    treeViewer.addTreeListener(new ITreeViewerListener() {

      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        TreeNode treeNode = (TreeNode) event.getElement();
        ObjectFieldDefinition definition = (ObjectFieldDefinition) treeNode.getValue();
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.VARIABLES).addMetadata("operation", "expanded")
            .addMetadata("variableName", definition.getName()).track();
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        TreeNode treeNode = (TreeNode) event.getElement();
        ObjectFieldDefinition definition = (ObjectFieldDefinition) treeNode.getValue();
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.VARIABLES).addMetadata("operation", "collapsed")
            .addMetadata("variableName", definition.getName()).track();
      }
    });

    // POPUP MENU
    createContextMenu(treeViewer, tree);

    return treeViewer;
  }

  private static void createContextMenu(TreeViewer treeViewer, Tree tree) {
    MenuManager menuManager = new MenuManager();
    // Clears the menu before each showing so that menuAboutToShow rebuilds it for the current
    // selection; otherwise actions from earlier selections would pile up.
    menuManager.setRemoveAllWhenShown(true);
    menuManager.addMenuListener(new IMenuListener() {

      @Override
      public void menuAboutToShow(IMenuManager manager) {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        Object firstElement = selection.getFirstElement();
        TreeNode treeNode = (TreeNode) firstElement;
        ObjectFieldDefinition definition = (ObjectFieldDefinition) treeNode.getValue();
        // The current-operation entry gets only the focus action; every other entry gets an edit
        // action, go-to-class, and the copy and watch actions.
        if (definition instanceof CurrentOperationFieldDefinition) {
          manager.add(new FocusElementAction((CurrentOperationFieldDefinition) definition));
        } else {
          // A watch expression is edited by replacing the expression; any other entry gets a new
          // value through the update dialog.
          if (definition instanceof ExpressionFieldDefinition) {
            manager.add(new UpdateExpressionAction(definition, (TreeNode) firstElement, treeViewer));
          } else {
            manager.add(new UpdateValueAction(definition, (TreeNode) firstElement, treeViewer));
          }
          manager.add(new GoToClassAction(definition));
          manager.add(new Separator());
          manager.add(new CopyDWAccessorAction(definition));
          manager.add(new AddWatchAction(definition));
          manager.add(new CopyValueAction(definition));
        }
        // Forces the rebuilt items to refresh before the menu appears.
        manager.update(true);
      }
    });

    // The menu is attached to the Tree control, so it opens anywhere in the tree, and
    // menuAboutToShow reads the viewer's selection at that moment.
    Menu menu = menuManager.createContextMenu(tree);
    tree.setMenu(menu);
  }

  private static TreeColumn createNameColumn(TreeViewer treeViewer, Tree tree) {
    TreeColumn nameCol = new TreeColumn(treeViewer.getTree(), SWT.NONE);
    nameCol.setResizable(true);
    nameCol.setWidth(NAME_COLUMN_WIDTH);
    return nameCol;
  }

  /**
   * Prepares a value for a single-line cell. A null becomes the text "null", and a longer value
   * keeps its first 250 characters plus "...", so 300 characters give 253. A line break becomes a
   * backslash followed by n.
   */
  public static String trimIfNeccesary(String originalValue) {
    String trimmedValue;
    if (originalValue != null) {
      if (originalValue.length() > MAXIMUM_CHAR_WIDGET_SUPPORT) {
        trimmedValue = originalValue.substring(0, MAXIMUM_CHAR_WIDGET_SUPPORT) + ELIPSIS_SUFFIX;
      } else {
        trimmedValue = originalValue;
      }
      // The replacement runs after the cut, so escaped newlines can push the result past 253
      // characters.
      trimmedValue = trimmedValue.replace("\n", "\\n");
    } else {
      trimmedValue = "null";
    }
    return trimmedValue;
  }

  /**
   * Only values whose class name is java.lang.String are quoted; values of any other type are
   * returned unchanged.
   */
  public static String getQuotedString(ObjectFieldDefinition def, Boolean isUpdate) {
    String ret = def.getValue();
    if (String.class.getCanonicalName().equals(def.getClassName()))
      ret = getQuotedString(def.getValue(), isUpdate);
    return ret;

  }

  /**
   * Wraps a value in double quotes unless it already starts and ends with one; the value must be
   * non-null because isEmpty is called on it. With isUpdate true the content is Java-escaped
   * first, so a"b becomes "a\"b"; with false it becomes "a"b". An empty value becomes "", and a
   * lone " counts as already quoted.
   */
  public static String getQuotedString(String value, Boolean isUpdate) {
    String ret = value;
    if (!value.isEmpty()) {
      if (value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') {
        if (isUpdate) {
          value = StringEscapeUtils.escapeJava(value);
        }
        ret = "\"" + value + "\"";
      }
    } else {
      ret = "\"\"";
    }
    return ret;
  }

  /**
   * Orders the nodes that share a parent in the tree.
   */
  private final static class ObjectFieldDefinitionViewerComparator extends ViewerComparator {

    public int compare(Viewer viewer, Object e1, Object e2) {
      TreeNode node1 = (TreeNode) e1;
      TreeNode node2 = (TreeNode) e2;
      ObjectFieldDefinition def1 = (ObjectFieldDefinition) node1.getValue();
      ObjectFieldDefinition def2 = (ObjectFieldDefinition) node2.getValue();
      // Place synthetic first
      if (isTopLevelSynthetic(def1)) {
        return -1;
      } else if (isTopLevelSynthetic(def2)) {
        return 1;
      }
      // Place watch expressions next, then the rest by name
      if (isWatchExpression(def1)) {
        return -1;
      } else if (isWatchExpression(def2)) {
        return 1;
      } else {
        // When both names parse as integers they compare numerically, so 2 precedes 10; when
        // either fails to parse, string order applies, where "10" precedes "2".
        try {
          Integer value1 = Integer.valueOf(def1.getName());
          Integer value2 = Integer.valueOf(def2.getName());
          return value1.compareTo(value2);
        } catch (NumberFormatException e) {
          return def1.getName().compareTo(def2.getName());
        }
      }
    }

    private boolean isWatchExpression(ObjectFieldDefinition def) {
      return def instanceof ExpressionFieldDefinition;
    }

    private boolean isTopLevelSynthetic(ObjectFieldDefinition def) {
      // A synthetic entry counts as top-level only when its path has no elements, so nested
      // synthetic children fall through to the watch and name rules.
      return MuleDebuggerMuleMessageController.isSynthetic(def) && def.getPath().getOrderedPathElements().isEmpty();
    }

  }

  /**
   * Base for the menu actions; each holds the definition of the node that was selected when the
   * menu was built.
   */
  public static abstract class ObjectFieldDefinitionAction extends Action {

    /**
     * Captured once when the menu is built; a later change of selection does not affect an action
     * already created.
     */
    protected final ObjectFieldDefinition definition;

    public ObjectFieldDefinitionAction(String text, ObjectFieldDefinition fieldDefinition) {
      super(text);
      this.definition = fieldDefinition;
    }
  }

  public static class UpdateValueAction extends ObjectFieldDefinitionAction {

    private final TreeNode treeNode;
    private final ColumnViewer viewer;

    public UpdateValueAction(ObjectFieldDefinition fieldDefinition, TreeNode treeNode, ColumnViewer viewer) {
      super("Update value...", fieldDefinition);
      this.treeNode = treeNode;
      this.viewer = viewer;
      // Stays listed but disabled for read-only and synthetic entries.
      setEnabled(fieldDefinition.canEdit() && !MuleDebuggerMuleMessageController.isSynthetic(definition));
    }

    @Override
    public void run() {
      // The controller gets the definition, the node and the viewer; "Set" and "Close" are the
      // dialog's button labels.
      SimpleEditorDialog<UpdateExpressionEditor> dialog =
          WidgetUtils.createSimpleEditorDialog(UpdateExpressionEditor.class,
                                               new UpdateExpressionController(definition, treeNode, viewer), "Set", "Close");
      dialog.setSize(350, 350);
      dialog.open();
    }
  }

  public static class GoToClassAction extends ObjectFieldDefinitionAction {

    public GoToClassAction(ObjectFieldDefinition fieldDefinition) {
      super("Go to class", fieldDefinition);
    }

    @Override
    public void run() {
      // The analytics record is sent before the lookup, so it is also sent when the class cannot
      // be found.
      String className = definition.getClassName();
      AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.GO_TO_CLASS).addMetadata("className", className).track();
      try {
        IType file = OpenTypeAction.findTypeInWorkspace(className, true);
        // instanceof is also false for a null result, so a type that is not in the workspace leads
        // to the warning dialog rather than an exception.
        if (file instanceof IJavaElement) {
          JavaUI.openInEditor(file);
        } else {
          MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Warning", "Class : '" + className
              + "' can not be opened");
        }
      } catch (CoreException e) {
        // Failures while opening the editor are only logged, and the user sees no dialog.
        MuleCorePlugin.logWarning("Un expected exception while trying to open a class", e);
      }
    }
  }

  public static class CopyDWAccessorAction extends ObjectFieldDefinitionAction {

    public CopyDWAccessorAction(ObjectFieldDefinition fieldDefinition) {
      super("Copy expression", fieldDefinition);
      // Enabled only for entries that are not synthetic and have a non-blank DataWeave accessor.
      setEnabled(StringUtils.isNotBlank(definition.getDwAccessor()) && !MuleDebuggerMuleMessageController.isSynthetic(definition));
    }

    @Override
    public void run() {
      AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.COPY_EXPRESSION)
          .addMetadata("script", definition.getDwAccessor()).track();
      copyToClipboard(definition.getDwAccessor());
    }
  }

  /**
   * Used by the copy actions and callbacks; syncExec runs the clipboard work on the UI thread, so
   * this may be called from a non-UI thread and returns only after the contents are set.
   */
  static void copyToClipboard(String contentToCopy) {
    Display.getDefault().syncExec(new Runnable() {

      @Override
      public void run() {
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new String[] {contentToCopy}, new Transfer[] {textTransfer});
        // Each copy creates a new Clipboard and disposes it right after setting the contents,
        // releasing its native resources.
        clipboard.dispose();
      }
    });
  }

  public static class AddWatchAction extends ObjectFieldDefinitionAction {

    public AddWatchAction(ObjectFieldDefinition fieldDefinition) {
      super("Add watch", fieldDefinition);
      // Existing watch expressions cannot be watched again, and entries with a blank accessor or
      // that are synthetic give nothing to watch.
      setEnabled(StringUtils.isNotBlank(definition.getDwAccessor()) && !MuleDebuggerMuleMessageController.isSynthetic(definition)
          && !(definition instanceof ExpressionFieldDefinition));
    }

    @Override
    public void run() {
      AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.ADD_WATCH).addMetadata("from", "rightClick")
          .addMetadata("script", definition.getDwAccessor()).track();
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      // Looks up the debugger view by id in the active page; if it is not open, the analytics
      // record has still been sent but no watch is added.
      IViewPart view = page.findView("org.mule.tooling.ui.contribution.debugger.view");
      if (view instanceof MuleDebuggerView) {
        MuleDebuggerView muleDebuggerView = (MuleDebuggerView) view;
        muleDebuggerView.addExpressionWatch(definition.getDwAccessor());
      }
    }
  }

  /**
   * Copies an entry's value to the clipboard, either directly or by evaluating its accessor in the
   * runtime.
   */
  public static class CopyValueAction extends ObjectFieldDefinitionAction {

    public CopyValueAction(ObjectFieldDefinition fieldDefinition) {
      super("Copy value", fieldDefinition);
      // The ^mediaType entry is excluded by name, together with blank values, blank accessors and
      // synthetic entries.
      setEnabled(StringUtils.isNotBlank(definition.getValue()) && StringUtils.isNotBlank(definition.getDwAccessor())
          && !"^mediaType".equals(definition.getName()) && !MuleDebuggerMuleMessageController.isSynthetic(definition));
    }

    @Override
    public void run() {
      // Classes in the label provider's primitive list are copied from the local value, with no
      // round trip to the runtime.
      if (TreeNodeLabelProvider.PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN.contains(definition.getClassName())) {
        copyToClipboard(definition.getValue());
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.COPY_VALUE)
            .addMetadata("type", definition.getClassName()).track();
      } else {
        // For any other type nothing is copied unless a session is active, because the accessor
        // has to be evaluated remotely; the result arrives in CopyValueDebuggerCallback.
        if (MuleDebuggerService.getDefault().isDebugging()) {
          MuleDebuggerService service = MuleDebuggerService.getDefault();
          service.getDebuggerClient().executeScript(definition.getDwAccessor(), service.getCurrentMuleMessageInfoId(),
                                                    new CopyValueDebuggerCallback(definition));
        }
      }
    }
  }

  /**
   * Uses the evaluated mime type to choose between copying the local value and evaluating the
   * accessor a second time as DataWeave.
   */
  public static class CopyValueDebuggerCallback extends DefaultDebuggerResponseCallback {

    private final ObjectFieldDefinition originalDefinition;

    public CopyValueDebuggerCallback(ObjectFieldDefinition originalDefinition) {
      this.originalDefinition = originalDefinition;
    }

    @Override
    public void onScriptEvaluation(ScriptResultInfo info) {
      String mimetype = info.getResultMimeType();
      // A null mime type, or one of the four raw types, copies the stored value as is; any other
      // type, such as application/java, triggers a second evaluation.
      if (mimetype != null && !COPY_VALUE_ACCEPTED_RAW_MIME_TYPES.contains(mimetype)) {
        // With a configured maximum of 100, the script reads "output application/dw
        // maxCollectionSize=100, ignoreSchema=true \n---\n " followed by the accessor.
        String dwValueScript =
            String.format(COPY_VALUE_EXPRESSION_TEMPLATE, "application/dw maxCollectionSize="
                + DebuggerPreferences.dwMaxCollectionSize() + ", ignoreSchema=true", originalDefinition.getDwAccessor());
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.COPY_VALUE).addMetadata("type", "script")
            .addMetadata("script", originalDefinition.getDwAccessor()).track();
        MuleDebuggerService service = MuleDebuggerService.getDefault();
        service.getDebuggerClient().executeScript(dwValueScript, service.getCurrentMuleMessageInfoId(),
                                                  new DefaultDebuggerResponseCallback() {

                                                    @Override
                                                    public void onScriptEvaluation(ScriptResultInfo info) {
                                                      String dwValue = info.getResult().getValue();
                                                      // Puts the DataWeave rendering under the first
                                                      // result's mime type, for example "output
                                                      // application/java \n---\n " plus the value, so the
                                                      // copied text is itself a DataWeave script.
                                                      String clipboardToCopy = String.format(COPY_VALUE_EXPRESSION_TEMPLATE,
                                                                                             mimetype, dwValue);
                                                      copyToClipboard(clipboardToCopy);
                                                    }

                                                    @Override
                                                    public void onScriptEvaluationException(RemoteDebugException exception) {
                                                      handleError(exception);
                                                    }
                                                  });
      } else {
        // Copies the original definition's value rather than info's result; in this branch the
        // evaluation is used only for its mime type.
        DebuggerWidgetsBuilder.copyToClipboard(originalDefinition.getValue());
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.COPY_VALUE).addMetadata("type", mimetype).track();
      }
    }

    @Override
    public void onScriptEvaluationException(RemoteDebugException exception) {
      handleError(exception);
    }

    /**
     * Shared by both evaluations; syncExec moves the error dialog onto the UI thread, where
     * Display.getCurrent() returns the display.
     */
    final void handleError(RemoteDebugException exception) {
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error copying DW value",
                                  "There was an error trying to evaluate the expression, error:\n" + exception.getMessage());
        }
      });
    }
  }

  /**
   * Offered only for the current-operation entry; reveals, in the flow editor, the element at that
   * entry's current-operation path.
   */
  public static class FocusElementAction extends ObjectFieldDefinitionAction {

    public FocusElementAction(CurrentOperationFieldDefinition fieldDefinition) {
      super("Focus element", fieldDefinition);
    }

    @Override
    public void run() {
      CurrentOperationFieldDefinition currentOperation = (CurrentOperationFieldDefinition) definition;
      String path = currentOperation.getCurrentOperationPath();
      String projectName = currentOperation.getProjectName();

      // The runtime path is converted to a Studio path before the lookup in the named project.
      String studioPath = MessageFlowUtils.mulePathToStudioPath(path);
      FlowEditorEntityEditPartPair pair = MuleDebuggerUtils.findEditPartAndFlowEditor(projectName, studioPath, true);

      EntityEditPart<?> editPartFromPath = pair.getEditPart();
      // When no edit part matches, nothing is revealed and no analytics record is sent.
      if (editPartFromPath != null) {
        pair.getEditor().getFlowEditor().getViewer().reveal(editPartFromPath);
        editPartFromPath.showCollapsed();
        AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.FOCUS_ELEMENT)
            .withOptionalConnectorProperty(Optional.ofNullable(editPartFromPath.getEntity()),
                                           MuleCorePlugin.getDesignContext().getMuleProject())
            .track();
      }
    }
  }

  private static class TreeExpanderCollapserDoubleClickListener implements IDoubleClickListener {

    @Override
    public void doubleClick(DoubleClickEvent event) {
      //IStructuredSelection gives you the selected Object (in this case: TreeNode)
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      // An empty selection does nothing, and a node without children returns early below.
      if (selection != null && !selection.isEmpty()) {
        Object sel = selection.getFirstElement();

        TreeViewer treeV = (TreeViewer) event.getSource();
        ITreeContentProvider provider = (ITreeContentProvider) treeV.getContentProvider();

        if (!provider.hasChildren(sel))
          return;

        // Collapsing closes every descendant level, while expanding opens only one, so a reopened
        // node shows just its direct children.
        if (treeV.getExpandedState(sel)) {
          treeV.collapseToLevel(sel, TreeViewer.ALL_LEVELS);
        } else {
          treeV.expandToLevel(sel, 1);
        }
      }
    }
  }
}
