/*
 * Gives actions access to the editor state of the mapping view: the current target, its embedded
 * editor and two-way handler, and per-target lookups that return an empty Optional when a target
 * has no editor or editor model.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.Optional;

import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.TransformerEditorModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;

public interface IEditorModelAware {

  public ITransformationTarget getCurrentTarget();

  public DFLEmbeddedEditor getCurrentEditor();

  public TwoWayHandler getCurrentTwoWayHandler();

  public Optional<DFLEmbeddedEditor> getEditor(ITransformationTarget transformationTarget);

  public Optional<TransformerEditorModel> getEditorModel(ITransformationTarget transformationTarget);
}
