/*
 * Lays out a label above a bordered DataWeave embedded editor in a single column.
 * UpdateExpressionController fills it in through getLabel and getEditor.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.UndefinedDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.DFLEditorHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;

public class UpdateExpressionEditor extends Composite {

  private Label label;
  private DFLEmbeddedEditor editor;

  public UpdateExpressionEditor(Composite parent, int style) {
    super(parent, style);
    GridLayoutFactory.fillDefaults().applyTo(this);
    createControl(this);
  }

  private void createControl(final Composite parent) {
    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    // The editor context holds the current Mule project and a new EventBus. Its other arguments
    // are null.
    EditorContext editorContext = new EditorContext(muleProject, null, null, new EventBus(), null, null, null);

    // The label is created before the editor composite, so it sits above the editor in the
    // single-column grid.
    label = new Label(parent, SWT.NONE);
    SilentRunner.run(() -> {
      Composite editorComposite = new Composite(parent, SWT.BORDER);
      editorComposite.setLayout(new FillLayout());
      // Created empty, with an undefined DataSense provider and its own ErrorManager. The
      // controller sets the text afterwards.
      editor = DFLEditorHelper.createEditor(editorComposite, "", new UndefinedDataSenseProvider(), editorContext, new ErrorManager());
      GridDataFactory.fillDefaults().grab(true, true).applyTo(editorComposite);
    });
  }


  public DFLEmbeddedEditor getEditor() {
    return editor;
  }

  public Label getLabel() {
    return label;
  }

}
