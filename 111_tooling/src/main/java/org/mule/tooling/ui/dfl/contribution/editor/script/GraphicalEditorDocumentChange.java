package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.weave.v2.editor.ValidationMessages;

/**
 * Listen for text changes at the source viewer, on each change parse the DW script to check if is valid or not.
 * If it is valid then it sends the information to the graphical view to refresh.
 * If it is not valid then should disabled the graphical view and make it clear that the error is coming from the source editor.
 * The listener should be aware of when "my" code is updating the source editor.
 * If we cannot detect it then we should handle it in such a way that even if my code modify the source viewer if the script is valid then it should refresh the diagram.
 */
public class GraphicalEditorDocumentChange implements IDocumentListener {


    private final TwoWayHandler twoWayHandler;

    GraphicalEditorDocumentChange(TwoWayHandler twoWayHandler) {
        this.twoWayHandler = twoWayHandler;
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        // A set dirty flag marks a change that did not come from the user. Such an event is not
        // validated, and the flag is only reset.
        if (!twoWayHandler.isDirty()) {
            IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
            if (muleProject == null) {
                // Without a project there is no language service to validate against.
                return;
            }
            final XtextSourceViewer sourceViewer = twoWayHandler.getSourceViewer();
            final IDocument document = sourceViewer.getDocument();
            if (document != null) {
                String script = document.get();
                // A blank script neither refreshes the diagram nor marks it invalid.
                if (!script.trim().isEmpty()) {
                    final PropagationInfo propagationInfo = twoWayHandler.getPropagationProvider().getPropagationInfo();
                    final ValidationMessages validationMessages = DataWeaveLanguageService.getInstance(muleProject).validateScript(document, IDataSenseProvider.create(propagationInfo), true);
                    // Only error messages block the refresh; other validation messages do not.
                    if (validationMessages.errorMessage().length == 0) {
                        twoWayHandler.refreshGraphicalView();
                    } else {
                       twoWayHandler.showInvalidIndicator();
                    }
                }
            }
        }
        // Reset after every event, so a set flag suppresses exactly one change notification.
        twoWayHandler.cleanDirtyFlag();
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {


    }


}
