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

case class Element(ident: String, name: String, typeFormat: TypeFormat)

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

case class Composite(ident: String, name: String, components: Seq[SegmentComponent])

case class Segment(ident: String, name: String, components: Seq[SegmentComponent]) {
  def tag: String = ident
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

case class EdiSchemaVersion(ediForm: EdiForm, version: String)

case class Structure(ident: String, name: String, version: EdiSchemaVersion,
  heading: Option[StructureSequence], detail: Option[StructureSequence], summary: Option[StructureSequence])
