/*
 * Declares the entry point that turns a document and cursor context into completion proposals.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface ScriptAnalyzer {

  public List<ICompletionProposal> analyze(IDocument document, IRegion replacementRange, IRegion selection, String lastWord);
}
