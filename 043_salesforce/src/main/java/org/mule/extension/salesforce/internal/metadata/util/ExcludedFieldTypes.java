/*
 * Declares four constants, NONE, CREATABLE, UPDATEABLE and UPSERTABLE, with no fields or
 * behaviour.
 */
package org.mule.extension.salesforce.internal.metadata.util;

public enum ExcludedFieldTypes {

  NONE, CREATABLE, UPDATEABLE, UPSERTABLE;

}
