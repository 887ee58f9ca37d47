// Stand-in for outside code: the flat-file schema layer's COBOL copybook import.
package com.garletia.flatfile.schema.fftools

import java.io.InputStream

import scala.collection.mutable.ListBuffer
import scala.io.Source

import com.garletia.flatfile.lexical.TypeFormat
import com.garletia.flatfile.lexical.TypeFormatConstants.FillMode
import com.garletia.flatfile.schema.fftypes.{BinaryFormat, PackedDecimalFormat, StringFormat, ZonedFormat}
import com.garletia.flatfile.schema.model._

/** A problem found in a copybook: what it is, and the statement it was found in. */
case class CopybookImportError(message: String, fullText: String)

/**
 * Reads a copybook into a Copybook-form schema, one segment a 01-level record. Items with a PICTURE become
 * elements (alphanumeric: text; DISPLAY numbers: zoned; COMP-3: packed; COMP, COMP-4, COMP-5, BINARY: binary),
 * items without one become groups; OCCURS gives the count. Level 66 and 88 entries are skipped, REDEFINES is
 * reported and the redefining item left out.
 */
class CopybookImport(input: InputStream, encoding: String) {

  private case class Item(level: Int, name: String, statement: String, picture: Option[String], usage: String,
                          occurs: Int, children: ListBuffer[Item] = ListBuffer())

  def buildSchema(): (Option[EdiSchema], List[CopybookImportError]) = {
    val errors = ListBuffer[CopybookImportError]()
    val records = ListBuffer[Item]()
    val open = scala.collection.mutable.Stack[Item]()
    for (statement <- statements()) {
      parse(statement, errors).foreach { item =>
        while (open.nonEmpty && open.top.level >= item.level) open.pop()
        if (open.isEmpty) {
          if (item.level != 1) errors += CopybookImportError(s"Level ${item.level} item ${item.name} is outside a record", statement)
          records += item
        } else {
          open.top.children += item
        }
        open.push(item)
      }
    }
    val version = EdiSchemaVersion(Copybook, "")
    val segments = records.flatMap(record => segment(record, errors)).map(s => s.ident -> s).toMap
    val schema = if (segments.isEmpty) None else Some(EdiSchema(version, Map.empty, Map.empty, segments, Map.empty))
    (schema, errors.toList)
  }

  /** The copybook's statements, without sequence numbers, comments and the closing periods. */
  private def statements(): List[String] = {
    val lines = Source.fromInputStream(input, encoding).getLines().map { line =>
      val code = if (line.length > 6 && line.take(6).forall(c => c.isDigit || c == ' ')) line.drop(6) else line
      if (code.startsWith("*") || code.startsWith("/")) "" else code.take(66)
    }
    lines.mkString(" ").split("\\.(\\s|$)").map(_.trim.replaceAll("\\s+", " ")).filter(_.nonEmpty).toList
  }

  private def parse(statement: String, errors: ListBuffer[CopybookImportError]): Option[Item] = {
    val tokens = statement.split(" ").toList
    val level = tokens.headOption.flatMap(t => scala.util.Try(t.toInt).toOption)
    if (level.isEmpty || tokens.size < 2) {
      errors += CopybookImportError("Not a data description entry", statement)
      return None
    }
    if (level.get == 66 || level.get == 88) return None
    val clauses = tokens.drop(2).map(_.toUpperCase)
    if (clauses.contains("REDEFINES")) {
      errors += CopybookImportError(s"REDEFINES of ${tokens(1)} is not imported", statement)
      return None
    }
    def after(words: String*): Option[String] = {
      val at = clauses.indexWhere(words.contains(_))
      if (at >= 0 && at + 1 < clauses.size) Some(clauses(at + 1)).map(v => if (v == "IS") clauses(at + 2) else v)
      else None
    }
    val usage = clauses.find(c => c.startsWith("COMP") || c == "BINARY" || c == "PACKED-DECIMAL").getOrElse("DISPLAY")
    val occurs = after("OCCURS").map(_.toInt).getOrElse(1)
    Some(Item(level.get, tokens(1), statement, after("PIC", "PICTURE"), usage, occurs))
  }

  private def segment(record: Item, errors: ListBuffer[CopybookImportError]): Option[Segment] = {
    if (record.picture.isDefined) {
      errors += CopybookImportError(s"Record ${record.name} has a PICTURE and no fields", record.statement)
      None
    } else {
      Some(Segment(record.name, record.name, record.name, components(record.children.toList, errors), Nil))
    }
  }

  private def components(items: List[Item], errors: ListBuffer[CopybookImportError]): List[SegmentComponent] = {
    var offset = 0
    items.zipWithIndex.flatMap { case (item, index) =>
      val component: Option[SegmentComponent] = item.picture match {
        case Some(picture) => format(picture, item.usage) match {
          case Right(typeFormat) =>
            Some(new FixedElementComponent(Element("", item.name, typeFormat, Map.empty), None, item.name, index + 1,
              MandatoryUsage, item.occurs, None, item.name == "FILLER", None, offset))
          case Left(problem) =>
            errors += CopybookImportError(problem, item.statement)
            None
        }
        case None =>
          val group = Composite(item.name, item.name, components(item.children.toList, errors))
          Some(new FixedCompositeComponent(group, item.name, index + 1, MandatoryUsage, item.occurs, offset))
      }
      component.foreach(c => offset += width(c) * c.count)
      component
    }
  }

  private def width(component: SegmentComponent): Int = component match {
    case e: BaseElementComponent => e.element.typeFormat.maxLength
    case c: BaseCompositeComponent => c.composite.components.map(s => width(s) * s.count).sum
  }

  /** The format a picture and usage give: X, A text; 9 digits; S signed; V the implied decimal point. */
  private def format(picture: String, usage: String): Either[String, TypeFormat] = {
    val expanded = "(.)\\((\\d+)\\)".r.replaceAllIn(picture, m => m.group(1) * m.group(2).toInt)
    if (!expanded.forall("XA9SVP".contains(_))) return Left(s"Unsupported picture $picture")
    val signed = expanded.contains('S')
    val digits = expanded.count(_ == '9')
    val impl = if (expanded.contains('V')) expanded.dropWhile(_ != 'V').count(_ == '9') else 0
    if (expanded.exists(c => c == 'X' || c == 'A')) {
      if (usage != "DISPLAY") Left(s"Text picture $picture with usage $usage") else Right(StringFormat(expanded.length, FillMode.LEFT))
    } else usage match {
      case "DISPLAY" => Right(ZonedFormat(digits, impl, signed))
      case "COMP-3" | "PACKED-DECIMAL" => Right(PackedDecimalFormat(digits, impl, signed))
      case "COMP" | "COMP-4" | "COMP-5" | "BINARY" =>
        Right(BinaryFormat(if (digits <= 4) 2 else if (digits <= 9) 4 else 8, signed))
      case other => Left(s"Unsupported usage $other")
    }
  }
}
