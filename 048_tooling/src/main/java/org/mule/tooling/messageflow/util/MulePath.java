/*
 * Represents a location in a Mule flow as a flow name plus an ordered list of nodes, each holding
 * that flow name and a marker string. createChild copies the node list, so the receiver stays
 * unchanged. toPath escapes slashes in names so MulePathTokenizer can tell them from separators
 * when fromPath reads the text back.
 */
package org.mule.tooling.messageflow.util;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.path.MulePathNode;

public class MulePath {
    /**
     * Mutable list handed out by getNodes and extended by addNode; a path made by getParent holds
     * a subList view of another path's list.
     */
    private List<MulePathNode> nodes;
    private String flowName;

    private MulePath(String flowName, List<MulePathNode> nodes) {
        this.flowName = flowName;
        this.nodes = nodes;
    }

    public MulePath(String flowName) {
        this(flowName, new ArrayList<MulePathNode>());
    }


    public void addNode(MulePathNode element) {
        nodes.add(element);
    }

    public List<MulePathNode> getNodes() {
        return nodes;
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

    /**
     * Example: a path for flow main with one node marked 0 gives, for value 2, a new path whose
     * toPath is /main/0/2.
     */
    public MulePath createChild(String value) {
        ArrayList<MulePathNode> childNodes = new ArrayList<MulePathNode>(nodes);
        childNodes.add(new MulePathNode(getFlowName(), value));
        return new MulePath(getFlowName(), childNodes);
    }

    public MulePath getParent() {
        // Keeps every node but the first, as a view backed by this list; on a path with no nodes
        // subList(1, 0) throws IndexOutOfBoundsException.
        return new MulePath(getFlowName(), nodes.subList(1, nodes.size()));
    }

    public String getFlowName() {
        return flowName;
    }

    // Escapes every '/' not already preceded by a backslash.
    public static String escape(String name) {
        StringBuilder builder = new StringBuilder(name.length() * 2);
        // Starts as a space so that a leading '/' is escaped too.
        char previous = ' ';
        for (char c : name.toCharArray()) {
            builder.append(c == '/' && previous != '\\' ? "\\/" : c);
            previous = c;
        }
        return builder.toString();
    }

    public String toPath() {
        // The leading '/' is skipped by the tokenizer at index 0, so the flow name comes back as
        // the first token.
        String basePath = new StringBuilder("/").append(escape(getFlowName())).toString();
        for (MulePathNode node : nodes)
            basePath = new StringBuilder(basePath).append("/").append(escape(node.getMarker())).toString();
        return basePath;
    }

    @Override
    public String toString() {
        return toPath();
    }

    public static MulePath fromPath(String path) {
        List<MulePathNode> elements = new ArrayList<MulePathNode>();
        List<String> tokens = new MulePathTokenizer().tokenList(path);
        String flowName = null;
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (flowName == null)
                flowName = token;
            else {
                // A "subprocessors" token starts a new scope named by the preceding token.
                if ("subprocessors".equalsIgnoreCase(token)) {
                    // Example: tokens main, processors, 0, subprocessors, 1 end with flow name 0
                    // and nodes subprocessors, 1; the marker token itself becomes the first node
                    // of the new scope.
                    flowName = tokens.get(i - 1);
                    elements.clear();
                }
                elements.add(new MulePathNode(flowName, token));
            }
        }
        // A null or empty path gives a null flow name and no nodes.
        return new MulePath(flowName, elements);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MulePath that = (MulePath) o;

        if (flowName != null ? !flowName.equals(that.flowName) : that.flowName != null) return false;
        if (nodes != null ? !nodes.equals(that.nodes) : that.nodes != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = nodes != null ? nodes.hashCode() : 0;
        result = 31 * result + (flowName != null ? flowName.hashCode() : 0);
        return result;
    }
}
