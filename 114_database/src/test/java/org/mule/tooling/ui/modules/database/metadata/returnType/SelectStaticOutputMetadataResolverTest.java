/*
 * Checks the Java return type the select resolver reports from the operation's properties. With no
 * streaming entry, or one not meaning true, it is a list of string-to-object maps; with streaming
 * set to "TRUE" it is an iterator whose maps hold strings.
 */
package org.mule.tooling.ui.modules.database.metadata.returnType;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SelectStaticOutputMetadataResolverTest {

  private final SelectStaticOutputMetadataResolver resolver = new SelectStaticOutputMetadataResolver();

  @Test
  void aSelectGivesItsRowsAsAListOfMapsUnlessItStreams() {
    assertEquals("java.util.List<java.util.Map<java.lang.String,java.lang.Object>>", resolver.getReturnType(Map.of()));
    assertEquals("java.util.List<java.util.Map<java.lang.String,java.lang.Object>>", resolver.getReturnType(Map.of("streaming", "no")));
    // Upper-case "TRUE" counts as on, while "no" is treated the same as an absent key.
    assertEquals("java.util.Iterator<java.util.Map<java.lang.String,java.lang.String>>", resolver.getReturnType(Map.of("streaming", "TRUE")));
  }
}
