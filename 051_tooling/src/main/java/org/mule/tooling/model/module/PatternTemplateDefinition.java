/*
 * Scope definition for a pattern template whose placeholders come either from a provider or from a
 * stored list. The getter prefers the provider whenever one is set and otherwise returns the
 * stored list, which starts empty.
 */
package org.mule.tooling.model.module;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class PatternTemplateDefinition extends ScopeDefinition {

  private IElementPlaceHoldersProvider elementPlaceHolderProvider;
  private List<ElementPlaceholderDefinition> elementPlaceholders = new ArrayList<ElementPlaceholderDefinition>();

  public void setElementPlaceHolderProvider(IElementPlaceHoldersProvider elementPlaceHolderProvider) {
    this.elementPlaceHolderProvider = elementPlaceHolderProvider;

  }

  public void setElementPlaceHolders(List<ElementPlaceholderDefinition> elementPlaceHolders) {
    // Keeps the caller's list itself, so later changes to it show through the getter; null makes
    // the getter return null while no provider is set.
    this.elementPlaceholders = elementPlaceHolders;
  }

  public List<ElementPlaceholderDefinition> getElementPlaceholders() {
    List<ElementPlaceholderDefinition> elementPlaceholders;
    // A provider overrides any stored list, which is returned again only after the provider is
    // reset to null.
    if (elementPlaceHolderProvider != null)
      elementPlaceholders = elementPlaceHolderProvider.getElementPlaceHolders();
    else
      elementPlaceholders = this.elementPlaceholders;

    return elementPlaceholders;
  }

  @Override
  public boolean matches(QName name) {
    // Unlike the parent, never matches, whatever muleElement holds.
    return false;
  }

}
