package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

import org.garletia.lsp.edit.WorkspaceEdit
import org.garletia.lsp.feature.RequestType

/**
  * Requests the workspace edit that applies the values included in the DescriptorRequest Object
  */
object SetDescriptorRequestType extends RequestType[DescriptorRequest, WorkspaceEdit]
