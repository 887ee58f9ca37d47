/*
 * Turns a raw custom validation report into LSP diagnostics for one document. The report text is
 * parsed first. Then the workspace supplies its document links, the last parsed unit for the uri
 * and the ruleset profile unit. When the parsed report and the profile are both dialect instances,
 * the report is adapted into validation results, grouped by location and handed to
 * DiagnosticConverters. A missing profile or any other unit shape instead yields one error
 * diagnostic at the document start. The remaining overrides only feed telemetry strings.
 */
package org.garletia.anypoint.server.scala.tools.rulesets.handler

import amf.aml.client.scala.model.document.DialectInstance
import amf.core.client.common.validation.ProfileName
import amf.core.client.scala.model.document.{BaseUnit, ExternalFragment}
import amf.core.client.scala.validation.AMFValidationResult
import amf.custom.validation.client.scala.report.model.{AMLOpaReport, OpaReport, ValidationProfileWrapper}
import amf.custom.validation.client.scala.report.model.OpaResult
import amf.custom.validation.internal.report.parser.{AMFValidationOpaAdapter, OpaValidatorReportParser}
import org.garletia.als.logger.Logger
import org.garletia.als.server.modules.diagnostic.custom.ResultParser
import org.garletia.als.server.modules.diagnostic.{AlsPublishDiagnosticsParams, AlsValidationResult, DiagnosticConverters}
import org.garletia.als.server.modules.workspace.WorkspaceContentManager
import org.garletia.als.server.workspace.WorkspaceManager
import org.garletia.amfintegration.AmfImplicits._
import org.garletia.lsp.feature.TelemeteredRequestHandler
import org.garletia.lsp.feature.common.{Position, Range}
import org.garletia.lsp.feature.diagnostic.{Diagnostic, PublishDiagnosticsParams}
import org.garletia.lsp.feature.link.DocumentLink
import org.garletia.lsp.feature.telemetry.MessageTypes.MessageTypes

import java.util.UUID
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
 * All workspace lookups go through the given manager, so the ruleset profile must already be
 * loaded in the workspace that owns the uri.
 */
