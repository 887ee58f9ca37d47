/*
 * Supplies DataSense metadata to the editor from two metadata providers and a transformation
 * target, all fixed at construction. Input metadata is returned as the provider itself, while
 * output metadata is computed again on each request.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.TransformationTarget;

public class DefaultDataSenseProvider implements IDataSenseProvider {

	private IMetaDataProvider outputMetadata;
	private IMetaDataProvider inputMetadata;
	private TransformationTarget target;

	public DefaultDataSenseProvider(IMetaDataProvider inputMetadata, TransformationTarget target, IMetaDataProvider expectedOutput) {
		this.target = target;
		this.outputMetadata = expectedOutput;
		this.inputMetadata =  inputMetadata;
	}

	@Override
	public MetaDataModel getOutputMetadata() {
		// Reads the expected-output provider on every call and passes the result through the
		// target's select, so no output model is cached here.
		return target.select(outputMetadata.getMetadata());
	}

	public IMetaDataProvider getInputMetadata() {
		return inputMetadata;
	}

	public boolean isDataSenseAvailable() {
		return true;
	}
	
	
	
}
