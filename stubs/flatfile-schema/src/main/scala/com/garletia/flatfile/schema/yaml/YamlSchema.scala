// Stand-in for outside code: the flat-file schema layer's YAML reader and writer (.ffd files).
package com.garletia.flatfile.schema.yaml

import java.io.{File, FileInputStream, InputStream, Reader, Writer}
import java.util.{Locale, Map => JMap, List => JList}

import scala.collection.JavaConverters._

import org.yaml.snakeyaml.{DumperOptions, Yaml}

import com.garletia.flatfile.lexical.TypeFormat
import com.garletia.flatfile.lexical.TypeFormatConstants.{FillMode, NumberSign}
import com.garletia.flatfile.schema.fftypes._
import com.garletia.flatfile.schema.model._

/**
 * Reads a schema. Its form (`form: FLATFILE | FIXEDWIDTH | COPYBOOK`) and version come first; then either one record
 * (`id`, `name`, `values`) or lists of `segments` (each `id`, `name`, `values`) and `structures` (each `id`, `name`,
 * `data`: segment references `idRef` and groups `groupId` with `items`). A value is an element (`name`, `type`,
 * `length`, `format`, `usage`, `count`, `tagValue`) or a group of values (`name`, `values`).
 */
class YamlReader(forms: EdiForm.type) {

  /** Reads the schema; the base paths are where imported schemas would be looked up (this reader follows none). */
  def loadYaml(reader: Reader, basePaths: List[Any]): EdiSchema = {
    val root = new Yaml().load[AnyRef](reader) match {
      case m: JMap[_, _] => m.asInstanceOf[JMap[String, AnyRef]].asScala
      case other => throw new IllegalArgumentException("A schema must be a map of keys, not " + other)
    }
    val form = forms.convert(string(root, "form").getOrElse(throw new IllegalArgumentException("Missing form")))
    val version = EdiSchemaVersion(form, string(root, "version").getOrElse(""))
    val singleRecord = string(root, "id").map(id => segment(root, id)).toSeq
    val segments = (singleRecord ++ maps(root, "segments").map(s => segment(s, required(s, "id"))))
      .map(s => s.ident -> s).toMap
    val structures = maps(root, "structures").map(s => structure(s, version, segments)).map(s => s.ident -> s).toMap
    EdiSchema(version, Map.empty, Map.empty, segments, structures)
  }

  private def segment(map: collection.Map[String, AnyRef], id: String): Segment = {
    val name = string(map, "name").getOrElse(id)
    Segment(id, string(map, "tag").getOrElse(id), name, components(maps(map, "values")), Nil)
  }

  private def components(values: Seq[collection.Map[String, AnyRef]]): List[SegmentComponent] = {
    var offset = 0
    values.zipWithIndex.map { case (value, index) =>
      val key = required(value, "name")
      val usage = string(value, "usage").map(u => Usage.byCode(u.head)).getOrElse(MandatoryUsage)
      val count = YamlReader.count(value)
      val component: SegmentComponent = if (value.contains("values")) {
        val composite = Composite(key, key, components(maps(value, "values")))
        new FixedCompositeComponent(composite, key, index + 1, usage, count, offset)
      } else {
        val format = typeFormat(value)
        new FixedElementComponent(Element("", key, format, Map.empty), None, key, index + 1, usage, count,
          string(value, "tagValue"), false, string(value, "default"), offset)
      }
      offset += width(component) * math.max(count, 1)
      component
    }.toList
  }

  private def width(component: SegmentComponent): Int = component match {
    case e: BaseElementComponent => e.element.typeFormat.maxLength
    case c: BaseCompositeComponent => c.composite.components.map(width).sum
  }

