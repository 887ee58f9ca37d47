/*
 * Unit tests for the migration's model generators, built from literal leaf generators. Addition
 * picks string append or numeric plus by operand type, and a cast takes its data type from the
 * target type. A when-otherwise takes true value, condition and false value in that order.
 * Operators reject missing or extra operands.
 */
package org.mule.tooling.dfl.contribution.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.If;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dm.migrator.MigrationDataType;

/**
 * The rules by which the DataMapper migration's generators build the script's nodes.
 */
class ModelGeneratorsTest {

  @Test
  void anAdditionWithTextAppendsAndOtherwiseAdds() {
    // With a string operand the addition becomes a call to the ++ function typed STRING; with two
    // numbers it is a Plus node typed NUMBER.
    BinaryModelGenerator text = withChildren(new AddModelGenerator(), string("a"), number(1));
    BinaryModelGenerator numbers = withChildren(new AddModelGenerator(), number(1), number(2));

    BinaryFunction append = assertInstanceOf(BinaryFunction.class, text.get());
    assertEquals("++", ((VariableReference) append.getFunctionName()).getReference());
    assertEquals(MigrationDataType.STRING, text.dataType());
    assertInstanceOf(Plus.class, numbers.get());
    assertEquals(MigrationDataType.NUMBER, numbers.dataType());
  }

  @Test
  void aCastIsTypedByItsTypeAndAConditionalTakesItsThreePartsInOrder() {
    // The right operand is a type node tagged TYPE; the cast's resulting data type is STRING for
    // the target type string.
    BinaryModelGenerator cast = withChildren(new AsModelGenerator(), number(1),
        new SimpleExpressionModelGenerator(DFLScriptMigrator.createType("string"), MigrationDataType.TYPE));
    WhenOtherwiseModelGenerator when = new WhenOtherwiseModelGenerator();
    SimpleExpressionModelGenerator yes = string("yes");
    SimpleExpressionModelGenerator condition = string("c");
    SimpleExpressionModelGenerator no = string("no");
    // Children are added as true value, condition, then false value, and the asserts check that
    // each lands in the matching slot of the If.
    when.addChild(yes);
    when.addChild(condition);
    when.addChild(no);

    assertEquals("string", DFLScriptMigrator.getTypeName(((As) cast.get()).getType()));
    assertEquals(MigrationDataType.STRING, cast.dataType());
    If conditional = (If) when.get();
    assertSame(condition.get(), conditional.getCondition());
    assertSame(yes.get(), conditional.getTrueStatement());
    assertSame(no.get(), conditional.getFalseStatement());
  }

  @Test
  void anOperatorRefusesAMissingOrAThirdOperand() {
    BinaryModelGenerator half = new MinusModelGenerator();
    half.addChild(number(1));
    BinaryModelGenerator full = withChildren(new MinusModelGenerator(), number(1), number(2));
    WhenOtherwiseModelGenerator when = new WhenOtherwiseModelGenerator();
    when.addChild(number(1));

    // get on a one-operand generator fails with IllegalStateException, and a third addChild fails
    // with IllegalArgumentException; a when-otherwise holding one of its three parts also fails on
    // get.
    assertThrows(IllegalStateException.class, half::get);
    assertThrows(IllegalArgumentException.class, () -> full.addChild(number(3)));
    assertThrows(IllegalStateException.class, when::get);
  }

  private static BinaryModelGenerator withChildren(BinaryModelGenerator generator, IDFLModelGenerator left, IDFLModelGenerator right) {
    generator.addChild(left);
    generator.addChild(right);
    return generator;
  }

  private static SimpleExpressionModelGenerator string(String value) {
    QuotedStringLiteral literal = DFLFactory.eINSTANCE.createQuotedStringLiteral();
    // The literal holds its text as written in the script, quotes included, so string("a") stores
    // a wrapped in double quotes.
    literal.setValue("\"" + value + "\"");
    return new SimpleExpressionModelGenerator(literal, MigrationDataType.STRING);
  }

  private static SimpleExpressionModelGenerator number(int value) {
    IntegerLiteral literal = DFLFactory.eINSTANCE.createIntegerLiteral();
    // Integer literals carry a BigDecimal value, so 1 becomes BigDecimal 1.
    literal.setValue(new BigDecimal(value));
    return new SimpleExpressionModelGenerator(literal, MigrationDataType.NUMBER);
  }
}
