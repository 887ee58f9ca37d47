// Stand-in for outside code: the custom (OPA) validation of the API modelling framework: report model and parser.
package amf.custom.validation.client.scala.report.model {

  import amf.aml.client.scala.model.document.DialectInstance
  import amf.core.client.common.validation.ProfileName

  /** A ruleset profile; its name is the "profile" value of the instance. */
  case class ValidationProfileWrapper(profile: DialectInstance) {
    def name: ProfileName = ProfileName(profile.properties.get("profile").map(_.toString).getOrElse(profile.location))
  }

  /** One finding of a report: which rule, how severe, what it says and where. */
  case class OpaResult(validationId: String,
                       severity: String,
                       message: String,
                       focusNode: String,
                       location: Option[String],
                       position: Option[(Int, Int, Int, Int)],
                       trace: Seq[String])

  trait OpaReport {
    def profileName: ProfileName
    def results: Seq[OpaResult]
  }

  /** A validation report held in a dialect instance, checked against its ruleset profile. */
  case class AMLOpaReport(report: DialectInstance, profile: ValidationProfileWrapper) extends OpaReport {
    override def profileName: ProfileName = profile.name

    override def results: Seq[OpaResult] =
      report.properties.get("results").toSeq.flatMap { case rs: Seq[_] => rs; case _ => Nil }.collect {
        case r: Map[_, _] =>
          val m = r.asInstanceOf[Map[String, Any]]
          def s(k: String)  = m.get(k).map(_.toString)
          val position = m.get("range").collect {
            case Seq(Seq(sl: Double, sc: Double), Seq(el: Double, ec: Double)) => (sl.toInt, sc.toInt, el.toInt, ec.toInt)
          }
          OpaResult(
            s("validationId").getOrElse(""),
            s("severity").getOrElse("Violation"),
            s("message").getOrElse(""),
            s("focusNode").getOrElse(""),
            s("location"),
            position,
            m.get("trace").collect { case t: Seq[_] => t.map(_.toString) }.getOrElse(Nil)
          )
      }
  }
}

package amf.custom.validation.internal.report.parser {

  import amf.aml.client.scala.model.document.DialectInstance
  import amf.core.client.common.validation.ProfileName
  import amf.core.client.scala.AMFResult
  import amf.core.client.scala.model.document.ExternalFragment
  import amf.core.client.scala.validation.AMFValidationResult
  import amf.custom.validation.client.scala.report.model.OpaReport
  import com.google.gson.{JsonElement, JsonParser}

  import scala.collection.JavaConverters._
  import scala.concurrent.Future

  /**
    * Reads a validation report in its JSON form ({"profile": .., "conforms": .., "results": [..]}). A report
    * that is not a JSON object comes back as an external fragment, not as a dialect instance.
    */
  object OpaValidatorReportParser {
    val Header = "%Validation Report 1.0"

    def parse(content: String): Future[AMFResult] = Future.successful {
      val unit =
        try {
          val json = JsonParser.parseString(content)
          if (json.isJsonObject)
            DialectInstance("report", Header, toScala(json).asInstanceOf[Map[String, Any]])
          else ExternalFragment("report", content)
        } catch {
          case _: Exception => ExternalFragment("report", content)
        }
      AMFResult(unit, Nil)
    }

    private def toScala(e: JsonElement): Any =
      if (e.isJsonObject) e.getAsJsonObject.entrySet().asScala.map(en => en.getKey -> toScala(en.getValue)).toMap
      else if (e.isJsonArray) e.getAsJsonArray.asScala.map(toScala).toList
      else if (e.isJsonNull) null
      else {
        val p = e.getAsJsonPrimitive
        if (p.isBoolean) p.getAsBoolean else if (p.isNumber) p.getAsDouble else p.getAsString
      }
  }

  /** Turns the findings of a report into validation results on the validated document. */
  case class AMFValidationOpaAdapter(uri: String, profileName: ProfileName, report: OpaReport) {
    def results: Seq[AMFValidationResult] =
      report.results.map(r =>
        AMFValidationResult(r.message, r.severity, r.focusNode, r.validationId, r.position, r.location, r))
  }
}
