/*
 * Checks that DFLValidator reports a warning on a quoted string literal only when the migration
 * markers sit right inside its quotes; the validate helper runs the validator on one literal and
 * returns the diagnostics it collected.
 */
package org.mule.tooling.dfl.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.junit.jupiter.api.Test;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;

/** The check on strings the DataMapper migration could not translate. */
class DFLValidatorTest {

  @Test
  void warnsOnlyOnUnresolvedMigrationMarkers() {
    BasicDiagnostic marked = validate("\">>>>flowVars.x<<<<\"");
    // A BasicDiagnostic's severity is the highest severity among its children, so a single warning
    // child makes it WARNING; the message is then read from that first child.
    assertEquals(Diagnostic.WARNING, marked.getSeverity());
    assertEquals("Migration problem not resolved.", marked.getChildren().get(0).getMessage());

    assertEquals(Diagnostic.OK, validate("\"plain text\"").getSeverity());
    // the markers must sit right inside the quotes
    assertEquals(Diagnostic.OK, validate("\"x >>>>y<<<<\"").getSeverity());
  }

  /**
   * Each call gets a fresh literal, a fresh diagnostic chain and an empty context map, so no
   * result carries over from one case to the next.
   */
  private static BasicDiagnostic validate(String value) {
    QuotedStringLiteral literal = DFLFactory.eINSTANCE.createQuotedStringLiteral();
    // The value is stored with its surrounding quotes, exactly as each case passes it.
    literal.setValue(value);
    BasicDiagnostic diagnostics = new BasicDiagnostic();
    new DFLValidator().validate(literal, diagnostics, new HashMap<>());
    return diagnostics;
  }
}
