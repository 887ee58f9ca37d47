/*
 * Turns a graphical mapping from a source node onto an XML root element into DFL code, building
 * one key-value pair in the target object. execute reads the source node, the target node and the
 * target information from MappingInformation. It then empties the target object or replaces it
 * with its enclosing Content, and builds a Key from the target QName after its namespace is
 * declared in the document. The value is a selection expression relative to the container's
 * context variables, passed through castingExpression. The finished pair is added at the current
 * target segment.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.RelativeReference;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetFinderContext;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class XMLRootAssignmentAction extends AbstractGraphicalAction {

  @Override
  public void apply(XtextResource state, MappingInformation mappingInformation) {
    execute(state, mappingInformation);

  }

  private void execute(XtextResource state, MappingInformation mappingInformation) {
    MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
    MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();

    TargetInformation targetInformation = mappingInformation.getTargetInformation();
    TargetContainer targetContainer = targetInformation.getTargetContainer();
    TargetFinderContext targetContext = targetInformation.getTargetContext();
    EObject objectContainer = targetContainer.getObjectContainer();
    // The first root of the resource is cast to Document; any other root type makes this throw
    // ClassCastException.
    Document document = (Document) state.getContents().get(0);

    if (objectContainer instanceof MultipleKeyValuePairObj) {
      MultipleKeyValuePairObj object = (MultipleKeyValuePairObj) objectContainer;
      ObjectPattern pattern = object.getPattern();
      if (pattern instanceof ObjectElements) {
        ObjectElements objectElements = (ObjectElements) pattern;
        // An empty object directly inside a Content is detached, and the Content becomes the
        // container, so the pair goes into the Content itself; a non-empty object is cleared, so
        // the new pair is its only element; an empty object elsewhere is left as is.
        if (objectElements.getObjectElements().isEmpty() && objectContainer.eContainer() instanceof Content) {
          Content content = (Content) objectContainer.eContainer();
          content.setElement(null);
          // Every later use, including the context variables for the relative reference and the
          // final addObject, goes through this reassigned container.
          targetContainer = new TargetContainer(content);
        } else if (!objectElements.getObjectElements().isEmpty()) {
          objectElements.getObjectElements().clear();
        }
      }
    }

    KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
    Key key = DFLFactory.eINSTANCE.createKey();
    StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();
    QName qName = targetMappingNode.getReference().getQName();
    // The QName returned by defineNamespace replaces the node's own QName, so both the key's
    // namespace and its local part come from the document-adjusted name.
    qName = ScaffoldingHelper.defineNamespace(document, qName);
    DFLModelHelper.assignNamespace(key, qName);
    keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
    key.setValue(keyLiteral);
    keyValuePair.setKey(key);
    // The source reference is made relative to the container's context variables, so the generated
    // selection is expressed from the container's context rather than from the document root.
    AbstractReference relativeReference =
        RelativeReference.of(sourceMappingNode.getReference(), targetContainer.getContextVariables());
    Expression expression = relativeReference.createSelectionExpression(document);
    expression = castingExpression(expression, sourceMappingNode, targetMappingNode);
    keyValuePair.setValue(expression);

    targetContainer.addObject(keyValuePair, targetContext.getCurrentSegment());
  }

}
