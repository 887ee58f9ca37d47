/*
 * Reacts to workbench part events. It tells language servers which file has focus, and it
 * activates a UI context while a path-backed text editor is active. On activation it finds the
 * active text editor, either directly or as the selected page of a multi-page editor. It then
 * activates the editor context through the part's context service and sends a didFocusChange
 * workspace command carrying the file URI and version 1. Only servers that advertise that command
 * receive it. On deactivation it revokes the stored activation if that context is active.
 * Activation is ignored until the plugin reports the language server initialized.
 */
package org.mule.alsp.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.api.AlspUtils;

public class ActiveEditorListener implements IPartListener2 {

  /**
   * Every focus notification carries this same version, 1.
   */
  private static final Integer DID_FOCUS_VERSION = 1;
  public static final String DID_FOCUS_CHANGE_COMMAND = "didFocusChange";

  /**
   * Payload sent as the only argument of the didFocusChange command.
   */
  public static class DidFocusParams {
    private String uri;
    private Integer version;

    public String getUri() {
      return uri;
    }

    public void setUri(String uri) {
      this.uri = uri;
    }

    public Integer getVersion() {
      return version;
    }

    public void setVersion(Integer version) {
      this.version = version;
    }
  }


  /**
   * Only the latest activation is kept, so partDeactivated can revoke it. A later activation
   * overwrites it.
   */
  private IContextActivation activateContext;

  private static final String EDITOR_CONTEXT = "org.mule.tooling.contexts.apiEditor";

  // IPartListener2
  @Override
  public void partActivated(IWorkbenchPartReference partRef) {
    if (!ALSPlugin.getDefault().isAlsInitialized()) {
      return;
    }
    if (!(partRef instanceof IEditorReference)) {
      return;
    }
    // The editor is looked up from the workbench's active page rather than from partRef. It is
    // null unless that editor is a text editor, or a multi-page editor showing a text page.
    final ITextEditor editor = getTextEditor();
    if (editor == null) {
      return;
    }
    final IEditorInput editorInput = editor.getEditorInput();
    // Only inputs that have a filesystem path can yield the URI sent below.
    if (!(editorInput instanceof IPathEditorInput)) {
      return;
    }

    // Passing false does not restore a part that has not been created yet. In that case it is null
    // and no context is activated.
    final IWorkbenchPart part = partRef.getPart(false);
    if (part != null) {
      IContextService contextService = (IContextService) part.getSite().getService(IContextService.class);
      activateContext = contextService.activateContext(EDITOR_CONTEXT);
    }

    IPathEditorInput input = (IPathEditorInput) editor.getEditorInput();
    List<Object> args = new ArrayList<>();
    DidFocusParams didFocusParams = new DidFocusParams();
    // The path becomes a file URI. For example, /ws/proj/api.raml becomes file:/ws/proj/api.raml.
    didFocusParams.setUri(input.getPath().toFile().toURI().toString());
    didFocusParams.setVersion(DID_FOCUS_VERSION);
    args.add(didFocusParams);
    // The Command only bundles the id and the arguments, which are copied into
    // ExecuteCommandParams.
    Command command = new Command("File focus change", DID_FOCUS_CHANGE_COMMAND, args);
    ExecuteCommandParams params = new ExecuteCommandParams();
    params.setCommand(command.getCommand());
    params.setArguments(command.getArguments());

    Consumer<LanguageServer> languageServerConsumer = server -> {
      server.getWorkspaceService().executeCommand(params);
    };
    // Selects only servers whose executeCommandProvider lists didFocusChange. A server with no
    // provider is excluded.
    Predicate<ServerCapabilities> serverCapabilities = capabilities -> {
      ExecuteCommandOptions provider = capabilities.getExecuteCommandProvider();
      if (provider != null && provider.getCommands().contains(command.getCommand())) {
        return true;
      }
      return false;
    };

    AlspUtils.executeCommand(input, serverCapabilities, languageServerConsumer);
  }

  @Override
  public void partBroughtToTop(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partClosed(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partDeactivated(IWorkbenchPartReference partRef) {
    IWorkbenchPart part = partRef.getPart(false);
    if (part != null) {
      IContextService contextService = (IContextService)part.getSite().getService(IContextService.class);
      final Collection<String> strings = contextService.getActiveContextIds();
      // The stored activation is revoked only while the editor context is among this part's active
      // context ids.
      if (strings.contains(EDITOR_CONTEXT)) {
        contextService.deactivateContext(activateContext);
      }
    }
  }

  @Override
  public void partOpened(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partHidden(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partVisible(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partInputChanged(IWorkbenchPartReference partRef) {
  }

  public ITextEditor getTextEditor() {
    return getActiveTextEditor();
  }

  /**
   * Returns the active editor when it is a text editor, or the selected page of a multi-page
   * editor when that page is a text editor. Otherwise it returns null.
   */
  public static ITextEditor getActiveTextEditor() {
    IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    if (editorPart instanceof ITextEditor) {
      return (ITextEditor)editorPart;
    }
    if (editorPart instanceof MultiPageEditorPart) {
      MultiPageEditorPart multiPageEditorPart = (MultiPageEditorPart) editorPart;
      Object page = multiPageEditorPart.getSelectedPage();
      if (page instanceof ITextEditor) {
        return (ITextEditor) page;
      }
    }
    return null;
  }

  /**
   * Resolves the workspace resource behind the path input and casts it to IFile.
   */
  public IFile getResource(IPathEditorInput input) {
    return (IFile) ResourceUtil.getResource(input);
  }
}
