/*
 * Turns a DataWeave language-service suggestion into an Eclipse template completion proposal.
 * create builds a Template from the suggestion's Eclipse template text and adds one resolver per
 * template variable. The constructor then picks an icon by suggestion type and negates the
 * priority. The popup shows the name with the type in gray, and the hover shows the suggestion's
 * markdown turned into HTML. After the template is inserted, the suggestion's insert actions run
 * later on the UI thread against the same document, and then the caret is shifted by however much
 * those actions changed the document length.
 */
package org.mule.tooling.dfl.ui.ls;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.ui.editor.templates.XtextTemplateProposal;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.contentassist.Stylers;
import org.mule.tooling.dfl.ui.quickfix.WeaveTextDocumentEclipseAdaptor;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.completion.EclipseTemplate;
import org.mule.weave.v2.completion.EclipseTemplateVariable;
import org.mule.weave.v2.completion.Suggestion;
import org.mule.weave.v2.completion.SuggestionType;
import org.mule.weave.v2.editor.QuickFixAction;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class DataWeaveCompletionItem extends XtextTemplateProposal implements ICompletionProposalExtension6 {

    /**
     * Kept for the display string, the hover documentation and the insert actions run after apply.
     */
    private Suggestion suggestion;

    public DataWeaveCompletionItem(Template template, TemplateContext context, IRegion region, Suggestion suggestion, int priority) {
        // The relevance passed up is the negated priority, so priority 0 gives 0 and priority 3
        // gives -3; a larger priority always yields a lower relevance.
        super(template, context, region, getImage(suggestion), priority * -1);
        this.suggestion = suggestion;
    }

    @Override
    public String getAdditionalProposalInfo() {
        return getDocumentation(suggestion);
    }

    @Override
    public IInformationControlCreator getInformationControlCreator() {
        // The hover is a resizable DefaultInformationControl; the reusable creator base class lets
        // the control be reused rather than rebuilt for every proposal.
        return new AbstractReusableInformationControlCreator() {
            @Override
            public IInformationControl doCreateInformationControl(Shell parent) {
                return new DefaultInformationControl(parent,
                        true);
            }
        };
    }

    @Override
    public String getDisplayString() {
        // Plain text of the styled label, so the type suffix appears here too but without its gray
        // styling.
        return getStyledDisplayString().toString();
    }

    @Override
    public StyledString getStyledDisplayString() {
        StyledString displayName = new StyledString(this.suggestion.name());
        String typeText = "";
        // The type suffix is added only when the suggestion carries a type; a suggestion named foo
        // with type String renders as "foo : String", with the " : String" part in gray.
        if (this.suggestion.wtype().isDefined()) {
            typeText = ((WeaveType) this.suggestion.wtype().get()).toString(false, true);
            displayName.append(" : " + typeText, Stylers.GRAY_STYLER);
        }
        return displayName;
    }

    /**
     * replacementStart and length mark the document text the template replaces. The template takes
     * the suggestion name, an empty description and context type id, and the Eclipse template
     * text, and it is auto-insertable.
     */
    public static DataWeaveCompletionItem create(IDocument document, Suggestion suggestion, int replacementStart, int length, int priority) {
        EclipseTemplate eclipseTemplate = suggestion.template().toEclipseTemplate();
        Template template = new Template(suggestion.name(), "", "",
                eclipseTemplate.text(), true);
        final TemplateContextType templateContextType = new TemplateContextType();
        // Each template variable needs its own resolver in the context type, or it would not be
        // resolved when the template is applied.
        for (EclipseTemplateVariable variable : eclipseTemplate.variables()) {
            templateContextType.addResolver(new DataWeaveTemplateVariable(variable));
        }
        // The template context covers the same range as the proposal region, from replacementStart
        // for length characters.
        final DocumentTemplateContext templateContext = new DocumentTemplateContext(templateContextType, document, replacementStart, length);

        return new DataWeaveCompletionItem(template, templateContext, new Region(replacementStart, length), suggestion, priority);
    }

    @Override
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        // The template is inserted first; the insert actions are deferred with asyncExec so they
        // run after the current apply has finished on the UI thread.
        super.apply(viewer, trigger, stateMask, offset);
        WidgetUtils.getDisplay().asyncExec(() -> {
            IDocument document = viewer.getDocument();
            TextSelection selection = (TextSelection) viewer.getSelectionProvider().getSelection();

            // The caret offset is read before any insert action changes the document.
            int documentOffset = selection.getOffset();

            // Lengths before and after the actions give the shift; for example, caret 50 and 20
            // characters added by an action give a selection at 70 with length 1.
            int oldLength = document.get().length();

            WeaveTextDocumentEclipseAdaptor documentAdapter = new WeaveTextDocumentEclipseAdaptor(document);
            for (QuickFixAction quickFixAction : suggestion.insertAction()) {
                quickFixAction.run(documentAdapter);
            }
            int newLength = viewer.getDocument().get().length();
            viewer.getSelectionProvider().setSelection(new TextSelection(documentOffset + (newLength - oldLength), 1));
        });
    }

    /**
     * Returns an empty string when the suggestion has no markdown documentation.
     */
    public static String getDocumentation(Suggestion suggestion) {
        String documentationHtml = "";
        Option<String> documentation = suggestion.markdownDocumentation();
        if (documentation.isDefined()) {
            documentationHtml = DataWeaveLanguageService.toHtml(documentation.get());
        }
        return documentationHtml;
    }

    /**
     * Icon chosen by suggestion type; any type not matched below falls back to the field icon.
     */
    public static Image getImage(Suggestion suggestion) {
        PluginImageRegistry imageRegistry = DFLExtendedActivator.getInstance().getImages();
        int itemType = suggestion.itemType();
        if (itemType == SuggestionType.Class()) {
            return imageRegistry.getImage("icons/full/obj16/class.png");
        }
        if (itemType == SuggestionType.Keyword()) {
            return imageRegistry.getImage("icons/full/obj16/keyword.png");
        }
        if (itemType == SuggestionType.Function()) {
            return imageRegistry.getImage("icons/full/obj16/function.png");
        }
        if (itemType == SuggestionType.Field()) {
            return imageRegistry.getImage("icons/full/obj16/field.png");
        }
        if (itemType == SuggestionType.Variable()) {
            return imageRegistry.getImage("icons/full/obj16/variable.png");
        }
        return imageRegistry.getImage("icons/full/obj16/field.png");
    }
}
