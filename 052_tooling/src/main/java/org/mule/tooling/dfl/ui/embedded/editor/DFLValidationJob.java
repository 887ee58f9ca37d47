/*
 * Validates the editor's DataWeave text through the project's DataWeaveLanguageService and turns
 * its error and warning messages into Xtext issues. Results are copied into an optional
 * ErrorManager, which is cleared at the start of each run. The constructor subscribes to
 * metadata-propagation-finished events on the given bus and validates again whenever one arrives.
 * dispose removes that subscription.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.validation.IValidationIssueProcessor;
import org.eclipse.xtext.ui.editor.validation.ValidationJob;
import org.eclipse.xtext.util.concurrent.IReadAccess;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.CheckType;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.weave.v2.editor.ValidationMessage;
import org.mule.weave.v2.editor.ValidationMessages;
import org.mule.weave.v2.parser.Message;
import org.mule.weave.v2.parser.MessageCategoryHelper;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.WeaveLocation;

public class DFLValidationJob extends ValidationJob {

    private final XtextDocument document;
    private final Optional<ErrorManager<Document, Issue>> errorManager;
    private final IMuleProject project;
    private IDataSenseProvider dataSenseProvider;
    /**
     * Holds the bus subscription made in the constructor so that dispose can remove it.
     */
    private EventBusHelper eventBusHelper = new EventBusHelper();

    public DFLValidationJob(IResourceValidator xtextResourceChecker, IReadAccess<XtextResource> xtextDocument, Optional<ErrorManager<Document, Issue>> errorManager, IValidationIssueProcessor validationIssueProcessor, CheckMode checkMode, XtextDocument document, IMuleProject project, IDataSenseProvider dataSenseProvider, EventBus eventBus) {
        super(xtextResourceChecker, xtextDocument, validationIssueProcessor, checkMode);
        this.errorManager = errorManager;
        this.document = document;
        this.project = project;
        this.dataSenseProvider = dataSenseProvider;
        this.eventBusHelper.registerListener(eventBus, PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED, new IMetadataPropagationFinishedListener() {
            @Override
            public void onMetadataPropagationFinished(PropagationInfo propagationInfo) {
                // Validates again synchronously, on whichever thread posts the event, with a
                // progress monitor that never reports cancellation.
                DFLValidationJob.this.run(new NullProgressMonitor());
            }
        });
    }


    /**
     * Until this is called, later propagation events keep triggering validation of this document.
     */
    public void dispose() {
        this.eventBusHelper.unregister();
    }


    @Override
    public List<Issue> createIssues(IProgressMonitor monitor) {
        // The manager is cleared before the cancel and accessibility checks, so a cancelled run or
        // an inaccessible project leaves no issues recorded for this document.
        if (errorManager.isPresent()) {
            errorManager.get().clearIssues(document);
        }

        // Cancellation is checked only once, before the language service call.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        if (project.isAccessible()) {
            DataWeaveLanguageService weaveLanguageService = DataWeaveLanguageService.getInstance(project);
            // Validates the live document content under its resource URI. The last argument is the
            // negation of DataSense availability.
            ValidationMessages validate = weaveLanguageService.validate(document.getResourceURI(), document, dataSenseProvider, !dataSenseProvider.isDataSenseAvailable());


            final List<Issue> errorMessages = Stream.of(validate.errorMessage()).map(error -> createIssue(error, Severity.ERROR)).collect(Collectors.toList());
            final List<Issue> warningMessages = Stream.of(validate.warningMessage()).map(error -> createIssue(error, Severity.WARNING)).collect(Collectors.toList());
            List<Issue> issues = new ArrayList<>();
            issues.addAll(errorMessages);
            issues.addAll(warningMessages);
            // Issues are added errors first and then warnings, in the same order as the returned
            // list.
            if (errorManager.isPresent()) {
                for (Issue issue : issues) {
                    errorManager.get().addIssue(document, issue);
                }
            }
            return issues;

        }

        // An inaccessible project yields no issues, and the error manager stays empty for this
        // document.
        return Collections.emptyList();
    }

    /**
     * Offset is the start index and length is the distance to the end index. A message spanning
     * index 10 to 15 therefore gets offset 10 and length 5, and its line comes from the start
     * position.
     */
    private Issue createIssue(ValidationMessage message, Severity severity) {
        Message theMessage = message.message();
        WeaveLocation location = message.location();

        Position startPosition = location.startPosition();
        Position endPosition = location.endPosition();
        DataWeaveIssue result = new DataWeaveIssue(document, theMessage.category());
        result.setSyntaxError(true);
        result.setSeverity(severity);
        result.setLineNumber(startPosition.line());
        result.setMessage(theMessage.message());
        result.setOffset(startPosition.index());
        result.setLength(endPosition.index() - startPosition.index());
        result.setType(CheckType.NORMAL);
        result.setQuickFix(message.quickFix());
        // The syntax-error flag ends up as the result of the category check on the message.
        result.setSyntaxError(MessageCategoryHelper.isSyntaxMessage(theMessage));
        return result;
    }

}
