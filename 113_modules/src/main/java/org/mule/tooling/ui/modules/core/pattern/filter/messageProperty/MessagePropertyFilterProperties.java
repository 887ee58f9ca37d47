/*
 * Holds a message-property filter's pattern, case-sensitivity and scope, and moves them to and
 * from a PropertyCollectionMap under three keys after the base class handles its shared fields.
 * loadFrom and saveTo use the same key constants, so saved values reload unchanged.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

public class MessagePropertyFilterProperties extends BaseFilterProperties { 

  public static final String FILTER_MESSAGE_PROP_PATTERN = "filter.message.prop.pattern";
  public static final String FILTER_MESSAGE_PROP_CASE_SENSITIVE = "filter.message.prop.casesensitive";
  public static final String FILTER_MESSAGE_PROP_SCOPE = "filter.message.prop.scope";
  
  private String pattern;
  /**
   * These defaults hold only until loadFrom or a setter replaces them.
   */
  private boolean caseSensitive = true;
  private Scope scope = Scope.OUTBOUND;
  
  @Override
  public void loadFrom(PropertyCollectionMap props) {
    super.loadFrom(props);

    // A missing pattern loads as an empty string rather than null.
    setPattern(props.getProperty(FILTER_MESSAGE_PROP_PATTERN, ""));
    setCaseSensitive(props.getBooleanProperty(FILTER_MESSAGE_PROP_CASE_SENSITIVE, true));
    // A missing scope key yields "", which getScopeFromString maps to UNKNOWN, not to the OUTBOUND
    // default. So after loading, the field reads UNKNOWN.
    setScope(Scope.getScopeFromString(props.getProperty(FILTER_MESSAGE_PROP_SCOPE, "")));
  }
  
  @Override
  public void saveTo(PropertyCollectionMap props) {
    super.saveTo(props);
    
    props.addProperty(FILTER_MESSAGE_PROP_PATTERN, getPattern());
    props.addProperty(FILTER_MESSAGE_PROP_CASE_SENSITIVE, String.valueOf(getCaseSensitive()));
    // The scope is stored by its string value, so UNKNOWN is saved as "unknown".
    props.addProperty(FILTER_MESSAGE_PROP_SCOPE, getScope().getValue());
  }

  
  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
  
  public boolean getCaseSensitive() {
    return this.caseSensitive;
  }
  
  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }
  
  public void setScope(Scope scope) {
    this.scope = scope;
  }
  
  public Scope getScope() {
    return scope;
  }
}
