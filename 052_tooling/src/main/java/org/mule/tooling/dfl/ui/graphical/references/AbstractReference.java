/*
 * Represents a path of named segments, for example payload, items, name, and rebuilds it as a DFL
 * selection expression. Subclasses fill the protected segments list root first. getQName reads the
 * leaf, and toString joins each segment's own string with dots. createSelectionExpression nests
 * selector nodes, registering namespaces in the given document as it goes.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.StringSelector;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ListProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.XMLRepeatedElementProperty;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public abstract class AbstractReference {

	/**
	 * Root first: the first entry becomes the variable name and the last is the leaf.
	 */
	protected LinkedList<ISegment> segments = new LinkedList<>();

	public QName getQName() {
		// Throws NoSuchElementException when no segment has been added.
		return segments.getLast().getQName();
	}

	public LinkedList<ISegment> getSegments() {
		// Returns a new list, so callers may change it freely; the segment objects inside it are
		// shared.
		return new LinkedList<>(segments);
	}

	@Override
	public String toString() {
		return Joiner.on(".").join(segments);
	}

	/**
	 * Each later segment wraps the expression built so far as its data, so at least one segment is
	 * required. Segments payload, items (list), name give payload.items[0].name.
	 */
	public Expression createSelectionExpression(Document document) {
		VariableReference variableReference = DFLFactory.eINSTANCE.createVariableReference();
		LinkedList<ISegment> temporalSegments = getSegments();
		// Only the local part is used, so a namespace on the root segment is dropped.
		String firstSegmentName = temporalSegments.get(0).getQName().getLocalPart();
		variableReference.setReference(firstSegmentName);
		temporalSegments.removeFirst();
		Expression from = variableReference;
		int currentSegment = 0;
		int segmentSize = temporalSegments.size();
		for (ISegment segment : temporalSegments) {
			currentSegment++;
			boolean isDynamicSelector = false;
			QName qName = segment.getQName();
			DotSelector dotSelector = DFLFactory.eINSTANCE.createDotSelector();
			DynamicSelector dynamicSelector = DFLFactory.eINSTANCE.createDynamicSelector();
			dotSelector.setType(".");
			dotSelector.setData(from);
			Selector selector = null;
			Selector selectorObject;
			if (StringUtils.isNotEmpty(qName.getNamespaceURI())) {
				StringSelector stringSelector = DFLFactory.eINSTANCE.createStringSelector();
				// qName is replaced by the result, so the selector uses the prefix that
				// defineNamespace returns.
				qName = ScaffoldingHelper.defineNamespace(document, qName);
				DeclaredNamespace declaredNameSpace = DFLFactory.eINSTANCE.createDeclaredNamespace();
				declaredNameSpace.setName(qName.getPrefix());
				stringSelector.setNamespace(declaredNameSpace);
				selectorObject = stringSelector;
			} else {
				selectorObject = DFLFactory.eINSTANCE.createSimpleSelector();
			}
			Optional<AttributeSegmentProperty> attributeProperty = segment.getProperty(AttributeSegmentProperty.class);
			Optional<ListProperty> listProperty = segment.getProperty(ListProperty.class);
			String localPart = qName.getLocalPart();
			// A repeated-element flag wins over an attribute flag, which wins over a list flag.
			if (segment.hasProperty(XMLRepeatedElementProperty.class)) {
				dotSelector.setType(".*");
			} else if (attributeProperty.isPresent() && attributeProperty.get().isAttribute()) {
				dotSelector.setType(".@");
			} else if (listProperty.isPresent() && listProperty.get().isList()) {
				// currentSegment reaches segmentSize only on the final segment, so a list flag
				// there adds no [0] index.
				if (currentSegment < segmentSize) {
					isDynamicSelector = true;
					IntegerLiteral index = DFLFactory.eINSTANCE.createIntegerLiteral();
					index.setValue(BigDecimal.valueOf(0));
					dynamicSelector.setType("[");
					dynamicSelector.setData(dotSelector);
					dynamicSelector.setExpression(index);
				}
			}
			selectorObject.setName(DFLModelHelper.quoteIfNecessary(localPart));
			dotSelector.setSelector((SelectorOrFunction) selectorObject);
			from = isDynamicSelector ? dynamicSelector : dotSelector;
		}
		return from;
	}

}
