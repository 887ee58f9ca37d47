// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.antlr.AntlrProposalConflictHelper: a proposal
// conflicts when it would glue onto a word typed right before the prefix.
package org.eclipse.xtext.ui.editor.contentassist.antlr;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.IProposalConflictHelper;

public class AntlrProposalConflictHelper implements IProposalConflictHelper {

  @Override
  public boolean existsConflict(String proposal, ContentAssistContext context) {
    int start = context.getOffset() - context.getPrefix().length();
    if (start == 0 || proposal.isEmpty()) {
      return false;
    }
    try {
      char before = context.getDocument().getChar(start - 1);
      return Character.isJavaIdentifierPart(before) && Character.isJavaIdentifierPart(proposal.charAt(0));
    } catch (BadLocationException e) {
      return false;
    }
  }
}