  private def typeFormat(value: collection.Map[String, AnyRef]): TypeFormat = {
    val kind = required(value, "type")
    val length = int(value, "length").getOrElse(throw new IllegalArgumentException(s"Missing length of ${value("name")}"))
    val format = value.get("format") match {
      case Some(m: JMap[_, _]) => m.asInstanceOf[JMap[String, AnyRef]].asScala
      case _ => collection.Map.empty[String, AnyRef]
    }
    val fill = string(format, "justification").map(j => FillMode.valueOf(j.toUpperCase))
    val sign = string(format, "sign").map(s => NumberSign.valueOf(s.toUpperCase)).getOrElse(NumberSign.OPTIONAL)
    val pattern = string(format, "pattern")
    val locale = string(format, "locale").map(Locale.forLanguageTag).getOrElse(Locale.ROOT)
    val implicitDigits = int(format, "implicit")
    val signed = string(format, "signed").forall(_.toBoolean)
    kind match {
      case "String" => StringFormat(length, fill.getOrElse(FillMode.LEFT))
      case "Integer" if pattern.isDefined => IntegerFormat(length, pattern.get, locale, fill.getOrElse(FillMode.RIGHT))
      case "Integer" => IntegerFormat(length, sign, fill.getOrElse(FillMode.RIGHT))
      case "Decimal" if pattern.isDefined => DecimalFormat(length, pattern.get, locale, fill.getOrElse(FillMode.RIGHT))
      case "Decimal" if implicitDigits.isDefined =>
        DecimalFormat(length, sign, implicitDigits.get, fill.getOrElse(FillMode.RIGHT))
      case "Decimal" => DecimalFormat(length, sign, fill.getOrElse(FillMode.RIGHT))
      case "Boolean" => BooleanFormat(length, string(format, "trueValue").getOrElse("true"),
        string(format, "falseValue").getOrElse("false"), string(format, "caseSensitive").exists(_.toBoolean),
        fill.getOrElse(FillMode.LEFT))
      case "Date" => pattern.map(LocalDateFormat(length, fill.getOrElse(FillMode.RIGHT), _))
        .getOrElse(LocalDateFormat(length, fill.getOrElse(FillMode.RIGHT)))
      case "DateTime" => pattern.map(LocalDateTimeFormat(length, fill.getOrElse(FillMode.RIGHT), _))
        .getOrElse(LocalDateTimeFormat(length, fill.getOrElse(FillMode.RIGHT)))
      case "Time" => LocalTimeFormat(length, fill.getOrElse(FillMode.LEFT))
      case "Binary" => BinaryFormat(length, signed)
      case "Packed" => PackedDecimalFormat(length, implicitDigits.getOrElse(0), signed)
      case "Zoned" => ZonedFormat(length, implicitDigits.getOrElse(0), signed)
      case other => throw new IllegalArgumentException(s"Unknown type $other of ${value("name")}")
    }
  }

  private def structure(map: collection.Map[String, AnyRef], version: EdiSchemaVersion,
                        segments: Map[String, Segment]): Structure = {
    val id = required(map, "id")
    Structure(id, string(map, "name").getOrElse(id), version, Some(sequence(maps(map, "data"), segments)), None, None)
  }

  private def sequence(items: Seq[collection.Map[String, AnyRef]], segments: Map[String, Segment]): StructureSequence =
    StructureSequence(items.map { item =>
      val usage = string(item, "usage").map(u => Usage.byCode(u.head)).getOrElse(MandatoryUsage)
      val count = YamlReader.count(item)
      string(item, "idRef") match {
        case Some(ref) =>
          val segment = segments.getOrElse(ref, throw new IllegalArgumentException(s"Unknown segment $ref"))
          new ReferenceComponent(segment, ref, usage, count): StructureComponent
        case None =>
          val group = required(item, "groupId")
          new GroupComponent(group, sequence(maps(item, "items"), segments), group, usage, count)
      }
    }.toList)

  private def string(map: collection.Map[String, AnyRef], key: String): Option[String] =
    map.get(key).filter(_ != null).map(String.valueOf)

  private def int(map: collection.Map[String, AnyRef], key: String): Option[Int] = string(map, key).map(_.trim.toInt)

  private def required(map: collection.Map[String, AnyRef], key: String): String =
    string(map, key).getOrElse(throw new IllegalArgumentException(s"Missing $key in $map"))

  private def maps(map: collection.Map[String, AnyRef], key: String): Seq[collection.Map[String, AnyRef]] =
    map.get(key) match {
      case Some(list: JList[_]) => list.asScala.map(_.asInstanceOf[JMap[String, AnyRef]].asScala).toList
      case _ => Nil
    }
}

object YamlReader {

  /** Where a schema was found: a file, or else a resource on the class path. */
  class FoundSchema(val path: String) {
    def input: InputStream = {
      val file = new File(path)
      if (file.isFile) new FileInputStream(file)
      else Option(getClass.getClassLoader.getResourceAsStream(path.stripPrefix("/")))
        .getOrElse(throw new IllegalArgumentException(s"Schema $path not found"))
    }
  }

  def findSchema(path: String): FoundSchema = new FoundSchema(path)

  /** `count` is a number, or `>1` for any number of repeats. */
  private[yaml] def count(map: collection.Map[String, AnyRef]): Int = map.get("count").map(String.valueOf) match {
    case Some(">1") => Int.MaxValue
    case Some(n) => n.trim.toInt
    case None => 1
  }
}

/** Writes a schema in the form YamlReader reads. */
object YamlWriter {

