/*
 * Expands metadata types into graphical tree nodes for the output view and bounds how deep
 * recursive Java or XML object types are unfolded. The static getChildren dispatches on the
 * model's kind: field, array, object or intersection. Object fields become WeaveGraphicalTreeNodes
 * whose children are built lazily by a MetaDataFieldSafeRecursionChildrenProvider, which calls
 * back into the same static method. Each child provider gets its own copy of the recursion stack
 * and a selector expression extended by the field, attribute or array step, and that expression
 * also selects the live data shown for the node.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.graphical.livedata.DataWeaveValueSelectorExpression;
import org.mule.tooling.dfl.ui.graphical.livedata.EmptyTreeLiveDataProvider;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

/**
 * This children provider supports recursion for metadata types.
 */
public class MetaDataModelSafeRecursionChildrenProvider implements IGraphicalChildrenProvider<MetadataType> {

	private SafeRecursion safeRecursion;
	private ITreeLiveDataProvider treeLiveDataProvider;
	private DataWeaveValueSelectorExpression parentExpression;
	
	public MetaDataModelSafeRecursionChildrenProvider(SafeRecursion safeRecursion) {
		this(safeRecursion, new EmptyTreeLiveDataProvider());
	}

	public MetaDataModelSafeRecursionChildrenProvider(SafeRecursion safeRecursion, ITreeLiveDataProvider treeLiveDataProvider) {
		this(safeRecursion, treeLiveDataProvider, DataWeaveValueSelectorExpression.rootExpression());
	}
	
	public MetaDataModelSafeRecursionChildrenProvider(SafeRecursion safeRecursion, ITreeLiveDataProvider treeLiveDataProvider, DataWeaveValueSelectorExpression parentExpression) {
		this.safeRecursion = safeRecursion;
		this.treeLiveDataProvider = treeLiveDataProvider;
		this.parentExpression = parentExpression;
	}

