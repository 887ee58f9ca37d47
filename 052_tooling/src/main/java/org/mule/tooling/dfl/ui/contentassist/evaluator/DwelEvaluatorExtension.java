/*
 * Plugs the "dw" expression language into an editor framework. partition cuts an embedded
 * expression at its closing bracket. getValidator returns a validator that turns a script or a
 * ${file::...} reference into a document and asks the project's DataWeave language service for
 * errors. getDamagerRepairer builds a highlighter that rescans text through an Xtext document from
 * the shared injector. The validator waits briefly for flow propagation metadata and uses default
 * metadata when none arrives in time. The highlighter must receive setDocument before it computes
 * damage or presentation, since both copy that document's text.
 */
package org.mule.tooling.dfl.ui.contentassist.evaluator;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.mel.partitioner.DefaultEvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtension;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.mel.partitioner.EvaluatorResult;
import org.mule.tooling.core.mel.partitioner.EvaluatorValidator;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.weave.v2.editor.ValidationMessages;

public class DwelEvaluatorExtension implements EvaluatorExtension {


  /**
   * Lowers the depth of a nested bracket; met at depth zero, it ends the whole expression.
   */
  private static final char EXPRESSION_TERMINATION_CHAR = ']';
  /**
   * Upper bound for waiting on propagation metadata before validating without it.
   */
  private static final int MAX_WAIT_FOR_VALIDATION_MILLIS = 500;
  /**
   * A script of the form ${file::path} names a file under the project's resources folder instead
   * of holding DataWeave text.
   */
  private static final String DW_FILE_URI_START = "${file::";
  private static final String DW_FILE_URI_END = "}";
  private static final String DW_ERROR_READING_FILE = "There was an error reading the script.";
  private static final String DW_FILE_NOT_FOUND_ERROR =
      "The DWL script could not be found. Note that the file path should be relative to the resources folder.";

  @Override
  public String getName() {
    return "dw";
  }

  /**
   * Copies characters up to the first ']' met at bracket depth zero, which is left out. '[' raises
   * the depth and ']' lowers it only outside quotes. Example: "'[' ]x" gives "'[' " because the
   * quoted '[' is not counted, and "a[1]]b" gives "a[1]". With no closing bracket the whole text
   * is returned.
   */
  @Override
  public EvaluatorResult partition(String text) {
    // This tries to match a fully closed MEL expression
    // By keeping in mind the nested tokens and strings
    char[] charArray = text.toCharArray();
    int length = charArray.length;
    int bracketLevel = 0;
    boolean insideString = false;
    char stringChar = '\0';
    StringBuilder expressionBuilder = new StringBuilder();
    for (int i = 0; i < length; i++) {
      final char character = charArray[i];
      if (character == EXPRESSION_TERMINATION_CHAR && bracketLevel == 0) {
        break;
      }
      expressionBuilder.append(character);
      // A quote opens a string, and only the same quote character closes it, so a double quote
      // inside single quotes is plain text.
      if (character == '\'' || character == '"') {
        if (insideString) {
          if (character == stringChar) {
            insideString = false;
          }
        } else {
          insideString = true;
          stringChar = character;
        }
      } else {
        if (!insideString) {
          if (character == '[') {
            bracketLevel++;
          } else if (character == EXPRESSION_TERMINATION_CHAR && bracketLevel > 0) {
            bracketLevel--;
          }
        }
      }
    }
    String expression = expressionBuilder.toString();
    return new DefaultEvaluatorResult(expression);

  }

  @Override
  public IContentAssistProcessor getContentAssistProcessor(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    return new DwelCompletionProcessor(configurationRef);
  }

