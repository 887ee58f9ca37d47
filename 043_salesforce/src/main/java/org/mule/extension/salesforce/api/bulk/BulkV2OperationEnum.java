/*
 * Constants are lowercase, so name() returns strings such as hardDelete unchanged.
 */
package org.mule.extension.salesforce.api.bulk;

public enum BulkV2OperationEnum {
  insert, update, delete, hardDelete, upsert
}