class GetRulesetDiagnosticsHandler(workspaceManager: WorkspaceManager)
  extends TelemeteredRequestHandler[GetRulesetDiagnosticsParams, Seq[PublishDiagnosticsParams]] {
  override def `type`: GetRulesetDiagnosticsRequestType.type = GetRulesetDiagnosticsRequestType

  override def task(params: GetRulesetDiagnosticsParams): Future[Seq[PublishDiagnosticsParams]] = {
    reportToDiagnostics(
      params.uri,
      params.reportContent,
      params.profileUri,
    )
  }

  override protected def code(params: GetRulesetDiagnosticsParams): String = "GetRulesetDiagnosticsHandler"

  override protected def beginType(params: GetRulesetDiagnosticsParams): MessageTypes = "BEGIN_GET_RULESET_DIAGNOSTICS"

  override protected def endType(params: GetRulesetDiagnosticsParams): MessageTypes = "END_GET_RULESET_DIAGNOSTICS"

  /**
   * Interpolating the case class prints every field, so the message also carries the full report
   * text.
   */
  override protected def msg(params: GetRulesetDiagnosticsParams): String =
    s"Request get ruleset diagnostics for: $params"

  override protected def uri(params: GetRulesetDiagnosticsParams): String = params.uri

  private def reportToDiagnostics(uri: String, reportContent: String, profileUri: String): Future[Seq[PublishDiagnosticsParams]] = {
    // One id is shared by the two workspace calls of this request, so both are tagged as the same
    // operation.
    val uuid = UUID.randomUUID.toString
    Logger.debug(
      s"Start converting report into PublishDiagnosticsParams for uri: $uri",
      "GetRulesetDiagnosticsHandler",
      "reportToDiagnostics"
    )

    // The futures run in order; a failure in any step fails the whole result instead of producing
    // an error diagnostic.
    for {
      amfParseResult <- OpaValidatorReportParser.parse(reportContent)
      links          <- workspaceManager.getAllDocumentLinks(uri, uuid)
      // Wrapped in Some only to match the Option parameter of buildDiagnostics; on this path it is
      // always present.
      baseUnit       <- workspaceManager.getLastUnit(uri, uuid).map(cu => Some(cu.unit))
      maybeProfile <- workspaceManager
        .getWorkspace(uri)
        .map {
          // Only a content manager exposes a repository; any other workspace gives None and falls
          // into the "profile not found" branch.
          case manager: WorkspaceContentManager =>
            manager.repository.getUnit(profileUri)
          case _ => None
        }
    } yield {
      maybeProfile match {
        case Some(profile) =>
          (amfParseResult.baseUnit, profile.parsedResult.result.baseUnit) match {
            // Both must be dialect instances, e.g. a report that parsed but a profile that is some
            // other unit falls to the generic error below.
            case (report: DialectInstance, dialectProfile: DialectInstance) =>
              buildDiagnostics(uri, links, baseUnit, report, dialectProfile)
            case _ =>
              val errorMsg = "Error transforming Custom Report to Diagnostic"
              Logger.error(errorMsg, "GetRulesetDiagnosticsHandler", "reportToDiagnostics")
              Seq(errorMessage(uri, errorMsg))
          }
        case _ =>
          val errorMsg = "Error transforming Custom Report to Diagnostic (profile not found)"
          Logger.error(errorMsg, "GetRulesetDiagnosticsHandler", "reportToDiagnostics")
          Seq(errorMessage(uri, errorMsg))
      }
    }
  }

  private def buildDiagnostics(
      uri: String,
      links: Map[String, Seq[DocumentLink]],
      baseUnit: Option[BaseUnit],
      report: DialectInstance,
      profile: DialectInstance
  ): Seq[AlsPublishDiagnosticsParams] = {
    // The profile is wrapped so the report is read against the ruleset's definitions.
    val opaReport = AMLOpaReport(report, ValidationProfileWrapper(profile))
    buildReport(uri, links, baseUnit, toAlsResults(uri, opaReport)).map(_.publishDiagnosticsParams)
  }

  private def toAlsResults(uri: String, opaReport: OpaReport) =
    // Each AMF result from the adapter is converted under the profile's name.
    AMFValidationOpaAdapter(uri, opaReport.profileName, opaReport).results
      .map(rr => toAlsValidationResult(uri, opaReport.profileName.profile, rr))

  private def buildReport(
      uri: String,
      links: Map[String, Seq[DocumentLink]],
      baseUnit: Option[BaseUnit],
      alsValidationResults: Seq[AlsValidationResult]
  ) =
    // Results without a location fall under the request uri, e.g. two unlocated results and one at
    // b.yaml give groups {uri: 2, b.yaml: 1}.
    DiagnosticConverters.buildIssueResults(
      alsValidationResults.groupBy(_.result.location.getOrElse(uri)),
      links,
      ProfileName("CustomValidationRequest"),
      baseUnit.map(externalMaps).getOrElse(Map.empty)
    )

  /**
   * Maps the root and each flattened reference by identifier to whether it is an external
   * fragment; with duplicate identifiers, toMap keeps the last.
   */
  private def externalMaps(baseUnit: BaseUnit) = {
    (baseUnit +: baseUnit.flatRefs)
      .map(bu => bu.identifier -> bu.isInstanceOf[ExternalFragment])
      .toMap
  }

  private def toAlsValidationResult(uri: String, profileName: String, rr: AMFValidationResult): AlsValidationResult = {
    rr.source match {
      // OPA-sourced results are reparsed for extra detail; others are kept with no related
      // information.
      case opaResult: OpaResult => ResultParser(opaResult, uri).build(profileName)
      case _                    => AlsValidationResult(rr, Nil)
    }
  }

  /**
   * The zero-width range at 0:0 places the error at the start of the target document.
   */
  private def errorMessage(targetUri: String, message: String): PublishDiagnosticsParams = {
    new PublishDiagnosticsParams {
      override val uri: String = targetUri
      override val diagnostics: Seq[Diagnostic] =
        Seq(Diagnostic(Range(Position(0, 0), Position(0, 0)), message))
    }
  }

  override protected val empty: Option[Seq[PublishDiagnosticsParams]] = None
}
