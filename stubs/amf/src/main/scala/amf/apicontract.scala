// Stand-in for outside code: the API modelling framework's Java-side client (RAML parse and validation).
package amf.core.client.scala.exception {

  /** The text is in no language the configuration reads. */
  class UnsupportedVendorException(vendor: String) extends RuntimeException(s"Cannot parse document with vendor $vendor")
}

package amf.core.client.platform.model.document {

  /** A parsed unit as the Java side sees it: the header line and the text it came from. */
  class BaseUnit(val header: String, val raw: String)
}

package amf.core.client.platform.validation {

  import java.util

  case class Point(line: Int, column: Int)
  case class Range(start: Point, end: Point)

  /** One problem; lines are 1-based, columns 0-based. */
  case class AMFValidationResult(message: String, position: Range)

  class AMFValidationReport(found: util.List[AMFValidationResult]) {
    def conforms(): Boolean                       = found.isEmpty
    def results(): util.List[AMFValidationResult] = found
  }
}

package amf.core.client.platform {

  import amf.core.client.platform.model.document.BaseUnit

  class AMFParseResult(unit: BaseUnit) {
    def baseUnit(): BaseUnit = unit
  }
}

package amf.apicontract.client.platform.model.document {

  import amf.core.client.platform.model.document.BaseUnit

  /** A RAML 1.0 DataType fragment. */
  class DataType(header: String, raw: String) extends BaseUnit(header, raw)
}

package amf.apicontract.client.platform {

  import java.util
  import java.util.concurrent.CompletableFuture

  import amf.apicontract.client.platform.model.document.DataType
  import amf.core.client.platform.AMFParseResult
  import amf.core.client.platform.model.document.BaseUnit
  import amf.core.client.platform.validation.{AMFValidationReport, AMFValidationResult, Point, Range}
  import amf.core.client.scala.exception.UnsupportedVendorException
  import java.io.StringReader

  import org.yaml.snakeyaml.Yaml
  import org.yaml.snakeyaml.error.{Mark, MarkedYAMLException}
  import org.yaml.snakeyaml.nodes.{MappingNode, ScalarNode}

  import scala.collection.JavaConverters._

  /**
   * Parses and validates RAML text: the first line that is not blank is the header (#%RAML 1.0 and the kind of
   * fragment), the rest is YAML. A DataType fragment may hold only type facets (and annotations) at its top.
   */
  class AMFBaseUnitClient private[platform] (version: String) {

    private val Header = ("""#\s*%RAML\s+""" + java.util.regex.Pattern.quote(version) + """(?:\s+(.*?))?\s*""").r

    /**
     * Only the first non-blank line is read here, to choose between a DataType and a plain unit,
     * and the rest of the text is kept unparsed; the real framework client parses the whole text
     * into a model.
     */
    def parseContent(text: String): CompletableFuture[AMFParseResult] = {
      val header = text.linesIterator.map(_.trim).find(_.nonEmpty).getOrElse("")
      val unit = header match {
        case Header(kind) if Option(kind).map(_.split("\\s+").mkString(" ")).contains("DataType") => new DataType(header, text)
        case _                                                                                   => new BaseUnit(header, text)
      }
      CompletableFuture.completedFuture(new AMFParseResult(unit))
    }

    /**
     * Here the checks are only the header line, that the YAML is a single map, and, for a
     * DataType, that each top-level key is in Facets or starts with "("; the real client runs the
     * full RAML validation over the parsed model.
     */
    def validate(unit: BaseUnit): CompletableFuture[AMFValidationReport] = {
      val results = new util.ArrayList[AMFValidationResult]()
      def at(mark: Mark) = { val p = Point(mark.getLine + 1, mark.getColumn); Range(p, p) }
      if (!Header.pattern.matcher(unit.header).matches())
        results.add(AMFValidationResult(s"Not a RAML $version document", Range(Point(1, 0), Point(1, 0))))
      try {
        new Yaml().compose(new StringReader(unit.raw)) match {
          case null =>
          case map: MappingNode =>
            if (unit.isInstanceOf[DataType]) map.getValue.asScala.map(_.getKeyNode).foreach {
              case key: ScalarNode if !AMFBaseUnitClient.Facets(key.getValue) && !key.getValue.startsWith("(") =>
                results.add(AMFValidationResult(s"Property '${key.getValue}' not supported in a RAML $version DataType", at(key.getStartMark)))
              case _ =>
            }
          case node => results.add(AMFValidationResult("Document must be a YAML map", at(node.getStartMark)))
        }
      } catch {
        case e: MarkedYAMLException =>
          results.add(AMFValidationResult(e.getProblem, at(Option(e.getProblemMark).getOrElse(e.getContextMark))))
      }
      CompletableFuture.completedFuture(new AMFValidationReport(results))
    }
  }

  object AMFBaseUnitClient {
    private val Facets = Set("type", "properties", "description", "displayName", "example", "examples", "facets",
      "required", "default", "enum", "pattern", "minLength", "maxLength", "minimum", "maximum", "format", "multipleOf",
      "items", "minItems", "maxItems", "uniqueItems", "additionalProperties", "minProperties", "maxProperties",
      "discriminator", "discriminatorValue", "fileTypes", "xml", "schema", "usage", "uses")
  }

  class RAMLConfiguration private (version: String) {
    def baseUnitClient(): AMFBaseUnitClient = new AMFBaseUnitClient(version)
  }

  object RAMLConfiguration {
    def RAML10(): RAMLConfiguration = new RAMLConfiguration("1.0")
  }
}
