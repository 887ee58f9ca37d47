/*
 * Seven operations, lowercase so name() returns strings such as queryAll unchanged.
 */
package org.mule.extension.salesforce.api.bulk;

public enum OperationEnum {
  insert, upsert, update, delete, hardDelete, query, queryAll
}
