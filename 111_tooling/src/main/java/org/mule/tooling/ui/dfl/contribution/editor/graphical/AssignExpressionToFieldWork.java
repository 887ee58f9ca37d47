/*
 * Applies a stored expression to the target graphical node as a unit of work on the editor's Xtext
 * resource, and hands the stored import directives back through resolveImportDirectives.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class AssignExpressionToFieldWork extends AbstractAssignExpressionWork {

  private Expression expression;
  private List<ImportDirective> imports;

  public AssignExpressionToFieldWork(GraphicalTreeNode<?> targetNode, Expression expression, List<ImportDirective> imports) {
    super(targetNode);
    this.expression = expression;
    this.imports = imports;
  }

  @Override
  public void process(XtextResource state) throws Exception {
    // The first root object is cast to the document, so get(0) throws on a resource with no
    // contents.
    Document document = (Document) state.getContents().get(0);
    assignExpression(state, document, this.expression);

  }

  @Override
  public List<ImportDirective> resolveImportDirectives() {
    return this.imports;
  }

}
