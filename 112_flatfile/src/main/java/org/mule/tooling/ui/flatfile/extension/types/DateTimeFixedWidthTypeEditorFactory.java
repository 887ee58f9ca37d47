/*
 * Creates date-time fixed-width editors bound to the single content type given at construction,
 * and passes each call's parent composite and table element straight through.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public class DateTimeFixedWidthTypeEditorFactory implements FixedWidthTypeEditorFactory
{
	private ContentType<MetadataType> type;

	public DateTimeFixedWidthTypeEditorFactory(ContentType<MetadataType> type)
	{
		this.type = type;
	}

	public FixedWidthTypeEditor create(Composite parent, FixedWidthTableElement<?> element)
	{
		return new DateTimeFixedWidthTypeEditor(parent, element, type);
	}

}
