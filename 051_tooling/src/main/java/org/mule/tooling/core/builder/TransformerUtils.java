/*
 * Runs the validators contributed through the "org.mule.tooling.core.muleValidatorFactory"
 * extension point against Mule XML configuration files, and serializes dom4j trees back to XML
 * text. validateConfigFile checks that the file belongs to a Mule project with a server and a
 * cached configuration, clears the file's Mule markers, runs every validator over a Document
 * holding the cached XML and creates markers from each result.
 * getMuleConfigurationErrorsFromSource runs the same validators over a given source string and
 * returns only configuration errors. The serializers pretty-print with four-space indents in
 * UTF-8, and ExtraFormatter shifts the lines of an element's output left or right.
 */
package org.mule.tooling.core.builder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.cache.IXmlConfigurationProvider;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.xml.sax.Attributes;

public class TransformerUtils {

    private static final String CLASS = "class";
    private static final String VALIDATOR_EXTENSION_POINT = "org.mule.tooling.core.muleValidatorFactory";

    /**
     * Validates the given config file and reports its errors in the problems pane, if it belongs to a Mule project
     * with a server definition and a cached configuration.
     * 
     * @param configFile the config file to validate
     * @throws CoreException if the validation fails
     */
    public static void validateConfigFile(IFile configFile) throws CoreException {

        IMuleProject muleProject = MuleRuntime.create(configFile.getProject());
        if (null == muleProject) {
            // project does not have the mule nature
            return;
        }

        IServerDefinition server = muleProject.getServerDefinition();
        if (null == server) {
            return;
        }
        // A file missing from the cache is not validated, and its existing markers stay as they
        // are.
        MuleConfiguration config = muleProject.getConfigurationsCache().getResourceToConfigMap().get(configFile);
        if (null != config) {
            addErrorsForFlow(configFile);
        }
    }

    /**
     * Clearing first keeps markers from a previous run from piling up next to the new ones.
     */
    private static void addErrorsForFlow(IFile xmlConfigFile) throws CoreException {
        //we clean all previous mule markers of the file
        MuleMarkers.cleanAllMuleMarkers(xmlConfigFile);
        //we now compute the validations to be performed which were registered with the extension point
        List<MuleValidationResult> validationResults = getValidationResults(xmlConfigFile);
        validationResults.forEach(MuleValidationResult::reportInProblemsPane);
    }

