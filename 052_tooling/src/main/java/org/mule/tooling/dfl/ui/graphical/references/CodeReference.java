/*
 * Builds a path of segments from parsed DFL code, either from the nodes a CodeStructureManager
 * lists or by walking an expression back to its root through an evaluation context. Both ways add
 * segments with LinkedList.push, which inserts at the front, so the object met last ends up as the
 * first segment. The recursive walk resolves variables against per-frame bindings and steps one
 * frame lower for lambda collections and function arguments. It keeps a stack of visited (frame,
 * object) pairs to stop cycles.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyExpression;
import org.mule.tooling.dfl.dFL.SelectorWithNameSpace;
import org.mule.tooling.dfl.dFL.SimpleSelector;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.code2view.CodeStructureManager;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ISegmentProperty;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.utils.Pair;

public class CodeReference extends AbstractReference {

	/**
	 * Instances come only from the of factories, which fill segments right after construction.
	 */
	private CodeReference() {
	}

	/**
	 * Each listed node is pushed to the front, so the last listed key or attribute becomes the
	 * first segment; other node kinds add nothing.
	 */
	public static CodeReference of(CodeStructureManager structureManager) {

		CodeReference reference = new CodeReference();
		buildSegments(structureManager, reference);
		return reference;
	}

	public static CodeReference of(GraphicalEvaluationContext context, EObject object) {
		CodeReference reference = new CodeReference();
		// Starts at frame index getFrameCount(); lambda and function cases lower it by one.
		buildSegments(context, context.getFrameCount(), object, reference);
		// A trailing .@ selector marks the leaf as an attribute; the selector's name is pushed
		// before its data, so it ends up as the last segment.
		if (object instanceof DotSelector selector) {
			String type = selector.getType();
			if (".@".equals(type)) {
				reference.segments.getLast().addProperty(new AttributeSegmentProperty());

			}
		}
		return reference;
	}

	private static void buildSegments(CodeStructureManager structureManager, CodeReference reference) {
		for (Iterator<EObject> iterator = structureManager.getNodes().iterator(); iterator.hasNext();) {
			EObject node = iterator.next();
			if (node instanceof Key key) {
				KeyExpression keyExpression = key.getValue();
				StringBuilder sb = new StringBuilder();
				// The key text is rebuilt from the visible tokens of the key expression, skipping
				// hidden leaves.
				for (ILeafNode leafNode : NodeModelUtils.getNode(keyExpression).getLeafNodes()) {
					if (!leafNode.isHidden()) {
						sb.append(leafNode.getText());
					}
				}
				String name = sb.toString();
				String namespace = "";
				DeclaredNamespace declaredNamespace = key.getNamespace();
				// An unknown prefix falls back to the empty namespace rather than null, since
				// CodeSegment trims the namespace.
				if (declaredNamespace != null) {
					namespace = structureManager.getNamespaces().get(declaredNamespace.getName());
					namespace = namespace != null ? namespace : "";
				}
				reference.segments.push(new CodeSegment(name, namespace));
			} else if (node instanceof Attribute) {
				List<ISegmentProperty> segmentProperties = Lists.newArrayList();
				segmentProperties.add(new AttributeSegmentProperty());
				Attribute attribute = (Attribute) node;
				if (attribute.getName() != null) {
					reference.segments.push(new CodeSegment(attribute.getName(), segmentProperties));
				}
			}
		}
	}

	/**
	 * When we try to build the segments for an object we need to go recursively to
	 * it's containers. Some of the containers will know the name of the element but
	 * others (like the function ones) will need to know the previous container of
	 * this object.
	 */
	private static void buildSegments(GraphicalEvaluationContext context, int frameIndex, EObject currentObject,
			CodeReference reference) {
		Stack<Pair<Integer, EObject>> prevSteps = new Stack<>();
		buildSegments(context, frameIndex, currentObject, reference, prevSteps);
	}

	private static void buildSegments(GraphicalEvaluationContext context, int frameIndex, EObject currentObject,
			CodeReference reference, Stack<Pair<Integer, EObject>> prevSteps) {
		if (currentObject instanceof Content) {
			// Content adds no segment
		} else if (currentObject instanceof ClojureOperatorOrOrExpression clojureOperatorOrOrExpression) {
			EObject expression = clojureOperatorOrOrExpression.eContainer();
			buildSegmentIfNew(context, frameIndex, expression, reference, prevSteps);
		} else if (DflFactoryUtils.isFunctionNamed(currentObject, "map")) {
			BinaryFunction lambda = (BinaryFunction) currentObject;
			Expression element = lambda.getElement();
			// The path continues through the collection the lambda is applied to, looked up one
			// frame lower; filter and distinctBy below do the same.
			buildSegmentIfNew(context, frameIndex - 1, element, reference, prevSteps);
		} else if (DflFactoryUtils.isFunctionNamed(currentObject, "filter")) {
			BinaryFunction lambda = (BinaryFunction) currentObject;
			Expression element = lambda.getElement();
			buildSegmentIfNew(context, frameIndex - 1, element, reference, prevSteps);
		} else if (DflFactoryUtils.isFunctionNamed(currentObject, "distinctBy")) {
			BinaryFunction lambda = (BinaryFunction) currentObject;
			Expression element = lambda.getElement();
			buildSegmentIfNew(context, frameIndex - 1, element, reference, prevSteps);
		} else if (currentObject instanceof DotSelector selector) {
			// Selector first, then data: each pushes to the front, so payload.a.b yields payload,
			// a, b.
			buildSegmentIfNew(context, frameIndex, selector.getSelector(), reference, prevSteps);
			buildSegmentIfNew(context, frameIndex, selector.getData(), reference, prevSteps);

		} else if (currentObject instanceof DynamicSelector dynamicSelector) {
			// Only the data is followed, so an index such as [0] adds no segment.
			buildSegmentIfNew(context, frameIndex, dynamicSelector.getData(), reference, prevSteps);
		} else if (currentObject instanceof VariableReference variable) {
			String variableReference = variable.getReference();
			// A variable bound to a model object in this frame is followed through that object; an
			// unbound one becomes a root segment named after the variable.
			EObject variableValue = (EObject) context.getVariables(frameIndex).get(variableReference);
			if (variableValue != null) {
				buildSegmentIfNew(context, frameIndex, variableValue, reference, prevSteps);
			} else {
				if (variableReference != null) {
					reference.segments.push(new CodeSegment(variableReference));
				}
			}
		} else if (currentObject instanceof DollarVariable) {
			EObject variableValue = (EObject) context.getVariables(frameIndex).get("$");
			buildSegmentIfNew(context, frameIndex, variableValue, reference, prevSteps);
		} else if (currentObject instanceof SimpleSelector simpleSelector) {
			reference.segments.push(new CodeSegment(simpleSelector.getName()));
		} else if (currentObject instanceof SelectorWithNameSpace selectorWithNamespace) {
			DeclaredNamespace namespace = selectorWithNamespace.getNamespace();
			String prefix = namespace.getName();
			Map<String, String> namespaces = context.getNamespaces();
			// A prefix missing from the context's namespaces yields an empty namespace URI.
			String namespaceUri = namespaces.get(prefix);
			reference.segments
					.push(new CodeSegment(selectorWithNamespace.getName(), namespaceUri != null ? namespaceUri : ""));
		} else if (currentObject instanceof FunctionCall functionCall) {
			// Every argument is walked one frame lower, so each contributes its own segments to
			// the same path.
			for (Expression element : functionCall.getParameters()) {
				buildSegmentIfNew(context, frameIndex - 1, element, reference, prevSteps);
			}
		}
	}

	private static void buildSegmentIfNew(GraphicalEvaluationContext context, int frameIndex, EObject currentObject,
			CodeReference reference, Stack<Pair<Integer, EObject>> prevSteps) {
		// Skips a (frame, object) pair already on the current recursion path, which stops a cycle
		// through variable bindings. Popping afterwards lets the same pair be visited again from a
		// different branch.
		if (!prevSteps.contains(Pair.of(frameIndex, currentObject))) {
			prevSteps.push(Pair.of(frameIndex, currentObject));
			buildSegments(context, frameIndex, currentObject, reference, prevSteps);
			prevSteps.pop();
		}
	}

}
