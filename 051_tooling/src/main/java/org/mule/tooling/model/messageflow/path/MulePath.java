/*
 * Represents a location in a flow as a flow name followed by a list of node markers, written out
 * as slash-separated text by toPath and read back by fromPath. Child paths copy the node list and
 * append one node, so the receiver is left unchanged. getParent instead returns a view over every
 * node but the last. Equality compares the flow name and the nodes, with the nodes compared
 * regardless of order.
 */
package org.mule.tooling.model.messageflow.path;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class MulePath {

    private String flowName;
    private List<MulePathNode> nodes;

    public MulePath(String flowName) {
        this(flowName, new ArrayList<MulePathNode>());
    }

    private MulePath(String flowName, List<MulePathNode> nodes) {
        // A null flow name is stored as an empty string, so toPath never escapes null; emptyPath
        // relies on this.
        this.flowName = (flowName == null) ? "" : flowName;
        this.nodes = nodes;
    }

    public void addNode(MulePathNode element) {
        nodes.add(element);
    }

    public List<MulePathNode> getNodes() {
        return this.nodes;
    }

    public MulePathNode getLastNode() {
        return getNodes().isEmpty() ? null : getNodes().get(getNodes().size() - 1);
    }

    public MulePathNode getFirstNode() {
        return getNodes().isEmpty() ? null : getNodes().get(0);
    }

    public MulePath createChild(int value) {
        return createChild(String.valueOf(value));
    }

    public MulePath createChild(String value) {
        // Copies the node list first so this path keeps its own nodes; the child gets one extra
        // node built from this flow name and the value.
        List<MulePathNode> childNodes = new ArrayList<>(nodes);
        childNodes.add(new MulePathNode(getFlowName(), value));
        return new MulePath(getFlowName(), childNodes);
    }

    public MulePath getParent() {
        // Precondition: hasParent must be true, because on an empty node list subList(0, -1)
        // throws. The result is a subList view backed by this path's list.
        return new MulePath(this.getFlowName(), this.nodes.subList(0, this.nodes.size() - 1));
    }

    public String getFlowName() {
        return flowName;
    }

    public boolean hasParent() {
        return !nodes.isEmpty();
    }

    public static String escape(String name) {
        final StringBuilder builder = new StringBuilder(name.length() * 2);
        char previous = ' ';
        for (char c : name.toCharArray()) {

            // A slash gains a backslash prefix unless the previous input character was a
            // backslash, so a/b becomes a\/b while a\/b is kept. Because previous starts as a
            // space, a leading slash is escaped.
            builder.append(c == '/' && previous != '\\' ? "\\/" : c);
            previous = c;
        }

        return builder.toString();

    }

    public String toPath() {
        final StringBuilder basePath = new StringBuilder();
        basePath.append(escape(getFlowName()));
        for (MulePathNode node : nodes) {
            basePath.append("/");
            basePath.append(escape(node.getMarker()));
        }
        return basePath.toString();
    }

    @Override
    public String toString() {
        return toPath();
    }

    public static MulePath fromPath(String path) {
        final Iterator<String> tokens = new MulePathTokenizer().tokenList(path).iterator();
        if (tokens.hasNext()) {
            final List<MulePathNode> elements = new ArrayList<>();
            final String flowName = tokens.next();
            while (tokens.hasNext()) {
                elements.add(new MulePathNode(flowName, tokens.next()));
            }

            return new MulePath(flowName, elements);
        } else {
            return emptyPath();
        }
    }

    private static MulePath emptyPath() {
        return new MulePath(null, new ArrayList<>());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MulePath that = (MulePath) o;

        if (flowName != null ? !flowName.equals(that.flowName) : that.flowName != null) return false;
        if (nodes == null || that.nodes == null) {
            if (nodes == that.nodes) {
                return true;
            } else {
                return false;
            }
        }

        // isEqualCollection compares how often each element occurs, not the order of the elements.
        if (!CollectionUtils.isEqualCollection(nodes, that.nodes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = nodes != null ? nodes.hashCode() : 0;
        result = 31 * result + (flowName != null ? flowName.hashCode() : 0);
        return result;
    }
}
