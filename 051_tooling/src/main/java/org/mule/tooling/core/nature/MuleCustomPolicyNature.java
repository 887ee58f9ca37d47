package org.mule.tooling.core.nature;

/**
 * Nature of a custom policy project (id {@value #NATURE_ID}). A policy project also carries the application
 * nature, which brings the builder, so this one adds none.
 */
public class MuleCustomPolicyNature extends AbstractBuilderNature {

  public static final String NATURE_ID = "org.mule.tooling.core.muleCustomPolicyNature";

  @Override
  protected String getBuilderId() {
    return null;
  }
}
