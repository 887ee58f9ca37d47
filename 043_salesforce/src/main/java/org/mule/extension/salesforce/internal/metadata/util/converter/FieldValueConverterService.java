/*
 * Declares conversion of a raw field value for a given object type and field, either from the
 * arguments alone or with a connection, cached query responses and read-timeout settings, plus
 * registration of a converter for a named field.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter;

import java.util.Map;

import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

public interface FieldValueConverterService {

  Object convertValueForField(String sObjectType, String fieldName, Object fieldValueAsObject);

  Object convertValueForField(String sObjectType, String fieldName, Object fieldValueAsObject,
                              SalesforceConnection salesforceConnection,
                              Map<String, Object> cachedQueryResponses, ReadTimeoutParams readTimeoutParams);

  void addConverterForField(String apiObjectField, ValueConverter valueConverter);

}
