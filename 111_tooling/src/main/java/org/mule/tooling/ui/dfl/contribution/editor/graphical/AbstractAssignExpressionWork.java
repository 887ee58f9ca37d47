/*
 * Writes a value expression into the DFL document at the position a graphical tree node stands
 * for. assignExpression first merges the subclass's imports into the header. A root node then has
 * the whole body replaced. Otherwise the single matching target is located, expanded and given an
 * output structure, and either the key's value or one of its attributes is set. A key that does
 * not exist yet is created with a null value before being written.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public abstract class AbstractAssignExpressionWork extends AbstractExpressionWork {

    /**
     * The destination node; it is wrapped in a new MappingNode on every assignment.
     */
    private GraphicalTreeNode<?> targetNode;

    public AbstractAssignExpressionWork(GraphicalTreeNode<?> targetNode) {
        this.targetNode = targetNode;
    }



    /**
     * Mutates the passed document in place and lets any exception from the helpers propagate.
     */
    public void assignExpression(XtextResource state, Document document, Expression valueExpression) throws Exception {
        mergeImports(document);

        MappingNode newTargetMappingNode = new MappingNode((GraphicalTreeNode) targetNode);

        // A root target replaces the body's whole content element with the expression.
        if (newTargetMappingNode.isRoot()) {
            document.getBody().getContent().setElement(valueExpression);
        } else {
            MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(newTargetMappingNode);
            List<TargetInformation> targets = mappingTargetFinder.find(state);

            Optional<ISegment> mayBeAttributeSegment = newTargetMappingNode.getReference().getAttributeSegment();


            // Only a single unambiguous target is written; with zero or several targets the
            // document keeps only the merged imports.
            if (targets.size() == 1) {
                TargetInformation targetInformation = targets.get(0);
                // Each helper returns updated target information that the next step consumes.
                targetInformation = MappingUtils.expandNodeIfNecessary(targetInformation, document);
                targetInformation = MappingUtils.buildTargetOutputStructure(targetInformation, document);

                KeyValuePairContainer keyValuePair = getOrCreateKeyValuePair(targetInformation, document, newTargetMappingNode);

                if (mayBeAttributeSegment.isPresent()) {
                    ISegment attributeSegment = mayBeAttributeSegment.get();
                    Key key = keyValuePair.getKey();
                    // Reuses the key's attribute list when present, otherwise starts an empty one
                    // that is attached to the key after the lookup.
                    Attributes attributes = key.getAttributes() != null ? key.getAttributes() : DFLFactory.eINSTANCE.createAttributes();

                    // An existing attribute matching the segment has its value replaced, so
                    // assigning twice to the same attribute adds no duplicate.
                    Optional<AttributeElement> findResult = AttributeFinder.findAttribute(key, attributeSegment);
                    if (findResult.isPresent()) {
                        AttributeElement attributeElement = findResult.get();
                        attributeElement.setValue(valueExpression);
                    } else {
                        Attribute attribute = DFLFactory.eINSTANCE.createAttribute();
                        // The QName returned by defineNamespace, not the segment's own, supplies
                        // the namespace; the local part goes through quoteIfNecessary.
                        QName qName = ScaffoldingHelper.defineNamespace(document, attributeSegment.getQName());
                        DFLModelHelper.assignNamespace(attribute, qName);
                        attribute.setName(DFLModelHelper.quoteIfNecessary(attributeSegment.getQName().getLocalPart()));
                        attribute.setValue(valueExpression);
                        attributes.getAttributes().add(attribute);
                    }
                    key.setAttributes(attributes);
                } else {
                    keyValuePair.setValue(valueExpression);
                }
            }
        }
    }


    /**
     * Returns the existing key/value pair at the target, or builds a new one keyed by the node's
     * QName with a null placeholder value. A new pair is added to the target container at the
     * current segment and then wrapped; callers overwrite its value or attributes afterwards.
     */
    private KeyValuePairContainer getOrCreateKeyValuePair(TargetInformation targetInformation, Document document, MappingNode newTargetMappingNode) {
        Optional<KeyValuePairContainer> existingKeyValuePairContainer = targetInformation.getExistingKeyValuePair();
        if (existingKeyValuePairContainer.isPresent()) {
            return existingKeyValuePairContainer.get();
        } else {
            KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
            Key key = DFLFactory.eINSTANCE.createKey();
            StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();
            QName qName = newTargetMappingNode.getReference().getQName();
            qName = ScaffoldingHelper.defineNamespace(document, qName);

            DFLModelHelper.assignNamespace(key, qName);
            //TODO verify if escape is needed
            keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
            key.setValue(keyLiteral);
            keyValuePair.setKey(key);
            NullLiteral nullLiteral = DFLFactory.eINSTANCE.createNullLiteral();
            nullLiteral.setValue("null");
            keyValuePair.setValue(nullLiteral);

            targetInformation.getTargetContainer().addObject(keyValuePair, targetInformation.getTargetContext().getCurrentSegment());
            return new KeyValuePairContainer(keyValuePair);
        }
    }
}