  def write(schema: EdiSchema, imports: Array[String], writer: Writer): Unit = {
    val root = new java.util.LinkedHashMap[String, AnyRef]()
    root.put("form", schema.ediVersion.ediForm.name)
    if (schema.ediVersion.version.nonEmpty) root.put("version", schema.ediVersion.version)
    if (imports.nonEmpty) root.put("imports", imports.toList.asJava)
    if (schema.structures.isEmpty && schema.segments.size == 1) {
      root.putAll(segment(schema.segments.values.head))
    } else {
      if (schema.structures.nonEmpty) root.put("structures", schema.structures.values.map(structure).toList.asJava)
      root.put("segments", schema.segments.values.map(segment).toList.asJava)
    }
    val options = new DumperOptions
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK)
    new Yaml(options).dump(root, writer)
  }

  private def segment(segment: Segment): java.util.Map[String, AnyRef] = {
    val map = new java.util.LinkedHashMap[String, AnyRef]()
    map.put("id", segment.ident)
    map.put("name", segment.name)
    if (segment.tag != segment.ident) map.put("tag", segment.tag)
    map.put("values", segment.components.map(value).asJava)
    map
  }

  private def value(component: SegmentComponent): java.util.Map[String, AnyRef] = {
    val map = new java.util.LinkedHashMap[String, AnyRef]()
    map.put("name", component.key)
    component match {
      case e: BaseElementComponent => typeFormat(map, e.element.typeFormat)
      case c: BaseCompositeComponent => map.put("values", c.composite.components.map(value).asJava)
    }
    if (component.usage != MandatoryUsage) map.put("usage", component.usage.code.toString)
    if (component.count != 1) map.put("count", if (component.count == Int.MaxValue) ">1" else Int.box(component.count))
    component match {
      case f: FixedElementComponent =>
        f.tagValue.foreach(map.put("tagValue", _))
        f.defaultValue.foreach(map.put("default", _))
      case _ =>
    }
    map
  }

  private def typeFormat(map: java.util.Map[String, AnyRef], format: TypeFormat): Unit = {
    map.put("type", format.typeCode)
    map.put("length", Int.box(format.maxLength))
    val options = new java.util.LinkedHashMap[String, AnyRef]()
    format match {
      case f: FixedFormat => options.put("justification", f.fill.name)
      case _ =>
    }
    format match {
      case f: IntegerFormat.IntegerFormatImpl => options.put("sign", f.sign.name)
      case f: IntegerFormat.IntegerPatternImpl => options.put("pattern", f.pattern); options.put("locale", f.locale.toLanguageTag)
      case f: DecimalFormat.DecimalFormatImpl => options.put("sign", f.sign.name)
      case f: DecimalFormat.DecimalImplicitImpl => options.put("sign", f.sign.name); options.put("implicit", Int.box(f.impl))
      case f: DecimalFormat.DecimalPatternImpl => options.put("pattern", f.pattern); options.put("locale", f.locale.toLanguageTag)
      case f: BooleanFormat.BooleanFormatImpl =>
        options.put("trueValue", f.t); options.put("falseValue", f.f); options.put("caseSensitive", Boolean.box(f.caseSensitive))
      case f: LocalDateFormat.LocalDatePatternImpl => options.put("pattern", f.pattern)
      case f: LocalDateTimeFormat.LocalDateTimePatternImpl => options.put("pattern", f.pattern)
      case f: PackedDecimalFormat.PackedDecimalFormatImpl =>
        map.put("length", Int.box(f.digits)); options.put("implicit", Int.box(f.impl)); options.put("signed", Boolean.box(f.signed))
      case f: ZonedFormat.ZonedFormatImpl =>
        options.put("implicit", Int.box(f.impl)); options.put("signed", Boolean.box(f.signed))
      case f: BinaryFormat.BinaryFormatImpl => options.put("signed", Boolean.box(f.signed))
      case _ =>
    }
    if (!options.isEmpty) map.put("format", options)
  }

  private def structure(structure: Structure): java.util.Map[String, AnyRef] = {
    val map = new java.util.LinkedHashMap[String, AnyRef]()
    map.put("id", structure.ident)
    map.put("name", structure.name)
    map.put("data", structure.heading.map(items).getOrElse(java.util.Collections.emptyList()))
    map
  }

  private def items(sequence: StructureSequence): java.util.List[AnyRef] = sequence.items.map { item =>
    val map = new java.util.LinkedHashMap[String, AnyRef]()
    item match {
      case r: ReferenceComponent => map.put("idRef", r.segment.ident)
      case g: GroupComponent => map.put("groupId", g.ident); map.put("items", items(g.seq))
      case other => throw new IllegalArgumentException("Cannot write structure component " + other)
    }
    if (item.usage != MandatoryUsage) map.put("usage", item.usage.code.toString)
    if (item.count != 1) map.put("count", if (item.count == Int.MaxValue) ">1" else Int.box(item.count))
    map: AnyRef
  }.asJava
}
