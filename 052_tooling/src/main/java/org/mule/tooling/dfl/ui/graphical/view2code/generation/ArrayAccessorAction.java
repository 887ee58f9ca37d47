/*
 * Creates a new key-value pair in the target container whose value selects one item from a list
 * source for a non-list target. The key is named from the target's qualified name, with its
 * namespace declared in the document header. The value is the source selection relative to the
 * target container's context variables, indexed at zero when needed. Unlike the assignment
 * actions, no type cast is applied.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.DynamicSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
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

public class ArrayAccessorAction extends AbstractGraphicalAction {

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

        QName qName = targetMappingNode.getReference().getQName();
        // defineNamespace can return a different QName, so the returned value supplies both the
        // key's namespace and its local name.
        qName = ScaffoldingHelper.defineNamespace(document, qName);
        DFLModelHelper.assignNamespace(key, qName);
        keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));

        key.setValue(keyLiteral);
        keyValuePair.setKey(key);

        AbstractReference relativeReference = RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());
        Expression expression = relativeReference.createSelectionExpression(document);

        // A relative reference with zero or one segment from a non-root source is used as is; a
        // longer reference, or any root source, is indexed at zero so only the first element is
        // taken. For example, a two-segment reference becomes a selector with the selection as
        // data and 0 as index.
        if (relativeReference.getSegments().size() <= 1 && !sourceMappingNode.isRoot()) {
            keyValuePair.setValue(expression);
        } else {
            IntegerLiteral index = DFLFactory.eINSTANCE.createIntegerLiteral();
            index.setValue(new BigDecimal(0));

            DynamicSelector dynamicSelector = DFLFactory.eINSTANCE.createDynamicSelector();
            // The "[" type marks this DynamicSelector as index access, with data as the collection
            // and expression as the index.
            dynamicSelector.setType("[");
            dynamicSelector.setData(expression);
            dynamicSelector.setExpression(index);

            keyValuePair.setValue(dynamicSelector);
        }

        // The pair is added at the current segment of the target context.
        targetInformation.getTargetContainer().addObject(keyValuePair, targetInformation.getTargetContext().getCurrentSegment());
    }
}