	/**
	 * Do the real work of resolving children from a model
	 */
	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataType> parent) {
		MetadataType model = (MetadataType)parent.getModel();
		return MetaDataModelSafeRecursionChildrenProvider.getChildren(parent, model, this.safeRecursion, this.treeLiveDataProvider, this.parentExpression);
	}
	
	/**
	 * Any other model kind yields an empty list. So does an array with no element type, or one
	 * whose element has reached the recursion limit.
	 */
	public static List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<?> parent, MetadataType model, SafeRecursion safeRecursion, ITreeLiveDataProvider treeLiveDataProvider, DataWeaveValueSelectorExpression parentExpression) {
		List<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>(); 
		if (model instanceof ObjectFieldType) {
			ObjectFieldType objectField = (ObjectFieldType)model;
			// The value's children come first and use the unchanged parent expression, because the
			// field's own step was already added when its node was made; attribute nodes are
			// appended after them.
			List<GraphicalTreeNode<?>> children = getChildren(parent, objectField.getValue(), safeRecursion, treeLiveDataProvider, parentExpression);
			for (AttributeFieldType attribute : objectField.getKey().getAttributes()) {
				DataWeaveValueSelectorExpression attributeSelectorExpression = parentExpression.attribute(attribute.getKey().getName()); 
				// Each attribute node gets a copy of the stack, so its later expansion cannot
				// change the stack that its sibling nodes share.
				MetaDataModelSafeRecursionChildrenProvider provider = new MetaDataModelSafeRecursionChildrenProvider(new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, attributeSelectorExpression);
				children.add(new WeaveGraphicalTreeNode(parent, MetadataTypeHelper.getFieldLabel(attribute), MetadataTypeHelper.getFieldDescription(attribute), attribute, provider, treeLiveDataProvider.getLiveDataProvider(attributeSelectorExpression)));
			}
			result = children;
		} else if (model instanceof ArrayType) {
			ArrayType listMetaDataModel = (ArrayType)model;
			MetadataType elementModel = listMetaDataModel.getType();
			if (elementModel != null) {
				if (MetadataFormat.JAVA.equals(elementModel.getMetadataFormat())) {
					// Java element types are tracked under a key such as List<Item>, or List<Pojo>
					// when the element has no type id, so nested lists of the same element class
					// count as the same recursion.
					String className = "List<" + getClassName(elementModel) + ">"; 
					JavaRecursionField recursionField = new JavaRecursionField(className);
					// When the limit is reached, this branch returns nothing and the method falls
					// through to the empty result, so the array shows no children.
					if (safeRecursion.checkRecursion(recursionField)) {
						safeRecursion.push(recursionField);
						// The push is made on the caller's stack before the copy is taken, so the
						// copy includes the list key. The pop afterwards restores the caller's
						// stack for later siblings.
						List<GraphicalTreeNode<?>> children = getChildren(parent, elementModel, new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, parentExpression.array());
						safeRecursion.pop();
						return children;
					}
				} else if (MetadataFormat.XML.equals(elementModel.getMetadataFormat())) {
					XmlRecursionField recursionField = new XmlRecursionField(elementModel);
					if (safeRecursion.checkRecursion(recursionField)) {
						safeRecursion.push(recursionField);
						List<GraphicalTreeNode<?>> children = getChildren(parent, elementModel, new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, parentExpression.array());
						safeRecursion.pop();
						return children;
					}
				} else {
					// Element formats other than Java and XML are expanded without adding any
					// entry to the stack.
					return getChildren(parent, elementModel, new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, parentExpression.array());
				}
			}
		} else if (model instanceof ObjectType) {
			ObjectType objectMetaDataModel = (ObjectType)model;
			Collection<ObjectFieldType> fields = objectMetaDataModel.getFields();
			for (ObjectFieldType objectField : fields) {
				// A field whose key fails isName() gets no node.
				if (objectField.getKey().isName()) {
					DataWeaveValueSelectorExpression fieldExpression = parentExpression.field(objectField.getKey().getName());
					MetadataType metadataType = objectField.getValue();
					if (MetadataFormat.JAVA.equals(metadataType.getMetadataFormat()) && metadataType instanceof ObjectType) {
						String className = getClassName(metadataType);
						JavaRecursionField recursionField = new JavaRecursionField(className);
						// With the fallback limit of 1, a Java class already on the stack once is
						// refused: hits is 1, which is not below 1, so the field is left out of
						// the result entirely.
						if (safeRecursion.checkRecursion(recursionField)) {
							safeRecursion.push(recursionField);
							// The child provider is built while the field is pushed, so its copied
							// stack holds this class for when the node is expanded later. Popping
							// right after leaves the stack as it was for the next field.
							result.add(new WeaveGraphicalTreeNode(parent, MetadataTypeHelper.getFieldLabel(objectField), MetadataTypeHelper.getFieldDescription(objectField), objectField, new MetaDataFieldSafeRecursionChildrenProvider(new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, fieldExpression), treeLiveDataProvider.getLiveDataProvider(fieldExpression)));
							safeRecursion.pop();
						}
					} else if (MetadataFormat.XML.equals(metadataType.getMetadataFormat()) && metadataType instanceof ObjectType) {
						XmlRecursionField recursionField = new XmlRecursionField(metadataType);
						if (safeRecursion.checkRecursion(recursionField)) {
							safeRecursion.push(recursionField);
							result.add(new WeaveGraphicalTreeNode(parent, MetadataTypeHelper.getFieldLabel(objectField), MetadataTypeHelper.getFieldDescription(objectField), objectField, new MetaDataFieldSafeRecursionChildrenProvider(new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, fieldExpression), treeLiveDataProvider.getLiveDataProvider(fieldExpression)));
							safeRecursion.pop();
						}
					} else {
						// Non-object values and formats other than Java and XML are always shown,
						// with no recursion check.
						result.add(new WeaveGraphicalTreeNode(parent, MetadataTypeHelper.getFieldLabel(objectField), MetadataTypeHelper.getFieldDescription(objectField), objectField, new MetaDataFieldSafeRecursionChildrenProvider(new SafeRecursionImpl(safeRecursion), treeLiveDataProvider, fieldExpression), treeLiveDataProvider.getLiveDataProvider(fieldExpression)));
					}
				}
			}
		} else if (model instanceof IntersectionType) {
			IntersectionType intersectionType = (IntersectionType)model;
			List<MetadataType> types = intersectionType.getTypes();
			for (MetadataType type : types) {
				// Members of an intersection share the same stack object rather than a copy, and
				// their children are concatenated in member order.
				result.addAll(getChildren(parent, type, safeRecursion, treeLiveDataProvider, parentExpression));
			}
		}
		return result;
	}

	/**
	 * Falls back to Pojo when the type has no TypeIdAnnotation.
	 */
	protected static String getClassName(MetadataType elementModel) {
		return elementModel.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue).orElse("Pojo");
	}

}
