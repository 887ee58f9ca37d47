/*
 * Runs against a parsed script resource and extracts the expression to treat as the mapping's
 * assignment. With no var, type or function directives, it returns the body's content element
 * directly. Otherwise it builds a new do block that holds the body content and those directives,
 * with a "---" separator, so the result carries the local definitions the expression relies on. It
 * returns null for an empty resource.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.DoBlock;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;
import org.mule.tooling.dfl.dFL.TypeDirective;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class SelectAssignmentExpression implements IUnitOfWork<Expression, XtextResource> {

    @Override
    public Expression exec(XtextResource state) throws Exception {
        if (state.getContents().isEmpty()) {
            return null;
        }
        final Document document = (Document) state.getContents().get(0);
        final List<FunctionDirective> functionDirectives = DFLModelHelper.getFunctionDirectives(document);
        final List<VariableDirective> varDirectives = DFLModelHelper.getVarDirectives(document);
        final List<TypeDirective> typeDirectives = DFLModelHelper.getTypeDirectives(document);
        if (functionDirectives.isEmpty() && varDirectives.isEmpty() && typeDirectives.isEmpty()) {
            // In this case the existing model element is returned as is, with no wrapping.
            return document.getBody().getContent().getElement();
        }
        final DoBlock doBlock = DFLFactory.eINSTANCE.createDoBlock();
        final Body body = DFLFactory.eINSTANCE.createBody();
        body.setContent(document.getBody().getContent());
        final Header header = DFLFactory.eINSTANCE.createHeader();
        final EList<Directive> directives = header.getDirectives();
        // Directives are added in var, type, function order whatever their order in the script,
        // and import directives are not included.
        directives.addAll(varDirectives);
        directives.addAll(typeDirectives);
        directives.addAll(functionDirectives);
        body.setHeader(header);
        final HeaderSeparator separator = DFLFactory.eINSTANCE.createHeaderSeparator();
        separator.setSeparator("---");
        body.setSeparator(separator);
        doBlock.setBody(body);
        return doBlock;
    }
}
