/*
 * Extends the Xtext stateful content-assist factory so that, when the parse has syntax errors,
 * contexts are rebuilt from a second parse with a comma inserted at the cursor. That input is the
 * text before the completion offset, then ",", then the rest of the document, parsed by the
 * injected parser. The inherited node and model fields are then recomputed from the new tree,
 * while follow elements come from the unmodified prefix only. Without syntax errors the parent's
 * contexts are returned untouched.
 */
package org.mule.tooling.dfl.ui.contentassist.context;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.StringReader;
import java.util.Collection;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ui.editor.contentassist.antlr.ParserBasedContentAssistContextFactory;

public class WeaveStatefulFactory extends ParserBasedContentAssistContextFactory.StatefulFactory {

    @Inject
    private IParser weaveParser;

    @Override
    protected ContentAssistContext[] doCreateContexts(int offset) throws BadLocationException {

        ContentAssistContext[] contentAssistContexts = super.doCreateContexts(offset);
        // parseResult is read only after the parent's doCreateContexts has run.
        if (this.parseResult.hasSyntaxErrors()) {
            String firstSegment = viewer.getDocument().get(0, completionOffset);
            firstSegment = appendComma(firstSegment);
            // For example, document "a.b" with completion offset 2 becomes "a.,b" for the second
            // parse.
            String completeInput = firstSegment + viewer.getDocument().get().substring(completionOffset);
            this.rootNode = weaveParser.parse(new StringReader(completeInput)).getRootNode();
            // A leaf lookup can find nothing. Falling back to the root, and then to
            // lastCompleteNode, keeps the later steps from receiving null nodes.
            this.lastCompleteNode = new ParserBasedContentAssistContextFactory.LeafNodeFinder(this.completionOffset, true).searchIn(this.rootNode);
            if(this.lastCompleteNode == null) {
                this.lastCompleteNode = this.rootNode;
            }
            this.currentNode = new ParserBasedContentAssistContextFactory.LeafNodeFinder(this.completionOffset, false).searchIn(this.rootNode);
            if(this.currentNode == null) {
                this.currentNode = this.lastCompleteNode;
            }
            this.lastVisibleNode = this.getLastCompleteNodeByOffset(this.rootNode, this.completionOffset);
            this.datatypeNode = this.getContainingDatatypeRuleNode(this.lastCompleteNode);
            this.currentModel = NodeModelUtils.findActualSemanticObjectFor(this.lastVisibleNode);
            // The comma sits at index completionOffset, so this cut drops it and the follow
            // elements describe the original prefix.
            firstSegment = firstSegment.substring(0, completionOffset);
            Collection<FollowElement> followElements = this.parser.getFollowElements(firstSegment, true);
            // Fills contextBuilders with an empty prefix. The list is then mapped through this
            // factory, acting as the transform function, into the returned array.
            doCreateContexts(this.lastCompleteNode, this.currentNode, "", this.currentModel, followElements);
            contentAssistContexts = (ContentAssistContext[]) Lists.transform(this.contextBuilders, this).toArray(new ContentAssistContext[this.contextBuilders.size()]);
        }
        return contentAssistContexts;
    }

    private String appendComma(String segment) {
        return segment + ",";
    }

}
