package org.mule.tooling.core.nature;

import org.mule.tooling.core.builder.MuleBuilder;

/**
 * Nature of a Mule application project (id {@value #NATURE_ID}, the id {@code CoreUtils.hasMuleNature} checks).
 * It runs {@link MuleBuilder}.
 */
public class MuleProjectNature extends AbstractBuilderNature {

  public static final String NATURE_ID = "org.mule.tooling.core.muleStudioNature";

  @Override
  protected String getBuilderId() {
    return MuleBuilder.BUILDER_ID;
  }
}
