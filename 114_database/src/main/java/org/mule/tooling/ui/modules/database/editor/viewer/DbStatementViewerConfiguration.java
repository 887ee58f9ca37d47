/*
 * Tells the statement viewer how to color, complete and undo its text. Each partition type from
 * the MEL partitioner gets its own scanner: one for MEL expression bodies, one for the expression
 * brackets, and the database statement scanner for the remaining plain text. Content assist uses
 * the MEL completion processor inside expressions and a default processor elsewhere, reading the
 * autocomplete configuration through the shared reference. The annotation model supplied at
 * construction backs the hover.
 */
package org.mule.tooling.ui.modules.database.editor.viewer;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.AnnotationHover;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.DefaultCompletionProcessor;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.MELDelimiterScanner;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.MELScanner;

public class DbStatementViewerConfiguration extends SourceViewerConfiguration
{
    /**
     * The viewer passes this model in, and the hover reads its annotations from it.
     */
    private IAnnotationModel annotationModel;
    /**
     * The configuration is held as a reference rather than a value, so completion sees whichever
     * configuration is current when it runs.
     */
    private IObjectRef<AutocompleteConfiguration> configurationRef;

    public DbStatementViewerConfiguration(IAnnotationModel annotationModel,IObjectRef<AutocompleteConfiguration> configurationRef)
    {
        super();
        this.annotationModel = annotationModel;
        this.configurationRef = configurationRef;
    }

    /**
     * A DefaultDamagerRepairer both finds the region an edit invalidated and recolors it with its
     * scanner, so each one is registered as both damager and repairer for the same content type.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        PresentationReconciler pr = new PresentationReconciler();

        DefaultDamagerRepairer melContentRepairer = new DefaultDamagerRepairer(new MELScanner());
        // These content type names must equal the ones the partitioner assigns, or those regions
        // get no coloring.
        pr.setRepairer(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");
        pr.setDamager(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");

        DefaultDamagerRepairer melDelimiterRepairer = new DefaultDamagerRepairer(new MELDelimiterScanner());
        pr.setRepairer(melDelimiterRepairer,"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");
        pr.setDamager(melDelimiterRepairer,"org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");

        DefaultDamagerRepairer defaultRepairer = new DefaultDamagerRepairer(new DbStatementScanner());
        // Text outside any MEL expression has the default content type and is colored as statement
        // text.
        pr.setRepairer(defaultRepairer,IDocument.DEFAULT_CONTENT_TYPE);
        pr.setDamager(defaultRepairer,IDocument.DEFAULT_CONTENT_TYPE);

        return pr;
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        final ContentAssistant contentAssistant = new ContentAssistant();

        contentAssistant.enableAutoActivation(true);
        // With a one-millisecond delay, the proposal popup appears almost at once after an
        // activation character is typed.
        contentAssistant.setAutoActivationDelay(1);

        //insert common prefixes automatically
        contentAssistant.enablePrefixCompletion(true);

        //position the pop ups relative to the editor
        contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

        //don't show if there aren't any suggestions
        contentAssistant.setShowEmptyList(false);

        //configure processors for various sections
        contentAssistant.setContentAssistProcessor(new MELCompletionProcessor(configurationRef::get), "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");

        // Statement text outside expressions gets the default processor instead of MEL completion.
        contentAssistant.setContentAssistProcessor(new DefaultCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);

        //configure the information controller
        contentAssistant.setInformationControlCreator(new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                // Passing false makes the information popup non-resizable.
                return new DefaultInformationControl(parent,false);
            }
        });

        return contentAssistant;
    }

    public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
        // Up to 100 undo steps are kept, and a new manager is created each time the viewer asks
        // for one.
        return new TextViewerUndoManager(100);
    }

    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new AnnotationHover(annotationModel);
    }
}
