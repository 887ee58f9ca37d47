/*
 * Checks the processing-strategy attribute of a flow element and reports problems through an
 * IProblemReporter, with each problem pointing at the attribute value's text range. validate first
 * checks for an asynchronous strategy, named directly or through a sibling asynchronous strategy
 * element with that name; if so, it flags each child element that uses a request-response exchange
 * pattern. Then, unless the value is a built-in strategy token, it requires a matching named
 * processing-strategy among the global entries supplied by the AttributeContext. The context also
 * supplies the project's server definition, which decides whether non-blocking counts as built-in.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class ProcessingStrategyValidator {

	/**
	 * Source of the global entries and of the project; the reference lookups and the version check
	 * read it, so a validator built with the no-argument constructor has none.
	 */
	private AttributeContext context;

	public ProcessingStrategyValidator() {
		this(null);
	}

	public ProcessingStrategyValidator(AttributeContext context) {
		this.context = context;
	}

	/**
	 * number is passed unchanged to every report. The incompatibility check can add one problem
	 * per request-response child, then the reference check adds at most one more, so a single call
	 * may produce several problems.
	 */
	public void validate(DomainEditingModelObject thisNode, IProblemReporter reporter, int number, IDocumentAttributeNode processingStrategyNode) {

		String processingStrategyValue = processingStrategyNode.getAttributeValue();

		if (areProcessingStrategyIncompatibleInFlow(thisNode, processingStrategyValue)) {
			validateStrategyIncompatibilities(thisNode, reporter, number, processingStrategyNode, processingStrategyValue);
		}

		if (!isReservedProcessingStrategyToken(processingStrategyValue)) {
			// Both lookups must succeed: the first matches GlobalElement entries whose type
			// contains processing-strategy, the second matches MessageFlowNode entries in the core
			// schema namespace; failing either reports status 4.
			if (!isProcessingStrategyReferenceValid(thisNode, processingStrategyValue) || !findReferenceInGlobalElements(processingStrategyValue)) {
				report(reporter, 4, processingStrategyNode, "Referenced processed strategy can not be found", number);
			}
		}
	}

	private boolean isReservedProcessingStrategyToken(String processingStrategyValue) {
		// A server at 3.7.0 or later also accepts non-blocking, so non-blocking against an older
		// server falls through to the reference lookups.
		if (isRuntime37OrHigher()) {
			return CoreUtils.equalsAny(processingStrategyValue, new Object[] { "synchronous", "asynchronous", "queued-thread-per-processor", "queued-asynchronous", "thread-per-processor", "non-blocking" });
		} else {
			return CoreUtils.equalsAny(processingStrategyValue, new Object[] { "synchronous", "asynchronous", "queued-thread-per-processor", "queued-asynchronous", "thread-per-processor" });
		}
	}

	private boolean isRuntime37OrHigher() {
		// Any exception while reaching the server definition, including a missing context or
		// project, yields false, so the older token set is used.
		try {
			final int compareVersionTo = this.context.getProject().getServerDefinition().compareVersionTo("3.7.0");
			if (compareVersionTo >= 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private boolean findReferenceInGlobalElements(String processingStrategyValue) {
		List<IMessageFlowEntity> globalEntries = this.context.getGlobalEntries();
		for(IMessageFlowEntity global  : globalEntries) {
			if (global instanceof MessageFlowNode) {
				MessageFlowNode node = (MessageFlowNode) global;
				String type = node.getType();
				// Only core-namespace types whose name contains processing-strategy qualify, and
				// the name comparison is case-sensitive.
				if (type.startsWith("http://www.garletia.org/schema/mule/core/") && type.contains("processing-strategy")) {
					final String name = PropertiesUtils.getPropertyValue(node.getProperties(), "name");
					if (name != null && name.equals(processingStrategyValue)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isProcessingStrategyReferenceValid(DomainEditingModelObject node, String processingStrategy) {
		final List<IMessageFlowEntity> entries = this.context.getGlobalEntries();

		for (IMessageFlowEntity e : entries) {
			if (e instanceof GlobalElement) {
				GlobalElement ge = (GlobalElement) e;
				// Skips entries lacking a type or a name value, so the reads below never see null.
				if ((ge.getType() != null) && (ge.getProperties().getProperty("name") != null) && (ge.getProperties().getProperty("name").getValue() != null)) {
					final String type = ge.getType();
					final String name = ge.getProperties().getProperty("name").getValue();
					if (type.contains("processing-strategy") && processingStrategy.equals(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void validateStrategyIncompatibilities(DomainEditingModelObject thisNode, IProblemReporter reporter, int number, IDocumentAttributeNode strategyNode,
			String strategy) {
		for (IDocumentElementNode childNode : thisNode.getChildNodes()) {
			IDocumentAttributeNode exchangePatternAttribute = childNode.getDocumentAttribute("exchange-pattern");

			// Only request-response, in any case, conflicts; children without the attribute are
			// ignored. Each matching child gets its own status 1 problem naming the flow, the
			// strategy and the child's tag.
			if (exchangePatternAttribute != null && exchangePatternAttribute.getAttributeValue().equalsIgnoreCase("request-response")) {
				String flowName = thisNode.getDocumentAttribute("name").getAttributeValue();
				String endpointName = childNode.getXMLTagName();

				String message = NLS.bind(Messages.FlowMuleElement_InvalidFlowProcessingStrategyMessage, new Object[] { flowName, strategy, endpointName });

				report(reporter, 1, strategyNode, message, number);
			}
		}
	}

	private boolean areProcessingStrategyIncompatibleInFlow(DomainEditingModelObject node, String processingStrategy) {
		// Built-in asynchronous tokens conflict directly; otherwise the value may name a sibling
		// asynchronous strategy element under this node's parent, compared ignoring case.
		if (processingStrategy.equalsIgnoreCase("asynchronous") || processingStrategy.equalsIgnoreCase("queued-asynchronous") ) {
			return true;
		}

		for (IDocumentElementNode globalNode : node.getParentNode().getChildNodes()) {
			boolean isAsynchronousNode = CoreUtils.equalsAny(globalNode.getXMLTagName(), new Object[] { "asynchronous-processing-strategy", "queued-asynchronous-processing-strategy" });
			if ((isAsynchronousNode) && (globalNode.getDocumentAttribute("name") != null)) {
				if (processingStrategy.equalsIgnoreCase(globalNode.getDocumentAttribute("name").getAttributeValue())) {
					return true;
				}
			}
		}
		return false;
	}

	private void report(IProblemReporter reporter, int status, IDocumentAttributeNode node, String message, int number) {
		// The problem spans the attribute value only: with offset 40 and length 5 the range is 40
		// to 45.
		int start = node.getValueOffset();
		int end = node.getValueOffset() + node.getValueLength();

		reporter.accept(status, start, end, message, number);
	}
}
