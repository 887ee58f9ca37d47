/*
 * Adds or merges an attribute assignment on a key that already exists in the output document. It
 * takes the attribute segment from the target reference, builds a selection expression for the
 * source relative to the target container's context variables, casts it if needed, and then either
 * merges it into an attribute with the same local name or creates a new namespaced attribute. The
 * attribute list is created when the key has none, and is set back on the key at the end.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class AddAttributeAssignmentAction extends AbstractGraphicalAction {

    /**
     * Matches attributes by local name only; namespaces are ignored, and elements that are not
     * Attribute instances never match.
     */
    private static final class AttributePredicate implements Predicate<AttributeElement> {
        private ISegment attributeSegment;

        public AttributePredicate(ISegment attributeSegment) {
            this.attributeSegment = attributeSegment;
        }

        @Override
        public boolean apply(AttributeElement attr) {
            boolean isTheSameAttribute = false;
            if (attr instanceof Attribute) {
                String name = ((Attribute) attr).getName();
                // A null attribute name counts as no match rather than throwing.
                isTheSameAttribute = name != null && name.equals(attributeSegment.getQName().getLocalPart());
            }

            return isTheSameAttribute;
        }
    }

    @Override
    public void apply(XtextResource state, MappingInformation mappingInformation) {
        this.execute(state, mappingInformation);
    }

    private void execute(XtextResource state, MappingInformation mappingInformation) {
        MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
        MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
        TargetInformation targetInformation = mappingInformation.getTargetInformation();

        Document document = (Document) state.getContents().get(0);

        // Both Optionals are read with get(), so an attribute segment and an existing key-value
        // pair must be present; ActionHandler routes here only when both are.
        ISegment attributeSegment = targetMappingNode.getReference().getAttributeSegment().get();
        KeyValuePairContainer keyValuePairContainer = targetInformation.getExistingKeyValuePair().get();
        Key key = keyValuePairContainer.getKey();
        // A newly created Attributes node is not attached to the key until setAttributes runs at
        // the end, so that final call is what makes a new list take effect.
        Attributes attributes = key.getAttributes() != null ? key.getAttributes() : DFLFactory.eINSTANCE.createAttributes();

        AbstractReference relativeReference = RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());
        Expression expression = relativeReference.createSelectionExpression(document);
        expression = castingExpression(expression, sourceMappingNode, targetMappingNode);

        // tryFind returns the first match, so with duplicate names only the first attribute is
        // merged into.
        Optional<AttributeElement> findResult = Iterables.tryFind(attributes.getAttributes(), new AttributePredicate(attributeSegment));

            if (findResult.isPresent()) {
                AttributeElement attributeElement = findResult.get();
                if(attributeElement instanceof Attribute) {
                    Attribute attribute = (Attribute) attributeElement;
                    // The merge operator follows the target type: with an existing value a and a
                    // new expression b, a number target gives a Plus of a and b, a boolean target
                    // an And of a and b, and any other type joins them with the append function.
                    if (targetMappingNode.isNumber()) {
                        Plus plusOperation = DFLFactory.eINSTANCE.createPlus();
                        plusOperation.setLeft(attribute.getValue());
                        plusOperation.setRight(expression);
                        attribute.setValue(plusOperation);
                    } else if (targetMappingNode.isBoolean()) {
                        And andOperation = DFLFactory.eINSTANCE.createAnd();
                        andOperation.setLeft(attribute.getValue());
                        andOperation.setRight(expression);
                        attribute.setValue(andOperation);
                    } else {
                        DflFactoryUtils.BinaryFunctionWrapper appendOperation = DflFactoryUtils.createAppend();
                        appendOperation.setLeft(attribute.getValue());
                        appendOperation.setRight(expression);
                        attribute.setValue(appendOperation.get());
                    }
                }
            } else {
                Attribute attribute = DFLFactory.eINSTANCE.createAttribute();

                // The namespace is registered in the document header before the attribute uses it,
                // and the local name is quoted only when it needs to be.
                QName qName = ScaffoldingHelper.defineNamespace(document, attributeSegment.getQName());
                DFLModelHelper.assignNamespace(attribute, qName);
                attribute.setName(DFLModelHelper.quoteIfNecessary(attributeSegment.getQName().getLocalPart()));

                attribute.setValue(expression);
                attributes.getAttributes().add(attribute);
            }

        key.setAttributes(attributes);
    }
}
