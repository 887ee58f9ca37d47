/*
 * Wraps a node of a graphical mapping tree and answers questions about the metadata type behind
 * it. The questions cover its kind (object, list, string, date and so on), its children, whether
 * it is required, and the format of its root model. The constructor builds a TreeReference from
 * the node. Most queries read that reference's metadata type or the properties on its first or
 * last segment. RootInformation captures the first segment's model once, and the root queries read
 * it. Subclasses can use the protected constructor to supply a reference without a tree node.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import java.util.Collection;
import java.util.Optional;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.graphical.references.SegmentUtils;
import org.mule.tooling.dfl.ui.graphical.references.TreeReference;
import org.mule.tooling.dfl.ui.graphical.references.properties.FieldSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ModelSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.XMLRepeatedElementProperty;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class MappingNode {

    /**
     * Null when the protected constructor is used, which is why getNode wraps it in an Optional.
     */
    protected GraphicalTreeNode<?> node;
    protected final boolean isRoot;
    protected final TreeReference reference;
    protected final RootInformation rootInformation;

    /**
     * A node counts as root only when it has no parent. The root information is built from the
     * reference's first segment, so it describes the model at the top of this node's path.
     */
    public MappingNode(GraphicalTreeNode<?> node) {
        this.isRoot = node.getParent() == null;
        this.reference = TreeReference.of(node);
        this.rootInformation = new RootInformation(reference);
        this.node = node;
    }

    /**
     * Leaves node unset, so getNode returns an empty Optional for instances built this way.
     */
    protected MappingNode(TreeReference reference, boolean isRoot, RootInformation rootInfo) {
        this.isRoot = isRoot;
        this.reference = reference;
        this.rootInformation = rootInfo;
    }

    public TreeReference getReference() {
        return reference;
    }

    public MetadataType getMetadataType() {
        return reference.getMetadataType();
    }

    public boolean isVirtual() {
        return false;
    }

    /**
     * True when the given type's class is the same as, or a subclass of, this node's type class.
     * For example, if this node holds a StringType, any StringType argument matches.
     */
    public boolean is(MetadataType dataType) {
        return reference.getMetadataType().getClass().isAssignableFrom(dataType.getClass());
    }

    public boolean isObject() {
        if (reference.getMetadataType() instanceof ObjectType && !isRepeatedKeyValuePair()) {
            return true;
        }
        return false;
    }

    public boolean isRepeatedObject() {
        if (reference.getMetadataType() instanceof ObjectType && isRepeatedKeyValuePair()) {
            return true;
        }
        return false;
    }

    /**
     * Decided only by the marker property on the last segment, not by the metadata type itself.
     */
    private boolean isRepeatedKeyValuePair() {
        return reference.getSegments().getLast().getProperty(XMLRepeatedElementProperty.class).isPresent();
    }

    /**
     * Works on a bare type rather than on this node. It is true only for an ObjectFieldType that
     * reports itself as repeated.
     */
    public static boolean isRepeatedKeyValuePair(MetadataType dataType) {
        if (dataType instanceof ObjectFieldType && ((ObjectFieldType) dataType).isRepeated()) {
            return true;
        }
        return false;
    }

    public boolean isString() {
        return reference.getMetadataType() instanceof StringType;
    }

    public boolean isNumber() {
        return reference.getMetadataType() instanceof NumberType;
    }

    public boolean isBoolean() {
        return reference.getMetadataType() instanceof BooleanType;
    }

    public boolean isDate() {
        return reference.getMetadataType() instanceof DateType;
    }

    public boolean isDateTime() {
        return reference.getMetadataType() instanceof DateTimeType;
    }

    public boolean isList() {
        // A repeated XML element counts as a list even when its type is not an ArrayType.
        if ((reference.getMetadataType() instanceof ArrayType) || isRepeatedKeyValuePair()) {
            return true;
        }
        return false;
    }

    public boolean isTextElement() {
        return SegmentUtils.isTextElement(reference.getSegments().getLast());
    }

    /**
     * A list with at least one counted child field; lists of simple values yield false.
     */
    public boolean isComplexList() {
        boolean isComplexList = false;
        if (isList()) {
            isComplexList = hasChildren();
        }
        return isComplexList;
    }

    public boolean hasChildren() {
        if (numberOfChildren() > 0) {
            return true;
        }
        return false;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public Optional<GraphicalTreeNode<?>> getNode() {
        return Optional.ofNullable(node);
    }

    public MetadataType getRootModel() {
        return getRootInformation().getModel();
    }

    /**
     * Compares the format of the model taken from the first segment, which defaults to the
     * undefined type when that segment has no model property.
     */
    public boolean matchRoot(MetadataFormat dataType) {
        return dataType.equals(getRootInformation().getModel().getMetadataFormat());
    }

    private RootInformation getRootInformation() {
        return this.rootInformation;
    }

    /**
     * Assumes the last segment carries a ModelSegmentProperty; Optional.get throws
     * NoSuchElementException when it is absent.
     */
    private MetadataType resolveModel() {
        Optional<ModelSegmentProperty> modelProperty = reference.getSegments().getLast().getProperty(ModelSegmentProperty.class);
        return MetadataTypeHelper.resolveModel(modelProperty.get().getModel());
    }

    /**
     * Counts the fields of the resolved model when it is an ObjectType, and returns 0 for any
     * other type. For example, an element with fields a, b and text() yields 2.
     */
    private int numberOfChildren() {
        int numberOfChildren = 0;
        MetadataType elementModel = resolveModel();
        if (elementModel instanceof ObjectType) {
            final Collection<ObjectFieldType> fields = ((ObjectType) elementModel).getFields();
            for (ObjectFieldType field : fields) {
                // XML text content does not count as a child
                if (!"text()".equals(field.getKey().getName().getLocalPart())) {
                    ++numberOfChildren;
                }
            }
            return numberOfChildren;
        } else {
            return numberOfChildren;
        }

    }

    /**
     * Every segment that carries a FieldSegmentProperty must be required. Segments without one are
     * ignored, so a reference with no field segments yields true because allMatch holds on an
     * empty stream.
     */
    public boolean isRequired() {
        return getReference().getSegments().stream()
                .map(s -> s.getProperty(FieldSegmentProperty.class))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .allMatch(FieldSegmentProperty::isRequired);
    }

    /**
     * Starts as the undefined type and is replaced only when the first segment has a
     * ModelSegmentProperty.
     */
    private static final class RootInformation {

        private MetadataType metadataType = MetadataFactory.undefined();

        public RootInformation(TreeReference reference) {
            Optional<ModelSegmentProperty> modelProperty = reference.getSegments().getFirst().getProperty(ModelSegmentProperty.class);
            if (modelProperty.isPresent()) {
                metadataType = modelProperty.get().getModel();
            }
        }

        public MetadataType getModel() {
            return metadataType;
        }
    }

    /**
     * Nodes whose root model is XML or CSV are treated as untyped; every other format, including
     * the undefined default, is not.
     */
    public static boolean isUntyped(MappingNode mappingNode) {

        if (mappingNode.matchRoot(MetadataFormats.XML) || mappingNode.matchRoot(MetadataFormats.CSV)) {
            return true;
        }
        return false;
    }


}
