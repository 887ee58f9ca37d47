/*
 * Searches a parsed DFL expression tree for the key-value pair whose key matches a given qualified
 * name and returns it wrapped in a KeyValuePairContainer. Object literals, enclosed elements,
 * parentheses, lambdas and closure operators pass the search down to their child expression, and
 * the ++ and map functions steer it into their operands. The first match found wins. Every result
 * is an Optional, and the doSwitch override turns a missing result into empty.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.EnclosedExpression;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;

public class KeyValuePairContainerFinder extends DFLSwitch<Optional<KeyValuePairContainer>> {

	/**
	 * The key name to look for; it is fixed when the finder is built, so one instance searches for
	 * one name.
	 */
	private QName qName;

	public KeyValuePairContainerFinder(QName qName) {
		this.qName = qName;
	}

	@Override
	public Optional<KeyValuePairContainer> caseMultipleKeyValuePairObj(MultipleKeyValuePairObj object) {

		Optional<KeyValuePairContainer> result = Optional.empty();

		ObjectPattern pattern = object.getPattern();

		if (pattern instanceof ObjectElements) {
			for (ObjectElement element : ((ObjectElements) pattern).getObjectElements()) {
				// Once a pair is found the remaining elements are skipped, so with duplicate keys
				// the earliest one in source order is returned.
				if (!result.isPresent()) {
					result = doSwitch(element);
				}
			}
		}

		return result;
	}

	@Override
	public Optional<KeyValuePairContainer> caseEnclosedObjectElement(EnclosedObjectElement object) {
		Optional<KeyValuePairContainer> result = Optional.empty();

		// Only two element shapes are searched: a bare expression with no value, attributes or
		// condition, and an expression guarded by a condition with no value; any other shape
		// yields empty.
		if ((object.getValue() == null) && (object.getAttributes() == null) && (object.getCondition() == null)) {
			result = doSwitch(object.getExpression());
		} else if ((object.getExpression() != null) && (object.getCondition() != null) && (object.getValue() == null)) {
			result = doSwitch(object.getExpression());
		}

		return result;
	}

	@Override
	public Optional<KeyValuePairContainer> caseKeyValuePair(KeyValuePair object) {
		Optional<KeyValuePairContainer> result = Optional.empty();
		// A pair whose key does not match ends the search on this branch without looking inside
		// its value.
		if (GraphicalToolHelper.compareKey(object.getKey(), qName)) {
			result = Optional.of(new KeyValuePairContainer(object));
		}
		return result;
	}

	@Override
	public Optional<KeyValuePairContainer> caseClojureOperator(ClojureOperator object) {
		return doSwitch(object.getExpression());
	}

	@Override
	public Optional<KeyValuePairContainer> caseLambdaLiteral(LambdaLiteral object) {
		return doSwitch(object.getExpression());
	}

	@Override
	public Optional<KeyValuePairContainer> caseClojureOperatorOrOrExpression(ClojureOperatorOrOrExpression object) {
		// Prefers the or-expression side and falls back to the closure operator only when the
		// or-expression is null.
		if (object.getOrExpression() != null) {
			return doSwitch(object.getOrExpression());
		} else {
			return doSwitch(object.getClojureOperator());
		}
	}

	@Override
	public Optional<KeyValuePairContainer> caseBinaryFunction(BinaryFunction object) {

		ClojureOperatorOrOrExpression function = object.getFunction();

		if (object.getFunctionName() instanceof VariableReference) {
			String variableName = ((VariableReference) object.getFunctionName()).getReference();
			switch (variableName) {
			case "++": {
				Expression left = object.getElement();
				ClojureOperatorOrOrExpression right = object.getFunction();

				// First search on the left list
				Optional<KeyValuePairContainer> result = doSwitch(left);

				// If nothing was found on the left list, search on the right list
				if (!result.isPresent()) {
					result = doSwitch(right);
				}

				return result;
			}
			// For map only the function argument is searched, not the collection being mapped, so
			// pairs are found inside the per-item lambda.
			case "map":
				return doSwitch(function);
			}
		}

		return super.doSwitch(object);

	}

	@Override
	public Optional<KeyValuePairContainer> caseSingleKeyValuePairObj(SingleKeyValuePairObj object) {
		return doSwitch(object.getObjectElement());
	}

	@Override
	public Optional<KeyValuePairContainer> caseEnclosedExpression(EnclosedExpression object) {
		return doSwitch(object.getExpression());
	}

	@Override
	public Optional<KeyValuePairContainer> doSwitch(EObject eObject) {
		Optional<KeyValuePairContainer> doSwitch = super.doSwitch(eObject);
		// A null from the inherited switch, which occurs when no case handles the node, becomes
		// empty here so callers can test isPresent without a null check.
		if (doSwitch == null) {
			doSwitch = Optional.empty();
		}
		return doSwitch;
	}

}
