/*
 * Accepts a node definition when its whole category id matches a regular expression.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.module.NodeDefinition;

public class CategoryFilter extends CualitativeFilter {

  private String categoryMatcher;

  public CategoryFilter(String categoryMatcher) {
    this.categoryMatcher = categoryMatcher;
  }

  @Override
  public boolean accepts(NodeDefinition nodeDefinition, INodeDefinitionResolver definitionResolver) {
    // String.matches needs the full id to match, so the pattern "filter|router" accepts "filter"
    // but not "filters".
    return nodeDefinition.getCategoryId().matches(categoryMatcher);
  }

  public String getCategoryMatcher() {
    return categoryMatcher;
  }

  @Override
  public String toString() {
    return categoryMatcher;
  }

}
