/*
 * Computes semantic highlighting for DFL resources. provideHighlightingFor walks every object in
 * the resource and dispatches each through HighlightingSwitch. Each case finds the object's parse
 * node, or the node of one feature, through getFirstFeatureNode, and reports offset, length and a
 * DFLColors id to the acceptor. The walk stops as soon as the cancel indicator reports
 * cancellation.
 */
package org.mule.tooling.dfl.ui.highlighting;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.ide.editor.syntaxcoloring.IHighlightedPositionAcceptor;
import org.eclipse.xtext.ide.editor.syntaxcoloring.ISemanticHighlightingCalculator;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.CancelIndicator;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;
import org.mule.tooling.dfl.ui.datasense.SelectionRange;
import org.mule.tooling.dfl.ui.datasense.SelectionRangeManager;

public class DFLSemanticHighlighter implements ISemanticHighlightingCalculator {


  /**
   * Injected; its current range is read once per pass and handed to the switch.
   */
  @Inject
  SelectionRangeManager selectionManager;

  /**
   * Created once per highlighting pass; the outer highlighter is kept only for its node lookups.
   */
  private static final class HighlightingSwitch extends DFLSwitch<Void> {

    private final IHighlightedPositionAcceptor acceptor;
    private final DFLSemanticHighlighter semanticHighlighter;
    private SelectionRange currentRange;

    public HighlightingSwitch(DFLSemanticHighlighter semanticHighlighter, IHighlightedPositionAcceptor acceptor,
                              SelectionRange currentRange) {
      this.semanticHighlighter = semanticHighlighter;
      this.acceptor = acceptor;
      this.currentRange = currentRange;
    }

    @Override
    public Void caseVariableReference(VariableReference object) {
      String reference = object.getReference();
      // A variable reference without a reference name gets no highlight.
      if (reference != null) {

        INode node = semanticHighlighter.getFirstFeatureNode(object, null);
        // The span starts at the node offset and covers reference.length() characters, regardless
        // of the node's own length.
        highlightNode(node, DFLColors.VARIABLE.getId(), reference.length());
      }

      return null;
    }

    @Override
    public Void caseVariableDefinition(VariableDefinition object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      highlightNode(node, DFLColors.VARIABLE.getId(), object.getName().length());
      return super.caseVariableDefinition(object);
    }

    /**
     * Explicit-length variant: one position from the node offset, without splitting the node into
     * leaves.
     */
    private void highlightNode(INode node, String id, int length) {
      if (node != null) {
        acceptor.addPosition(node.getOffset(), length, id);
      }
    }

