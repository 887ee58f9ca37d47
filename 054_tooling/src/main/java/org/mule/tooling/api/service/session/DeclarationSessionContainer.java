/*
 * Pairs a declaration session with the string id that clients use to address it.
 */
package org.mule.tooling.api.service.session;

import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;

public interface DeclarationSessionContainer {

  String getId();

  DeclarationSession getSession();

}
