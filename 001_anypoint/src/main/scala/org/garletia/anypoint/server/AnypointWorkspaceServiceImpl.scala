/*
 * Workspace service that adds nothing to the base service built on the inner server.
 */
package org.garletia.anypoint.server

import org.garletia.als.server.lsp4j.WorkspaceServiceImpl
import org.garletia.als.server.protocol.LanguageServer

class AnypointWorkspaceServiceImpl(private val inner: LanguageServer) extends WorkspaceServiceImpl(inner) {}
