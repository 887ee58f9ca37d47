/*
 * Holds a DFL model node that generated mapping code is written into, together with the variables
 * and evaluation context that were in scope at that node. addObject inserts a new element in a way
 * that depends on the node's kind. When a Content node receives something that is not an
 * expression, addObject swaps the held node for a newly created multi-pair object, so later calls
 * append there. getElements reads the same node back, and calculateIndex places a new pair right
 * after the nearest sibling that is already mapped.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;
import org.mule.tooling.dfl.ui.graphical.model.GraphicalEvaluationContext;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.properties.PreviousNodesProperty;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class TargetContainer {

    /**
     * Set by the constructor to a one-item list holding "payload"; nothing in this class changes
     * it.
     */
    private List<String> inputs;
    /**
     * The node that receives inserts. addObject reassigns it when it wraps a Content node, so its
     * kind can change during this object's life.
     */
    private EObject                                  objectContainer;
    private GraphicalEvaluationContext               staticContext;
    private Map<String, AbstractReference>           contextVariables;



    /**
     * Starts with an empty variable map and an empty evaluation context.
     */
    public TargetContainer(EObject objectContainer) {
        this(objectContainer, new HashMap<String, AbstractReference>(), GraphicalEvaluationContext.empty());

    }

    public TargetContainer(EObject objectContainer, Map<String, AbstractReference> contextVariables,
                           GraphicalEvaluationContext staticContext) {
        this.objectContainer = objectContainer;
        this.contextVariables = contextVariables;
        this.staticContext = staticContext;
        this.inputs = Lists.newArrayList("payload");
    }


    public EObject getObjectContainer() {
        return objectContainer;
    }


    public List<String> getInputs() {
        return inputs;
    }

    public GraphicalEvaluationContext getStaticContext() {
        return staticContext;
    }

    public Map<String, AbstractReference> getContextVariables() {
        return contextVariables;
    }

    /**
     * Inserts object into the held node. For a multi-pair object the pattern is created on demand.
     * Nothing is inserted when segment is null or the pattern is not an ObjectElements list. Any
     * object that is not an ObjectElement is cast to Expression and wrapped in an
     * EnclosedObjectElement, so any other type throws a ClassCastException.
     */
    public void addObject(EObject object, ISegment segment) {
        if (objectContainer instanceof MultipleKeyValuePairObj) {

            MultipleKeyValuePairObj multipleKeyValuePairObj = (MultipleKeyValuePairObj) objectContainer;
            ObjectPattern pattern = multipleKeyValuePairObj.getPattern();
            if (pattern == null) {
                pattern = DFLFactory.eINSTANCE.createObjectElements();
                multipleKeyValuePairObj.setPattern(pattern);
            }
            if (pattern instanceof ObjectElements) {

                EList<ObjectElement> elements = ((ObjectElements) pattern).getObjectElements();

                if (segment != null) {
                    // An empty list needs no position lookup; the new element simply becomes the
                    // first entry.
                    if (elements.isEmpty()) {
                        if (object instanceof ObjectElement) {
                            elements.add((ObjectElement) object);
                        } else {
                            EnclosedObjectElement enclosedObjectElement = DFLFactory.eINSTANCE.createEnclosedObjectElement();
                            enclosedObjectElement.setExpression((Expression) object);
                            elements.add(enclosedObjectElement);
                        }
                    } else {
                        // calculateIndex returns the slot after the matched sibling, or 0 when no
                        // sibling matches, which puts the element at the front.
                        int elementIndex = calculateIndex(elements, segment);

                        if (object instanceof ObjectElement) {
                            elements.add(elementIndex, (ObjectElement) object);
                        } else {
                            EnclosedObjectElement enclosedObjectElement = DFLFactory.eINSTANCE.createEnclosedObjectElement();
                            enclosedObjectElement.setExpression((Expression) object);
                            elements.add(elementIndex,enclosedObjectElement);
                        }
                    }
                }
            }
        } else if (objectContainer instanceof SingleKeyValuePairObj) {
            // A single-pair object holds one KeyValuePair, so a pair replaces the current one and
            // any other object is ignored.
            if(object instanceof KeyValuePair) {
                ((SingleKeyValuePairObj) objectContainer).setObjectElement(((KeyValuePair) object));
            }
        } else if (objectContainer instanceof Content) {
            // An expression becomes the whole content. Anything else must be an ObjectElement and
            // is wrapped in a new multi-pair object.
            if(object instanceof Expression){
                ((Content) objectContainer).setElement((Expression) object);
            } else {
                MultipleKeyValuePairObj newObjectContainer = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();
                ((Content) objectContainer).setElement(newObjectContainer);
                ObjectElements objectElements = DFLFactory.eINSTANCE.createObjectElements();
                objectElements.getObjectElements().add((ObjectElement) object);
                newObjectContainer.setPattern(objectElements);
                // Swapping the held node makes later addObject and getElements calls work on the
                // new object rather than on the Content.
                objectContainer = newObjectContainer;
            }
        }
    }

    /**
     * For a multi-pair object this returns the model's own EList, so changes to it edit the model.
     * A single-pair object yields a new one-item list, and any other node yields an empty list.
     */
    public Iterable<ObjectElement> getElements() {
        List<ObjectElement> elements = Lists.newArrayList();
        if (objectContainer instanceof MultipleKeyValuePairObj) {
            ObjectPattern pattern = ((MultipleKeyValuePairObj) objectContainer).getPattern();
            if (pattern instanceof ObjectElements) {
                elements =((ObjectElements) pattern).getObjectElements();
            }
        } else if (objectContainer instanceof SingleKeyValuePairObj) {
            elements = Lists.newArrayList(((SingleKeyValuePairObj) objectContainer).getObjectElement());
        }
        return elements;
    }

    /**
     * Walks the previous sibling nodes from the last array entry backwards. For each sibling it
     * scans the elements for a KeyValuePair whose key equals that sibling's field QName. The loop
     * increment runs once more after a match, so the result is the index just after it. With
     * elements [a, b, c] and a sibling matching b at index 1, the result is 2, and the new element
     * lands between b and c.
     */
    private int calculateIndex(EList<ObjectElement> elements, ISegment segment) {
        Optional<PreviousNodesProperty> property = segment.getProperty(PreviousNodesProperty.class);

        if (property.isPresent()) {
            boolean findPreviousSibling = false;
            PreviousNodesProperty previousNodesProperty = property.get();
            GraphicalTreeNode[] previousSiblingNodes = previousNodesProperty.getPreviousNodes();
            for (int index = previousSiblingNodes.length - 1; index >= 0; index--) {

                // @formatter:off
                int elementIndex = 0;
                GraphicalTreeNode<?> node = previousSiblingNodes[index]; // Sibling
                // @formatter:on

                // Check the previous element in the collection
                for (; elementIndex < elements.size() && !findPreviousSibling; elementIndex++) {
                    ObjectElement objectElement = elements.get(elementIndex);
                    if (objectElement instanceof KeyValuePair) {
                        // Only object fields and attribute fields can match; any other model type
                        // leaves the flag unset.
                        Object field = node.getModel();
                        KeyValuePair keyValuePair = (KeyValuePair) objectElement;
                        if (field instanceof ObjectFieldType) {
                            if (GraphicalToolHelper.compareKey(keyValuePair.getKey(),
                                                               MetadataTypeHelper.toQName((ObjectFieldType) field))) {
                                findPreviousSibling = true;
                            }
                        } else if (field instanceof AttributeFieldType) {
                            if (GraphicalToolHelper.compareKey(keyValuePair.getKey(),
                                                               MetadataTypeHelper.toQName((AttributeFieldType) field))) {
                                findPreviousSibling = true;
                            }
                        }
                    }
                }

                // The counter is reset for each sibling, so the first sibling that matches,
                // counting from the end of the array, decides the position.
                if (findPreviousSibling) {
                    return elementIndex;
                }

            }
            // No sibling matched any element, so insertion goes to the front; the same happens
            // below when the segment has no previous-nodes property.
            return 0;
        } else {
            return 0;
        }

    }
}
