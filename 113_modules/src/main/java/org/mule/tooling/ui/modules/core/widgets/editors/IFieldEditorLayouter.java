/*
 * Computes a label size and accepts a size to apply to the label.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

public interface IFieldEditorLayouter {

	int computeLabelSize ();
	void updateLabelSize (int size);
}
