package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

/**
 * Holds the flow node, Mule configuration, project and field editor that completion code reads
 * through the EvaluatorExtensionConfiguration type. Each instance is a plain holder whose values
 * are set once in the constructor and never changed. getObjectRef puts that construction behind a
 * reference.
 */
public class AutocompleteConfiguration implements EvaluatorExtensionConfiguration{

	private IMessageFlowNode node;
	private IMuleProject project;
	private MuleConfiguration muleConfiguration;
	private IFieldEditor fieldEditor;
	
	/**
	 * A reference that builds a new configuration on every read, so it always carries the
	 * context's current configuration and project.
	 */
	public static IObjectRef<AutocompleteConfiguration> getObjectRef(IMessageFlowNode node, AttributeContext context, IFieldEditor fieldEditor) {
		// The node and field editor are captured as passed to getObjectRef, while the
		// configuration and project are read from the context on each get call.
		return () -> new AutocompleteConfiguration(node, context.getMuleConfiguration(), context.getProject(), fieldEditor);
	}

	/**
	 * Values are stored as given, with no null checks, so each getter returns exactly what was
	 * passed in, null included.
	 */
	public AutocompleteConfiguration(
			IMessageFlowNode node, MuleConfiguration muleConfiguration, IMuleProject project, IFieldEditor fieldEditor) {
		super();
		this.node = node;
		this.muleConfiguration = muleConfiguration;
		this.project = project;
		this.fieldEditor = fieldEditor;
	}

	@Override
	public IMessageFlowNode getNode() {
		return node;
	}

	@Override
	public MuleConfiguration getMuleConfiguration() {
		return this.muleConfiguration;
	}

	@Override
	public IMuleProject getProject() {
		return this.project;
	}

	public IFieldEditor getFieldEditor() {
		return fieldEditor;
	}
	
}
