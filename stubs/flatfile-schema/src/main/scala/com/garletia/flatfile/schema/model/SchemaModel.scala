// Stand-in for outside code: the flat-file/EDI schema model.
package com.garletia.flatfile.schema.model

import com.garletia.flatfile.lexical.TypeFormat

/** How a component is used: mandatory, optional, conditional, unused or ignored. */
sealed abstract class Usage(val code: Char, val isMandatory: Boolean, val userValue: Boolean) {
  def isUnused: Boolean = false
  def isIgnored: Boolean = false
}
case object MandatoryUsage extends Usage('M', true, true)
case object OptionalUsage extends Usage('O', false, true)
case object ConditionalUsage extends Usage('C', false, true)
case object UnusedUsage extends Usage('U', false, false) { override def isUnused: Boolean = true }
case object IgnoredUsage extends Usage('I', false, false) { override def isIgnored: Boolean = true }

object Usage {
  def getMandatory: Usage = MandatoryUsage

  /** The usage a schema names by its code letter (M, O, C, U, I). */
  def byCode(code: Char): Usage = Seq(MandatoryUsage, OptionalUsage, ConditionalUsage, UnusedUsage, IgnoredUsage)
    .find(_.code == code.toUpper).getOrElse(throw new IllegalArgumentException(s"Unknown usage code $code"))
}

/** A data element: its id, name, format and the codes its values may take (value to meaning). */
case class Element(ident: String, name: String, typeFormat: TypeFormat, codeSet: Map[String, String]) {
  def this(ident: String, name: String, typeFormat: TypeFormat) = this(ident, name, typeFormat, Map.empty[String, String])
}

/** A component of a segment or composite; its key names the field in the data. */
sealed abstract class SegmentComponent(val key: String, val name: String, val usage: Usage, val count: Int)

abstract class BaseElementComponent(val element: Element, key: String, name: String, usage: Usage, count: Int)
  extends SegmentComponent(key, name, usage, count)

abstract class BaseCompositeComponent(val composite: Composite, key: String, name: String, usage: Usage, count: Int)
  extends SegmentComponent(key, name, usage, count)

class ElementComponent(element: Element, key: String, name: String, usage: Usage, count: Int)
  extends BaseElementComponent(element, key, name, usage, count)

class CompositeComponent(composite: Composite, key: String, name: String, usage: Usage, count: Int)
  extends BaseCompositeComponent(composite, key, name, usage, count)

/**
 * An element of a fixed-layout record (fixed width, copybook, flat file): its name when it differs from the element's,
 * its place, the tag value that marks the record, whether it is a filler, its default and its start column.
 */
class FixedElementComponent(element: Element, val nameOverride: Option[String], key: String, val position: Int,
  usage: Usage, count: Int, val tagValue: Option[String], val filler: Boolean, val defaultValue: Option[String],
  val offset: Int)
  extends BaseElementComponent(element, key, nameOverride.getOrElse(element.name), usage, count)

/** A group of elements inside a fixed-layout record, starting at its column. */
class FixedCompositeComponent(composite: Composite, key: String, val position: Int, usage: Usage, count: Int,
  val offset: Int)
  extends BaseCompositeComponent(composite, key, composite.name, usage, count)

case class Composite(ident: String, name: String, components: Seq[SegmentComponent])

/** A rule between the components of a segment (which ones go together or exclude each other). */
abstract class Rule(val components: Seq[SegmentComponent])

case class Segment(ident: String, tag: String, name: String, components: Seq[SegmentComponent], rules: Seq[Rule]) {
  def this(ident: String, name: String, components: Seq[SegmentComponent]) = this(ident, ident, name, components, Nil)
}

/** A component of a structure: a segment reference, a group, or a loop wrapping a group. */
sealed abstract class StructureComponent(val key: String, val usage: Usage, val count: Int)

class ReferenceComponent(val segment: Segment, key: String, usage: Usage, count: Int)
  extends StructureComponent(key, usage, count)

class GroupComponent(val ident: String, val seq: StructureSequence, key: String, usage: Usage, count: Int)
  extends StructureComponent(key, usage, count)

class LoopWrapperComponent(val wrapped: GroupComponent, key: String, usage: Usage)
  extends StructureComponent(key, usage, 1)

case class StructureSequence(items: Seq[StructureComponent])

/** Whether a schema's structures are split into heading, detail and summary sections. */
case class SchemaLayout(sectioned: Boolean)

/** The form of a schema family: its layout, whether single composites are inlined, its envelope segments. */
case class EdiForm(name: String, layout: SchemaLayout, inlineComposites: Boolean, envelopeSegments: Set[String]) {
  def isEnvelopeSegment(tag: String): Boolean = envelopeSegments.contains(tag)
}

/** The forms of record-layout schemas: one structure or record at a time, no envelope. */
object FlatFile extends EdiForm("FLATFILE", SchemaLayout(false), false, Set.empty) {
  override def toString: String = name
}
object FixedWidth extends EdiForm("FIXEDWIDTH", SchemaLayout(false), false, Set.empty) {
  override def toString: String = name
}
object Copybook extends EdiForm("COPYBOOK", SchemaLayout(false), false, Set.empty) {
  override def toString: String = name
}

object EdiForm {
  /** The form a schema's `form:` names. */
  def convert(name: String): EdiForm = Seq(FlatFile, FixedWidth, Copybook).find(_.name.equalsIgnoreCase(name.trim))
    .getOrElse(throw new IllegalArgumentException(s"Unknown schema form $name"))
}

case class EdiSchemaVersion(ediForm: EdiForm, version: String)

/** A schema: its form and version and its definitions, each by id. */
case class EdiSchema(ediVersion: EdiSchemaVersion, elements: Map[String, Element], composites: Map[String, Composite],
  segments: Map[String, Segment], structures: Map[String, Structure])

case class Structure(ident: String, name: String, version: EdiSchemaVersion,
  heading: Option[StructureSequence], detail: Option[StructureSequence], summary: Option[StructureSequence])
