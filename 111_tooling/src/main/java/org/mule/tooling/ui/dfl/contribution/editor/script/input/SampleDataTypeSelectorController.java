/*
 * Presenter for the sample-data format dialog. handle binds the editor and preselects XML. onSave
 * copies the editor's chosen format into result, and getResult hands it back afterwards. Until
 * onSave runs, result stays null.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;

public class SampleDataTypeSelectorController
        implements ISimpleDialogEditorPresenter<SampleDataTypeSelectorEditor> {

  private SampleDataTypeSelectorEditor editor;
  private MetadataFormat result;

  @Override
  public void handle(SampleDataTypeSelectorEditor editor) {
    this.editor = editor;
    editor.setSelection(MetadataFormat.XML);
  }

  public boolean onSave() {
    result = editor.getResult();
    return true;
  }

  public boolean onCancel() {
    return true;
  }

  public MetadataFormat getResult() {
    return result;
  }

}