  @Override
  public EvaluatorValidator getValidator(EvaluatorExtensionConfiguration configuration) {
    // The status lives in a field because the file-reading helpers report a missing or unreadable
    // file by setting it rather than by returning it.
    return new EvaluatorValidator() {

      IStatus result = Status.OK_STATUS;

      @Override
      public IStatus validate(String script) {
        IMuleProject project = configuration.getProject();
        if (project != null) {
          // A null document means the file reference could not be read; result then already holds
          // the matching error.
          Document document = processScript(script, project);
          if (document == null) {
            return result;
          }
          Optional<ValidationMessages> messages;
          MuleConfiguration muleConfiguration = configuration.getMuleConfiguration();
          IMessageFlowNode node = configuration.getNode();
          // Propagation metadata is looked up only when both the Mule configuration and a flow
          // node are known; the node is cast to MessageFlowEntity, so it must be one.
          if (muleConfiguration != null && node != null) {
            CompletableFuture<PropagationInfo> propagationMetadata =
                MetadataHelper.getPropagationMetadata(project, muleConfiguration, (MessageFlowEntity) node);
            try {
              // Blocks for up to 500 ms; a timeout, an interruption or a failed computation falls
              // through to validation with default propagation info.
              PropagationInfo propagationInfo = propagationMetadata.get(MAX_WAIT_FOR_VALIDATION_MILLIS, TimeUnit.MILLISECONDS);
              messages = Optional
                  .of(DataWeaveLanguageService.getInstance(project).validateScript(document,
                                                                                   IDataSenseProvider.create(propagationInfo),
                                                                                   false));
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
              // ignore we get propagation data asynchronously, so we can get an exception if no data has been calculated
              // in that case we validate the script without it
              messages = validateWithoutPropagation(project, document);
            }

          } else {
            messages = validateWithoutPropagation(project, document);
          }
          // Only errorMessage entries are read, and only the first one becomes the status text.
          if (messages.isPresent() && messages.get().errorMessage().length > 0) {
            result = new Status(IStatus.ERROR, "org.mule.tooling.dfl.DFL", messages.get().errorMessage()[0].message().message());
          }
        }
        return result;
      }

      // Validates against the default propagation info, passing true where the metadata path
      // passes false.
      private Optional<ValidationMessages> validateWithoutPropagation(IMuleProject project, Document document) {
        return Optional.of(DataWeaveLanguageService.getInstance(project)
            .validateScript(document,
                            IDataSenseProvider.create(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT), true));
      }

      // Resolves a ${file::...} reference to that file's contents, e.g. "${file::maps/x.dwl}"
      // reads maps/x.dwl from the resources folder; any other script is wrapped as it is.
      private Document processScript(String script, IMuleProject project) {
        if (isDwFileUri(script)) {
          String fileName = StringUtils.substringBetween(script, DW_FILE_URI_START, DW_FILE_URI_END);
          String fileContents = getContentsAsString(fileName, project);
          if (fileContents != null) {
            return new Document(fileContents);
          }
          // We return null, which signifies we no longer have a script we can validate
          return null;
        } else {
          return new Document(script);
        }
      }

      // Returns null on a missing file or a read failure, first storing the matching error status
      // in result so that validate can return it.
      private String getContentsAsString(String fileName, IMuleProject project) {
        try {
          IFile file = project.getMuleResourcesFolder().getFile(fileName);
          if (!file.exists()) {
            result = new Status(IStatus.ERROR, "org.mule.tooling.dfl.DFL", DW_FILE_NOT_FOUND_ERROR);
            return null;
          }
          return MuleResourceUtils.readContentsUsingDefaultCharset(file);
        } catch (IOException | CoreException e) {
          result = new Status(IStatus.ERROR, "org.mule.tooling.dfl.DFL", DW_ERROR_READING_FILE);
          return null;
        }
      }

      private boolean isDwFileUri(String script) {
        // Both the prefix and the closing brace must be present; text that only starts with
        // ${file:: is validated as a plain script.
        if (StringUtils.startsWith(script, DW_FILE_URI_START) && StringUtils.endsWith(script, DW_FILE_URI_END)) {
          return true;
        }
        return false;
      }
    };
  }

  /**
   * Syntax highlighter that rescans the region through a fresh Xtext document and merges
   * neighbouring tokens of the same style into single ranges clipped to that region.
   */
  private static final class DwelDamagerRepairer extends DefaultDamagerRepairer {

    /**
     * Creates a new damage repairer.
     *
     * @param scanner the token scanner to be used
     */
    private DwelDamagerRepairer(ITokenScanner scanner) {
      super(scanner);
    }

