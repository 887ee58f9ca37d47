package org.mule.tooling.core.nature;

import org.mule.tooling.core.builder.MuleDomainBuilder;

/**
 * Nature of a Mule domain project (id {@value #NATURE_ID}, the id {@code CoreUtils.hasMuleDomainNature}
 * checks). It runs {@link MuleDomainBuilder}.
 */
public class MuleDomainNature extends AbstractBuilderNature {

  public static final String NATURE_ID = "org.mule.tooling.core.muleStudioDomainNature";

  @Override
  protected String getBuilderId() {
    return MuleDomainBuilder.BUILDER_ID;
  }
}
