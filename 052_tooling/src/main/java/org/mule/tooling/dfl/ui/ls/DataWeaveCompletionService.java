/*
 * Gets completion suggestions for a document offset from the project's DataWeave language service
 * and wraps each one as a DataWeaveCompletionItem. Both the project and the current DataSense
 * provider are looked up by the document URI string.
 */
package org.mule.tooling.dfl.ui.ls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IDocument;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.weave.v2.completion.Suggestion;
import org.mule.weave.v2.completion.SuggestionResult;

public class DataWeaveCompletionService {
    public DataWeaveCompletionService() {
    }

    /**
     * With no document shift, the proposal offsets are in the same coordinates as the requested
     * offset.
     */
    public List<DataWeaveCompletionItem> computeCompletionProposals(URI uri, IDocument document, int offset) {
        final SuggestionResult completion = getSuggestions(uri, document, offset);
        return toCompletionItem(document, offset, 0, completion);
    }

    /**
     * Items keep the language service's order, and each one's list index becomes its priority.
     * documentShift moves only the replacement start, while the length stays offset minus
     * replacementStart; for example, replacementStart 10, offset 14 and shift 0 give a region
     * starting at 10 with length 4.
     */
    public List<DataWeaveCompletionItem> toCompletionItem(IDocument document, int offset, int documentShift, SuggestionResult completion) {
        List<DataWeaveCompletionItem> result = new ArrayList<>();
        int index = 0;
        for (Suggestion suggestion : completion.suggestions()) {
            final int replacementStart = completion.replacementStart();
            final DataWeaveCompletionItem proposal = DataWeaveCompletionItem.create(document, suggestion, documentShift + replacementStart, (offset - replacementStart), index);
            result.add(proposal);
            index++;
        }
        return result;
    }

    public SuggestionResult getSuggestions(URI uri, IDocument document, int offset) {
        DataWeaveLanguageService langservice = DataWeaveLanguageService.getInstance(DataSenseHolder.getProject(uri.toString()));
        SuggestionResult completion = langservice.completion(uri, document, offset, DataSenseHolder.getCurrentDataSenseProvider(uri.toString()));
        return completion;
    }
}