    /**
     * The document given to setDocument; its text is copied into a new Xtext document on each
     * damage and presentation request.
     */
    private IDocument document;
    /**
     * Region of the current createPresentation call, which addRange uses for clipping, so
     * createPresentation must run before addRange.
     */
    private ITypedRegion region;


    @Override
    public void setDocument(IDocument document) {
      this.document = document;
      super.setDocument(document);
    }

    @Override
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
      // Swaps the superclass document for an Xtext document holding the current text before the
      // superclass computes the damage.
      super.setDocument(createXTextDocument());
      return super.getDamageRegion(partition, e, documentPartitioningChanged);
    }

    private IDocument createXTextDocument() {
      // Fills a document taken from the injector with the stored document's text; setDocument must
      // have been called first.
      XtextDocument xtextDocument =
          DwelModuleInjector.dflInjector().getInstance(XtextDocument.class);
      xtextDocument.set(document.get());
      return xtextDocument;
    }


    /*
     * This implementation makes no differences between event types.
     */
    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {
      // An empty region produces no style ranges.
      if (region.getLength() <= 0) {
        return;
      }
      this.region = region;
      super.setDocument(createXTextDocument());
      doCreatePresentation(presentation, region);
    }

    protected void doCreatePresentation(TextPresentation presentation, ITypedRegion region) {
      // Without a scanner the whole region gets the default attribute.
      if (fScanner == null) {
        addRange(presentation, region.getOffset(), region.getLength(), fDefaultTextAttribute);
        return;
      }

      // lastStart and length describe the run being built; firstToken keeps the placeholder run
      // for Token.UNDEFINED from being added before a real token is seen.
      int lastStart = region.getOffset();
      int length = 0;
      boolean firstToken = true;
      IToken lastToken = Token.UNDEFINED;
      TextAttribute lastAttribute = getTokenTextAttribute(lastToken);

      fScanner.setRange(fDocument, lastStart, region.getLength());

      while (true) {

        IToken token = fScanner.nextToken();
        if (token.isEOF()) {
          break;
        }
        // Tokens are kept by start offset only, so one that starts at the region end or runs past
        // it still counts; addRange trims its length.
        if (fScanner.getTokenOffset() < region.getOffset()
            || fScanner.getTokenOffset() > region.getOffset() + region.getLength()) {
          // skip tokens that are not inside the range
          continue;
        }
        TextAttribute attribute = getTokenTextAttribute(token);
        // A token with the same attribute as the run extends it: tokens at 10 with length 3 and at
        // 13 with length 4 form one range of length 7 from offset 10.
        if (lastAttribute != null && lastAttribute.equals(attribute)) {
          length += fScanner.getTokenLength();
          firstToken = false;
        } else {
          // Only add if it is not the first loop iteration
          if (!firstToken) {
            addRange(presentation, lastStart, length, lastAttribute);
          }
          firstToken = false;
          lastToken = token;
          lastAttribute = attribute;
          lastStart = fScanner.getTokenOffset();
          length = fScanner.getTokenLength();
        }
      }
      // Flushes the last run; when no token fell inside the region, this adds a zero-length range
      // at the region start.
      addRange(presentation, lastStart, length, lastAttribute);
    }

    @Override
    protected void addRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
      // Clips to the current region: with region 10..15 and a range at 12 of length 6, the end 18
      // passes 15, so the length becomes 5 - (12 - 10) = 3.
      offset = Math.max(offset, region.getOffset());
      length = offset + length >= region.getOffset() + region.getLength() ? region.getLength() - (offset - region.getOffset())
          : length;
      super.addRange(presentation, offset, length, attr);
    }
  }

  @Override
  public DefaultDamagerRepairer getDamagerRepairer() {
    // Each call takes a scanner from the shared injector and builds a new repairer, whose stored
    // document and region are per instance.
    ITokenScanner tokenScanner = DwelModuleInjector.dflInjector().getInstance(ITokenScanner.class);
    return new DwelDamagerRepairer(tokenScanner);
  }

  @Override
  public boolean isDefaultExpressionLanguage() {
    return true;
  }

}
