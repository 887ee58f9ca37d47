/*
 * Walks a parsed WSDL's services and ports and, for every operation bound to each port, registers
 * three-level metadata keys. The levels are service-port-namespace, then operation, then either
 * one child per schema type extending the operation's input element or a single Undefined child
 * when none is found. Keys are added to the caller's set. The document URL goes into the caller's
 * map under the service name, COMPOSED_KEY_SEPARATOR and the operation name.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding;

import com.ibm.wsdl.ServiceImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.WsdlDatasenseException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.SchemaUtils;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.CallDefinition;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.ServiceDefinition;
import org.mule.runtime.api.metadata.MetadataKey;

public class ConcreteBindingHelper extends BindingHelper {

  /**
   * Follows the operation to its input and returns that input's message; the caller treats a null
   * message as an operation without input.
   */
  private Message getInputMessage(final Operation operation) {
    return operation.getInput().getMessage();
  }

  @Override
  public void addMetadataForBinding(final Set<MetadataKey> metaDataKeys,
                                    final Map<String, URL> metaDataKeysUrls,
                                    final Definition wsdlDefinition,
                                    final String wsdlName,
                                    final String firstLevelLabel,
                                    final Map<QName, Binding> bindings)
      throws WsdlDatasenseException {

    try {
      // Every key produced in this call maps to this one URL, built from the definition's document
      // base URI; a malformed URI surfaces as WsdlDatasenseException from the catch below.
      URL wsdlURL = new URL(wsdlDefinition.getDocumentBaseURI());
      Map<QName, ServiceImpl> serviceMap = wsdlDefinition.getServices();
      for (Map.Entry<QName, ServiceImpl> service : serviceMap.entrySet()) {
        // The caller's label and the service's local name are joined with a hyphen before being
        // made readable, giving each service its own display name.
        String readableFirstLevelLabel = SchemaUtils.makeReadable(firstLevelLabel + "-" + service.getKey().getLocalPart());

        Map<String, Port> ports = service.getValue().getPorts();
        String serviceNamespace = service.getValue().getQName().getNamespaceURI();
        // Throwing here stops the whole walk, but keys already added for earlier services stay in
        // the caller's set and map.
        if (serviceNamespace == null) {
          throw new WsdlDatasenseException("Service: " + service.getKey().getLocalPart() + " does not have a namespace",
                                           new RuntimeException());
        }

        for (Map.Entry<String, Port> portName : ports.entrySet()) {
          addMetadataForBindingOperations(metaDataKeys, metaDataKeysUrls, wsdlDefinition, wsdlName, wsdlURL, service,
                                          readableFirstLevelLabel, serviceNamespace, portName);
        }

      }
    } catch (MalformedURLException e) {
      throw new WsdlDatasenseException(e);
    }

  }

  /**
   * Adds a metadata key per input element type of every operation bound to the given port.
   */
  private void addMetadataForBindingOperations(Set<MetadataKey> metaDataKeys, Map<String, URL> metaDataKeysUrls,
                                               Definition wsdlDefinition, String wsdlName, URL wsdlURL,
                                               Map.Entry<QName, ServiceImpl> service, String readableFirstLevelLabel,
                                               String serviceNamespace, Map.Entry<String, Port> portName)
      throws WsdlDatasenseException {
    // getBindingOperations returns a raw list, so each element is cast to BindingOperation.
    for (Object bindingOperation : portName.getValue().getBinding().getBindingOperations()) {
      String operationName = ((BindingOperation) bindingOperation).getOperation().getName();
      CallDefinition callDefinition = new CallDefinition(wsdlName, operationName);
      String secondLevelLabel = SchemaUtils.makeReadable(operationName);
      Message message = getInputMessage(((BindingOperation) bindingOperation).getOperation());
      QName elName = null;
      // Operations whose input has no message or no parts map add no key.
      if (message != null && message.getParts() != null) {
        Map<String, Part> parts = message.getParts();
        // Each pass overwrites elName, so only the element of the last part in the map's iteration
        // order is used.
        for (Map.Entry<String, Part> part : parts.entrySet()) {
          elName = part.getValue().getElementName();
        }

        List<SchemaType> result = tryGetExtendingTypes(wsdlDefinition, elName);
        ServiceDefinition serviceDef =
            ServiceDefinition.create(serviceNamespace, service.getKey().getLocalPart(), portName.getKey(), null, null);
        // Each extending type yields its own key, but all share one URL-map entry: service Svc and
        // operation create give Svc||create, so repeated puts store the same URL again.
        for (SchemaType schemaResult : result) {
          Map.Entry<String, MetadataKey> metaDataKey =
              getMetaDataKey(readableFirstLevelLabel, serviceDef, callDefinition, schemaResult, secondLevelLabel);
          metaDataKeys.add(metaDataKey.getValue());
          metaDataKeysUrls.put(metaDataKey.getKey(), wsdlURL);
        }
        // With no extending type, a single key with an Undefined third level still exposes the
        // operation.
        if (result.isEmpty()) {
          Map.Entry<String, MetadataKey> metaDataKey =
              getMetaDataKey(readableFirstLevelLabel, serviceDef, callDefinition, null, secondLevelLabel);
          metaDataKeys.add(metaDataKey.getValue());
          metaDataKeysUrls.put(metaDataKey.getKey(), wsdlURL);
        }
      }
    }
  }

  /**
   * Any exception while loading schemas or resolving extending types is rewrapped, so callers
   * handle a single checked type.
   */
  private List<SchemaType> tryGetExtendingTypes(Definition wsdlDefinition, QName elName) throws WsdlDatasenseException {
    List<SchemaType> results;
    try {
      results = SchemaUtils.getExtendingTypes(SchemaUtils.getSchemas(wsdlDefinition), elName);
    } catch (Exception e) {
      throw new WsdlDatasenseException("Cannot properly parse the SimpleWsdlAndOperation", e);
    }
    return results;
  }

}
