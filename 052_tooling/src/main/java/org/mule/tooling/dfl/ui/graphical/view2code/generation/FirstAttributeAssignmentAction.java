/*
 * Adds a new key-value pair to the target container whose key carries one attribute assigned from
 * the source. The key takes its name and namespace from the target reference's QName, and the
 * attribute from the reference's attribute segment, each after ScaffoldingHelper defines the
 * namespace on the document. The source selection, built relative to the container's context
 * variables, becomes the attribute's value, while the pair's own value is a null literal.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.NullLiteral;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class FirstAttributeAssignmentAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);
  }
  
  private void execute(XtextResource state, MappingInformation mappingInformation) {
    MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
    TargetInformation targetInformation = mappingInformation.getTargetInformation();
    
    // Later code calls get() on this, so the target reference must have an attribute segment or
    // NoSuchElementException is thrown.
    Optional<ISegment> attributeSegment = targetMappingNode.getReference().getAttributeSegment();
    
    Document document = (Document) state.getContents().get(0);
    
    KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();

    Key key = DFLFactory.eINSTANCE.createKey();
    StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();
    QName qName = targetMappingNode.getReference().getQName();
    // The QName returned by defineNamespace replaces the original and supplies both the key's
    // namespace and its local name.
    qName = ScaffoldingHelper.defineNamespace(document ,qName);
    DFLModelHelper.assignNamespace(key, qName);
    keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
    key.setValue(keyLiteral);
    
    AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(), targetInformation.getTargetContainer().getContextVariables());
    
    Expression expression = relativeReference.createSelectionExpression(document);
    
    Attributes attributes = DFLFactory.eINSTANCE.createAttributes();
    Attribute attribute = DFLFactory.eINSTANCE.createAttribute();
  
    QName attributeQName = attributeSegment.get().getQName();
    // The attribute's QName goes through the same namespace step as the key's.
    attributeQName = ScaffoldingHelper.defineNamespace(document ,attributeQName);
    DFLModelHelper.assignNamespace(attribute, attributeQName);
    
    attribute.setName(DFLModelHelper.quoteIfNecessary(attributeQName.getLocalPart()));
    attribute.setValue(expression);
    attributes.getAttributes().add(attribute);
    key.setAttributes(attributes);

    keyValuePair.setKey(key);

    // The null-literal value makes AssignmentAppendAction return early if a later mapping targets
    // this pair.
    NullLiteral nullLiteral = DFLFactory.eINSTANCE.createNullLiteral();
    nullLiteral.setValue("null");

    keyValuePair.setValue(nullLiteral);

    // The pair is added only once its key, attribute and value are complete, at the current
    // segment of the target context.
    targetInformation.getTargetContainer()
                     .addObject(keyValuePair, targetInformation.getTargetContext()
                                                               .getCurrentSegment());
  }
}
