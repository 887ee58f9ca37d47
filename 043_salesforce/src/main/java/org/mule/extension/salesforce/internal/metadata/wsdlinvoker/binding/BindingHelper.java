package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding;

import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import java.net.URL;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.WsdlDatasenseException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.SchemaUtils;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.CallDefinition;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.ServiceDefinition;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;

/**
 * Base for building metadata keys from WSDL bindings. Subclasses decide the key shape and register
 * each key's WSDL URL under a composed string key.
 */
public abstract class BindingHelper {

  /**
   * This is the regex form of COMPOSED_KEY_SEPARATOR, used with String.split. The two constants
   * must change together.
   */
  public static final String ESCAPED_COMPOSED_KEY_SEPARATOR = "\\|\\|";
  public static final String COMPOSED_KEY_SEPARATOR = "||";

  private static final String UNDEFINED = "Undefined";

  /**
   * Gets the metadata key for a binding (namespace) with one child key per operation (method).
   *
   * @param wsdlName The name of the wsdl definition.
   * @param firstLevelLabel the readable label part of the metadata keys
   */
  protected MetadataKey getMetaDataKey(final String wsdlName, final String firstLevelLabel, final List<String> operationNames) {

    // Builds a two-level key: the WSDL name as the "className" part, with each operation as a
    // "methodName" child. Display names are made readable.
    MetadataKeyBuilder keyBuilder = newKey(wsdlName).withPartName("className").withDisplayName(firstLevelLabel);
    operationNames
        .forEach(p -> keyBuilder.withChild(newKey(p).withPartName("methodName").withDisplayName(SchemaUtils.makeReadable(p))));

    return keyBuilder.build();
  }

  /**
   * Creates the metaData key structure for each call operation + element in a binding.
   * <p>
   * The metaData key structure includes the following keys:
   * </p>
   * <ul>
   * <li>First level: the service, port and namespace</li>
   * <li>Second level: the operation name</li>
   * <li>Third level: the element type name</li>
   * </ul>
   */
  protected Map.Entry<String, MetadataKey> getMetaDataKey(final String firstLevelLabel,
                                                          final ServiceDefinition serviceDef,
                                                          final CallDefinition callDefinition,
                                                          final SchemaType result,
                                                          final String secondLevelLabel) {
    MetadataKeyBuilder thirdLevelKeyBuilder;
    // With no type, the third level gets the id "Undefined", so the operation still produces a
    // key.
    if (result == null) {
      String thirdLabel = SchemaUtils.makeReadable(UNDEFINED);
      thirdLevelKeyBuilder = newKey(UNDEFINED).withDisplayName(thirdLabel);
    } else {
      String thirdLabel = SchemaUtils.makeReadable(result.getName().getLocalPart());
      // The id joins the element's local name and its base type's local name. For example, type
      // "Account" extending "sObject" gives "Account-sObject".
      thirdLevelKeyBuilder =
          newKey(result.getName().getLocalPart() + "-" + result.getBaseType().getName().getLocalPart()).withDisplayName(thirdLabel);
    }

    // The first-level id joins service, port and namespace with "-", for example
    // "SforceService-Soap-urn:x".
    MetadataKeyBuilder keyBuilder = newKey(serviceDef.getServiceName() + "-" + serviceDef.getPortName() + "-"
        + serviceDef.getNamespace())
            .withDisplayName(firstLevelLabel).withChild(newKey(callDefinition.getOperationName())
                .withDisplayName(secondLevelLabel).withChild(thirdLevelKeyBuilder));

    // The entry key omits the port and element type. Keys for different ports or element types of
    // one operation therefore share a single URL entry.
    return new AbstractMap.SimpleEntry<>(serviceDef.getServiceName() + COMPOSED_KEY_SEPARATOR
        + callDefinition.getOperationName(), keyBuilder.build());
  }

  public abstract void addMetadataForBinding(Set<MetadataKey> metaDataKeys, Map<String, URL> metaDataKeysUrls,
                                             final Definition wsdlDefinition, final String wsdlName,
                                             final String firstLevelLabel, final Map<QName, Binding> bindings)
      throws WsdlDatasenseException;

  /**
   * Produces the string that the parser's input and output lookups use. For example, ("partner",
   * "query") gives "partner||query".
   */
  public static String getMetadataKeyUrl(String wsdlName, String operationName) {
    return wsdlName + BindingHelper.COMPOSED_KEY_SEPARATOR + operationName;
  }
}
