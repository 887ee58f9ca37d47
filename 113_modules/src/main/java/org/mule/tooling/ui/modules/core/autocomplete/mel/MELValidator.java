/*
 * Checks the text of a MEL document against a message-flow node. A DefaultEvaluatorConfiguration
 * is built from the project, node and configuration and handed to ValidationUtils. validateAsync
 * runs that check on a new thread and hands the resulting status to a callback.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.DefaultEvaluatorConfiguration;
import org.mule.tooling.core.utils.ValidationUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;

public class MELValidator {

	private final IMuleProject muleProject;
	public static final String ID = "org.mule.tooling.ui.modules.core.autocomplete.mel.MELValidator";

	public MELValidator(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public void validateAsync(final IDocument document,final MuleConfiguration muleConfiguration, final IMessageFlowNode messageFlowNode,
	                          IStatusCallback callback) {
		// With no node there is nothing to validate, and the callback is never called.
		if(messageFlowNode == null) return;
		Runnable validate = new Runnable() {
			@Override
			public void run() {
				// The path lookup runs on the validation thread. A node the configuration cannot
				// place gets no validation and no callback.
				MulePath mulePath = muleConfiguration.getPathFor(messageFlowNode);
				if(mulePath != null){
					IStatus validateDocument = validateDocument(document,muleConfiguration,messageFlowNode);
					// The callback runs on the validation thread, not on the thread that called
					// validateAsync.
					callback.onResult(validateDocument);
				}
			}
		};
		
		Thread t = new Thread(validate,"MELValidator");
		t.start();
	}

	public interface IStatusCallback {

		void onResult(IStatus status);

	}

	public IStatus validateDocument(IDocument document, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode) {
		EvaluatorExtensionConfiguration configuration = new DefaultEvaluatorConfiguration(muleProject, messageFlowNode, muleConfiguration);
		
		// The whole document text is checked against the node's type, using a configuration built
		// fresh for each call.
		return new ValidationUtils(configuration).validate(document.get(),messageFlowNode.getType());
	}
}
