/*
 * Checks the connected editor text for well-formedness and, unless the "no_validation_xsd_xml"
 * preference is set, for schema validity, collecting each SAX warning and error as a Mule error.
 * The "no_parsing_xml" preference skips the check entirely. The error handler first reads the
 * whole text into lines; the same stream is then reset and parsed. The handler uses those lines to
 * turn each reported line number into an editor offset and length. Schema references are resolved
 * through the project's local schema lookup when it offers one, and with no document connected no
 * errors are produced.
 */
package org.mule.tooling.ui.modules.core.validation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.builder.MuleValidationResult;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ILocalSchemaLookup;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.utils.Pair;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class MuleXMLValidator extends AbstractMuleValidator {

  public static final String VALIDATOR_ID = "org.mule.tooling.ui.modules.core.validation.muleXmlValidator";

  @Override
  public String getValidatorId() {
    return VALIDATOR_ID;
  }

  @Override
  public void cleanup(IReporter reporter) {
  }

  /**
   * Receives parser callbacks and appends to the error list owned by validate.
   */
  private static class XMLValidatorErrorHandler implements ErrorHandler {

    private final List<IMuleError> errors;
    private IFile resource;
    private List<String> lines;
    private String validatorId;

    private XMLValidatorErrorHandler(IFile resource, List<IMuleError> errors, InputStream contentsStream, String validatorId) {
      this.resource = resource;
      this.errors = errors;
      this.validatorId = validatorId;
      // Consumes the whole stream, which is why validate resets it before parsing.
      this.lines = IOUtils.readLines(contentsStream);
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
      addError(exception, IMarker.SEVERITY_WARNING);
    }

    protected void addError(SAXParseException exception, int severity) {
      String localizedMessage = exception.getLocalizedMessage();
      // getOffset runs once for each half of the pair. The message severity is fixed at high,
      // while the marker severity comes from the callback.
      int offset = getOffset(exception).getLeft();
      int length = getOffset(exception).getRight();
      LocalizedMessage message = new LocalizedMessage(IMessage.HIGH_SEVERITY, localizedMessage);
      message.setOffset(offset);
      message.setLength(length);
      message.setLineNo(exception.getLineNumber());
      IMuleError editorError = MuleErrorFactory.createXMLMuleErrorVisibleInProblemsPane(resource,
                                                                                        localizedMessage, localizedMessage,
                                                                                        message, severity, validatorId);
      errors.add(editorError);
    }

    private Pair<Integer, Integer> getOffset(SAXParseException exception) {
      int offset = 0;
      int lineNumber;
      for (lineNumber = 0; lineNumber < lines.size() - 1 && lineNumber < exception.getLineNumber() - 1; lineNumber++) {
        offset += lines.get(lineNumber).length() + 1;
      }
      String lineXML = lines.get(lineNumber);
      int length = 0;
      for (int characterIndex = 0; characterIndex < lineXML.length(); characterIndex++) {
        if (!StringUtils.isWhitespace(String.valueOf(lineXML.charAt(characterIndex)))) {
          length = lineXML.length() - characterIndex;
          break;
        } else {
          offset++;
        }
      }
      return new Pair(offset, length);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
      addError(exception, IMarker.SEVERITY_ERROR);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
      addError(exception, IMarker.SEVERITY_ERROR);
    }
  }

  @Override
  public MuleValidationResult validate(IFile xmlConfigFile, MuleConfiguration config) throws CoreException, IOException {
    IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
    if (preferenceStore.getBoolean("no_parsing_xml")) {
      return MuleValidationResult.EMPTY_RESULT;
    }
    IProject project = xmlConfigFile.getProject();
    List<IMuleError> errors = new ArrayList<>();
    SAXParserFactory factory = XmlFactoryUtils.createSecureSAXParserFactory();
    // Namespace awareness is needed for the XML Schema validation set up below.
    factory.setNamespaceAware(true);
    // Without validation the parse still reports well-formedness errors.
    factory.setValidating(!preferenceStore.getBoolean("no_validation_xsd_xml"));
    try {
      if (isDocumentSet()) {
        // getBytes and the InputStreamReader below both use the platform default charset, so the
        // text decodes back as it was.
        try (ByteArrayInputStream contentInputStream = new ByteArrayInputStream(document.get().getBytes())) {
          final XMLReader newReader = factory.newSAXParser().getXMLReader();
          // Specify the Schema language
          newReader.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
          newReader.setEntityResolver(new LocalSchemaEntityResolver(project));
          newReader.setErrorHandler(new XMLValidatorErrorHandler(xmlConfigFile, errors, contentInputStream, getValidatorId()));
          // Rewinds to the start after the handler's constructor read the stream to its end.
          contentInputStream.reset();
          try (InputStreamReader reader = new InputStreamReader(contentInputStream)) {
            newReader.parse(new InputSource(reader));
          }
        }
      }
    } catch (SAXException e) {
      // A fatal parse error ends up here, and the errors the handler added so far are still
      // returned.
      e.printStackTrace();
    }

    catch (ParserConfigurationException e) {
      // A parser that cannot be configured is logged, and the result then holds no errors.
      MuleCorePlugin.logError("Error while validating", e);
    }
    return MuleValidationResult.withErrors(errors);
  }

  /**
   * Maps schema references to locations supplied by the project's local schema lookup, or falls
   * back to the parser's default resolution.
   */
  private static class LocalSchemaEntityResolver implements EntityResolver {

    private final IProject project;

    private LocalSchemaEntityResolver(IProject project) {
      this.project = project;
    }

    @Override
    public InputSource resolveEntity(String schema, String schemaLocation) throws SAXException, IOException {
      IMuleProject muleProject = MuleRuntime.create(project);
      if (muleProject != null) {
        ISchemaLocationLookup schemaLocationlookup = muleProject.getSchemaLocationLookup();
        if (schemaLocationlookup instanceof ILocalSchemaLookup) {
          String schemaUrl = ((ILocalSchemaLookup) schemaLocationlookup).getSchemaUrl(null, schema, schemaLocation);
          if (schemaUrl != null) {
            URL reslovedUrl = new URL(schemaUrl);
            return new InputSource(reslovedUrl.openStream());
          }
        }
      }
      // Null tells the parser to resolve the system identifier itself.
      return null;
    }


  }

}
