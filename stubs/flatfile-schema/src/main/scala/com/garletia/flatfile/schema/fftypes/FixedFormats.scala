// Stand-in for outside code: the flat-file schema layer's field formats (fixed-width text, copybook binary forms)
// and DemoSupport, which writes a sample value through a format.
package com.garletia.flatfile.schema.fftypes

import java.math.{BigDecimal => JBigDecimal, RoundingMode}
import java.text.{DecimalFormat => JDecimalFormat, DecimalFormatSymbols}
import java.time.{LocalDate, LocalDateTime, LocalTime, ZoneId}
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import java.util.{Calendar, Date, Locale}

import com.garletia.flatfile.lexical.TypeFormat
import com.garletia.flatfile.lexical.TypeFormatConstants.{FillMode, GenericType, NumberSign}

/** A format of a field of fixed width: turns a value into its text and fills the field as its mode says. */
abstract class FixedFormat(code: String, generic: GenericType, val width: Int, val fill: FillMode)
  extends TypeFormat(generic, width, width) {

  override def typeCode: String = code

  /** The fill mode, by the name the metadata annotations give it. */
  def mode: FillMode = fill

  /** The value's text before filling. */
  protected def text(value: Any): String

  def write(value: Any): String = {
    val raw = text(value)
    if (raw.length > width) {
      throw new IllegalArgumentException(s"Value '$raw' is longer than the field width $width")
    }
    val pad = width - raw.length
    fill match {
      case FillMode.RIGHT => " " * pad + raw
      case FillMode.ZEROES =>
        if (raw.startsWith("-")) "-" + "0" * pad + raw.substring(1) else "0" * pad + raw
      case _ => raw + " " * pad
    }
  }
}

private[fftypes] object Values {

  def long(value: Any): Long = value match {
    case n: java.lang.Number => n.longValue
    case s: String => s.trim.toLong
    case other => throw new IllegalArgumentException(s"Not an integer: $other")
  }

  def decimal(value: Any): JBigDecimal = value match {
    case d: JBigDecimal => d
    case n: java.lang.Number => new JBigDecimal(n.toString)
    case s: String => new JBigDecimal(s.trim)
    case other => throw new IllegalArgumentException(s"Not a decimal: $other")
  }

  def signed(text: String, sign: NumberSign): String =
    if (sign == NumberSign.UNSIGNED && text.startsWith("-")) {
      throw new IllegalArgumentException(s"Negative value $text in an unsigned field")
    } else text

  def pattern(pattern: String, locale: Locale): JDecimalFormat =
    new JDecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale))

  def temporal(value: Any): TemporalAccessor = value match {
    case c: Calendar => LocalDateTime.ofInstant(c.toInstant, c.getTimeZone.toZoneId)
    case d: Date => LocalDateTime.ofInstant(d.toInstant, ZoneId.systemDefault)
    case t: TemporalAccessor => t
    case other => throw new IllegalArgumentException(s"Not a date or time: $other")
  }
}

object StringFormat {
  def code: String = "String"

  class StringFormatImpl(width: Int, fill: FillMode) extends FixedFormat(code, GenericType.STRING, width, fill) {
    protected def text(value: Any): String = String.valueOf(value)
  }

  def apply(width: Int, fill: FillMode): TypeFormat = new StringFormatImpl(width, fill)
}

object IntegerFormat {
  def code: String = "Integer"

  class IntegerFormatImpl(width: Int, val sign: NumberSign, fill: FillMode)
    extends FixedFormat(code, GenericType.INTEGER, width, fill) {
    protected def text(value: Any): String = Values.signed(Values.long(value).toString, sign)
  }

  class IntegerPatternImpl(width: Int, val pattern: String, val locale: Locale, fill: FillMode)
    extends FixedFormat(code, GenericType.INTEGER, width, fill) {
    protected def text(value: Any): String = Values.pattern(pattern, locale).format(Values.long(value))
  }

  def apply(width: Int, sign: NumberSign, fill: FillMode): TypeFormat = new IntegerFormatImpl(width, sign, fill)

  def apply(width: Int, pattern: String, locale: Locale, fill: FillMode): TypeFormat =
    new IntegerPatternImpl(width, pattern, locale, fill)
}

object DecimalFormat {
  def code: String = "Decimal"

  class DecimalFormatImpl(width: Int, val sign: NumberSign, fill: FillMode)
    extends FixedFormat(code, GenericType.REAL, width, fill) {
    protected def text(value: Any): String = Values.signed(Values.decimal(value).toPlainString, sign)
  }

  /** The decimal point is implied: the last impl digits of the field are the fraction. */
  class DecimalImplicitImpl(width: Int, val sign: NumberSign, val impl: Int, fill: FillMode)
    extends FixedFormat(code, GenericType.REAL, width, fill) {
    protected def text(value: Any): String =
      Values.signed(Values.decimal(value).movePointRight(impl).setScale(0, RoundingMode.HALF_UP).toPlainString, sign)
  }

  class DecimalPatternImpl(width: Int, val pattern: String, val locale: Locale, fill: FillMode)
    extends FixedFormat(code, GenericType.REAL, width, fill) {
    protected def text(value: Any): String = Values.pattern(pattern, locale).format(Values.decimal(value))
  }

  def apply(width: Int, sign: NumberSign, fill: FillMode): TypeFormat = new DecimalFormatImpl(width, sign, fill)

  def apply(width: Int, sign: NumberSign, impl: Int, fill: FillMode): TypeFormat =
    new DecimalImplicitImpl(width, sign, impl, fill)

