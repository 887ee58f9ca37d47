// Stand-in for outside code: the keys the flat-file schema layer gives the parts of a structure.
package com.garletia.flatfile.schema

object SchemaJavaValues {
  val structureId: String = "Id"
  val structureName: String = "Name"
  val structureHeading: String = "Heading"
  val structureDetail: String = "Detail"
  val structureSummary: String = "Summary"
}
