/*
 * Describes a named editing scope that may point to a parent scope by name. It answers whether one
 * scope falls under another by walking that parent chain through the project structure registry.
 * The built-in scopes APP and TEST act as roots, and getRootScope sorts any scope under one of
 * them.
 */
package org.mule.tooling.core.io;

import java.text.MessageFormat;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.Scope;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;

public class EditingScope {

  public static final EditingScope APP = new EditingScope("app", Scope.Visibility.GLOBAL.getValue());
  public static final EditingScope TEST = new EditingScope("test", Scope.Visibility.LOCAL.getValue());
  @ExtensionAttribute(optional = true)
  private String parentScope;
  @ExtensionAttribute
  private String name;

  public static EditingScope getCurrent() {
      return MuleCorePlugin.getDesignContext().getEditingScope();
  }

  /**
   * Any scope whose chain does not reach APP is classed as TEST, even if it never reaches TEST
   * either.
   */
  public static EditingScope getRootScope(EditingScope editingScope) {
    return editingScope.belongsTo(APP) ? APP : TEST;
  }

  /**
   * Defaults to GLOBAL when the extension declaration leaves it out.
   */
  @ExtensionAttribute(optional = true)
  private String visibility = Scope.Visibility.GLOBAL.getValue();

  public EditingScope() {}

  public EditingScope(String scopeName, String visibility) {
    this.name = scopeName;
    this.visibility = visibility;
  }

  public String getParentScope() {
    return parentScope;
  }

  public void setParentScope(String parentScope) {
    this.parentScope = parentScope;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getVisibility() {
    return visibility;
  }

  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  /**
   * Comparison uses Object.equals, which is identity because this class does not override it, so
   * the registry must hand back the same instances. An unknown parent name is logged and replaced
   * by APP, whose parentScope is null, so the walk stops there.
   */
  public boolean belongsTo(EditingScope scope) {
    EditingScope currentScope = this;
    while (!currentScope.equals(scope) && (currentScope.getParentScope() != null)) {
      final String currentParentScope = currentScope.getParentScope();
      final String currentParentName = currentScope.getName();
     currentScope = ProjectStructureContributionManager.getDefault().getScope(currentParentScope).orElseGet(() -> {
        logInvalidScope(currentParentScope, currentParentName);
        return APP;
      });
    }
    return currentScope.equals(scope);
  }

  private void logInvalidScope(String currentParentScope, String currentParentName) {
    String message = MessageFormat.format("Non existent parent editing scope {0} for scope {1}. Using default scope {2}", currentParentScope, currentParentName, APP.getName());
    MuleCorePlugin.logError(message, new IllegalArgumentException().fillInStackTrace());
  }

  @Override
  public String toString() {
    return "EditingScope [name=" + name + "]";
  }

}
