/*
 * Holds a logger node's message, level and category and moves them between these typed fields and
 * a property map under the three logger keys; LoggerPropertiesPage and LoggerXmlGenerator both go
 * through it.
 */
package org.mule.tooling.ui.modules.core.pattern.logger;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class LoggerProperties {

  public static final String LOGGER_MESSAGE = "logger.message";
  public static final String LOGGER_LEVEL = "logger.level";
  public static final String LOGGER_CATEGORY = "logger.category";

  private String message;
  private Level level = Level.DEBUG;
  private String category;

  public LoggerProperties() {
  }

  public void loadFrom(PropertyCollectionMap props) {
    setMessage(props.getProperty(LOGGER_MESSAGE, ""));
    // A missing level defaults to INFO, not to the DEBUG field default, and an unrecognized string
    // becomes UNKNOWN, which saveTo then writes back as "UNKNOWN".
    setLevel(Level.getLevelFromString(props.getProperty(LOGGER_LEVEL, "INFO")));
    setCategory(props.getProperty(LOGGER_CATEGORY, ""));
  }

  public void saveTo(PropertyCollectionMap props) {
    props.addProperty(LOGGER_MESSAGE, getMessage());
    props.addProperty(LOGGER_LEVEL, getLevel().getValue());
    props.addProperty(LOGGER_CATEGORY, getCategory());
  }

  public Level getLevel() {
    return level;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

}
