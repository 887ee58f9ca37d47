/*
 * Lists the property scopes a filter can read from, each with a lowercase string. UNKNOWN is the
 * fallback for unmatched text and is left out of the UI list and out of validation. Both lookups
 * ignore case.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty;

public enum Scope {

  INBOUND ("inbound"),
  INVOCATION ("invocation"),
  OUTBOUND ("outbound"),
  SESSION ("session"),
  APPLICATION ("application"),
  UNKNOWN ("unknown");
  
  private String value;
  /**
   * Built after the constants exist. It holds five entries and leaves out UNKNOWN.
   */
  private static final String[] scopesArray = { INBOUND.getValue(), 
    INVOCATION.getValue(), OUTBOUND.getValue(), SESSION.getValue(), APPLICATION.getValue()
  };
    
  Scope(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }
  
  public static String[] getScopesArray() {
    // The same array instance is returned every time, so any change by a caller is seen by later
    // callers.
    return scopesArray;
  }

  public static boolean isValidScopeString(String scopeString) {
    boolean retVal = false;
    
    for (Scope scope : Scope.values()) {
      if (scope != UNKNOWN) {
        // equalsIgnoreCase returns false for null, so a null string is invalid. "Session" matches
        // SESSION.
        if (scope.getValue().equalsIgnoreCase(scopeString)) {
          retVal = true;
          break;
        }
      }
    }
    return retVal;
  }

  public static Scope getScopeFromString(String stringScope) {
    Scope retVal = UNKNOWN;
    
    // Null returns UNKNOWN. The loop includes UNKNOWN, so "unknown" also maps to it.
    if (stringScope != null) {
      for (Scope scope : Scope.values()) {
        if (scope.getValue().equalsIgnoreCase(stringScope)) {
          retVal = scope;
          break;
        }
      }
    }
    return retVal;
  }
}
