/*
 * Supplies DataWeave completion proposals for expressions embedded in a Mule configuration editor.
 * computeCompletionProposals first finds the expression region around the cursor and copies it
 * into a standalone document. When the properties view offers DataSense, it registers input and
 * output metadata under a URI built from "Mapping_" and "dwl". It then asks the completion service
 * for suggestions and maps them back into the outer document by a shift offset. Context
 * information is never produced, and any exception during completion is logged and yields no
 * proposals.
 */
package org.mule.tooling.dfl.ui.contentassist.evaluator;

import java.util.Optional;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.datasense.DefaultDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.DwMetadataProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditorResourceProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveCompletionService;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.properties.views.MulePropertiesView;
import org.mule.tooling.ui.modules.core.metadata.DataSenseInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.weave.v2.completion.SuggestionResult;

public class DwelCompletionProcessor implements IContentAssistProcessor {

  private final static IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
  /**
   * Typing a period, a comma or a space triggers completion automatically.
   */
  private final static char[] PROPOSAL_ACTIVATION_CHARS = { '.', ',', ' ' };
  private final static ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];

  private final IObjectRef<EvaluatorExtensionConfiguration> configurationRef;
  private DataWeaveCompletionService dataWeaveCompletionService;

  public DwelCompletionProcessor(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    this.configurationRef = configurationRef;
    this.dataWeaveCompletionService = new DataWeaveCompletionService();
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, int offset) {
    final IDocument documentToAnalyze = viewer.getDocument();
    try {
      ITypedRegion evaluatorPartition = documentToAnalyze.getPartition(offset);

      ITypedRegion evaluatorBracketPartition;
      // In the plain XML partition, the expression start is found by searching back for the last
      // "#[" before the cursor. For `a="#[pay` with the cursor at 8, "#[" is at 3, so
      // expressionOffset is 5 and lengthToComplete is 3.
      if ("org.eclipse.wst.xml.XML_DEFAULT".equals(evaluatorPartition.getType())) {
        String documentContent = documentToAnalyze.get();
        final int expressionOffset = documentContent.substring(0, offset).lastIndexOf("#[") + "#[".length();
        final int lengthToComplete = offset - expressionOffset;
        evaluatorBracketPartition = new TypedRegion(expressionOffset, lengthToComplete, "org.eclipse.wst.xml.XML_DEFAULT");
      } else {
        evaluatorBracketPartition = evaluatorPartition;
      }

      final Document subDocument;
      final int offsetInsideNewDocument;
      final int documentShift;

      // For the brackets content type, completion is offered only when the cursor is exactly at
      // the region's end. The service then receives an empty document at offset 0, and the
      // region's end becomes the shift.
      if("org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE".equals(evaluatorBracketPartition.getType())) {
        if(offset != evaluatorBracketPartition.getLength() + evaluatorBracketPartition.getOffset()) {
          return NO_COMPLETIONS;
        }
        offsetInsideNewDocument = 0;
        subDocument = new Document("");
        documentShift = evaluatorBracketPartition.getLength() + evaluatorBracketPartition.getOffset();
      } else {
        // Otherwise the partition's own text is copied, and the cursor is mapped into it by
        // subtracting the partition start; a partition at 40 with the cursor at 47 gives offset 7.
        documentShift = evaluatorPartition.getOffset();
        offsetInsideNewDocument = offset - documentShift;
        String subDocumentContent = documentToAnalyze.get(evaluatorPartition.getOffset(), evaluatorPartition.getLength());
        subDocument = new Document(subDocumentContent);
      }

      final URI uri = DFLEmbeddedEditorResourceProvider.createURI("Mapping_", "dwl");
      // Metadata is stored under the same uri that getSuggestions receives next, so the service
      // can look it up for this request.
      initializeDataSenseHolderIfNecessary(uri);

      final SuggestionResult suggestions = dataWeaveCompletionService.getSuggestions(uri, subDocument, offsetInsideNewDocument);
      // The outer document, inner offset and shift are passed together so the service can place
      // each proposal back in the editor's text.
      return dataWeaveCompletionService.toCompletionItem(documentToAnalyze, offsetInsideNewDocument, documentShift, suggestions).toArray(new ICompletionProposal[0]);
    } catch (Exception e) {
      MuleCorePlugin.logError("Error While Building AutoComplete", e);
      return NO_COMPLETIONS;
    }
  }

  /**
   * Does nothing unless the properties view is open and both the configured node and a DataSense
   * info provider are present. In that case it casts the provider to IPropagationInfoProvider and
   * stores input metadata plus output-payload metadata in DataSenseHolder for this uri and
   * project.
   */
  private void initializeDataSenseHolderIfNecessary(URI uri) {
    Optional<MulePropertiesView> viewIfPresent = MulePropertiesView.getViewIfPresent();
    if (viewIfPresent.isPresent()) {
      EvaluatorExtensionConfiguration evaluatorCompletionConfiguration = configurationRef.get();
      IMuleProject project = evaluatorCompletionConfiguration.getProject();
      IMessageFlowNode node = evaluatorCompletionConfiguration.getNode();
      Optional<DataSenseInfoProvider> maybeDataSenseInfoProvider = viewIfPresent.get().getDataSenseInfoProvider();
      if (node != null && maybeDataSenseInfoProvider.isPresent()) {
        DwMetadataProvider inputMetadataProvider = DwMetadataProvider.createInputMetaDataProvider(project, node, (IPropagationInfoProvider) maybeDataSenseInfoProvider.get());
        DwMetadataProvider outputMetadataProvider = DwMetadataProvider.createOutputMetaDataProvider(project, node, (IPropagationInfoProvider) maybeDataSenseInfoProvider.get(), MessageRowType.OUTPUT_PAYLOAD);
        DataSenseHolder.setContext(uri.toString(), new DefaultDataSenseProvider(inputMetadataProvider, outputMetadataProvider), project);
      }
    }
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return NO_CONTEXTS;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return PROPOSAL_ACTIVATION_CHARS;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    // Returning null turns off auto-activation for context information, which this processor never
    // supplies.
    return null;
  }

  @Override
  public String getErrorMessage() {
    return "Could not suggest DW proposals for the current context";
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    // No validator is needed because computeContextInformation always returns an empty array.
    return null;
  }
}
