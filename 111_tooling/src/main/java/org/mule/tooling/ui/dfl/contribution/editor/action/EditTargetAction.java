/*
 * Edits the currently shown transformation target through the target definition dialog, which
 * opens prefilled with that target. On confirm, the callback saves the current editor's script
 * text. It then replaces the target in the mapping model with one built from the chosen scope and
 * name and undefined metadata, and writes the saved text back into the document. Finally it
 * updates the new target's source and fires a target-modified event on the context's event bus.
 * The field holding the current target is reassigned to the replacement, so later runs edit and
 * announce the new object.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetModifiedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.widgets.action.DisposableAction;

public final class EditTargetAction extends DisposableAction {

  private IMappingModel transformModel;
  private IEditorModelAware editorModel;
  /**
   * Reassigned after each confirmed edit, so it refers to the target that replaced the previous
   * one.
   */
  private ITransformationTarget currentTransformationTarget;
  private EditorContext context;

  public EditTargetAction(IMappingModel transformModel, EditorContext context, IEditorModelAware editorModel,
                          ITransformationTarget currentTarget) {

    super("Edit current target", ImagesHelper.getImageDescriptor("icons/edit_target.png"));
    this.transformModel = transformModel;
    this.context = context;
    this.editorModel = editorModel;
    this.currentTransformationTarget = currentTarget;
  }

  @Override
  public void run() {
    new TargetDefinitionDialog(getShell(), transformModel, context.getProject(), Optional.of(currentTransformationTarget),
                               dialog -> {
                                 // The document text is read before the model replace so it can be
                                 // written back afterwards and handed to the source update.
                                 DFLEmbeddedEditor currentEditor = editorModel.getCurrentEditor();
                                 XtextDocument document = currentEditor.getDocument();
                                 String script = document.get();
                                 TargetScope selectedType = dialog.getSelectedScope();
                                 String selectedName = dialog.getSelectedName();
                                 currentTransformationTarget =
                                     transformModel.replaceTransformationTarget(currentTransformationTarget, selectedType,
                                                                                selectedName, MetadataFactory.undefined());
                                 // Puts the captured script back into the editor document once the
                                 // model replace is done.
                                 editorModel.getCurrentEditor().getDocument().set(script);
                                 TargetUtils.updateSourceTarget(dialog.getSelectedSourceType(), dialog.getSelectedFileName(),
                                                                currentTransformationTarget.getSource(), script);
                                 currentEditor.getDocument().set(script);
                                 notifyTargetChanged();

                               })
                               .open();
  }

  /**
   * Listeners receive the replacement target, not the one the dialog was opened with.
   */
  private void notifyTargetChanged() {
    context.getEventBus().fireEvent(new TransformationTargetModifiedEvent(currentTransformationTarget));
  }

  private Shell getShell() {
    return Display.getCurrent().getActiveShell();
  }
}
