package org.mule.tooling.core.runtime.server;

/**
 * Something installed into a runtime distribution (e.g. a debugger override) when it is satisfied for that runtime.
 */
public interface InstallationContribution {

  /**
   * Whether the contribution is meant for the runtime at all.
   */
  boolean applies(MuleServerContext context);

  boolean isSatisfied(MuleServerContext context);

  boolean installContribution(MuleServerContext context);

  boolean uninstallContribution(MuleServerContext context);
}
