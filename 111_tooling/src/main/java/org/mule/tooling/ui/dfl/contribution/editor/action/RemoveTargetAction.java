/*
 * Removes the current transformation target from the mapping model after the user confirms. The
 * action is enabled only while the model holds more than one target, so the last target cannot be
 * removed. That state is computed at construction and recomputed on every target-added and
 * target-removed event from the context's event bus. Before removal, any custom output metadata
 * stored for the target is reset to an empty result.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.dfl.ui.utils.Messages;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetAdded;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITransformationTargetRemoved;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.action.DisposableAction;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class RemoveTargetAction extends DisposableAction {

  private IMappingModel messageTransformer;
  private ITransformationTarget currentTarget;
  private EditorContext context;
  private Composite parent;
  private EventBusHelper helper;

  public RemoveTargetAction(Composite parent, IMappingModel messageTransformer, EditorContext context,
                            ITransformationTarget currentTarget) {
    super("Remove current target", ImagesHelper.getImageDescriptor("icons/remove_target.png"));
    this.parent = parent;
    this.context = context;
    this.currentTarget = currentTarget;
    this.messageTransformer = messageTransformer;
    // The helper must exist before addListeners runs, since both listeners are registered through
    // it.
    helper = new EventBusHelper();
    // Sets the initial enabled state; the listeners only update it on later add and remove events.
    updateState();
    addListeners();

  }

  /**
   * Both listeners recompute the enabled state. The helper is then given the parent composite
   * through unregisterWith.
   */
  private void addListeners() {
    helper.registerListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_ADDED,
                            new ITransformationTargetAdded() {

      @Override
      public void onTransformationTargetAdded(ITransformationTarget target) {
        updateState();
      }
    });
    helper.registerListener(context.getEventBus(), MessageTransformerEventTypes.ON_TRANSFORMATION_REMOVED,
                            new ITransformationTargetRemoved() {

      @Override
      public void onTransformationTargetRemoved(ITransformationTarget target) {
        updateState();

      }
    });
    helper.unregisterWith(parent);
  }

  /**
   * For example, two targets enable the action and a single target disables it.
   */
  private void updateState() {
    setEnabled(messageTransformer.getTargets().size() > 1);
  }

  /**
   * Does nothing when no output message row type exists for the target's category. Otherwise it
   * writes an empty metadata result for the model's node. The variable name is passed only for
   * variable targets; other targets get an empty Optional.
   */
  private void clearCustomMetadata() {
    MetadataHelper.getCurrentOutputMessageRowType(currentTarget.getCategory())
        .ifPresent(messageRowType -> {
          Optional<String> variableName = Optional.ofNullable(currentTarget.isVariable() ? currentTarget.getVariableName() : null);
          MetadataHelper
              .updateMetadata(messageRowType, messageTransformer.getNode(), context.getProject(),
                              variableName, MetadataResult.createEmpty());
        });
  }

  @Override
  public void run() {
    boolean sure =
        MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.remove_target_title,
                                  Messages.remove_target_question);
    // Cancelling leaves both metadata and model unchanged. On confirm, metadata is cleared first,
    // while the target is still in the model, and the target is removed afterwards.
    if (sure) {
      clearCustomMetadata();
      messageTransformer.removeTransformationTarget(currentTarget);
    }
  }

}
