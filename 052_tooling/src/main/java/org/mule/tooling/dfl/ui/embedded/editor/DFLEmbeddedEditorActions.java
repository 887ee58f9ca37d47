/*
 * Builds the actions, key triggers, context menu and command-handler activations for an embedded
 * DFL editor. initialize captures the viewer's shell and activates the embedded-editor context for
 * it. It also creates the actions and adds focus listeners, so command handlers for the actions
 * are active only while the text widget has focus. createActions adds find/replace, format and
 * toggle comment to the base actions, then loads actions contributed through an extension point;
 * some of these also ask to appear in the context menu. One dispose listener, shared by the shell
 * and the widget, drops the context, the handlers and the menu listener.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.xtext.ui.editor.ISourceViewerAware;
import org.eclipse.xtext.ui.editor.embedded.ActionActivationCode;
import org.eclipse.xtext.ui.editor.embedded.ActivationCodeTrigger;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorActions;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorMessages;
import org.eclipse.xtext.ui.editor.embedded.TextViewerOperationAction;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.dfl.ui.embedded.editor.actions.DFLToggleCommentAction;
import org.mule.tooling.dfl.ui.utils.Messages;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.SilentRunner;

public class DFLEmbeddedEditorActions extends EmbeddedEditorActions {

    /**
     * Extension point read by initExtensionPointActions. Each contribution supplies a class, an
     * id, and optional contextMenu and group attributes.
     */
    private static final String WEAVE_EMBEDDED_ACTION_EXTENSION_ID = "org.mule.tooling.dfl.ui.weaveEmbeddedContextMenuAction";
    private Shell shell;
    private DisposeListener disposeListener;
    /**
     * Pairs of context-menu group (left) and action id (right), kept in contribution order. The
     * list stays null when no contribution asks for a menu entry.
     */
    private List<Pair<String, String>> contextMenuActions;


    public DFLEmbeddedEditorActions(ISourceViewer viewer, IWorkbench workbench) {
        super(viewer, workbench);
    }

    public IAction getAction(String actionId) {
        return get(actionId);
    }

    /**
     * Runs the dispose cleanup at once with a null event, then detaches it from the shell. This
     * needs initialize to have run so that the listener exists. The listener's own
     * removeDisposeListener already clears the shell, so the second removal does nothing.
     */
    public void cleanDisposeListener() {
        disposeListener.widgetDisposed(null);
        removeDisposeListener();
    }

    private void removeDisposeListener() {
        if (shell != null) {
            shell.removeDisposeListener(disposeListener);
            shell = null;
        }
    }

    /**
     * The cast expects the "ToggleComment" entry that createActions registers, so call this only
     * after the actions exist. It passes the configuration on to the comment action.
     */
    public void initializeActionsForSourceViewerConfiguration(SourceViewerConfiguration sourceViewerConfiguration) {
        DFLToggleCommentAction toggleCommentAction = (DFLToggleCommentAction) this.getAction("ToggleComment");
        toggleCommentAction.configure(viewer, sourceViewerConfiguration);
    }

    @Override
    protected void initialize() {
        // Shared by the focus listeners and the dispose listener. Focus gain fills it and focus
        // loss empties it.
        List<IHandlerActivation> handlerActivations = Lists.newArrayListWithExpectedSize(3);
        final IHandlerService handlerService = (IHandlerService) workbench.getAdapter(IHandlerService.class);
        IContextService contextService = (IContextService) workbench.getAdapter(IContextService.class);
        StyledText viewerWidget = viewer.getTextWidget();
        shell = viewerWidget.getShell();
        // Limits the context and the handlers to times when this editor's shell is the active
        // shell.
        ActiveShellExpression expression = new ActiveShellExpression(shell);
        final IContextActivation contextActivation = contextService.activateContext(
                "org.eclipse.xtext.ui.embeddedTextEditorScope", expression);
        MenuManager manager = new MenuManager(null, null);
        final IMenuListener menuListener = mgr -> DFLEmbeddedEditorActions.this.fillContextMenu(mgr);
        // Cleanup runs in this order: detach from the shell, drop the context, deactivate any live
        // handlers, then stop refilling the menu.
        disposeListener = e -> {
            removeDisposeListener();
            contextService.deactivateContext(contextActivation);
            deactivateHandlers(handlerActivations, handlerService);
            manager.removeMenuListener(menuListener);
        };
        shell.addDisposeListener(disposeListener);
        viewerWidget.addDisposeListener(disposeListener);
        // Focus loss deactivates and clears the handlers, and focus gain activates one per action
        // again. As a result, shortcuts reach this editor only while its text widget has focus.
        viewerWidget.addFocusListener(FocusListener.focusLostAdapter(e -> deactivateHandlers(handlerActivations, handlerService)));
        viewerWidget.addFocusListener(FocusListener.focusGainedAdapter(e -> activateHandlers(handlerActivations, handlerService, expression)));
        this.createActions();
        // The menu is emptied before each showing and refilled by fillContextMenu, so the entries
        // are rebuilt every time it opens.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(menuListener);
        Menu menu = manager.createContextMenu(viewerWidget);
        viewerWidget.setMenu(menu);

        List<ActionActivationCode> actionActivationCodes = Lists.newArrayList();
        // A plain Tab triggers ShiftRightTab and Shift+Tab triggers ShiftLeft. Each verify-key
        // event is checked against all actions.
        setActionActivationCode(actionActivationCodes, "ShiftRightTab", SWT.TAB, -1, SWT.NONE);
        setActionActivationCode(actionActivationCodes, "ShiftLeft", SWT.TAB, -1, SWT.SHIFT);
        viewerWidget.addVerifyKeyListener(new ActivationCodeTrigger(allActions, actionActivationCodes));
    }

    private void activateHandlers(List<IHandlerActivation> handlerActivations, IHandlerService handlerService, ActiveShellExpression expression) {
        // Activates every registered action, extension ones included, under its definition id. The
        // activations are collected so that deactivateHandlers can remove them together.
        for (IAction action : allActions.values()) {
            handlerActivations.add(
                    handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action), expression, true));
        }
    }

    private void deactivateHandlers(List<IHandlerActivation> handlerActivations, IHandlerService handlerService) {
        // Skips the service call when nothing is active, for example on a focus loss that comes
        // before any focus gain.
        if (!handlerActivations.isEmpty()) {
            handlerService.deactivateHandlers(handlerActivations);
            handlerActivations.clear();
        }
    }

    @Override
    protected void fillContextMenu(IMenuManager menu) {
        super.fillContextMenu(menu);
        // Format goes into the generate group of the base menu, and extension entries follow it.
        menu.appendToGroup("group.generate", allActions.get("Format"));
        // No extension action asked to be shown in the context menu
        if (contextMenuActions == null)
            return;
        for (Pair<String, String> pair : contextMenuActions) {
            String left = pair.getLeft();
            // A blank group puts the action at the end of the menu, and a non-blank one places it
            // in that named group. For example, a contribution with contextMenu "true" and no
            // group is appended through add.
            if (StringUtils.isNotBlank(left)) {
                menu.appendToGroup(left, allActions.get(pair.getRight()));
            } else {
                menu.add(allActions.get(pair.getRight()));
            }
        }
    }

    @Override
    protected void createActions() {
        super.createActions();

        // Find/replace is bound to the shell that is active when the actions are created, not to
        // the shell captured in initialize.
        Shell activeShell = Display.getDefault().getActiveShell();
        IFindReplaceTarget replaceTarget = viewer.getFindReplaceTarget();

        // Find/replace and format need an active shell and a find target
        if (activeShell != null && replaceTarget != null) {
            ResourceAction action = new FindReplaceAction(EmbeddedEditorMessages.getBundleForConstructedKeys(), "Editor.FindReplace.",
                    activeShell, replaceTarget);
            action.setHelpContextId(IAbstractTextEditorHelpContextIds.FIND_ACTION);
            action.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
            setAction(ITextEditorActionConstants.FIND, action);

            action = new TextViewerOperationAction(Messages.getResourceBundle(), "Format.", viewer, ISourceViewer.FORMAT);
            action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.format");
            // MOD1|MOD2|'F' is Ctrl+Shift+F, or Cmd+Shift+F on macOS.
            action.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'F');
            setAction("Format", action);
        } else {
            // On this path neither the Find action nor the Format action is registered here.
            MuleCorePlugin.logWarning("activeShell or replaceTarget were null");
        }

        // Create Toggle comment action
        DFLToggleCommentAction commentAction = new DFLToggleCommentAction(Messages.getResourceBundle(), "ToggleComment.", viewer);
        commentAction.setHelpContextId("org.eclipse.jdt.ui.toggle_comment_action");
        commentAction.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.toggle.comment");
        setAction("ToggleComment", commentAction);

        // Runs after the built-in actions are registered.
        initExtensionPointActions();
    }

    private void initExtensionPointActions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor(WEAVE_EMBEDDED_ACTION_EXTENSION_ID);
        for (final IConfigurationElement element : configurationElements) {
            // Each contribution is handled in its own SilentRunner.run call.
            SilentRunner.run(() -> {
                IAction action = (IAction) element.createExecutableExtension("class");
                String id = element.getAttribute("id");
                String inContextMenu = element.getAttribute("contextMenu");
                // Actions that implement ISourceViewerAware receive this editor's viewer before
                // they are registered.
                if (action instanceof ISourceViewerAware) {
                    ((ISourceViewerAware) action).setSourceViewer(viewer);
                }
                setAction(id, action);
                // The attribute must be non-blank and parse as true, ignoring case, so "TRUE"
                // qualifies while "yes" or a missing attribute keeps the action out of the menu.
                if (StringUtils.isNotBlank(inContextMenu) && Boolean.parseBoolean(inContextMenu)) {
                    String group = element.getAttribute("group");
                    addContextMenuAction(id, group);
                }
            });
        }
    }

    /**
     * Creates the list on the first menu request only, so it stays null when no contribution asks
     * for a menu entry.
     */
    private void addContextMenuAction(String id, String group) {
        if (contextMenuActions == null) {
            contextMenuActions = new ArrayList<>();
        }
        contextMenuActions.add(new Pair<String, String>(group, id));
    }

    @Override
    @SuppressWarnings("restriction")
    public void updateAction(String actionId) {
        super.updateAction(actionId);
    }
}
