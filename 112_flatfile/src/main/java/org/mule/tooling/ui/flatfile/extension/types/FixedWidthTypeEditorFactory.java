/*
 * Declares a factory with one method that builds a FixedWidthTypeEditor under an SWT Composite for
 * a given table element.
 */
package org.mule.tooling.ui.flatfile.extension.types;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.flatfile.extension.FixedWidthTableElement;

public interface FixedWidthTypeEditorFactory {
	FixedWidthTypeEditor create(Composite parent,
			FixedWidthTableElement<?> element);
}
