/*
 * Adds a new transformation target to the mapping model through the target definition dialog. Run
 * opens the dialog with an empty Optional, which marks create mode; EditTargetAction passes
 * Optional.of with an existing target instead. When the dialog confirms, its callback creates the
 * target from the chosen scope and name with undefined metadata. It then updates the new target's
 * source from the chosen source type and file name.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.widgets.action.DisposableAction;

public class CreateTargetAction extends DisposableAction {

  private IMappingModel messageTransformer;
  private IMuleProject project;

  public CreateTargetAction(IMappingModel messageTransformer, IMuleProject project) {
    super("Add new target", ImagesHelper.getImageDescriptor("icons/add_target.png"));
    this.messageTransformer = messageTransformer;
    this.project = project;
  }

  @Override
  public void run() {
    Optional<ITransformationTarget> model = Optional.empty();
    // The callback receives the dialog itself. The new target starts with undefined metadata, and
    // the source update is given an empty string as its script argument.
    new TargetDefinitionDialog(getShell(), messageTransformer, project, model,
                               dialog -> {
                                 ITransformationTarget target = messageTransformer.createTransformationTarget(dialog.getSelectedScope(),
                                                                                                              dialog.getSelectedName(),
                                                                                                              MetadataFactory
                                                                                                                  .undefined());
                                 TargetUtils.updateSourceTarget(dialog.getSelectedSourceType(), dialog.getSelectedFileName(),
                                                                target.getSource(), "");
                               })
                               .open();
  }

  /**
   * Reads the current display, so run must be called on the SWT UI thread; on any other thread
   * Display.getCurrent() returns null.
   */
  private Shell getShell() {
    return Display.getCurrent().getActiveShell();
  }


}
