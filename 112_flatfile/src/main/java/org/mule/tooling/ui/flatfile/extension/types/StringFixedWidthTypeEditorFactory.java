/*
 * Builds string editors for a fixed-width table, passing one stored content type to each editor
 * along with the parent widget and table element.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class StringFixedWidthTypeEditorFactory implements FixedWidthTypeEditorFactory {

  private ContentType<MetadataType> type;

  public StringFixedWidthTypeEditorFactory(ContentType<MetadataType> type) {
    this.type = type;
  }

  @Override
  public FixedWidthTypeEditor create(Composite parent, FixedWidthTableElement<?> fixedWidthTableElement) {
    // Each call makes a new editor, and every editor this factory builds shares the same type.
    return new StringFixedWidthTypeEditor(parent, fixedWidthTableElement, type);
  }
}
