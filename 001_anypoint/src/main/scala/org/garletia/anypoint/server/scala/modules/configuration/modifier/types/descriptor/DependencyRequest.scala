/*
 * Carries the coordinates of a dependency to request, with every other attribute optional.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

import org.garletia.apb.project.client.scala.model.Gav

/**
 * A None field leaves that attribute unspecified in the request.
 */
case class DependencyRequest(gav: Gav,
                             scope: Option[String],
                             classifier: Option[String],
                             packaging: Option[String],
                             provided: Option[Boolean])
