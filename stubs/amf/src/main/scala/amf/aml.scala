// Stand-in for outside code: the AML part of the API modelling framework (dialect instances, client converters).
package amf.aml.client.scala.model.document {

  import amf.core.client.scala.model.document.BaseUnit

  /**
    * A document written in a dialect: header is its "#%Name Version" line, properties its top-level values
    * (strings, numbers, booleans, lists and maps of them).
    */
  case class DialectInstance(location: String, header: String, properties: Map[String, Any]) extends BaseUnit
}

package amf.aml.internal.convert {

  object VocabulariesClientConverter {
    type ClientList[E] = java.util.List[E]
  }
}
