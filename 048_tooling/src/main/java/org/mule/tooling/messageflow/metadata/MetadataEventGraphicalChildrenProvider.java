/*
 * Builds the two top-level children of an event comparison tree: a "Mule Message" node and a
 * "Variables" node. Each node pairs the actual and expected parts of the root event pair, taken
 * through getMessage and getVariables. The message pair goes to a
 * MetadataMessageGraphicalChildrenProvider and the variables pair to a
 * MetadataVariablesGraphicalChildrenProvider, which expand them further. The result is always two
 * nodes, message first and variables second.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataMessage;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataEventGraphicalChildrenProvider
        implements IGraphicalChildrenProvider<MetadataPair<MetadataEvent, MetadataEvent>> {

    private static final String MULE_MESSAGE = "Mule Message";
    private static final String MULE_VARIABLES = "Variables";
    private static final String MULE_MESSAGE_DESCRIPTION = "The message contains the payload data from the Mule Event";
    private static final String MULE_VARIABLES_DESCRIPTION = "Are inmutable, they are copied to the next Mule Event";

    /**
     * This is the pair given at construction, and getChildren reads events only from it; the model
     * of the parent node passed in is never read.
     */
    private MetadataPair<MetadataEvent, MetadataEvent> root;

    public MetadataEventGraphicalChildrenProvider(MetadataPair<MetadataEvent, MetadataEvent> root) {
        this.root = root;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataPair<MetadataEvent, MetadataEvent>> parent) {
        // A new list is built on each call, so repeated expansion yields new node objects rather
        // than shared ones.
        List<GraphicalTreeNode<?>> nodes = new ArrayList<>();
        MetadataEvent actualMetadataEvent = root.getActual();
        MetadataEvent expectedMetadataEvent = root.getExpected();
        // Both the actual and the expected event are dereferenced here, so a pair with either side
        // null throws a NullPointerException before any node is built.
        MetadataMessage actualMetadataMessage = actualMetadataEvent.getMessage();
        MetadataMessage expectedMetadataMessage = expectedMetadataEvent.getMessage();
        ObjectType actualVariables = actualMetadataEvent.getVariables();
        ObjectType expectedVariables = expectedMetadataEvent.getVariables();

        MetadataPair<MetadataMessage, MetadataMessage> messageMetadataPair =
                new MetadataPair<>(actualMetadataMessage, expectedMetadataMessage);
        // The node is created through the constructor that takes no parent node, and its children
        // come from the message provider on expansion.
        GraphicalTreeNode<MetadataPair<MetadataMessage, MetadataMessage>> message =
                new GraphicalTreeNode<>(MULE_MESSAGE, MULE_MESSAGE_DESCRIPTION,
                                        messageMetadataPair,
                                        new MetadataMessageGraphicalChildrenProvider());
        nodes.add(message);

        MetadataPair<ObjectType, ObjectType> variablesMetadataPair =
                new MetadataPair<>(actualVariables, expectedVariables);
        // Variables are kept as ObjectType on both sides, so the variables provider receives an
        // object-type pair rather than a general metadata type pair.
        GraphicalTreeNode<MetadataPair<ObjectType, ObjectType>> variables =
                new GraphicalTreeNode<>(MULE_VARIABLES, MULE_VARIABLES_DESCRIPTION,
                                        variablesMetadataPair,
                                        new MetadataVariablesGraphicalChildrenProvider());
        nodes.add(variables);

        return nodes;
    }
}