    /**
     * Each factory yields one validator, which is connected to a shared Document built from the
     * cached XML, run, and disconnected in a finally block even when validation throws. Any
     * exception, including one from a single validator, is wrapped in a CoreException and the
     * results gathered so far are discarded. Results come back in factory order.
     */
    public static List<MuleValidationResult> getValidationResults(IFile xmlConfigFile) throws CoreException {
        List<MuleValidationResult> validationResults = new ArrayList<>();
        IMuleProject project = MuleRuntime.create(xmlConfigFile.getProject());
        IXmlConfigurationProvider xmlConfiguration = project.getConfigurationsCache().getXmlConfigurationProvider(xmlConfigFile);
        Document validatingDocument = null;
        MuleConfiguration config = project.getConfigurationsCache().getConfiguration(xmlConfigFile);
        try{
            validatingDocument = new Document(xmlConfiguration.getXml());//we load a document from the xml file
            
            for (IMuleValidatorFactory muleValidatorFactory : getMuleValidatorFactories()) {
                IMuleValidator validator = muleValidatorFactory.getValidator(xmlConfigFile,config);
                MuleValidationResult validationResult;
                try {
                    validator.connect(validatingDocument);
                    validationResult = validator.validate(xmlConfigFile,config);
                } finally {
                    validator.disconnect(validatingDocument);
                }
                validationResults.add(validationResult);
            }
            
        }catch(Exception e){
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR,e.getMessage(),e));
        }
        
        
        return validationResults;
    }

    /**
     * Holder class: the JVM initializes it, and so reads the extension registry, only on the first
     * call to getMuleValidatorFactories, and class initialization runs once even under concurrent
     * calls.
     */
    private static class Singleton {
        private final static List<IMuleValidatorFactory> validatorFactories = doGetMuleValidatorFactories();
    }

    public static List<IMuleValidatorFactory> getMuleValidatorFactories() {
        return Singleton.validatorFactories;
    }

    /**
     * A contribution whose class cannot be created is skipped with its stack trace printed, so the
     * list may be shorter than the number of registered elements.
     */
    private static List<IMuleValidatorFactory> doGetMuleValidatorFactories() {
        final IConfigurationElement configurationElements[] = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(VALIDATOR_EXTENSION_POINT);
        List<IMuleValidatorFactory> validatorFactories = new ArrayList<>(configurationElements.length);
        for (IConfigurationElement contribution : configurationElements) {
            try {
                validatorFactories.add((IMuleValidatorFactory) contribution.createExecutableExtension(CLASS));
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        return validatorFactories;
    }

    /**
     * Unlike getValidationResults, each validator gets its own Document over xmlContent, and an
     * IOException from one validator is logged while the others still run; other exceptions
     * propagate. Only configuration errors are kept; XML errors in the results are dropped.
     */
    public static MessageFlowEntityError[] getMuleConfigurationErrorsFromSource(String xmlContent,
                                                                                MuleConfiguration config,
                                                                                IProject project, IFile xmlConfigFile)
            throws CoreException {
        ArrayList<MessageFlowEntityError> rs = new ArrayList<MessageFlowEntityError>();
        for (IMuleValidatorFactory muleValidatorFactory : getMuleValidatorFactories()) {
            IMuleValidator validator = muleValidatorFactory.getValidator(xmlConfigFile,config);
            IDocument document = new Document(xmlContent);
            try {
                validator.connect(document);
                MuleValidationResult result = validator.validate(xmlConfigFile,config);
                rs.addAll(result.getMuleConfigurationErrors());
            } catch (IOException e) {
                MuleCorePlugin.logError("There was a problem validating file " + xmlConfigFile.getLocation(), e);
            } finally {
                validator.disconnect(document);
            }
        }
        return rs.toArray(new MessageFlowEntityError[rs.size()]);
    }
    
    public static String getStringContent(org.dom4j.Document document) throws CoreException {
        return new String(getByteArray(document),StandardCharsets.UTF_8);
    }

    /**
     * Writes the whole document pretty-printed with four-space indents and returns the UTF-8
     * bytes; any failure comes back as a CoreException.
     */
    public static byte[] getByteArray(org.dom4j.Document document) throws CoreException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            format.setIndentSize(4);
            XMLWriter writer = new XMLWriter(out, format) {
                @Override
                protected void writeAttribute(Attribute attribute) throws IOException {
                    // Attributes whose qualified name starts with ";" are left out of the output,
                    // both for dom4j attributes and for SAX Attributes.
                    if (!attribute.getQualifiedName().startsWith(";")) {
                        super.writeAttribute(attribute);
                    }
                }

                @Override
                protected void writeAttribute(Attributes attributes, int position) throws IOException {
                    if (!attributes.getQName(position).startsWith(";")) {
                        super.writeAttribute(attributes, position);
                    }
                }
            };
            // Text is written unescaped. The replacements below restore line-break character
            // references that got escaped, e.g. "a&amp;#10;b" becomes "a&#10;b".
            writer.setEscapeText(false);
            writer.write(document);
            String string = new String(out.toByteArray(),StandardCharsets.UTF_8);
            string = string.replace("&amp;#13;", "&#13;");
            string = string.replace("&amp;#10;", "&#10;");
            return string.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
        }
    }
    
    /**
     * Post-processes serialized XML by shifting the text after every line break outside attribute
     * values and CDATA sections: a positive indentation adds that many spaces, a negative one
     * removes up to that many leading spaces. Input, output and cursor live in fields, so one
     * instance must not format two strings at once.
     */
    public static class ExtraFormatter {

        String in;

        StringBuilder out;

        int index;

        /**
         * Consumes pat when it occurs at the cursor, copying it to the output and moving index
         * past it; otherwise leaves both unchanged.
         */
        private boolean matches(String pat) {
            if (in.startsWith(pat, index)) {
                index += pat.length();
                out.append(pat);
                return true;
            }
            return false;
        }

        /*
         * Format XML string
         */
        public String format(String unformatted, int indentation) {
            boolean inValue = false;
            // The shift is chosen once: 2 yields positiveShift, -4 yields negativeShift, and 0
            // would take positiveShift, which then adds nothing.
            Runnable shift = indentation >= 0 ? positiveShift(indentation) : negativeShift(indentation);

            in = unformatted;
            out = new StringBuilder();
            index = 0;
            boolean skip = false;
            while (index < unformatted.length()) {
                // inValue flips on each double quote, so line breaks inside a quoted attribute
                // value keep their original indentation.
                if (unformatted.charAt(index) == '"') {
                    inValue = !inValue;
                }

                // "\r\n" is tested before "\n" and "\r" so it counts as one break, not two. With
                // indentation 2, "<a>\n<b/>" becomes "<a>\n  <b/>".
                if (matches("\r\n") || matches("\n") || matches("\r")) {
                    if (!skip && !inValue) {
                        shift.run();
                    }
                } else if (matches("<![CDATA[")) {
                    // Inside CDATA the text is kept as written; skip stays on until the closing
                    // "]]>".
                    skip = true;
                } else if (matches("]]>")) {
                    skip = false;
                } else {
                    out.append(unformatted.charAt(index++));
                }
            }

            return out.toString();
        }

        /**
         * With indentation -4, a line starting with six spaces keeps two, one starting with two
         * spaces loses both, and the first non-space character stops the removal.
         */
        private Runnable negativeShift(int indentation) {
            return new Runnable() {

                @Override
                public void run() {
                    // drops up to -indentation leading spaces of the next line
                    for (int i = 0; i < -indentation && in.startsWith(" ", index); i++) {
                        index++;
                    }
                }
            };
        }

        private Runnable positiveShift(int indentation) {
            return new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < indentation; i++) {
                        out.append(" ");
                    }
                }
            };
        }
    }

    /**
     * Serializes a single element pretty-printed, without namespace declarations and with
     * attribute values written as is, then passes the text through ExtraFormatter when indentation
     * is not zero.
     */
    public static String getFormattedString(Element element, int indentation) throws CoreException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            format.setIndentSize(4);

            XMLWriter writer = new XMLWriter(out, format) {

                // These three empty namespace writers drop every namespace declaration from the
                // output.
                protected void writeNamespace(Namespace namespace) throws IOException {
                }

                protected void writeNamespace(String prefix, String namespaceURI) throws IOException {
                }


                protected void writeNamespaces() throws IOException {
                }

                @Override
                protected void writeNode(Node node) throws IOException {
                    if (node instanceof DefaultCDATA) {
                        DefaultCDATA defaultCdata = (DefaultCDATA) node;
                        String text = defaultCdata.getText();
                        // setText changes the node in the caller's element, so "&lt;" inside CDATA
                        // becomes "<" in that tree as well.
                        text = StringEscapeUtils.unescapeXml(text);
                        defaultCdata.setText(text);
                    }
                    super.writeNode(node);
                }

                @Override
                protected void writeNodeText(Node node) throws IOException {
                    super.writeNodeText(node);
                }


                @Override
                public void write(CDATA cdata) throws IOException {
                    super.write(cdata);
                }

                // Attribute text goes straight to the underlying writer with no entity escaping; a
                // null value writes nothing.
                protected void writeEscapeAttributeEntities(String txt) throws IOException {
                    if (txt != null) {
                        this.writer.write(txt);
                    }
                }
            };
            writer.write(element);
            writer.setEscapeText(false);
            String string = new String(out.toByteArray(),StandardCharsets.UTF_8);
            if (indentation != 0) {
                string = new ExtraFormatter().format(string, indentation);
            }
            return string;
        } catch (Exception e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
        }
    }

    /**
     * Wraps the same bytes getByteArray produces, for APIs that take a stream.
     */
    public static ByteArrayInputStream getInputStream(org.dom4j.Document document) throws CoreException {
        try {
            return new ByteArrayInputStream(getByteArray(document));
        } catch (Exception e) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
        }
    }

}
