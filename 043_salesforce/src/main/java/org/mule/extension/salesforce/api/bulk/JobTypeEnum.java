/*
 * Names three job types; the constant names keep their mixed case.
 */
package org.mule.extension.salesforce.api.bulk;

public enum JobTypeEnum {
  BigObjectIngest, Classic, V2Query
}
