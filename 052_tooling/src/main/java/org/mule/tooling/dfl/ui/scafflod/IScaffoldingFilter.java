package org.mule.tooling.dfl.ui.scafflod;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

public interface IScaffoldingFilter {

	/**
	 * SKIP leaves out one field, STOP ends the object being written, and CONTINUE writes it.
	 */
	enum ScaffoldingActionType{SKIP, STOP, CONTINUE }
	ScaffoldingActionType onStart(MetaDataModel model);
	void onEnd(MetaDataModel model);
	ScaffoldingActionType acceptField(MetaDataField field);

}
