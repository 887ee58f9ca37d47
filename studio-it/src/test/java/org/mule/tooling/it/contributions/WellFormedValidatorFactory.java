/*
 * Supplies a validator that checks only that a configuration is well-formed XML. Each getValidator
 * call returns a new validator. connect stores the editor document, validate parses that
 * document's current text, and disconnect clears it, so validate relies on connect having run
 * first. A parse failure becomes one error-severity message-flow error tagged with this
 * validator's id.
 */
package org.mule.tooling.it.contributions;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.mule.tooling.core.builder.IMuleValidator;
import org.mule.tooling.core.builder.IMuleValidatorFactory;
import org.mule.tooling.core.builder.MuleValidationResult;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** The test bundle's validator (org.mule.tooling.core.muleValidatorFactory): a configuration must be well-formed XML. */
public class WellFormedValidatorFactory implements IMuleValidatorFactory {

  @Override
  public IMuleValidator getValidator(IFile file, MuleConfiguration configuration) {
    return new IMuleValidator() {

      private IDocument document;

      @Override
      public void connect(IDocument document) {
        this.document = document;
      }

      @Override
      public void disconnect(IDocument document) {
        this.document = null;
      }

      @Override
      public MuleValidationResult validate(IFile file, MuleConfiguration configuration) throws IOException {
        try {
          // Only the connected document's text is parsed, not the file's saved contents, and the
          // resulting DOM is thrown away because success is all that matters.
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(document.get())));
          return MuleValidationResult.EMPTY_RESULT;
        } catch (SAXException e) {
          // The SAX message becomes the error text, tagged with the file's name.
          return MuleValidationResult.withErrors(new IMuleError[] {MuleErrorFactory.createMessageFlowError(file, "",
              file.getName(), e.getMessage(), IMarker.SEVERITY_ERROR, getValidatorId())});
        } catch (ParserConfigurationException e) {
          // A parser setup failure reaches the caller as an IOException, not as a validation
          // error.
          throw new IOException(e);
        }
      }

      @Override
      public String getValidatorId() {
        return "wellFormed";
      }
    };
  }
}