  def apply(width: Int, pattern: String, locale: Locale, fill: FillMode): TypeFormat =
    new DecimalPatternImpl(width, pattern, locale, fill)
}

object BooleanFormat {
  def code: String = "Boolean"

  /** t and f are the texts of true and false. */
  class BooleanFormatImpl(width: Int, val t: String, val f: String, val caseSensitive: Boolean, fill: FillMode)
    extends FixedFormat(code, GenericType.BOOLEAN, width, fill) {
    protected def text(value: Any): String = value match {
      case b: java.lang.Boolean => if (b) t else f
      case s: String if (if (caseSensitive) s == t else s.equalsIgnoreCase(t)) => t
      case s: String if (if (caseSensitive) s == f else s.equalsIgnoreCase(f)) => f
      case other => throw new IllegalArgumentException(s"Not a boolean: $other")
    }
  }

  def apply(width: Int, t: String, f: String, caseSensitive: Boolean, fill: FillMode): TypeFormat =
    new BooleanFormatImpl(width, t, f, caseSensitive, fill)
}

/** Dates and times are written with a pattern, or with the format's own compact default. */
abstract class TemporalFormat(code: String, generic: GenericType, width: Int, fill: FillMode, defaultPattern: String)
  extends FixedFormat(code, generic, width, fill) {
  def pattern: String = defaultPattern
  protected def text(value: Any): String = DateTimeFormatter.ofPattern(pattern).format(Values.temporal(value))
}

object LocalDateFormat {
  def code: String = "Date"

  class LocalDateFormatImpl(width: Int, fill: FillMode)
    extends TemporalFormat(code, GenericType.DATE, width, fill, "yyyy-MM-dd")

  class LocalDatePatternImpl(width: Int, fill: FillMode, override val pattern: String)
    extends TemporalFormat(code, GenericType.DATE, width, fill, pattern)

  def apply(width: Int, fill: FillMode): TypeFormat = new LocalDateFormatImpl(width, fill)

  def apply(width: Int, fill: FillMode, pattern: String): TypeFormat = new LocalDatePatternImpl(width, fill, pattern)
}

object LocalDateTimeFormat {
  def code: String = "DateTime"

  class LocalDateTimeFormatImpl(width: Int, fill: FillMode)
    extends TemporalFormat(code, GenericType.DATETIME, width, fill, "yyyyMMddHHmm")

  class LocalDateTimePatternImpl(width: Int, fill: FillMode, override val pattern: String)
    extends TemporalFormat(code, GenericType.DATETIME, width, fill, pattern)

  def apply(width: Int, fill: FillMode): TypeFormat = new LocalDateTimeFormatImpl(width, fill)

  def apply(width: Int, fill: FillMode, pattern: String): TypeFormat =
    new LocalDateTimePatternImpl(width, fill, pattern)
}

object LocalTimeFormat {
  def code: String = "Time"

  class LocalTimeFormatImpl(width: Int, fill: FillMode)
    extends TemporalFormat(code, GenericType.TIME, width, fill, "HHmmss")

  def apply(width: Int, fill: FillMode): TypeFormat = new LocalTimeFormatImpl(width, fill)
}

/** Copybook binary (COMP) integers: width is the byte count; written here as the number's text. */
object BinaryFormat {
  def code: String = "Binary"

  class BinaryFormatImpl(width: Int, val signed: Boolean)
    extends FixedFormat(code, GenericType.BINARY, width, FillMode.RIGHT) {
    protected def text(value: Any): String = Values.long(value).toString
  }

  def apply(width: Int, signed: Boolean): TypeFormat = new BinaryFormatImpl(width, signed)
}

/** Copybook packed decimals (COMP-3): digits in all, implied fraction digits, signed or not. */
object PackedDecimalFormat {
  def code: String = "Packed"

  class PackedDecimalFormatImpl(val digits: Int, val impl: Int, val signed: Boolean)
    extends FixedFormat(code, GenericType.REAL, digits / 2 + 1, FillMode.RIGHT) {
    /**
     * Writes the value's plain decimal text, rounded half up to impl fraction digits, where COMP-3
     * packs two digits to a byte and keeps the sign in the last half-byte. The field width is
     * still the packed byte count, digits / 2 + 1, so for digits 3 and impl 2 the width is 2, and
     * the text "12.34" is longer than that, so write throws.
     */
    protected def text(value: Any): String = Values.decimal(value).setScale(impl, RoundingMode.HALF_UP).toPlainString
  }

  def apply(digits: Int, impl: Int, signed: Boolean): TypeFormat = new PackedDecimalFormatImpl(digits, impl, signed)
}

/** Copybook zoned decimals (DISPLAY numbers): one character a digit, implied fraction digits. */
object ZonedFormat {
  def code: String = "Zoned"

  class ZonedFormatImpl(val digits: Int, val impl: Int, val signed: Boolean)
    extends FixedFormat(code, GenericType.REAL, digits, FillMode.ZEROES) {
    protected def text(value: Any): String = Values.signed(
      Values.decimal(value).movePointRight(impl).setScale(0, RoundingMode.HALF_UP).toPlainString,
      if (signed) NumberSign.OPTIONAL else NumberSign.UNSIGNED)
  }

  def apply(digits: Int, impl: Int, signed: Boolean): TypeFormat = new ZonedFormatImpl(digits, impl, signed)
}

/** Writes sample values through a format, as a schema editor's preview shows them. */
object DemoSupport {
  def writeString(value: Any, format: TypeFormat): String = format match {
    case fixed: FixedFormat => fixed.write(value)
    case other => String.valueOf(value)
  }
}
