/*
 * Configures a JFace source viewer for editing Mule expressions. It maps each document partition
 * type to a coloring strategy and to a completion processor, and supplies text hover, undo and
 * annotation hover support. Coloring and completion for expression and evaluator partitions come
 * from the EvaluatorExtensionManager singleton, while plain text uses a local default scanner and
 * completion processor. Each call to getContentAssistant stores the assistant it builds, and
 * isActivePopup reads that stored assistant, so getContentAssistant must run before isActivePopup.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.mel.partitioner.EvaluatorDamagerRepairer;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtension;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionManager;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.AnnotationHover;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.DefaultScanner;

public class MELViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Annotation model handed to every AnnotationHover built by getAnnotationHover.
     */
    private IAnnotationModel annotationModel;
    /**
     * Shared reference to the current evaluator configuration; it is not read here, only passed on
     * to the completion processors and the text hover this class builds.
     */
    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;
    /**
     * Last assistant built by getContentAssistant; it stays null until that method has run.
     */
    private CustomContentAssistant customContentAssistant;

    public MELViewerConfiguration(IAnnotationModel annotationModel, IObjectRef<EvaluatorExtensionConfiguration> configurationRef)
    {
        this.annotationModel = annotationModel;
        this.configurationRef = configurationRef;
    }

    /*
     * This is to get the coloring in the editor.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

        // Each partition type gets the same object as both damager and repairer, so the region
        // marked damaged after an edit is recolored by the strategy that computed it.
        PresentationReconciler reconciler = new PresentationReconciler();

        // Expression bodies and their surrounding brackets share the default expression language
        // evaluator's coloring.
        final DefaultDamagerRepairer melContentRepairer = EvaluatorExtensionManager.getInstance().getDefaultExpressionLanguageEvaluator().getDamagerRepairer();
        reconciler.setRepairer(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");
        reconciler.setRepairer(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");
        reconciler.setDamager(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");
        reconciler.setDamager(melContentRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");

        //Evaluator colorer
        final EvaluatorDamagerRepairer evaluatorRepairer = EvaluatorExtensionManager.getInstance().getDamagerRepairer();
        // Evaluator content is colored by the manager-wide evaluator damager-repairer rather than
        // by the default language's one.
        reconciler.setRepairer(evaluatorRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_CONTENT_TYPE");
        reconciler.setDamager(evaluatorRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_CONTENT_TYPE");

        //Evaluator declaration repairer
        RuleBasedScanner evaluatorScanner = new RuleBasedScanner();
        // Display.getCurrent() is only non-null on the UI thread, so this method must be called
        // there; system colors belong to the display and need no disposal.
        final Color evaluatorDeclarationColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN);
        // With no rules added, the scanner returns this default token for every character, so an
        // evaluator declaration and its colon are drawn entirely in bold dark cyan.
        evaluatorScanner.setDefaultReturnToken(new Token(new TextAttribute(evaluatorDeclarationColor, null, SWT.BOLD)));
        DefaultDamagerRepairer evaluatorDeclarationRepairer = new DefaultDamagerRepairer(evaluatorScanner);
        reconciler.setRepairer(evaluatorDeclarationRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_DECLARATION_CONTENT_TYPE");
        reconciler.setRepairer(evaluatorDeclarationRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_COLON_CONTENT_TYPE");
        reconciler.setDamager(evaluatorDeclarationRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_DECLARATION_CONTENT_TYPE");
        reconciler.setDamager(evaluatorDeclarationRepairer, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_COLON_CONTENT_TYPE");

        //Default colorer
        DefaultDamagerRepairer defaultRepairer = new DefaultDamagerRepairer(new DefaultScanner());
        // Text outside any expression or evaluator partition falls back to DefaultScanner's
        // coloring.
        reconciler.setRepairer(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setDamager(defaultRepairer, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }

    public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer) {
        CustomContentAssistant assistant = new CustomContentAssistant();
        // Auto-activation together with a 1 ms delay makes proposals appear almost as soon as an
        // activation character is typed.
        assistant.enableAutoActivation(true);
        assistant.setAutoActivationDelay(1);
        // Prefix completion lets the assistant insert the common prefix shared by all proposals.
        assistant.enablePrefixCompletion(true);
        assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
        assistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
        // When a processor returns no proposals, no popup is shown at all.
        assistant.setShowEmptyList(false);

        //Evaluator completion
        IContentAssistProcessor evaluatorCompletionProcessor = EvaluatorExtensionManager.getInstance().getCompletionProcessor(configurationRef);
        // Evaluator partitions, including the colon after the evaluator name, use the manager's
        // completion processor built for this configuration reference.
        assistant.setContentAssistProcessor(evaluatorCompletionProcessor, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_COLON_CONTENT_TYPE");
        assistant.setContentAssistProcessor(evaluatorCompletionProcessor, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EVALUATOR_CONTENT_TYPE");

        //Mule expression completion
        IContentAssistProcessor defaultCompletionProcessor = EvaluatorExtensionManager.getInstance().getDefaultExpressionLanguageEvaluator().getContentAssistProcessor(configurationRef);
        // Expression bodies and their brackets complete through the default expression language
        // evaluator, also bound to this configuration reference.
        assistant.setContentAssistProcessor(defaultCompletionProcessor, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");
        assistant.setContentAssistProcessor(defaultCompletionProcessor, "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");


        //Default completion
        assistant.setContentAssistProcessor(new DefaultCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);

        // Extra information for a proposal is shown in a plain, non-resizable information control.
        assistant.setInformationControlCreator(new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new DefaultInformationControl(parent, false);
            }
        });
        // Each call replaces the stored assistant, so isActivePopup reports on the most recently
        // built one.
        customContentAssistant = assistant;
        return assistant;
    }

    /**
     * Extend the content assistant to check if a popup is active
     */
    public static class  CustomContentAssistant extends ContentAssistant {
        protected AutoAssistListener createAutoAssistListener() {
            return new AutoAssistListener() {
                @Override
                public void keyPressed(KeyEvent e) {
                    super.keyPressed(e);

                }
            };
        }

        /**
         * Exposes the protected isProposalPopupActive so code outside the ContentAssistant
         * hierarchy can ask whether the proposal list is open.
         */
        public boolean isActivePopup(){
            return super.isProposalPopupActive();
        }
    }

    /**
     * The same kind of hover, created by the default expression language evaluator, is returned
     * for every partition; contentType plays no part.
     */
    public ITextHover getTextHover(final ISourceViewer sourceViewer, String contentType) {
        EvaluatorExtension manager = EvaluatorExtensionManager.getInstance().getDefaultExpressionLanguageEvaluator();
        return manager.createTextHover(configurationRef);
    }

    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {

        return super.getHyperlinkDetectors(sourceViewer);
    }

    public IUndoManager getUndoManager(final ISourceViewer sourceViewer) {
        // Keeps up to 100 undo levels; a new manager is created on each call.
        IUndoManager undoManager = new TextViewerUndoManager(100);
        return undoManager;
    }

    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        // The hover reads annotations from the model given to the constructor.
        return new AnnotationHover(annotationModel);
    }

    /**
     * Requires getContentAssistant to have run first, because customContentAssistant is assigned
     * only there.
     */
    public boolean isActivePopup() {
        return customContentAssistant.isActivePopup();
    }

}
