/*
 * Holds one reported problem: its severity type, a title, a message, a longer description and a
 * location. Items are made only through the nested builder, which collects values with chained
 * with-calls and copies them into the item on build; the item has no setters afterwards.
 */
package org.mule.tooling.ui.widgets.errors;

public class ErrorItem {

  private ErrorType type;
  private String title;
  private String message;
  private String description;
  private String location;

  /**
   * Any value never set on the builder stays null; ErrorListDialog calls getType().getImage() for
   * the first column, so items shown there need a type.
   */
  protected ErrorItem(ErrorItemBuilder builder) {
    this.type = builder.type;
    this.title = builder.title;
    this.message = builder.message;
    this.description = builder.description;
    this.location = builder.location;
  }

  public ErrorType getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getDescription() {
    return description;
  }

  public String getLocation() {
    return location;
  }

  public static ErrorItemBuilder builder() {
    return new ErrorItemBuilder();
  }

  public static final class ErrorItemBuilder {

    private String title;
    private String message;
    private String description;
    private String location;
    private ErrorType type;

    public ErrorItemBuilder withTitle(String title) {
      this.title = title;
      return this;
    }

    public ErrorItemBuilder withMessage(String message) {
      this.message = message;
      return this;
    }

    public ErrorItemBuilder withDescription(String description) {
      this.description = description;
      return this;
    }

    public ErrorItemBuilder withErrorType(ErrorType type) {
      this.type = type;
      return this;
    }

    public ErrorItemBuilder withLocation(String location) {
      this.location = location;
      return this;
    }

    /**
     * Each call makes a new item from the builder's current values, so one builder can yield
     * several items.
     */
    public ErrorItem build() {
      return new ErrorItem(this);
    }
  }
}
