/*
 * Builds the replacement text for an attribute completion: it ignores the proposal's own text and
 * asks the stored field for its name string with an "@" prefix.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;
import org.mule.tooling.dfl.ui.contentassist.FieldWithPath;

public class AttrSelectorApplier extends ReplacementTextApplier {

	private FieldWithPath attribute;

	public AttrSelectorApplier(FieldWithPath field) {
		attribute = field;
	}

	@Override
	public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
		return attribute.getNameStringWithPrefix("@");
	}

}
