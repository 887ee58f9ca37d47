/*
 * Registers one metadata key per WSDL binding, with the WSDL name as its id and one child per
 * bound operation. It also maps each wsdlName||operation string to the WSDL's document URL. The
 * set and map belong to the caller and are filled in place.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.WsdlDatasenseException;
import org.mule.runtime.api.metadata.MetadataKey;

/**
 * This implementation of {@link org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding.BindingHelper} creates one
 * key per binding, with the operations of that binding as children.
 */
public class DefaultBindingHelper extends BindingHelper {

  @Override
  public void addMetadataForBinding(final Set<MetadataKey> metaDataKeys,
                                    final Map<String, URL> metaDataKeysUrls,
                                    final Definition wsdlDefinition,
                                    final String wsdlName,
                                    final String firstLevelLabel,
                                    final Map<QName, Binding> bindings)
      throws WsdlDatasenseException {

    try {
      // A malformed document base URI is rethrown as WsdlDatasenseException by the catch below.
      URL wsdlURL = new URL(wsdlDefinition.getDocumentBaseURI());
      for (Map.Entry<QName, Binding> bindingEntry : bindings.entrySet()) {

        bindingEntry.getValue().getBindingOperations();
        // The raw operation list needs the unchecked cast; names keep the binding's operation
        // order.
        List<String> operationNames = (List<String>) bindingEntry.getValue().getBindingOperations().stream()
            .map(p -> ((BindingOperation) p).getOperation().getName()).collect(Collectors.toList());
        MetadataKey metaDataKey = getMetaDataKey(wsdlName, firstLevelLabel, operationNames);

        metaDataKeys.add(metaDataKey);
        // For wsdlName Accounts and operation create the map key is Accounts||create, the string
        // WsdlDatasenseParser later looks up. A repeated operation name in another binding
        // overwrites the entry with the same URL.
        operationNames.forEach(p -> {
          URL url = metaDataKeysUrls.put(getMetadataKeyUrl(wsdlName, p), wsdlURL);
        });
      }
    } catch (MalformedURLException e) {
      throw new WsdlDatasenseException(e);
    }

  }
}
