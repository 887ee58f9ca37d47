package org.mule.tooling.dfl.ui.graphical.references;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.FieldSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ISegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ListProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ModelSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.NodeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.PreviousNodesProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.XMLRepeatedElementProperty;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * The path of a node of a metadata tree, from its root to the node. Each node holding a type (a root type, an object
 * field or an attribute) is one segment, named by the node's id when it has one (payload, vars...), else by the field's
 * key; nodes holding anything else (the tree's own root) are left out. Two references are equal when their segments
 * name the same path.
 */
public class TreeReference extends AbstractReference {

	private MetadataType metadataType = MetadataFactory.undefined();

	protected TreeReference() {
	}

	public static TreeReference of(GraphicalTreeNode<?> node) {
		TreeReference reference = new TreeReference();
		List<GraphicalTreeNode<?>> path = new ArrayList<>();
		for (GraphicalTreeNode<?> current = node; current != null; current = current.getParent()) {
			path.add(0, current);
		}
		for (GraphicalTreeNode<?> current : path) {
			Object model = current.getModel();
			MetadataType value;
			QName name;
			List<ISegmentProperty> properties = new ArrayList<>();
			if (model instanceof ObjectFieldType) {
				ObjectFieldType field = (ObjectFieldType) model;
				value = field.getValue();
				name = current.getId() != null ? new QName(current.getId()) : field.getKey().getName();
				properties.add(new AttributeSegmentProperty(false));
				properties.add(new FieldSegmentProperty(field));
				if (field.isRepeated() && MetadataFormat.XML.equals(field.getMetadataFormat())) {
					properties.add(new XMLRepeatedElementProperty());
				}
			} else if (model instanceof AttributeFieldType) {
				AttributeFieldType attribute = (AttributeFieldType) model;
				value = attribute.getValue();
				name = attribute.getKey().getName();
				properties.add(new AttributeSegmentProperty(true));
			} else if (model instanceof MetadataType) {
				value = (MetadataType) model;
				name = new QName(current.getId() != null ? current.getId() : current.getLabel());
				properties.add(new AttributeSegmentProperty(false));
			} else {
				continue;
			}
			properties.add(new ModelSegmentProperty(value));
			properties.add(new NodeSegmentProperty(current));
			properties.add(new ListProperty(value instanceof ArrayType));
			properties.add(new PreviousNodesProperty(previousSiblings(current)));
			reference.segments.add(new TreeSegment(name, properties));
			reference.metadataType = value;
		}
		return reference;
	}

	private static GraphicalTreeNode<?>[] previousSiblings(GraphicalTreeNode<?> node) {
		if (node.getParent() == null) {
			return new GraphicalTreeNode<?>[0];
		}
		List<GraphicalTreeNode<?>> previous = new ArrayList<>();
		for (GraphicalTreeNode<?> sibling : node.getParent().getChildren(Integer.MAX_VALUE)) {
			if (sibling.equals(node)) {
				break;
			}
			previous.add(sibling);
		}
		return previous.toArray(new GraphicalTreeNode<?>[0]);
	}

	/**
	 * The last segment when it selects an attribute.
	 */
	public Optional<ISegment> getAttributeSegment() {
		return segments.isEmpty() ? Optional.empty()
				: Optional.of(segments.getLast()).filter(s -> s.getProperty(AttributeSegmentProperty.class).map(AttributeSegmentProperty::isAttribute).orElse(false));
	}

	/**
	 * The segments, from the root, whose value is a list (an array or a repeated XML element), the last one included.
	 */
	public LinkedList<ISegment> getPreviousLists() {
		return segments.stream()
				.filter(s -> s.getProperty(ListProperty.class).map(ListProperty::isList).orElse(false) || s.hasProperty(XMLRepeatedElementProperty.class))
				.collect(Collectors.toCollection(LinkedList::new));
	}

	/**
	 * The type of the last node's value; undefined for an empty path.
	 */
	public MetadataType getMetadataType() {
		return metadataType;
	}

	private List<String> path() {
		LinkedList<ISegment> all = getSegments();
		return all.stream().map(s -> s.getQName() + (s.getProperty(AttributeSegmentProperty.class).map(AttributeSegmentProperty::isAttribute).orElse(false) ? "@" : ""))
				.collect(Collectors.toList());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TreeReference && obj.getClass() == getClass() && path().equals(((TreeReference) obj).path());
	}

	@Override
	public int hashCode() {
		return Objects.hash(path());
	}

	private static class TreeSegment extends AbstractSegment {

		TreeSegment(QName qName, List<ISegmentProperty> properties) {
			super(qName, properties);
		}
	}
}
