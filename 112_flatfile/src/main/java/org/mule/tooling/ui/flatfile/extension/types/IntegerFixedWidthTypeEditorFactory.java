/*
 * Creates an integer editor for each element it is given, passing every editor the content type
 * supplied to this factory's constructor.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class IntegerFixedWidthTypeEditorFactory implements FixedWidthTypeEditorFactory {

  private ContentType<MetadataType> type;

  public IntegerFixedWidthTypeEditorFactory(ContentType<MetadataType> type) {
    this.type = type;
  }

  @Override
  public FixedWidthTypeEditor create(Composite parent, FixedWidthTableElement<?> element) {
    return new IntegerFixedWidthTypeEditor(parent, element, type);
  }
}
