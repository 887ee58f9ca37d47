/*
 * Builds input and output DataSense metadata for a single WSDL operation and stores it in the
 * project's metadata cache under the config reference and operation name. run gets the parsed
 * Definition from WSCDefinitionCache and collects its schema strings. It then asks WSDLUtils for
 * the operation's input and output messages. The first part of each message becomes an XML
 * metadata model built from those schemas, and any SOAP header parts are attached as
 * "soap."-prefixed properties. Cancellation is checked between stages and leaves the cache
 * untouched. Any failure is logged and rethrown as RuntimeException. All fields are set once in
 * the constructor.
 */
package org.mule.tooling.webservice.consumer.datasense;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.xml.namespace.QName;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.DefaultXmlMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.XmlMetaDataNamespaceManager;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.XmlMetaDataBuilder;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.webservice.consumer.WSCConstants;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;
import org.mule.tooling.webservice.consumer.utils.WSDLSchemaUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class RetrieveWsdlMetadataRunnable implements IRunnableWithProgress
{

    private final IMuleProject project;
    private final String wsdlService;
    /**
     * Despite the name, this holds a file path. getFileUrl wraps it in java.io.File, and it is
     * also the key passed to WSCDefinitionCache.
     */
    private final String fileURI;
    private final String wsdlPort;
    private final String wsdlOperation;
    /**
     * Key under which the result is stored; ReloadWsdlMetadataHandler passes the global element's
     * name here.
     */
    private final String configRef;

    public RetrieveWsdlMetadataRunnable(final IMuleProject project, final String wsdlService, final String fileURI,
        final String wsdlPort, final String wsdlOperation, final String configRef)
    {
        this.project = project;
        this.wsdlService = wsdlService;
        this.fileURI = fileURI;
        this.wsdlPort = wsdlPort;
        this.wsdlOperation = wsdlOperation;
        this.configRef = configRef;
    }

    @Override
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        try
        {
            monitor.setTaskName("Getting WSDL Metadata");
            // Each stage calls beginTask again with a larger total instead of reporting work, so
            // the effect is to relabel the monitor per stage.
            monitor.beginTask("Retrieving WSDL", 1);
            final Definition def = WSCDefinitionCache.getInstance().getServiceDefinition(this.fileURI, monitor);
            // The warning-plus-throw here is caught by the catch below, which logs it again as an
            // error and wraps it in another RuntimeException.
            if (def == null)
            {
                final String message = new StringBuilder("WSDL ").append(this.fileURI).append(" was not found.").toString();
                MuleCorePlugin.logWarning(message);
                throw new RuntimeException(message);
            }
            monitor.beginTask("Analyzing WSDL", 2);
            // Returning on cancel skips MetadataCacheManager.add, so any previously cached entry
            // stays as it was.
            if (monitor.isCanceled())
            {
                return;
            }

            final List<String> schemas = WSDLSchemaUtils.getSchemas(def);
            if (monitor.isCanceled())
            {
                return;
            }

            monitor.beginTask("Getting schemas from WSDL", 3);

            // May be null if the path cannot form a URL; the value is passed on to the header
            // models as is.
            final URL fileUrl = getFileUrl();

            // Either result can be null, when the operation has no such message or the message has
            // no parts. Null values are still handed to the cache.
            MetaData in = loadInputMetadata(fileUrl, this.wsdlService, this.wsdlPort, this.wsdlOperation, def, schemas);
            monitor.beginTask("Generating input metadata", 4);

            MetaData out = loadOutputMetadata(fileUrl, this.wsdlService, this.wsdlPort, this.wsdlOperation, def, schemas);
            monitor.beginTask("Generating Output metadata", 5);

            if (monitor.isCanceled())
            {
                return;
            }

            // DEFAULT_OPERATION_TYPE_KEY is the same key SOAPMetaDataResolver.getTypeValue uses
            // for lookups, which lets the resolver find this entry.
            MetadataCacheManager.add(this.project, this.configRef, this.wsdlOperation,
                MetadataCache.DEFAULT_OPERATION_TYPE_KEY, in, out);
            monitor.done();
        }
        catch (final Exception e)
        {
            MuleCorePlugin.logError("Error while resolving metadata", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Four cases. A null part gives an unknown model. A part with an element name gives an XML
     * object for that element. A part with only a type name gives an element named after the part,
     * typed with that type. A part with neither gives an unknown model.
     */
    private MetaData createMetaData(final List<String> schemas, final Part part)
    {
        if (part == null)
        {
            return new DefaultMetaData(new DefaultUnknownMetaDataModel());
        }
        else
        {
            final QName elementName;
            if (part.getElementName() != null)
            {
                elementName = part.getElementName();
                final XmlMetaDataBuilder<?> builder = new DefaultMetaDataBuilder().createXmlObject(elementName);
                for (final String schema : schemas)
                {
                    builder.addSchemaStringList(schema);
                }
                // The encoding is the JVM default charset, because charset() always returns it.
                builder.setEncoding(charset());
                // getFileUrl is called again here rather than taking the run-level URL, so this
                // value can also be null.
                builder.setSourceUri(getFileUrl());

                final XmlMetaDataModel metaDataModel = (XmlMetaDataModel) builder.build();
                // The structure id is the element's local part, used as both key id and display
                // name; for element {urn:x}GetQuote it is "GetQuote".
                final String structureId = elementName.getLocalPart();
                metaDataModel.addProperty(new StructureIdentifierMetaDataModelProperty(
                    new DefaultMetaDataKey(structureId, structureId), false));
                return new DefaultMetaData(metaDataModel);
            }
            else
            {
                // Parts declared by type get an element named after the part itself
                if (part.getTypeName() != null)
                {
                    // The QName has no namespace: a part named "parameters" yields the unqualified
                    // element "parameters".
                    elementName = new QName(part.getName());
                    final XmlMetaDataBuilder<?> builder = new DefaultMetaDataBuilder().createXmlObject(elementName);
                    for (final String schema : schemas)
                    {
                        builder.addSchemaStringList(schema);
                    }
                    // The part's type name decides the element's structure, since the element
                    // itself is synthetic.
                    builder.setType(part.getTypeName());
                    builder.setEncoding(charset());
                    builder.setSourceUri(getFileUrl());

                    final XmlMetaDataModel metaDataModel = (XmlMetaDataModel) builder.build();
                    final String structureId = elementName.getLocalPart();
                    metaDataModel.addProperty(new StructureIdentifierMetaDataModelProperty(
                        new DefaultMetaDataKey(structureId, structureId), false));
                    return new DefaultMetaData(metaDataModel);
                }

            }

            // Reached only when the part has neither an element name nor a type name.
            return new DefaultMetaData(new DefaultUnknownMetaDataModel());

        }
    }

    /**
     * Turns the path into a file: URL. File.toURI makes a relative path absolute against the
     * working directory. Returns null when MalformedURLException is thrown.
     */
    public URL getFileUrl()
    {
        try
        {
            return new File(this.fileURI).toURI().toURL();
        }
        catch (final MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * For each output SOAP header, adds an INBOUND-scoped property named "soap." plus the header's
     * part name; part "AuthHeader" becomes "soap.AuthHeader". addInputProperties uses OUTBOUND
     * scope for input headers.
     */
    private void addOutputProperties(final URL fileUrl, final MetaData inputMetadata, final String wsdlService,
        final String wsdlPort, final String wsdlOperation, final Definition def, final List<String> schemas)
    {
        final List<SOAPHeader> outputHeaders = WSDLUtils.getOutputHeaders(def, wsdlService, wsdlPort, wsdlOperation);
        for (final SOAPHeader soapHeader : outputHeaders)
        {
            // Headers whose message is not defined in the Definition are skipped silently.
            final Message message = def.getMessage(soapHeader.getMessage());
            if (message != null)
            {
                final Part part = message.getPart(soapHeader.getPart());

                // The header model uses the part's element name, the run's schemas and file URL,
                // and a fresh namespace manager.
                final DefaultXmlMetaDataModel metaDataModel = new DefaultXmlMetaDataModel(schemas, fileUrl,
                    part.getElementName(), charset(), new XmlMetaDataNamespaceManager(), new MetaDataModelProperty[0]);

                inputMetadata.addProperty(MetaDataPropertyScope.INBOUND,
                    new StringBuilder("soap.").append(soapHeader.getPart()).toString(), metaDataModel,
                    new MetaDataFieldProperty[0]);
            }
        }

    }

    /**
     * Returns the entry for the first key in the parts map's iteration order. It returns null for
     * a null message or one with no parts. With two or more parts, a warning is logged and the
     * rest are ignored.
     */
    private Part getMessagePart(final Message message)
    {
        if (message == null)
        {
            return null;
        }
        final Map<?, ?> parts = message.getParts();
        if (!parts.isEmpty())
        {
            if (parts.size() > 1)
            {
                MuleCorePlugin.logWarning("Warning: Operation Messages With More Than 1 Part Are Not Supported.", null);
            }
            final Object firstValueKey = parts.keySet().toArray()[0];
            return (Part) parts.get(firstValueKey);
        }
        return null;
    }

    /**
     * All models built here share this JVM default charset.
     */
    private Charset charset()
    {
        return Charset.defaultCharset();
    }

    /**
     * Reads the value of the operation property by WSCConstants.OPERATION_PROPERTY_ID from the
     * given collection.
     */
    protected String getOperationName(final PropertyCollection properties)
    {
        return properties.getProperty(WSCConstants.OPERATION_PROPERTY_ID).getValue();
    }

    /**
     * Returns null when WSDLUtils finds no input message or the message has no parts. Otherwise it
     * returns the part's metadata with input header properties added.
     */
    protected MetaData loadInputMetadata(final URL fileUrl, final String wsdlService, final String wsdlPort,
        final String wsdlOperationName, final Definition def, final List<String> schemas)
    {
        final Message message = WSDLUtils.getInputMessage(def, wsdlService, wsdlPort, wsdlOperationName);
        if (message == null)
        {
            return null;
        }
        final Part part = getMessagePart(message);
        if (part != null)
        {
            final MetaData metaData = createMetaData(schemas, part);
            addInputProperties(fileUrl, metaData, wsdlService, wsdlPort, wsdlOperationName, def, schemas);
            return metaData;
        }

        return null;
    }

    /**
     * Mirror of loadInputMetadata for the output message, adding output header properties instead.
     */
    protected MetaData loadOutputMetadata(final URL fileUrl, final String wsdlService, final String wsdlPort,
        final String wsdlOperationName, final Definition def, final List<String> schemas)
    {
        final Message message = WSDLUtils.getOutputMessage(def, wsdlService, wsdlPort, wsdlOperationName);
        if (message == null)
        {
            return null;
        }
        final Part part = getMessagePart(message);
        if (part != null)
        {
            final MetaData metaData = createMetaData(schemas, part);
            addOutputProperties(fileUrl, metaData, wsdlService, wsdlPort, wsdlOperationName, def, schemas);
            return metaData;
        }

        return null;
    }

    /**
     * Same header handling as addOutputProperties, but properties go into OUTBOUND scope.
     */
    private void addInputProperties(final URL fileUrl, final MetaData inputMetadata, final String wsdlService,
        final String wsdlPort, final String wsdlOperation, final Definition def, final List<String> schemas)
    {
        final List<SOAPHeader> inputHeaders = WSDLUtils.getInputHeaders(def, wsdlService, wsdlPort, wsdlOperation);
        for (final SOAPHeader soapHeader : inputHeaders)
        {
            final Message message = def.getMessage(soapHeader.getMessage());
            if (message != null)
            {
                final Part part = message.getPart(soapHeader.getPart());

                final DefaultXmlMetaDataModel metaDataModel = new DefaultXmlMetaDataModel(schemas, fileUrl,
                    part.getElementName(), charset(), new XmlMetaDataNamespaceManager(), new MetaDataModelProperty[0]);

                inputMetadata.addProperty(MetaDataPropertyScope.OUTBOUND,
                    new StringBuilder("soap.").append(soapHeader.getPart()).toString(), metaDataModel,
                    new MetaDataFieldProperty[0]);
            }
        }
    }

}
