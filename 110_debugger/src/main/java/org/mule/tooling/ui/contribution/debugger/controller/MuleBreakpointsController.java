/*
 * Binds the breakpoint editor view to the shared breakpoint service. It fills the checkbox table
 * from the service and keeps it current through an observer and a mute-breakpoints event listener.
 * It turns row checks into enable or disable calls, and shows a conditional-script editor for the
 * selected row. Opening a row reveals and selects the matching node in the flow editor. A script
 * editor exists only while the selected breakpoint is conditional, and its document listener
 * writes edits back into that breakpoint. dispose() undoes the registrations made by bind().
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import java.util.Observer;
import java.util.Optional;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerMuteBreakpoints;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.FlowEditorEntityEditPartPair;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.contribution.debugger.view.IMuleBreakpointEditor;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleBreakpointsController {

  private IMuleBreakpointEditor editor;
  private EventBus eventBus;
  /**
   * The observer, document listener and mute listener are kept in fields so dispose() can
   * unregister exactly these instances.
   */
  private Observer observer;
  private IDocumentListener listener;
  private IDebuggerMuteBreakpoints muteBreakpointsListener;

  public MuleBreakpointsController(IMuleBreakpointEditor editor, EventBus eventBus) {
    this.editor = editor;
    this.eventBus = eventBus;
    // bind() runs here once. A second call would register another set of listeners, and dispose()
    // removes only the last ones stored.
    bind();
  }

  public void bind() {

    CheckboxTableViewer breakpointTable = editor.getBreakpointTable();
    breakpointTable.setLabelProvider(new BreakpointLabelProvider());
    breakpointTable.setContentProvider(new ArrayContentProvider());
    MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();

    breakpointTable.setCheckStateProvider(new ICheckStateProvider() {

      @Override
      public boolean isChecked(Object element) {
        BreakpointDefinition breakpointDefinition = (BreakpointDefinition) element;
        return breakpointDefinition.isEnabled();
      }

      @Override
      public boolean isGrayed(Object element) {
        // Every row is grayed while breakpoints are muted, whatever its own enabled flag.
        return breakpointService.isMuteBreakpoints();
      }
    });

    breakpointTable.setInput(breakpointService.getBreakpoints());

    // Any notification from the service reloads the whole breakpoint list as the table input.
    observer = (o, arg) -> breakpointTable.setInput(breakpointService.getBreakpoints());
    breakpointService.addObserver(observer);

    breakpointTable.setCellEditors(new CellEditor[] {new TextCellEditor(breakpointTable.getTable(), SWT.NONE)});
    listener = new IDocumentListener() {

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {
      }

      @Override
      public void documentChanged(DocumentEvent event) {
        // Fires on every edit. It copies the whole editor text into the first selected breakpoint
        // and records one conditional-breakpoint analytics event, with the node's entity if the
        // edit part is found in an open editor.
        if (!editor.getBreakpointTable().getSelection().isEmpty()) {
          StructuredSelection selection = (StructuredSelection) editor.getBreakpointTable().getSelection();
          BreakpointDefinition breakpoint = (BreakpointDefinition) selection.getFirstElement();
          breakpoint.setConditionScript(editor.getConditionalScript().getEditor().getTextDocument());
          EntityEditPart<?> editPart = MuleDebuggerUtils.findEditPartFromPathInOpenEditors(breakpoint.getAppName(),
                                                                                           breakpoint.getPath(), false);
          AnalyticsRecordsFactory
              .withCurrentMuleProject(DebugEvents.CONDITIONAL_BREAKPOINT)
              .addMetadata("script", breakpoint.getConditionScript())
              .withOptionalConnectorProperty(Optional.ofNullable(editPart != null ? editPart.getEntity() : null),
                                             MuleCorePlugin.getDesignContext().getMuleProject())
              .track();
        }
      }

    };
    // The conditional checkbox starts disabled until a row is selected.
    disableConditional();
    editor.getConditional().addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Checking the box marks the breakpoint conditional and opens an editor holding its
        // current script. Unchecking clears the script and removes the editor. Nothing happens
        // when no row is selected.
        StructuredSelection structuredSelection = (StructuredSelection) editor.getBreakpointTable().getSelection();
        if (!structuredSelection.isEmpty()) {
          BreakpointDefinition breakpoint = (BreakpointDefinition) structuredSelection.getFirstElement();
          boolean selected = editor.getConditional().getSelection();
          breakpoint.setConditional(selected);
          if (selected) {
            addConditionalScriptEditor(breakpoint.getConditionScript());
          } else {
            breakpoint.clearConditionScript();
            removeConditionalScriptEditor();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection is handled the same way as a normal selection.
        widgetSelected(e);
      }

    });
    breakpointTable.addSelectionChangedListener(event -> {
      ISelection selection = event.getSelection();
      // An empty selection disables the checkbox and drops any script editor.
      if (selection.isEmpty()) {
        disableConditional();
      } else {
        StructuredSelection structuredSelection = (StructuredSelection) selection;
        BreakpointDefinition breakpoint = (BreakpointDefinition) structuredSelection.getFirstElement();
        editor.getConditional().setEnabled(true);
        editor.getConditional().setSelection(breakpoint.isConditional());
        // The previous row's editor is removed before the new one is created. This keeps at most
        // one script editor, and one document listener, attached at a time.
        removeConditionalScriptEditor();
        if (breakpoint.isConditional()) {
          addConditionalScriptEditor(breakpoint.getConditionScript());
        }
      }
    });

    breakpointTable.addCheckStateListener(event -> {
      // The service is fetched again rather than reused from bind(). The mute flag is read before
      // anything else runs.
      MuleBreakpointService service = MuleDebuggerService.getDefault().getBreakpointService();
      boolean mutedBreakpoints = service.isMuteBreakpoints();
      BreakpointDefinition breakpoint = (BreakpointDefinition) event.getElement();
      // The breakpoint's enabled flag and the node figure are updated even while muted. Only the
      // service call and the analytics event are skipped in that case.
      breakpoint.setEnabled(event.getChecked());
      EntityEditPart<?> editPart = MuleDebuggerUtils.findEditPartFromPathInOpenEditors(breakpoint.getAppName(),
                                                                                       breakpoint.getPath(), false);
      MessageFlowEntity entity = null;
      if (editPart != null) {
        editPart.updateFigure();
        entity = editPart.getEntity();
      }
      IMuleProject muleProject = null;
      // Finds the project whose name equals the breakpoint's app name. If none matches, the
      // analytics project stays an empty Optional.
      for (IMuleProject p : SilentRunner.run(MuleRuntime::getMuleProjects, new IMuleProject[0])) {
        if (p.getName().equals(breakpoint.getAppName())) {
          muleProject = p;
          break;
        }
      }
      Optional<IMuleProject> project = Optional.ofNullable(muleProject);
      if (!mutedBreakpoints) {
        if (event.getChecked()) {
          AnalyticsRecordsFactory.single(DebugEvents.TOGGLE_BREAKPOINT, project)
              .addMetadata("operation", "enable")
              .addMetadata("from", "table")
              .withOptionalConnectorProperty(Optional.ofNullable(entity),
                                             MuleCorePlugin.getDesignContext().getMuleProject())
              .track();
          MuleDebuggerService.getDefault().getBreakpointService().enableBreakpoint(breakpoint);
        } else {
          AnalyticsRecordsFactory.single(DebugEvents.TOGGLE_BREAKPOINT, project)
              .addMetadata("operation", "disable")
              .addMetadata("from", "table")
              .withOptionalConnectorProperty(Optional.ofNullable(entity),
                                             MuleCorePlugin.getDesignContext().getMuleProject())
              .track();
          MuleDebuggerService.getDefault().getBreakpointService().disableBreakpoint(breakpoint);
        }
      }

    });

    // Opening a row brings up the flow editor that contains the breakpoint's node, switches to the
    // flow page if another page is showing, scrolls the node into view and selects it. Nothing
    // happens if no editor is found.
    breakpointTable.addOpenListener(event -> {
      StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
      BreakpointDefinition breakpoint = (BreakpointDefinition) structuredSelection.getFirstElement();

      FlowEditorEntityEditPartPair editorEntityEditPartPair = MuleDebuggerUtils
          .findEditPartAndFlowEditor(breakpoint.getAppName(), breakpoint.getPath(), false);
      MultiPageMessageFlowEditor multiPageFlowEditor = editorEntityEditPartPair.getEditor();
      EntityEditPart<?> editPart = editorEntityEditPartPair.getEditPart();

      if (multiPageFlowEditor != null) {
        try {
          multiPageFlowEditor.openEditor();
        } catch (PartInitException e) {
          // The checked PartInitException is rethrown unchecked because the listener lambda cannot
          // declare it.
          throw new RuntimeException("Couldn't open the multi page message flow editor", e);
        }
        if (multiPageFlowEditor.getCurentPageIndex() != multiPageFlowEditor.getFlowEditorIndex()) {
          multiPageFlowEditor.openFlowEditorPage();
        }
        multiPageFlowEditor.getFlowEditor().getViewer().reveal(editPart);
        // The edit part is looked up again after the editor and page are opened, and that fresh
        // result is what gets selected.
        EntityEditPart<?> editPartFromPath = MuleDebuggerUtils
            .findEditPartAndFlowEditor(breakpoint.getAppName(), breakpoint.getPath(), false).getEditPart();
        multiPageFlowEditor.getFlowEditor().setSelection(new StructuredSelection(editPartFromPath));
      }
    });
    muteBreakpointsListener = () -> {
      // Mute events can arrive after the view is closed, so the refresh is skipped once the table
      // widget is disposed. The refresh redraws the grayed state from isGrayed.
      if (!editor.getBreakpointTable().getTable().isDisposed()) {
        editor.getBreakpointTable().refresh();
      }
    };
    eventBus.registerListener(DebuggerEventTypes.MUTE_BREAKPOINTS, muteBreakpointsListener);
  }

  /**
   * The stored script is set before the listener is attached. Loading it therefore neither writes
   * it back nor records an analytics event.
   */
  private void addConditionalScriptEditor(String script) {
    DFLEmbeddedEditor scriptEditor = editor.createConditionalScript().getEditor();
    scriptEditor.setTextDocument(script);
    scriptEditor.getDocument().addDocumentListener(listener);
  }

  private void removeConditionalScriptEditor() {
    // Detaches the listener before removing the editor, and does nothing when no script editor
    // exists.
    if (editor.getConditionalScript() != null) {
      editor.getConditionalScript().getEditor().getDocument().removeDocumentListener(listener);
      editor.removeConditionalScript();
    }
  }

  public void disableConditional() {
    editor.getConditional().setEnabled(false);
    removeConditionalScriptEditor();
  }

  /**
   * Renders each row from the breakpoint itself. The text comes from toString and the icon from
   * the node's definition.
   */
  private static class BreakpointLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      BreakpointDefinition breakpointDefinition = (BreakpointDefinition) element;
      // The icon path is resolved lazily on the first draw. If the node's edit part is not found
      // in an open editor, the path stays null and is looked up again on the next draw.
      if (breakpointDefinition.getIconPath() == null) {
        setIconPath(breakpointDefinition);
      }
      return breakpointDefinition.getIconImage();
    }

    private void setIconPath(BreakpointDefinition breakpointDefinition) {
      EntityEditPart<?> editPartFromPath = MuleDebuggerUtils
          .findEditPartAndFlowEditor(breakpointDefinition.getAppName(), breakpointDefinition.getPath(), false).getEditPart();
      if (editPartFromPath != null) {
        IMessageFlowNode node = (IMessageFlowNode) editPartFromPath.getEntity();
        breakpointDefinition.setIconPath(node.getDefinition().getIconPath());
      }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      BreakpointDefinition breakpointDefinition = (BreakpointDefinition) element;
      return getStringToShow(breakpointDefinition);
    }

    private String getStringToShow(BreakpointDefinition breakpointDefinition) {
      return breakpointDefinition.toString();
    }
  }

  public void dispose() {
    // Unregisters the observer and mute listener stored by bind() and removes any open script
    // editor. The SWT listeners on the table are not removed here.
    MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
    breakpointService.deleteObserver(observer);
    removeConditionalScriptEditor();
    eventBus.unRegisterListener(DebuggerEventTypes.MUTE_BREAKPOINTS, muteBreakpointsListener);
  }

}
