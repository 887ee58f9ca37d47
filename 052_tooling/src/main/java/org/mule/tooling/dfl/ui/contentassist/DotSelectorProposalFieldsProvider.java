/*
 * Lists the fields a selector expression can reach, for dot-selector completion. Each expression's
 * type comes from a DFLModelTypeResolver, and its object fields or array-element fields are read
 * from that type. The descendant methods walk those fields depth first and wrap each one in a
 * FieldWithPath that records the segments leading to it. Attributes are collected either from the
 * selected field of a selector's data or from every descendant found.
 */
package org.mule.tooling.dfl.ui.contentassist;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;
import org.mule.tooling.dfl.dFL.ValueSelector;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;

public class DotSelectorProposalFieldsProvider {

	/**
	 * Example: an expression typed as an array of objects {id, name} yields the fields id and
	 * name, each wrapped so that its type is an array.
	 */
	public List<IDFLField> getElements(EObject currentModel, DFLModelTypeResolver typeResolver) {
		IDFLType type = typeResolver.getReturnType(currentModel);
		return getFields(type);
	}

	/**
	 * Each top-level field gets its own map keyed by QName, so a name appears at most once within
	 * that field's subtree, and the first occurrence reached depth first is kept. Top-level fields
	 * have depth 0 and an empty path.
	 */
	public Collection<FieldWithPath> getDescendantElements(EObject currentModel, DFLModelTypeResolver typeResolver,
			List<NamespaceDirective> namespaces) {
		List<PathSegment> currentPath = Lists.newArrayList();
		List<FieldWithPath> descendantsValues = Lists.newLinkedList();
		List<IDFLField> elements = getElements(currentModel, typeResolver);
		for (IDFLField elem : elements) {
			Map<QName, FieldWithPath> currentDescendantsMap = Maps.newLinkedHashMap();
			currentDescendantsMap.put(elem.getName(), new FieldWithPath(elem, currentPath, namespaces, 0));
			List<PathSegment> newPath = createNewPath(currentPath, elem, namespaces);
			addDescendantElementsRecursively(elem, currentDescendantsMap, newPath, namespaces, 1);
			descendantsValues.addAll(currentDescendantsMap.values());
		}
		return descendantsValues;
	}

	private void addDescendantElementsRecursively(IDFLField element, Map<QName, FieldWithPath> descendantsMap,
			List<PathSegment> currentPath, List<NamespaceDirective> namespaces, int depth) {
		// A name already in the map is neither added nor descended into again, so a type that
		// contains itself through the same field name does not recurse forever.
		for (IDFLField elem : getFields(element.getType())) {
			if (!descendantsMap.containsKey(elem.getName())) {
				descendantsMap.put(elem.getName(), new FieldWithPath(elem, currentPath, namespaces, depth));
				List<PathSegment> newPath = createNewPath(currentPath, elem, namespaces);
				addDescendantElementsRecursively(elem, descendantsMap, newPath, namespaces, depth + 1);
			}
		}
	}

	/**
	 * Returns a copy of the path, leaving the caller's list untouched for its sibling fields.
	 */
	private List<PathSegment> createNewPath(List<PathSegment> currentPath, IDFLField elem,
			List<NamespaceDirective> namespaces) {
		QName qnameWithAdjustedPrefix = ProposalHelper.getNameWithAdjustedPrefix(elem.getName(), namespaces);
		List<PathSegment> newPath = Lists.newArrayList(currentPath);
		newPath.add(PathSegment.create(qnameWithAdjustedPrefix, elem));
		return newPath;
	}

	/**
	 * Attributes of the selected field itself get depth 1 and an empty path. They are followed by
	 * the attributes of every descendant element.
	 */
	public List<FieldWithPath> getDescendantAttributes(EObject currentModel, DFLModelTypeResolver typeResolver,
			List<NamespaceDirective> namespaces) {
		List<FieldWithPath> attributes = Lists.newArrayList();
		List<IDFLField> firstLevelAttrs = getAttributes(currentModel, typeResolver);
		for (IDFLField firstLevelAttr : firstLevelAttrs) {
			attributes.add(new FieldWithPath(firstLevelAttr, Collections.<PathSegment>emptyList(), namespaces, 1));
		}
		Collection<FieldWithPath> descendants = getDescendantElements(currentModel, typeResolver, namespaces);
		attributes.addAll(getAttributesWithPath(descendants));
		return attributes;
	}

