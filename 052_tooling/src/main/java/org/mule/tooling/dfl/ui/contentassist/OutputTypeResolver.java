/*
 * Finds the expected output type, or the output field, at a point in a DFL transformation body.
 * getPath walks from a model node up through its containers, dispatching by type to the getData
 * overloads, and builds a list of path segments: object keys, array levels, and XML-style array
 * levels from map calls. resolve and resolveField then apply those segments one by one to a given
 * output type through the CurrentTypeResolver visitor. They stop with UNKNOWN or an empty result
 * as soon as a key is not found.
 */
package org.mule.tooling.dfl.ui.contentassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.PolymorphicDispatcher;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyExpression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.contentassist.model.DFLTypeHelper;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class OutputTypeResolver {
	
	private static class ArrayPathSegment implements PathSegment {

		public void accept(PathSegmentVisitor visitor) {
			visitor.visitArray(this);
		}
	}
	
	private static class XMLArrayPathSegment implements PathSegment {

		public void accept(PathSegmentVisitor visitor) {
			visitor.visitArray(this);
		}
	}
	
	/**
	 * Marks the array level added by a map that is not the value of a key-value pair. addKey may
	 * later swap it behind a key.
	 */
	private static class SwappableXMLArrayPathSegment extends XMLArrayPathSegment {
	}
	
	private static class QNamePathSegment implements PathSegment {
		
		private QName qName;
		
		public QNamePathSegment(QName qName) {
			this.qName = qName;
		}

		public void accept(PathSegmentVisitor visitor) {
			visitor.visitQName(this);
		}

		public QName getQName() {
			return qName;
		}
	}
	
	private interface PathSegment {
	
		void accept(PathSegmentVisitor visitor);
	}
	
	private interface PathSegmentVisitor {
		
		void visitQName(QNamePathSegment segment);
		
		void visitArray(ArrayPathSegment segment);
		
		void visitArray(XMLArrayPathSegment segment);
	}
	
	/**
	 * Holds the type reached so far, which each segment narrows. A segment that does not fit the
	 * current type leaves it unchanged rather than failing.
	 */
	private class CurrentTypeResolver implements PathSegmentVisitor {
	
		IDFLType currentType;

		public void visitQName(QNamePathSegment segment) {
			// Keys apply only to object-like types. A missing key turns the current type into
			// UNKNOWN, which ends resolution.
			if (DFLTypeFactory.ANY_OBJECT.isAssignableFrom(currentType)) {
				currentType = resolveType(currentType, segment.getQName());
			}
		}
		
		public void visitArray(ArrayPathSegment segment) {
			// Assumes the current type is an array. It steps into the element type only when that
			// element is an object or an array.
			IDFLType type = currentType.asArrayType().getType();
			if (DFLTypeFactory.ANY_OBJECT.isAssignableFrom(type) ||
					DFLTypeFactory.ANY_ARRAY.isAssignableFrom(type)) {
				currentType = type;
			}
		}
		
		public void visitArray(XMLArrayPathSegment segment) {
			// Unlike the plain array case, a non-array current type is kept, so an XML repeated
			// element may already be typed as a single object.
			if (currentType.isArray()) {
				IDFLType type = currentType.asArrayType().getType();
				if (DFLTypeFactory.ANY_OBJECT.isAssignableFrom(type) ||
						DFLTypeFactory.ANY_ARRAY.isAssignableFrom(type)) {
					currentType = type;
				}
			}
		}
		
		public IDFLType getCurrentType() {
			return currentType;
		}

		public void setCurrentType(IDFLType currentType) {
			this.currentType = currentType;
		}
	}
	
	// Falls back to the container's path when no getData overload matches the element
	private final class Handler implements PolymorphicDispatcher.ErrorHandler<List<PathSegment>> {
		/**
		 * The walk stops at a Body or at the root, so only the containers inside the body
		 * contribute segments.
		 */
		@Override
		public List<PathSegment> handle(Object[] params, Throwable throwable) {
			EObject eContainer = ((EObject) params[0]).eContainer();
			if (eContainer != null && !(eContainer instanceof Body)) {
				return dispatcher.invoke(eContainer);
			} else {
				return Collections.emptyList();
			}
		}
	}

	/**
	 * Dispatches on the runtime type of its single argument to the public getData overloads of
	 * this instance, and falls back to Handler when none matches.
	 */
	private final PolymorphicDispatcher<List<PathSegment>> dispatcher =
			new PolymorphicDispatcher<List<PathSegment>>("getData", 1, 1, Collections.singletonList(this), 
					new Handler());

	public List<PathSegment> getPath(EObject model) {
		return dispatcher.invoke(model);
	}
	
	/**
	 * Example: for path [key a, array] over output {a: Array<{b}>}, key a yields Array<{b}> and
	 * the array segment yields {b}.
	 */
	public IDFLType resolve(EObject model, IDFLType outputType) {
		List<PathSegment> path = getPath(model);
		IDFLType currentType = outputType;
		CurrentTypeResolver visitor = new CurrentTypeResolver();
		for (PathSegment segment : path) {
			visitor.setCurrentType(currentType);
			segment.accept(visitor);
			currentType = visitor.getCurrentType();
			if (currentType == DFLTypeFactory.UNKNOWN) {
				return DFLTypeFactory.UNKNOWN;
			}
		}
		return currentType;
	}
	
	private IDFLType resolveType(IDFLType currentType, QName qName) {	
		IDFLObjectType object = currentType.asObjectType();
		Optional<IDFLField> field = DFLTypeHelper.findField(object, qName);
		if (field.isPresent()) {
			currentType = field.get().getType();
		} else {
			currentType = DFLTypeFactory.UNKNOWN;
		}
		return currentType;
	}
	
	/**
	 * The last key segment is looked up directly, not visited, so the field itself is returned.
	 * Over an array the field is looked up in the element type. A path that is empty or that ends
	 * in another kind of segment gives an empty result.
	 */
	public Optional<IDFLField> resolveField(EObject model, IDFLType outputType) {
		List<PathSegment> path = getPath(model);
		IDFLType currentType = outputType;
		CurrentTypeResolver visitor = new CurrentTypeResolver();
		for (int i = 0; i < path.size(); i++) {
			PathSegment segment = path.get(i);

			boolean isLastSegment = i == path.size() -1;
			if (isLastSegment && segment instanceof QNamePathSegment) {
				QName qName = ((QNamePathSegment) segment).getQName();
				if (currentType.isObject()) {
					return DFLTypeHelper.findField(currentType.asObjectType(), qName);
				} else if (currentType.isArray()) {
					IDFLArrayType arrayType = currentType.asArrayType();
					return DFLTypeHelper.findField(arrayType.getType().asObjectType(), qName);
				}
			}
			
			visitor.setCurrentType(currentType);
			segment.accept(visitor);
			currentType = visitor.getCurrentType();
			if (currentType == DFLTypeFactory.UNKNOWN) {
				return Optional.empty();
			}
			
		}
		return Optional.empty();
	}
	
	/**
	 * An object literal adds no segment of its own; only its key-value pairs do.
	 */
	public List<PathSegment> getData(MultipleKeyValuePairObj model) {
		List<PathSegment> response = new ArrayList<>(dispatcher.invoke(model.eContainer()));
		return response;
	}
	
	public List<PathSegment> getData(KeyValuePair model) {
		List<PathSegment> response = new ArrayList<>(dispatcher.invoke(model.eContainer()));
		addKey(model.getKey(), response);
		return response;
	}
	
	public List<PathSegment> getData(Array model) {
		List<PathSegment> response = new ArrayList<>(dispatcher.invoke(model.eContainer()));
		response.add(new ArrayPathSegment());
		return response;
	}
	
	/**
	 * A map call adds one array level over its container's path. Any other binary function returns
	 * an empty path, so the nodes above it do not contribute.
	 */
	public List<PathSegment> getData(BinaryFunction model) {
		if (DflFactoryUtils.isFunctionNamed(model, "map")) {
			EObject container = model.eContainer();
			List<PathSegment> response = new ArrayList<>(dispatcher.invoke(container));
			response.add(container instanceof KeyValuePair 
					? new ArrayPathSegment() 
					: new SwappableXMLArrayPathSegment());
			return response;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Only keys written as string literals add a segment. Other key expressions leave the path as
	 * it is.
	 */
	private void addKey(Key key, List<PathSegment> response) {
		KeyExpression keyExpression = key.getValue();
		if (keyExpression instanceof StringLiteral) {
			QName qName = DFLModelHelper.toQName(key.getNamespace(), ((StringLiteral) keyExpression).getValue());
			
			// Example: [key a, swappable] with key b becomes [key a, key b, swappable] once b is
			// inserted at index 1, and set at index 2 then replaces that trailing segment with a
			// plain XML array.
			if (!checkSwappableXMLArrayAsLastSegment(response)) {
				response.add(new QNamePathSegment(qName));
			} else {
				 // Put the key before the trailing array segment, which becomes a plain XML array
				 int size = response.size();
				 int index = size - 1;
				 response.add(index, new QNamePathSegment(qName));
				 response.set(size, new XMLArrayPathSegment());
			}
		}
	}

	private boolean checkSwappableXMLArrayAsLastSegment(List<PathSegment> response) {
		if (!response.isEmpty()) {
			PathSegment lastSegment = response.get(response.size() - 1);
			return lastSegment instanceof SwappableXMLArrayPathSegment;
		}
		return false;
	}
}
