/*
 * Holds the Apex options of a Salesforce connector configuration as four parameters that the Mule
 * extension framework fills in and shows on one Apex tab in the order 1 to 4. Other code reads
 * them through the getters, and the setters let the same values be assigned without the framework.
 * Two instances are equal when both fetch flags and the class-name list match, and hashCode mixes
 * the same three values, so equal instances always hash alike in hash-based collections.
 */
package org.mule.extension.salesforce.internal.param;

import java.util.List;
import java.util.Objects;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides all the settings related to Apex support
 */
public class ApexSettingsParams {

  // Tab names
  private final String APEX = "Apex";

  /**
   * Defaults to false when left unset. APEX can be used inside the Placement annotation because a
   * final field with a literal initializer is a compile-time constant, and annotation values must
   * be constants.
   */
  @Parameter
  @DisplayName("Fetch All Apex SOAP Metadata")
  @Summary("If true, fetch all Apex SOAP Metadata")
  @Optional(defaultValue = "false")
  @Placement(tab = APEX, order = 1)
  private boolean fetchAllApexSoapMetadata;

  @Parameter
  @DisplayName("Fetch All Apex REST Metadata")
  @Summary("If true, fetch all Apex REST Metadata")
  @Optional(defaultValue = "false")
  @Placement(tab = APEX, order = 2)
  private boolean fetchAllApexRestMetadata;

  /**
   * Optional with no default, and NullSafe makes the framework supply an empty list instead of
   * null when the parameter is omitted. Callers of getApexClassNames can therefore iterate without
   * a null check when the object comes from the framework, while a value passed to
   * setApexClassNames is stored as given.
   */
  @Parameter
  @DisplayName("Apex Class Names")
  @Example("apexClassName1, apexClassName2, apexClassName3")
  @Optional
  @NullSafe
  @Placement(tab = APEX, order = 3)
  private List<String> apexClassNames;

  @Parameter
  @DisplayName("Include null values")
  @Summary("Include null values in the Apex Rest API request. This can be used only for the Invoke Apex Rest Method operation")
  @Optional(defaultValue = "false")
  @Placement(tab = APEX, order = 4)
  boolean sendNullValues;

  public boolean isFetchAllApexSoapMetadata() {
    return fetchAllApexSoapMetadata;
  }

  public boolean isFetchAllApexRestMetadata() {
    return fetchAllApexRestMetadata;
  }

  public List<String> getApexClassNames() {
    return apexClassNames;
  }

  public boolean isSendNullValues() {
    return sendNullValues;
  }

  @ExcludeFromGeneratedCoverage
  public void setFetchAllApexSoapMetadata(boolean fetchAllApexSoapMetadata) {
    this.fetchAllApexSoapMetadata = fetchAllApexSoapMetadata;
  }

  @ExcludeFromGeneratedCoverage
  public void setFetchAllApexRestMetadata(boolean fetchAllApexRestMetadata) {
    this.fetchAllApexRestMetadata = fetchAllApexRestMetadata;
  }

  @ExcludeFromGeneratedCoverage
  public void setApexClassNames(List<String> apexClassNames) {
    this.apexClassNames = apexClassNames;
  }

  @ExcludeFromGeneratedCoverage
  public void setSendNullValues(boolean sendNullValues) {
    this.sendNullValues = sendNullValues;
  }

  /**
   * Identity is checked first, and the getClass comparison means an instance of a subclass never
   * equals a plain ApexSettingsParams.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    ApexSettingsParams that = (ApexSettingsParams) o;
    return fetchAllApexSoapMetadata == that.fetchAllApexSoapMetadata && fetchAllApexRestMetadata == that.fetchAllApexRestMetadata
        && Objects.equals(apexClassNames, that.apexClassNames);
  }

  /**
   * Objects.hash accepts a null apexClassNames and counts it as 0 in the combined hash, so a
   * set-to-null list does not throw here.
   */
  @Override
  public int hashCode() {
    return Objects.hash(fetchAllApexSoapMetadata, fetchAllApexRestMetadata, apexClassNames);
  }
}
