/*
 * Builds a group handler whose children are existing handlers looked up by id rather than created
 * here. Each configuration element named "contributionset" or "contribution" names a target
 * through its reference-id attribute, and the resolver function passed to the constructor turns
 * that id into a handler. Found handlers are added in element order, so getModules lists their
 * modules in that order. Ids that resolve to nothing are only logged.
 */
package org.mule.tooling.core.module.internal;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IConfigurationElement;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.MuleModule;

/**
 * A module handler that references and delegates to other module handlers
 */
public class ReferenceModuleHandler extends GroupModuleHandler<MuleModule> {

  public static final String GROUP_REFERENCE_CONTRIBUTION_ID = "contributionset";
  /**
   * Same value as CompositeModuleHandler.CORE_CONTRIBUTION_ID, but here the element is read for
   * its reference-id attribute, not id.
   */
  public static final String SIMPLE_REFERENCE_CONTRIBUTION_ID = "contribution";

  private static final String MODULE_HANDLER_REFERENCE_ID = "reference-id";

  public ReferenceModuleHandler(Function<String, IModuleHandler<MuleModule>> moduleResolverFunction, String uniqueIdentifier,
      List<IConfigurationElement> elements) {
    super(uniqueIdentifier);
    this.init(elements, moduleResolverFunction);
  }

  protected void init(List<IConfigurationElement> configurationElements,
      Function<String, IModuleHandler<MuleModule>> moduleResolverFunction) {

    for (IConfigurationElement element : configurationElements) {
      this.initElement(element, moduleResolverFunction);
    }
  }

  /**
   * Both recognized element names are handled the same way and differ only in the warning text.
   * Elements with any other name are ignored without a log.
   */
  public void initElement(IConfigurationElement element,
      Function<String, IModuleHandler<MuleModule>> moduleResolverFunction) {
    String contributionType = element.getName();
    if (contributionType.equals(GROUP_REFERENCE_CONTRIBUTION_ID)) {
      String moduleHandlerId = element.getAttribute(MODULE_HANDLER_REFERENCE_ID);
      // getAttribute gives null when the attribute is absent, and that null is passed to the
      // resolver as is.
      IModuleHandler<MuleModule> referenceModuleHandler = moduleResolverFunction.apply(moduleHandlerId);
      if (referenceModuleHandler != null) {
        this.addHandler(referenceModuleHandler);
      } else {
        MuleCorePlugin.logWarning(MessageFormat.format(
            "A module handler by the id \"{0}\" (required by the group with id: \"{1}\") was not found", moduleHandlerId,
            this.getUniqueIdentifier()));

      }

    } else if (contributionType.equals(SIMPLE_REFERENCE_CONTRIBUTION_ID)) {
      String moduleHandlerId = element.getAttribute(MODULE_HANDLER_REFERENCE_ID);
      IModuleHandler<MuleModule> moduleHandler = moduleResolverFunction.apply(moduleHandlerId);
      if (moduleHandler != null) {
        this.addHandler(moduleHandler);
      } else {
        MuleCorePlugin.logWarning(
            MessageFormat.format("A module handler with the id \"{0}\" (required by the reference with id: \"{1}\") was not found",
                moduleHandlerId, this.getUniqueIdentifier()));
      }
    }
  }

  @Override
  public String toString() {
    return "ReferenceModuleHandler [modules=" + this.getHandlers() + ", uniqueIdentifier=" + this.getUniqueIdentifier() + "]";
  }
}
