/*
 * Adds a new key-value pair to the target container that assigns a source value to a non-list
 * target key. The key takes its local name and namespace from the target reference. The value is
 * the source selection relative to the container's context variables, cast to the target's
 * primitive type when the types differ, and wrapped with a default when the target is required but
 * the source is not.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class AssignmentAction extends AbstractGraphicalAction {

    @Override
    public void apply(XtextResource state, MappingInformation mappingInformation) {
        this.execute(state, mappingInformation);
    }

    private void execute(XtextResource state, MappingInformation mappingInformation) {
        MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
        MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
        TargetInformation targetInformation = mappingInformation.getTargetInformation();

        Document document = (Document) state.getContents().get(0);

        KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();

        Key key = DFLFactory.eINSTANCE.createKey();
        StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();

        // if the key has namespace, we make sure it's defined in the header
        QName qName = targetMappingNode.getReference().getQName();

        qName = ScaffoldingHelper.defineNamespace(document, qName);

        DFLModelHelper.assignNamespace(key, qName);

        // The local name is quoted only when needed, so plain names stay unquoted.
        keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));

        key.setValue(keyLiteral);

        keyValuePair.setKey(key);

        AbstractReference relativeReference = RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());
        Expression expression = relativeReference.createSelectionExpression(document);

        // Casting runs before the default wrap, so the default is applied around the cast
        // expression rather than inside it.
        expression = castingExpression(expression, sourceMappingNode, targetMappingNode);

        // Only a required target fed from a non-required source gets a default, and the default
        // value comes from the target node.
        if(targetMappingNode.isRequired() && !sourceMappingNode.isRequired()){
            expression = DflFactoryUtils.wrapInDefaultIfNecessary(expression, DflFactoryUtils.defaultValueFor(targetMappingNode));
        }

        keyValuePair.setValue(expression);

        // The pair is inserted at the current segment of the target context.
        targetInformation.getTargetContainer().addObject(keyValuePair, targetInformation.getTargetContext().getCurrentSegment());
    }
}
