package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Abstract implementation of {@link MetadataEnricher} that adds a field to the builders of a
 * {@link DynamicObjectBuilderManager}.
 */
public abstract class AbstractMetadataEnricher implements MetadataEnricher {

  /**
   * The field that will be added to the builders.
   */
  private final DescribeSObjectResult.Field field;

  /**
   * Responsible for adding the attribute to the builders.
   */
  private final DynamicObjectBuilderManager dynamicObjectBuilderManager;

  /**
   * Creates a new instance.
   * 
   * @param field to be added. It should not be {@code null}.
   * @param dynamicObjectBuilderManager manager that contains a set of builders. It should not be {@code null}.
   */
  protected AbstractMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    // The field and manager are fixed for the life of the enricher; every addAs helper passes this
    // same field to the manager.
    this.field = field;
    // Neither argument is checked here, so a null manager fails only when a helper is first
    // called.
    this.dynamicObjectBuilderManager = dynamicObjectBuilderManager;
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a string.
   */
  protected void addAsString() {
    // Each helper delegates at once; the manager alone decides how the field is represented in
    // each of its builders.
    dynamicObjectBuilderManager.addAsString(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as an enum.
   */
  protected void addAsEnum() {
    dynamicObjectBuilderManager.addAsEnum(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a pojo.
   */
  protected void addAsPojo() {
    dynamicObjectBuilderManager.addAsPojo(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as an address.
   */
  protected void addAsAddress() {
    dynamicObjectBuilderManager.addAsAddress(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a list.
   */
  protected void addAsList() {
    dynamicObjectBuilderManager.addAsList(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a double.
   */
  protected void addAsDouble() {
    dynamicObjectBuilderManager.addAsDouble(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as an integer.
   */
  protected void addAsInteger() {
    dynamicObjectBuilderManager.addAsInteger(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a long.
   */
  protected void addAsLong() {
    dynamicObjectBuilderManager.addAsLong(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a date.
   */
  protected void addAsDate() {
    dynamicObjectBuilderManager.addAsDate(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a date time.
   */
  protected void addAsDateTime() {
    dynamicObjectBuilderManager.addAsDateTime(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a time.
   */
  protected void addAsTime() {
    dynamicObjectBuilderManager.addAsTime(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a boolean.
   */
  protected void addAsBoolean() {
    dynamicObjectBuilderManager.addAsBoolean(field);
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a reference.
   */
  protected void addAsReference() {
    dynamicObjectBuilderManager.addAsReference(field);
  }

  /**
   * Obtains the {@link DescribeSObjectResult.Field#getName()}.
   * 
   * @return the name of the {@link DescribeSObjectResult.Field}
   */
  protected String getFieldName() {
    // A null field, which the constructor does not reject, fails here with a NullPointerException.
    return field.getName();
  }

  /**
   * Adds the current {@link DescribeSObjectResult.Field} to the builders as a location.
   */
  protected void addAsLocation() {
    dynamicObjectBuilderManager.addAsLocation(field);
  }

  /**
   * Obtains the {@link DynamicObjectBuilderManager}
   * 
   * @return an instance of {@link DynamicObjectBuilderManager}
   */
  protected DynamicObjectBuilderManager getDynamicObjectBuilderManager() {
    // Lets subclasses call manager operations that have no matching addAs helper in this class.
    return dynamicObjectBuilderManager;
  }

  /**
   * Obtains the {@link DescribeSObjectResult.Field}
   * 
   * @return an instance of {@link DescribeSObjectResult.Field}
   */
  protected DescribeSObjectResult.Field getField() {
    // Subclasses that need more than the name, such as the field type, read it from this field.
    return field;
  }
}