	public List<FieldWithPath> getAttributesWithPath(Collection<FieldWithPath> elements) {
		List<FieldWithPath> attributes = Lists.newArrayList();
		for (FieldWithPath element : elements) {
			List<FieldWithPath> elemAttributes = getAttributesWithPath(element);
			attributes.addAll(elemAttributes);
		}
		return attributes;
	}

	private List<FieldWithPath> getAttributesWithPath(FieldWithPath element) {
		List<FieldWithPath> ret = Lists.newArrayList();
		List<IDFLField> fields = element.getAttributes();
		for (IDFLField field : fields) {
			// getPath returns a fresh copy, so the segment added below does not change the
			// element's own path.
			List<PathSegment> path = element.getPath();
			// TODO: see if this namespace adjust should be done here
			QName qnameWithAdjustedPrefix = ProposalHelper
					.getNameWithAdjustedPrefix(element.getName(), element.getNamespaces());
			path.add(PathSegment.create(qnameWithAdjustedPrefix, field));
			ret.add(new FieldWithPath(field, path, element.getNamespaces(), element.getDepth() + 1));
		}
		return ret;
	}

	/**
	 * Looks up the fields of the selector's data expression and keeps the attributes of those
	 * whose local name matches the selector name, ignoring case.
	 */
	public List<IDFLField> getAttributes(EObject model, DFLModelTypeResolver typeResolver) {
		List<IDFLField> attributes = Lists.newArrayList();
		List<IDFLField> toSelectForAttrs = getObjectToSelectForAttrs(model, typeResolver);
		Optional<Selector> selector = getSelector(model);
		for (IDFLField field : toSelectForAttrs) {
			if (field.getName().getLocalPart().equalsIgnoreCase(selector.get().getName())) {
				attributes.addAll(field.getAttributes());
			}
		}
		return attributes;
	}

	private Optional<Selector> getSelector(EObject currentModel) {
		if (currentModel instanceof DotSelector) {
			DotSelector selector = (DotSelector) currentModel;
			SelectorOrFunction selectorOrFunction = selector.getSelector();
			if (selectorOrFunction instanceof Selector) {
				return Optional.of((Selector) selectorOrFunction);
			}
		} else if (currentModel instanceof ValueSelector) {
			return Optional.of(((ValueSelector) currentModel).getSelector());
		}
		return Optional.absent();
	}

	/**
	 * Attributes belong to the field being selected, so the fields come from the data the selector
	 * is applied to, not from the selector's own result.
	 */
	private List<IDFLField> getObjectToSelectForAttrs(EObject model, DFLModelTypeResolver typeResolver) {
		if (model instanceof DotSelector) {
			Expression toSelect = ((DotSelector) model).getData();
			return getElements(toSelect, typeResolver);
		} else if (model instanceof ValueSelector) {
			Expression toSelect = ((ValueSelector) model).getData();
			return getElements(toSelect, typeResolver);
		}
		return Collections.emptyList();
	}

	/**
	 * Arrays of primitives or of arrays, and all other non-object types, contribute no fields.
	 */
	private List<IDFLField> getFields(IDFLType type) {
		if (type.isObject()) {
			return type.asObjectType().getFields();
		} else if (type.isArray()) {
			IDFLType arrayElemsType = type.asArrayType().getType();
			if (arrayElemsType.isObject()) {
				List<IDFLField> fields = arrayElemsType.asObjectType().getFields();
				return getWrappedFields(fields);
			}
		}
		return Collections.emptyList();
	}

	private List<IDFLField> getWrappedFields(List<IDFLField> fields) {
		List<IDFLField> wrappedFields = Lists.newArrayList();
		for (IDFLField field : fields) {
			wrappedFields.add(new FieldWrapper(field));
		}
		return wrappedFields;
	}

	/**
	 * Presents a field of an array's element object as an array of that field's type, since
	 * selecting it over an array returns one value per element.
	 */
	private static final class FieldWrapper extends FieldDelegate {

		public FieldWrapper(IDFLField field) {
			super(field);
		}

		public IDFLType getType() {
			return DFLTypeFactory.arrayOf(super.getType());
		};

		public String toString() {
			return String.valueOf(getField());
		}
	}
}
