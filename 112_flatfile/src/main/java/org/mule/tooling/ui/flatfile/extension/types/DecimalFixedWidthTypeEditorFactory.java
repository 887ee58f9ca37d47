/*
 * Creates decimal editors for a fixed-width table. Each new DecimalFixedWidthTypeEditor receives
 * the content type fixed at construction, the parent composite and the element to edit.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class DecimalFixedWidthTypeEditorFactory implements FixedWidthTypeEditorFactory {
	
	private ContentType<MetadataType> type;
	
	public DecimalFixedWidthTypeEditorFactory(ContentType<MetadataType> type){
		this.type = type;
	}
	
	
	
	@Override
	public FixedWidthTypeEditor create(Composite parent, FixedWidthTableElement<?> element) {
		return new DecimalFixedWidthTypeEditor(parent, element, this.type);
	}

}
