/*
 * Contract for a per-type fixed-width field editor: reload its controls, report its content type,
 * and build the edited element.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;
import org.mule.tooling.ui.widgets.treetable.ContentType;

public interface FixedWidthTypeEditor {
	
	void refresh();
	ContentType<MetadataType> getType();
	FixedWidthTableElement<?> getResult();
}
