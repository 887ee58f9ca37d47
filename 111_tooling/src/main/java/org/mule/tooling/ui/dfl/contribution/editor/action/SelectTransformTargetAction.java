/*
 * Dropdown action that lists every transformation target of the mapping model and announces the
 * one the user picks. Its label is the current target's label, abbreviated past 30 characters.
 * Each run builds a fresh menu with one checkable item per target and selects the item for the
 * editor's current target. It then shows that menu through the dropdown base and disposes the
 * previous one. Picking an item fires a target-selected event on the context's event bus.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetSelectedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.widgets.action.DisposableAction;
import org.mule.tooling.ui.widgets.action.DropdownAction;

public class SelectTransformTargetAction extends DropdownAction {

  private Composite parent;
  private IMappingModel transformModel;
  private EditorContext context;
  private IEditorModelAware editorModel;
  /**
   * Longest label kept whole before abbreviation; the "Variable - " prefix is not counted toward
   * it.
   */
  private static final int DEFAULT_LENGTH = 30;

  public SelectTransformTargetAction(Composite parent, IMappingModel transformerModel, IEditorModelAware editorModel,
                                     EditorContext context, ITransformationTarget currentTarget) {
    super(buildLabel(currentTarget), parent);
    this.parent = parent;
    this.transformModel = transformerModel;
    this.editorModel = editorModel;
    this.context = context;
  }

  public void addAction(Action action) {
    getActions().add(action);
  }

  @Override
  public void runWithEvent(Event event) {
    // The previous menu is held so it can be disposed after the new one has been shown.
    Menu oldMenu = getMenu();
    createMenu(parent);

    // Target actions are appended to the shared action list, after any added through addAction.
    createActions();
    ArrayList<Action> actions = getActions();
    for (Action action : actions) {
      MenuItem menuItem = createMenuItem(action, SWT.CHECK);
      if (action instanceof SelectTransformTargetAction.TargetAction) {
        ITransformationTarget actionTarget = ((TargetAction) action).getTarget();
        // Targets are compared with equals, and a null target is never selected.
        if (actionTarget != null && actionTarget.equals(editorModel.getCurrentTarget())) {
          menuItem.setSelection(true);
        }
      }
    }

    super.runWithEvent(event);
    // When a previous menu exists, its items are disposed and the action list is cleared, so the
    // next run rebuilds the list from the model.
    deleteMenu(oldMenu);
  }

  private void createActions() {
    List<ITransformationTarget> targets = transformModel.getTargets();
    for (ITransformationTarget transformationTarget : targets) {
      addAction(new TargetAction(transformationTarget, editorModel, context));
    }
  }

  /**
   * For example, a 40-character label becomes its first 27 characters followed by "...", while a
   * 30-character label is kept whole. Variable targets get the "Variable - " prefix ahead of
   * either.
   */
  public static String buildLabel(ITransformationTarget target) {
    String name = target.getLabel();
    int idLength = name.length();
    StringBuilder label = new StringBuilder();
    LabelUtils.appendType(label, target);
    if (idLength <= DEFAULT_LENGTH) {
      label.append(name);
    } else {
      label.append(StringUtils.abbreviate(name, DEFAULT_LENGTH));
    }
    return label.toString();
  }

  private void deleteMenu(Menu menu) {
    // A missing or already disposed menu is left alone, and in that case the action list is not
    // cleared.
    if (menu == null || menu.isDisposed()) {
      return;
    }
    for (MenuItem menuItem : menu.getItems()) {
      menuItem.dispose();
    }
    getActions().clear();

    menu.dispose();
  }

  /**
   * Menu entry for one target: it shows an error icon when that target's editor reports errors,
   * and running it only fires a target-selected event.
   */
  public static class TargetAction extends DisposableAction {

    private ITransformationTarget target;
    private IEditorModelAware editorModel;
    private EditorContext context;

    public TargetAction(ITransformationTarget target, IEditorModelAware editorModel, EditorContext context) {
      this.target = target;
      this.editorModel = editorModel;
      this.context = context;
      if (haveErrors()) {
        this.setImageDescriptor(ImagesHelper.getImageDescriptor("icons/error.png"));
      }
      setText(LabelUtils.setActionLabel(target));
      // Every target action is marked checked; runWithEvent sets which menu item appears selected.
      this.setChecked(true);
    }

    /**
     * A target that has no editor counts as error-free.
     */
    private boolean haveErrors() {
      Optional<DFLEmbeddedEditor> editor = editorModel.getEditor(target);
      if (editor.isPresent()) {
        return editor.get().haveErrors();
      } else {
        return false;
      }
    }

    @Override
    public void run() {
      notifyTargetSelected();
    }

    private void notifyTargetSelected() {
      context.getEventBus().fireEvent(new TransformationTargetSelectedEvent(target));
    }

    public ITransformationTarget getTarget() {
      return target;
    }

    public void setTarget(ITransformationTarget target) {
      this.target = target;
    }
  }

}
