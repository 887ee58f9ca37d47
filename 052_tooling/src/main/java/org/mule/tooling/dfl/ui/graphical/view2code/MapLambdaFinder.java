/*
 * Locates the map call whose input collection resolves to the same path as a given mapping node,
 * starting from a document's Content. Object literals, key-value pairs, enclosed elements and
 * parentheses forward the search to their child expression, and ++ concatenations search the left
 * operand before the right. A map call is matched by building a CodeReference for its input from
 * the evaluation context. Each case returns the matching BinaryFunction or null, and object
 * elements are tried in order until one yields a result.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.LinkedList;

import org.eclipse.emf.common.util.EList;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.CodeReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;

public class MapLambdaFinder extends DFLSwitch<BinaryFunction> {

	/**
	 * Its reference segments are the path that a map's input must equal.
	 */
	private MappingNode mappingNode;
	/**
	 * Used only to resolve a map's input expression into a CodeReference.
	 */
	private GraphicalEvaluationContext context;

	public MapLambdaFinder(final GraphicalEvaluationContext context, final MappingNode mappingNode) {
		this.context = context;
		this.mappingNode = mappingNode;
	}

	/*
	 * Returns null when no map over the variable of the current mappingNode is
	 * found.
	 */
	@Override
	public BinaryFunction caseContent(Content object) {
		Expression expression = object.getElement();
		BinaryFunction mapLamba = null;
		if (expression != null) {
			mapLamba = (BinaryFunction) doSwitch(expression);
		}
		return mapLamba;
	}

	@Override
	public BinaryFunction caseEnclosedExpression(EnclosedExpression object) {
		if (object.getExpression() instanceof Expression) {
			return (BinaryFunction) doSwitch(object.getExpression());
		}
		return null;
	}

	@Override
	public BinaryFunction caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {

		BinaryFunction mapLamba = null;

		ObjectPattern pattern = object.getPattern();

		if (pattern instanceof ObjectElements) {

			EList<ObjectElement> elements = ((ObjectElements) pattern).getObjectElements();

			for (ObjectElement objectElement : elements) {
				// Stops calling doSwitch once an element has produced a map.
				if (mapLamba == null) {
					mapLamba = (BinaryFunction) doSwitch(objectElement);
				}
			}

			return mapLamba;
		}

		return mapLamba;
	}

	@Override
	public BinaryFunction caseKeyValuePair(KeyValuePair object) {
		// Searches only the value; the key itself is never inspected.
		return (BinaryFunction) doSwitch(object.getValue());
	}

	@Override
	public BinaryFunction caseEnclosedObjectElement(EnclosedObjectElement object) {
		if (object.getExpression() instanceof Expression) {
			return (BinaryFunction) doSwitch(object.getExpression());
		}
		return null;
	}

	@Override
	public BinaryFunction caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
		return (BinaryFunction) doSwitch(object.getObjectElement());
	}

	@Override
	public BinaryFunction caseBinaryFunction(BinaryFunction object) {

		if (object.getFunctionName() instanceof VariableReference) {
			String variableName = ((VariableReference) object.getFunctionName()).getReference();
			switch (variableName) {
			case "++": {
				Expression left = object.getElement();
				ClojureOperatorOrOrExpression function = object.getFunction();
				BinaryFunction mapLamba;
				// The right operand of ++ is either an or-expression or a closure operator; both
				// branches search left first, so a matching map on the left wins.
				if (function.getOrExpression() != null) {
					Expression right = function.getOrExpression();
					// First search on the left list
					mapLamba = (BinaryFunction) doSwitch(left);
					// If nothing was found on the left list, search on the right list
					if (mapLamba == null) {
						mapLamba = (BinaryFunction) doSwitch(right);
					}
				} else {
					ClojureOperator right = function.getClojureOperator();
					// First search on the left list
					mapLamba = (BinaryFunction) doSwitch(left);
					// If nothing was found on the left list, search on the right list
					if (mapLamba == null) {
						mapLamba = (BinaryFunction) doSwitch(right);
					}
				}
				return mapLamba;
			}
			case "map": {
				BinaryFunction mapLamba = null;

				// Example: for a source node whose path has the segments payload and items, a map
				// over payload.items matches, while a map over payload.orders does not.
				CodeReference codeReference = CodeReference.of(context, 
				object.getElement());
				// The map matches when it iterates over the source node's path
				LinkedList<ISegment> sourceSegments = mappingNode.getReference().getSegments();
				LinkedList<ISegment> codeSegments = codeReference.getSegments();
				boolean isSourceBeingUseInMap = MappingUtils.compareSegments(sourceSegments, codeSegments);
				if (isSourceBeingUseInMap) {
					mapLamba = object;
				}

				// A non-matching map returns null without searching its lambda, so maps nested
				// inside it are not found here.
				return mapLamba;
			}
			}
		}

		// Any other function name falls back to the inherited BinaryFunction case.
		return (BinaryFunction) super.caseBinaryFunction(object);

	}

}
