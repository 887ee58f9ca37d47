package org.mule.extension.salesforce.internal.metadata.wsdlinvoker;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.wsdl11.CatalogWSDLLocator;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.WsdlDatasenseException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding.BindingHelper;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding.DefaultBindingHelper;
import org.mule.extension.salesforce.internal.service.util.URIUtil;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.xml.api.SchemaCollector;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.sdk.api.annotation.param.display.Summary;

/**
 * Collects metadata keys from WSDL files and maps each composed string key to its WSDL URL. The
 * input and output lookups later reread that WSDL through the map.
 */
public class WsdlDatasenseParser {

  private final static WSDLFactory factory;

  static {
    // The factory is created once per class. If it cannot be created, the class fails to
    // initialize and becomes unusable.
    try {
      factory = WSDLFactory.newInstance();
    } catch (WSDLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Keys accumulate across addMetadata calls and are never removed here.
   */
  private final Set<MetadataKey> metaDataKeys = new HashSet<>();

  @Summary("Maps metadataKeys with the corresponding URL of their WSDLs.")
  private final Map<String, URL> metaDataKeysUrls = new HashMap<>();

  public void addMetadata(final Iterable<URL> wsdlURLs, final String suffix) throws WsdlDatasenseException {
    addMetadata(wsdlURLs, suffix, new DefaultBindingHelper());
  }

  public void addMetadata(final Iterable<URL> wsdlURLs, final String suffix, final BindingHelper helper)
      throws WsdlDatasenseException {

    // A null or blank suffix adds nothing. Otherwise it is appended after a space, so suffix
    // "Sandbox" turns label "Partner" into "Partner Sandbox".
    String nonNullSuffix = StringUtils.isNotBlank(suffix) ? " " + suffix : "";

    // The first URL that fails aborts the loop. Keys already added for earlier URLs stay in the
    // set.
    for (URL wsdlURL : wsdlURLs) {
      try {

        URI wsdlURI = new URI(wsdlURL.toString());
        String name = URIUtil.getName(wsdlURI.toString());

        // Falls back to the last path segment. For example, "/services/partner.wsdl" gives
        // "partner.wsdl".
        if (StringUtils.isBlank(name)) {
          String[] path = URIUtil.getPath(wsdlURI.toString()).split("/");
          name = path[path.length - 1];
        }

        // Drops the extension, so "partner.wsdl" becomes "partner". This base name is the first
        // part of every composed key for this WSDL.
        String wsdlName = FilenameUtils.getBaseName(name);
        String firstLevelLabel = SchemaUtils.makeReadable(wsdlName) + nonNullSuffix;

        Definition wsdlDefinition = factory.newWSDLReader().readWSDL(new CatalogWSDLLocator(wsdlURI.toString()));
        Map<QName, Binding> bindings = getBindingsFromWsdlDefinition(wsdlDefinition);
        // The helper fills both the key set and the URL map, so the shape of the keys depends on
        // which helper is passed.
        helper.addMetadataForBinding(metaDataKeys, metaDataKeysUrls, wsdlDefinition, wsdlName, firstLevelLabel, bindings);

      } catch (URISyntaxException | WSDLException e) {
        throw new WsdlDatasenseException(e);
      }
    }
  }

  /**
   * Return the set of MetadataKeys (bindings and operations)
   */
  public Set<MetadataKey> getMetaDataKeys() {
    return metaDataKeys;
  }

  /**
   * Gets the inputs metaData for the wsdl with the operation name defined in the key.
   * <p>
   * The key build is composed by "{@link BindingHelper#COMPOSED_KEY_SEPARATOR}" The first one is the WSDLName The second one is
   * the Operation Name
   *
   * @param stringKey The Key composed by "{@link BindingHelper#COMPOSED_KEY_SEPARATOR}"
   * @return the metaData of the inputs of the operation.
   * @throws WsdlDatasenseException
   */
  public Map<String, MetadataType> getInputMetaData(final String stringKey) throws WsdlDatasenseException {

    // The key must contain the separator, as in "partner||query". Only the first two parts are
    // used, and split needs the escaped regex form.
    String[] keyParts = stringKey.split(BindingHelper.ESCAPED_COMPOSED_KEY_SEPARATOR);
    MetadataKey key = MetadataKeyBuilder.newKey(keyParts[0]).withChild(MetadataKeyBuilder.newKey(keyParts[1])).build();

    // The lookup uses the whole string key, so it must equal what the helper stored, for example
    // via BindingHelper.getMetadataKeyUrl.
    URL wsdlUrl = metaDataKeysUrls.get(stringKey);
    String operationName = Iterables.getOnlyElement(key.getChilds()).getId();

    try {
      WSDLFactory wsdlFactory = WSDLFactory.newInstance();
      WSDLReader wsdlReader = wsdlFactory.newWSDLReader();

      // Each call rereads and reparses the WSDL from its URL. Nothing parsed in addMetadata is
      // reused.
      Definition wsdlDefinition = wsdlReader.readWSDL(wsdlUrl.toString());
      Operation operation = getOperationFromWsdl(wsdlDefinition, operationName);
      List<File> schemas = SchemaUtils.getSchemasAsFiles(wsdlDefinition);
      Message message = getInputMessage(operation);
      // The parts map may be null. getStringMetaDataMap treats null as an empty map.
      Map<String, Part> parts = message.getParts();

      return getStringMetaDataMap(schemas, parts);

    } catch (TransformerException | WSDLException e) {
      throw new WsdlDatasenseException("Problem reading schemas from wsdl definition", e);
    }
  }

  private Map<String, MetadataType> getStringMetaDataMap(final List<File> schemas, final Map<String, Part> parts) {
    // Maps.transformValues returns a lazy view, so createMetaData runs again on every get of the
    // returned map rather than once per part.
    return Maps.transformValues(MoreObjects.firstNonNull(parts, ImmutableMap.of()), part -> createMetaData(schemas, part));
  }

  /**
   * Gets the outputs metaData for the wsdl with the operation name defined in the key.
   * <p>
   * The key build is composed by "{@link BindingHelper#COMPOSED_KEY_SEPARATOR}" The first one is the WSDLName The second one is
   * the Operation Name
   *
   * @param stringKey The Key composed by "{@link BindingHelper#COMPOSED_KEY_SEPARATOR}"
   * @return the metaData of the outputs of the operation.
   * @throws WsdlDatasenseException
   */
  public Map<String, MetadataType> getOutputMetaData(final String stringKey) throws WsdlDatasenseException {

    String[] keyParts = stringKey.split(BindingHelper.ESCAPED_COMPOSED_KEY_SEPARATOR);
    MetadataKey key = MetadataKeyBuilder.newKey(keyParts[0]).withChild(MetadataKeyBuilder.newKey(keyParts[1])).build();

    URL wsdlUrl = metaDataKeysUrls.get(stringKey);
    String operationName = Iterables.getOnlyElement(key.getChilds()).getId();

    try {
      WSDLFactory wsdlFactory = WSDLFactory.newInstance();
      WSDLReader wsdlReader = wsdlFactory.newWSDLReader();

      Definition wsdlDefinition = wsdlReader.readWSDL(wsdlUrl.toString());
      List<File> schemas = SchemaUtils.getSchemasAsFiles(wsdlDefinition);
      Operation operation = getOperationFromWsdl(wsdlDefinition, operationName);
      Message message = getOutputMessage(operation);

      // An operation with no output, or an output without parts, yields an empty map instead of
      // failing.
      if (message == null || message.getParts() == null) {
        return ImmutableMap.of();
      }
      Map<String, Part> parts = message.getParts();

      return getStringMetaDataMap(schemas, parts);
    } catch (TransformerException | WSDLException e) {
      throw new WsdlDatasenseException("Problem reading schemas from wsdl definition", e);
    }

  }

  private Message getInputMessage(final Operation operation) {
    return operation.getInput().getMessage();
  }

  private Message getOutputMessage(final Operation operation) {
    Output output = operation.getOutput();
    // Null when the operation declares no output, as in a one-way operation.
    return output != null ? output.getMessage() : null;
  }

  /**
   * Gets the operation from the wsdl definition. Only the first binding of the definition is used, assuming that there is just
   * one binding.
   *
   * @param wsdlDefinition The wsdl definition.
   * @return The operation defined in the wsdl definition.
   */
  private Operation getOperationFromWsdl(final Definition wsdlDefinition, final String operationName) {
    Map<QName, Binding> bindings = getBindingsFromWsdlDefinition(wsdlDefinition);
    Set<QName> qNames = bindings.keySet();
    Binding binding = bindings.get(qNames.iterator().next());
    // Passing null input and output names matches the binding operation by its name alone.
    BindingOperation bindingOperation = binding.getBindingOperation(operationName, null, null);
    return bindingOperation.getOperation();
  }

  /**
   * Gets the bindings from the wsdl definition.
   *
   * @param wsdlDefinition The wsdl definition.
   */
  private Map<QName, Binding> getBindingsFromWsdlDefinition(final Definition wsdlDefinition) {
    return wsdlDefinition.getBindings();
  }

  private MetadataType createMetaData(final List<File> schemas, final Part part) {

    QName elementName = part.getElementName();

    // The collector receives every schema of the WSDL for each part, so that element references
    // across schema files can resolve.
    SchemaCollector schemaCollector = SchemaCollector.getInstance();
    schemas.forEach(schemaCollector::addSchema);
    XmlTypeLoader xmlTypeLoader = new XmlTypeLoader(schemaCollector);

    // does not necessarily exists
    Optional<MetadataType> root = xmlTypeLoader.load(elementName.toString());
    return root.get();
  }

}
