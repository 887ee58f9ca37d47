/*
 * Registers a TypeChooserComponent on an attribute helper, taking key parts only from enum
 * helpers.
 */
package org.mule.tooling.ui.modules.internal.meta;

import java.util.Collections;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeHelperComponentCreator;
import org.w3c.dom.Element;

public class TypeChooserComponentCreator implements AttributeHelperComponentCreator {

  @Override
  public void createAndRegister(Element el, Artifact muleArtifact, AttributeHelper helper) {
    TypeChooserComponent capability;
    if (helper instanceof EnumHelper) {
      EnumHelper enumHelper = (EnumHelper) helper;
      capability = new TypeChooserComponent(enumHelper.getKeyParts());
    }else {
      // Non-enum helpers get an empty key list, so an enum editor bound through this component
      // later uses the single-level DataSense listener.
      capability = new TypeChooserComponent(Collections.emptyList());
    }
    helper.registerComponent(TypeChooserComponent.class, capability);
  }
}
