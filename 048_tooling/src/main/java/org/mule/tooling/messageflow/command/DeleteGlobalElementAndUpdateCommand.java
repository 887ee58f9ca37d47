/*
 * Deletes a global element as one undoable step. When a property transformer is supplied, an
 * UpdateFlowsCommand runs first, then the DeleteGlobalElementCommand; both act on the global
 * editor's input.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.GlobalElementEditor;
import org.mule.tooling.model.messageflow.GlobalElement;

public class DeleteGlobalElementAndUpdateCommand extends CompoundCommand {

  private final GlobalElementEditor globalEditor;
  private final GlobalElementEditor.PropertyTransformer propertyTransformer;
  private final GlobalElement element;
  private IMuleProject muleProject;

  public DeleteGlobalElementAndUpdateCommand(IMuleProject muleProject, GlobalElementEditor globalEditor, GlobalElementEditor.PropertyTransformer propertyTransformer, GlobalElement element) {
    this.muleProject = muleProject;
    this.propertyTransformer = propertyTransformer;
    this.globalEditor = globalEditor;
    this.element = element;
    createSubCommands();
  }

  /**
   * Order matters here. GEF compound commands execute in order and undo in reverse, so flows are
   * updated before the element is removed and restored after it comes back.
   */
  private void createSubCommands() {
    if (propertyTransformer != null) {
      add(new UpdateFlowsCommand(muleProject, propertyTransformer, globalEditor.getInput()));
    }
    add(new DeleteGlobalElementCommand(globalEditor.getInput(), element));
  }
}
