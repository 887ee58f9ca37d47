/*
 * Offers, as selectable values for a parameter, the names of the fields of one object type that
 * can serve as lookup identifiers. It describes the object named by the objectType parameter over
 * the injected connection, then keeps only the fields flagged as id lookups.
 */
package org.mule.extension.salesforce.internal.metadata.provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.MetadataServiceImpl;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.values.ValueBuilder;
import org.mule.runtime.extension.api.values.ValueProvider;
import org.mule.runtime.extension.api.values.ValueResolvingException;

public class ExternalFieldNameValueProvider implements ValueProvider {

  @Connection
  ForceWSCConnection connection;

  @Parameter
  String objectType;

  @Override
  public Set<Value> resolve() throws ValueResolvingException {
    // A new service is built on every resolve call around the injected connection, so nothing is
    // cached between calls.
    MetadataService metadataService = new MetadataServiceImpl(connection);

    // The describe call is passed an empty header map and a read timeout of zero seconds.
    DescribeSObjectResult describeSObjectResult =
        metadataService.describeSObject(objectType, Collections.emptyMap(), new ReadTimeoutParams(0, TimeUnit.SECONDS));
    List<DescribeSObjectResult.Field> objectFields = describeSObjectResult.getFields();
    Set<Value> values = new HashSet<>();
    for (DescribeSObjectResult.Field field : objectFields) {
      // Only fields flagged as id lookups are offered. The same name is used for both the value id
      // and its display name.
      if (field.isIdLookup()) {
        values.add(ValueBuilder.newValue(field.getName()).withDisplayName(field.getName()).build());
      }
    }

    // A HashSet gives no stable order. If no field qualifies, an empty set is returned.
    return values;
  }
}
