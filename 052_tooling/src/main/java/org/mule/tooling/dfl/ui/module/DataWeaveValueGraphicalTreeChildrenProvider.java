/*
 * Turns a parsed DataWeave value into GraphicalTreeNode children built on request. createRoot
 * wraps the value under a synthetic root, and getChildren makes one node per array element, object
 * entry or attribute, each carrying this provider so its own children are built the same way. Each
 * node gets a label with position or key and type, a description of its schema properties, and a
 * suffix with the text of simple values.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.ui.widgets.tree.model.DefaultGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.runtime.ArrayDataWeaveValue;
import org.mule.weave.v2.runtime.DataWeaveNameValue;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ObjectDataWeaveValue;
import org.mule.weave.v2.runtime.SchemaValue;
import org.mule.weave.v2.runtime.SimpleDataWeaveValue;

public class DataWeaveValueGraphicalTreeChildrenProvider implements IGraphicalChildrenProvider<DataWeaveValue> {

    /**
     * The real value becomes the single child of a node labelled Root whose model is null; root
     * itself must not be null, since its typeName is read.
     */
    public static GraphicalTreeNode<DataWeaveValue> createRoot(DataWeaveValue root) {
        final GraphicalTreeNode<DataWeaveValue> result = new GraphicalTreeNode<DataWeaveValue>(root.typeName(), getDescription(root), root, new DataWeaveValueGraphicalTreeChildrenProvider());
        result.suffix(value(root));
        return new GraphicalTreeNode<>("Root", "", null, new DefaultGraphicalChildrenProvider(Arrays.asList(result)));
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<DataWeaveValue> parent) {
        final List<GraphicalTreeNode<?>> children = new ArrayList<>();
        final DataWeaveValue weaveDataModel = parent.getModel();
        // Arrays yield children labelled by index, e.g. a two-element array gives [0] : T and [1]
        // : T, where T is each element's typeName.
        if (weaveDataModel instanceof ArrayDataWeaveValue) {
            final DataWeaveValue[] elements = ((ArrayDataWeaveValue) weaveDataModel).elements();
            for (int i = 0; i < elements.length; i++) {
                final DataWeaveValue dataWeaveValue = elements[i];
                final GraphicalTreeNode<DataWeaveValue> node = new GraphicalTreeNode<>("[" + i + "] : " + dataWeaveValue.typeName(), getDescription(dataWeaveValue), dataWeaveValue, this);
                node.suffix(value(dataWeaveValue));
                children.add(node);
            }
        } else if (weaveDataModel instanceof ObjectDataWeaveValue) {
            final DataWeaveNameValue[] entries = ((ObjectDataWeaveValue) weaveDataModel).entries();
            for (DataWeaveNameValue dataWeaveNameValue : entries) {
                final String label = getLabel(dataWeaveNameValue);
                final String description = getDescription(dataWeaveNameValue.value());
                final GraphicalTreeNode<DataWeaveValue> node = new GraphicalTreeNode<>(label, description, dataWeaveNameValue.value(), this);
                node.suffix(value(dataWeaveNameValue.value()));
                children.add(node);
            }
        }
        // Attributes are appended after elements or entries for every kind of value and prefixed
        // with @, so a simple value with attributes still has children.
        for (DataWeaveNameValue dataWeaveNameValue : weaveDataModel.attributes()) {
            final String label = "@" + getLabel(dataWeaveNameValue);
            final String description = getDescription(dataWeaveNameValue.value());
            final GraphicalTreeNode<DataWeaveValue> node = new GraphicalTreeNode<>(label, description, dataWeaveNameValue.value(), this);
            node.suffix(value(dataWeaveNameValue.value()));
            children.add(node);
        }
        return children;
    }

    /**
     * Only simple values have a suffix; arrays, objects and any other kind get an empty string.
     */
    private static String value(DataWeaveValue value) {
        if (value instanceof SimpleDataWeaveValue) {
            return ((SimpleDataWeaveValue) value).valueAsString();
        } else {
            return "";
        }
    }

    /**
     * Builds one line per schema property, e.g. * 'n' : v plus a newline for a property n with
     * value v; with no properties the result is empty.
     */
    private static String getDescription(DataWeaveValue value) {
        StringBuilder result = new StringBuilder();
        for (SchemaValue schemaValue : value.schemaProperties()) {
            result.append("* '").append(schemaValue.name()).append("' : ").append(schemaValue.value()).append("\n");
        }
        return result.toString();
    }

    private static String getLabel(DataWeaveNameValue dataWeaveNameValue) {
        final QName qname = dataWeaveNameValue.name();
        // The namespace is optional: when it is absent or blank the label is name : T, otherwise
        // the namespace goes in braces before the name, e.g. {urn:x}id : T.
        if (qname.ns().isEmpty() || StringUtils.isBlank(qname.ns().get())) {
            return qname.name() + " : " + dataWeaveNameValue.value().typeName();
        } else {
            return "{" + qname.ns().get() + "}" + qname.name() + " : " + dataWeaveNameValue.value().typeName();
        }
    }

}
