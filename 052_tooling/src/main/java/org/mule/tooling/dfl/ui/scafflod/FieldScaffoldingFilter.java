/*
 * Limits scaffolding to a chosen set of fields. Models always continue, and a field is kept only
 * when the given list contains it.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.List;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

public class FieldScaffoldingFilter implements IScaffoldingFilter {

	private List<MetaDataField> fields;

	public FieldScaffoldingFilter(List<MetaDataField> fields) {
		this.fields = fields;
	}

	@Override
	public ScaffoldingActionType onStart(MetaDataModel model) {
		return ScaffoldingActionType.CONTINUE;
	}

	@Override
	public ScaffoldingActionType acceptField(MetaDataField model) {
		// List.contains calls equals on the passed field. The scaffolder passes
		// MetaDataFieldDecorator instances, so list entries match only if they are decorators with
		// the same field and path.
		return fields.contains(model) ? ScaffoldingActionType.CONTINUE : ScaffoldingActionType.SKIP;
	}

	@Override
	public void onEnd(MetaDataModel metadataModel) {
	}

}