    @Override
    public Void caseNamespaceDirective(NamespaceDirective object) {
      INode node =
          semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getNamespaceDirective_Name());
      // Both the namespace prefix and its value get the namespace style.
      highlightNode(node, DFLColors.NAMESPACE.getId());
      node = semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getNamespaceDirective_Value());
      highlightNode(node, DFLColors.NAMESPACE.getId());
      return super.caseNamespaceDirective(object);
    }

    @Override
    public Void caseDeclaredNamespace(DeclaredNamespace object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      highlightNode(node, DFLColors.NAMESPACE.getId());
      return super.caseDeclaredNamespace(object);
    }

    @Override
    public Void caseOutputDirective(OutputDirective object) {
      INode node =
          semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getOutputDirective_MimeType());
      highlightNode(node, DFLColors.KEYWORD.getId());
      return super.caseOutputDirective(object);
    }


    @Override
    public Void caseInputDirective(InputDirective object) {
      INode node =
          semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getInputDirective_MimeType());
      highlightNode(node, DFLColors.KEYWORD.getId());
      return super.caseInputDirective(object);
    }

    @Override
    public Void caseTypeReference(TypeReference object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      highlightNode(node, DFLColors.TYPE.getId());
      return super.caseTypeReference(object);
    }

    @Override
    public Void caseSchemaElement(SchemaElement object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getSchemaElement_Name());
      highlightNode(node, DFLColors.KEY.getId());
      node = semanticHighlighter.getFirstFeatureNode(object, DFLPackage.eINSTANCE.getSchemaElement_Value());
      highlightNode(node, DFLColors.STRING.getId());
      return super.caseSchemaElement(object);

    }

    @Override
    public Void caseFunctionParameter(FunctionParameter object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      highlightNode(node, DFLColors.VARIABLE.getId());
      return super.caseFunctionParameter(object);
    }

    @Override
    public Void caseKey(Key object) {
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      // A key anywhere under a Directive gets the directive color; every other key gets the key
      // color.
      highlightNode(node, isDirective(node) ? DFLColors.DIRECTIVE.getId() : DFLColors.KEY.getId());
      return super.caseKey(object);
    }

    @Override
    public Void caseQuotedStringLiteral(QuotedStringLiteral object) {
      String quoted = object.getValue();
      INode node = semanticHighlighter.getFirstFeatureNode(object, null);
      // Each "$(" starts an interpolated span: for quoted "a$(x)b", interpolation becomes 3 and
      // end is 4, so one character ("x") at node offset + 3 gets the variable style.
      int interpolation = quoted.indexOf("$(");
      while (interpolation != -1) {
        interpolation += 2;
        int start = node.getOffset() + interpolation;
        int end = quoted.indexOf(")", interpolation);
        // Without a closing ")", the length runs to one character before the end: for "a$(xy"
        // (length 5), interpolation 3 gives length 5 - 4 = 1.
        int length = end == -1 ? quoted.length() - (interpolation + 1) : end - interpolation;
        acceptor.addPosition(start, length, DFLColors.VARIABLE.getId());
        // The next search starts right after the span just reported, at index 4 in the "a$(x)b"
        // example.
        interpolation = quoted.indexOf("$(", interpolation + length);
      }

      return super.caseQuotedStringLiteral(object);
    }

    /**
     * Climbs the parent chain, stopping at null or at the root node whose semantic element is the
     * Document; any ancestor whose semantic element is a Directive makes the result true.
     */
    private boolean isDirective(INode node) {

      while (!(node == null || (node.getParent() == null && node.getSemanticElement() instanceof Document))) {
        if (node.getSemanticElement() instanceof Directive) {
          return true;
        } else {
          node = node.getParent();
        }
      }
      return false;
    }


    private void highlightNode(INode node, String id) {
      if (node == null) {
        return;
      }
      // Composite nodes are colored leaf by leaf, skipping hidden leaves so whitespace and
      // comments inside them keep their own style.
      if (!(node instanceof ILeafNode)) {
        for (ILeafNode leaf : node.getLeafNodes()) {
          if (!leaf.isHidden()) {
            acceptor.addPosition(leaf.getOffset(), leaf.getLength(), id);
          }
        }
      } else {
        acceptor.addPosition(node.getOffset(), node.getLength(), id);
      }
    }



  }

  public void provideHighlightingFor(XtextResource resource, IHighlightedPositionAcceptor acceptor,
                                     CancelIndicator cancelIndicator) {
    if (resource == null) {
      return;
    }
    SelectionRange currentRange = selectionManager.getCurrentRange();
    HighlightingSwitch switcher = new HighlightingSwitch(this, acceptor, currentRange);
    // getAllContents with true resolves proxies and visits the whole containment tree of the
    // resource.
    for (Iterator i = EcoreUtil.getAllContents(resource, true); i.hasNext();) {
      EObject current = (EObject) i.next();
      switcher.doSwitch(current);
      // Cancellation is checked after each object, so positions already reported for earlier
      // objects stay with the acceptor.
      if (cancelIndicator != null && cancelIndicator.isCanceled()) {
        return;
      }
    }

  }

  /**
   * Returns the first node for the given feature of the given EObject, or the node of the whole
   * EObject when no feature is given.
   */
  public INode getFirstFeatureNode(EObject semantic, EStructuralFeature feature) {
    if (feature == null) {
      return NodeModelUtils.findActualNodeFor(semantic);
    } else {
      List<INode> nodes = NodeModelUtils.findNodesForFeature(semantic, feature);
      // Only the first node of a feature is used, even when the feature has several nodes.
      if (!nodes.isEmpty()) {
        return nodes.get(0);
      }
    }

    return null;
  }

}
