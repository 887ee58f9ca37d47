// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.quickfix.DefaultQuickfixProvider: a language's quick fixes;
// by default an issue has none, and a fix works on the document of the issue's resource.
package org.eclipse.xtext.ui.editor.quickfix;

import java.util.Collections;
import java.util.List;

import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.validation.Issue;

public class DefaultQuickfixProvider implements IssueResolutionProvider {

  private IModificationContext.Factory modificationContextFactory = issue -> new IModificationContext() {

    @Override
    public org.eclipse.xtext.ui.editor.model.IXtextDocument getXtextDocument() {
      return null;
    }

    @Override
    public org.eclipse.xtext.ui.editor.model.IXtextDocument getXtextDocument(org.eclipse.emf.common.util.URI uri) {
      return null;
    }
  };

  @Override
  public boolean hasResolutionFor(String issueCode) {
    return false;
  }

  @Override
  public List<IssueResolution> getResolutions(Issue issue) {
    return Collections.emptyList();
  }

  public IModificationContext.Factory getModificationContextFactory() {
    return modificationContextFactory;
  }

  public void setModificationContextFactory(IModificationContext.Factory modificationContextFactory) {
    this.modificationContextFactory = modificationContextFactory;
  }
}
