/*
 * Holds one dependency with its coordinates, scope and classifier, plus optional zip and location.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.dependency

import org.garletia.apb.project.client.scala.model.Gav

/**
 * Dependencies nest recursively, so an empty dependencies sequence marks a leaf.
 */
case class DependencyModel(gav: Gav,
                           scope: String,
                           classifier: String,
                           zip: Option[String],
                           location: Option[String],
                           dependencies: Seq[DependencyModel])
