/*
 * Pairs a declaration session with the id it is stored under; both are fixed at construction and
 * only read back afterwards.
 */
package org.mule.tooling.internal.service.session;

import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;

/**
 * A declaration session with the id it is known by.
 */
public class DefaultDeclarationSessionContainer implements DeclarationSessionContainer {

  private final String id;
  private final DeclarationSession session;

  public DefaultDeclarationSessionContainer(String id, DeclarationSession session) {
    this.id = id;
    this.session = session;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public DeclarationSession getSession() {
    return session;
  }
}
