/*
 * Parses small "require" fragments with the JDK DOM parser and passes the root element to the
 * static processRequirements, which makes a Requirement for each child. The first test checks each
 * requirement's type id and required flag in document order. The second expects
 * IllegalArgumentException for an "or" that mixes kinds or contains another "or".
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.Requirement;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The requirements that an editors XML element declares for its node definition (a "require" child read by the
 * contribution handlers).
 */
class AbstractContributionHandlerTest {

  private static Element parse(String xml) throws Exception {
    // Uses the default factory settings and returns the document element, which is the require
    // element itself.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
        .getDocumentElement();
  }

  @Test
  void requirementsAreReadWithTheirKindsAndRequiredFlags() throws Exception {
    List<Requirement> requirements = AbstractContributionHandler.processRequirements(parse(
        "<require><jar name='Driver' className='org.h2.Driver' fileName='h2.jar' required='false'/><nativeLib name='ocijdbc'/>"
            + "<or name='Drivers'><jar name='One' className='a.One'/><jar name='Two' className='a.Two'/></or></require>"));

    // Three top-level children give three requirements; the two jars inside the "or" are not
    // counted at this level.
    assertEquals(3, requirements.size());
    assertEquals("jar", requirements.get(0).getTypeId());
    // required='false' clears the flag, while the nativeLib, which has no required attribute,
    // reads as required.
    assertFalse(requirements.get(0).isRequired());
    assertEquals("nativeLib", requirements.get(1).getTypeId());
    assertTrue(requirements.get(1).isRequired());
    assertEquals("or", requirements.get(2).getTypeId());
    // The children type of an "or" is the element name that all its alternatives share, here
    // "jar".
    assertEquals("jar", ((RequiredAlternatives) requirements.get(2)).getChildrenType());
  }

  @Test
  void alternativesAreOfOneKindAndNotNested() throws Exception {
    Element mixed = parse("<require><or name='Lib'><jar name='One' className='a.One'/><nativeLib name='two'/></or></require>");
    Element nested = parse("<require><or name='Lib'><or name='Inner'><jar name='One' className='a.One'/></or></or></require>");

    // An "or" holding a jar and a nativeLib is rejected, and so is an "or" nested in another.
    assertThrows(IllegalArgumentException.class, () -> AbstractContributionHandler.processRequirements(mixed));
    assertThrows(IllegalArgumentException.class, () -> AbstractContributionHandler.processRequirements(nested));
  }
}
