/*
 * A filter that lets everything through. Every model and every field answers CONTINUE, so the
 * whole metadata tree is scaffolded, and onEnd keeps no state.
 */
package org.mule.tooling.dfl.ui.scafflod;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

public class DefaultScaffoldingFilter implements IScaffoldingFilter {

	@Override
	public ScaffoldingActionType onStart(MetaDataModel model) {
		return ScaffoldingActionType.CONTINUE;
	}

	@Override
	public ScaffoldingActionType acceptField(MetaDataField model) {
		return ScaffoldingActionType.CONTINUE;
	}

	@Override
	public void onEnd(MetaDataModel metadataModel) {

	}

}
