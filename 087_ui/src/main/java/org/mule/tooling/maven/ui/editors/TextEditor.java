/*
 * A single-line text editor that holds one key and the text typed for it. It can save both as an
 * AssetMetadataEditorConfiguration or load them back from one. createControls must run before load
 * or updateValue, because both write to the Text widget it creates.
 */
package org.mule.tooling.maven.ui.editors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.ui.IPublishToExchangeEditorValidator;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;

public class TextEditor extends DynamicContentEditor implements DynamicContent, IPublishToExchangeEditorValidator {

  private Text valueText;
  private String selectedKey;

  /**
   * Saving pairs the current key with the last typed value. Loading replaces both fields and then
   * pushes the value into the widget.
   */
  private class TextPersistenceStrategy implements TablePersistenceStrategy<AssetMetadataEditorConfiguration> {

    @Override
    public AssetMetadataEditorConfiguration save() {
      return new AssetMetadataEditorConfiguration(selectedKey, currentValue);
    }

    @Override
    public void load(AssetMetadataEditorConfiguration parameters) {
      selectedKey = parameters.getId();
      currentValue = parameters.getFirstValue();
      updateValue();
    }
  }

  private String currentValue = "";

  public void createControls(Composite parent) {
    Composite editorWrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorWrapper);
    GridDataFactory.fillDefaults().grab(true, false).indent(23, 0).applyTo(editorWrapper);
    valueText = new Text(editorWrapper, SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(valueText);
    // Each edit copies the text into currentValue before listeners are notified, so a later save
    // returns the latest text.
    valueText.addModifyListener(event -> {
      this.currentValue = valueText.getText();
      notifyListeners();
    });
  }

  /**
   * Each call returns a new strategy, but every instance reads and writes this editor's shared
   * fields.
   */
  public TablePersistenceStrategy<AssetMetadataEditorConfiguration> getPersistenceStrategy() {
    return new TextPersistenceStrategy();
  }

  public void updateValue() {
    valueText.setText(currentValue);
  }

  @Override
  public boolean isValid() {
    // Both empty text and whitespace-only text such as "  " count as invalid.
    return !valueText.getText().isBlank();
  }
}
