/*
 * Creates boolean fixed-width editors: the content type given at construction is kept and handed
 * to every editor made by create, along with the parent composite and the element to edit.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class BooleanFixedWidthTypeEditorFactory implements FixedWidthTypeEditorFactory {

	private ContentType<MetadataType> type;
	
	public BooleanFixedWidthTypeEditorFactory(ContentType<MetadataType> type) {
		this.type = type;
	}
	
	@Override
	public FixedWidthTypeEditor create(Composite parent, FixedWidthTableElement<?> element) {
		return new BooleanFixedWidthTypeEditor(parent, element, type);
	}

}
