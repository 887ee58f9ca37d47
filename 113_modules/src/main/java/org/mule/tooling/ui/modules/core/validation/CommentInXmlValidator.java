/*
 * Reports a "--" inside an XML comment as an error, one per comment, at its first occurrence.
 * validate reads the file's structured model and walks its document regions in order. For each
 * comment region made of open, text and close parts, it takes the text that follows "<!--". The
 * error's offset and length point at the dash pair, while its line number comes from the editor
 * document connected through the base class. The model is released in a finally block, even when
 * the walk fails.
 */
package org.mule.tooling.ui.modules.core.validation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.MuleValidationResult;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class CommentInXmlValidator extends AbstractMuleValidator {

  public static final String VALIDATOR_ID = "org.mule.tooling.ui.modules.core.validation.commentInXmlValidator";
  private static final String THE_STRING_IS_NOT_PERMITTED_WITHIN_COMMENTS = "The string \"--\" is not permitted within comments.";
  private static final String DOUBLE_DASH_STRING = "--";

  /**
   * IDocument lines are zero-based, so one is added: an offset on the first line gives 1. An
   * offset outside the document logs an error and gives -1. It reads the inherited document field,
   * not the structured document used in validate.
   */
  private int getLineNumber(int start) {
    int lineNo = -1;
    try {
      lineNo = document.getLineOfOffset(start) + 1;
    } catch (BadLocationException e) {
      MuleCorePlugin.logError("Could not find line number for the xml error", e);
    }
    return lineNo;
  }

  private LocalizedMessage createDoubleDashInCommentMessage(int start, int doubleDashIndex) {
    LocalizedMessage localizedMessage = new LocalizedMessage(IMessage.HIGH_SEVERITY, THE_STRING_IS_NOT_PERMITTED_WITHIN_COMMENTS);
    localizedMessage.setLength(DOUBLE_DASH_STRING.length());
    // Example: comment text starting at offset 104 with "--" at index 2 gives offset 106 and
    // length 2.
    localizedMessage.setOffset(start + doubleDashIndex);
    // The line is taken from the start of the comment text, so a dash pair on a later line of a
    // multi-line comment still reports the comment's first line.
    localizedMessage.setLineNo(getLineNumber(start));
    return localizedMessage;
  }

  @Override
  public void cleanup(IReporter reporter) {
  }

  @Override
  public MuleValidationResult validate(IFile xmlConfigFile, MuleConfiguration config)
      throws CoreException, UnsupportedEncodingException, IOException {
    IStructuredModel model = null;
    List<IMuleError> errors = new ArrayList<>();

    try {
      model = StructuredModelManager.getModelManager().getModelForRead(xmlConfigFile);
      // This local shadows the inherited editor document field.
      IStructuredDocument document;
      if (model != null) {
        document = model.getStructuredDocument();
        IStructuredDocumentRegion validationRegion = document.getFirstStructuredDocumentRegion();

        while (validationRegion != null) {
          // More than two subregions means something lies between the open and close tags, so an
          // empty comment is skipped.
          if (isXmlComment(validationRegion)
              && validationRegion.getRegions().size() > 2) {
            int openingCommentTagLength = validationRegion.getFirstRegion().getLength();
            // Skip opening comment tag <!--
            int commentTextStartIndex = validationRegion.getStartOffset() + openingCommentTagLength;
            // Only the subregion that begins right after the opening tag is checked; the closing
            // "-->" is a separate region, so its dashes never match.
            String commentText = validationRegion
                .getText(validationRegion.getRegionAtCharacterOffset(commentTextStartIndex));
            validateXmlCommentContent(commentText, commentTextStartIndex, xmlConfigFile)
                .ifPresent(message -> errors.add(message));
          }
          validationRegion = validationRegion.getNext();
        }
      }
    } catch (Exception e) {
      // Errors found before the failure are still returned.
      MuleCorePlugin.logError("Could not validate comments in xml", e);
    } finally {
      // Pairs with getModelForRead; a model that was never obtained needs no release.
      if (model != null)
        model.releaseFromRead();
    }

    return MuleValidationResult.withErrors(errors);
  }

  /**
   * 
   * Validates xml comment against the allowed characters
   * 
   * @param comment,
   *          the xml tag comment without the opening and closing tags
   * @param commentTextStartIndex
   *          the begin index offset of the comment text in the editor, skipping the opening comment tag <!--
   * @param xmlConfigFile
   *          the file that is being edited in the editor
   * @return the {@link IMuleError} for the first double dash in the comment, if there is one
   */

  private Optional<IMuleError> validateXmlCommentContent(String comment, int commentTextStartIndex, IFile xmlConfigFile) {
    // indexOf finds only the first pair, so "a----b" yields a single error at index 1.
    int doubleDashIndex = comment.indexOf(DOUBLE_DASH_STRING);
    if (doubleDashIndex != -1) {
      LocalizedMessage message = createDoubleDashInCommentMessage(commentTextStartIndex, doubleDashIndex);
      return Optional.of(MuleErrorFactory.createXMLSyntaxMuleError(xmlConfigFile, StringUtils.EMPTY,
                                                                   message.getLocalizedMessage(), message, IMarker.SEVERITY_ERROR,
                                                                   getValidatorId()));
    }
    return Optional.empty();
  }

  private boolean isXmlComment(IStructuredDocumentRegion validationRegion) {
    // All three checks must hold: the opening token comes first, the region has the comment-text
    // type, and the closing token comes last.
    if (validationRegion.getFirstRegion().getType().equals(DOMRegionContext.XML_COMMENT_OPEN)
        && validationRegion.getType().equals(DOMRegionContext.XML_COMMENT_TEXT)
        && validationRegion.getLastRegion().getType().equals(DOMRegionContext.XML_COMMENT_CLOSE)) {
      return true;
    } else
      return false;
  }

  @Override
  public String getValidatorId() {
    return VALIDATOR_ID;
  }

}
