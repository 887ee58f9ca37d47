/*
 * Exercises the generated EMF model for DFL through its factory, its package metadata and its
 * switch. One test assembles the tree for "output application/json --- 1 + 2", checks containment
 * and reflective reads, dispatches the Plus node through DFLSwitch and deep-copies the whole tree.
 * Another test instantiates every concrete class of the package and round-trips each feature
 * through eSet, eGet, eIsSet and eUnset, using values built by sample. A third test checks that Is
 * keeps its element and its type in separate features. The integer helper builds the literals used
 * by the first and third tests.
 */
package org.mule.tooling.dfl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Is;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.Plus;
import org.mule.tooling.dfl.dFL.util.DFLSwitch;

/** The DFL model: the package loads, the factory builds documents, the switch visits them. */
class DFLModelTest {

  /**
   * Shared factory singleton; every object in these tests is created through it, so each one is an
   * instance of a DFL package class.
   */
  private static final DFLFactory F = DFLFactory.eINSTANCE;

  @Test
  void buildsVisitsAndCopiesADocument() {
    // output application/json --- 1 + 2
    Document document = F.createDocument();
    Body body = F.createBody();
    Header header = F.createHeader();
    OutputDirective output = F.createOutputDirective();
    output.setMimeType("application/json");
    // Adding the directive to the header's containment list makes the header its container, which
    // the first assertion below relies on.
    header.getDirectives().add(output);
    Plus plus = F.createPlus();
    plus.setLeft(integer(1));
    plus.setRight(integer(2));
    body.setHeader(header);
    Content content = F.createContent();
    content.setElement(plus);
    body.setContent(content);
    // The tree is built bottom-up, but EMF sets each child's container as soon as it is assigned,
    // so the order of these set calls does not change the final tree.
    document.setBody(body);

    assertSame(header, output.eContainer());
    assertSame(content, plus.eContainer());
    // The attribute is read reflectively through the package's feature object, and it must return
    // the same string the typed setter stored.
    assertEquals("application/json",
        output.eGet(DFLPackage.eINSTANCE.getOutputDirective_MimeType()));

    // the switch falls back from Plus to Expression when Plus has no case of its own
    String kind = new DFLSwitch<String>() {
      @Override
      public String caseExpression(Expression object) {
        return "expression";
      }
    }.doSwitch(plus);
    // Only caseExpression is overridden, so doSwitch tries the Plus case first and then its
    // supertypes, and the first non-null result wins; if no case matched, the switch's default
    // result, null, would come back instead.
    assertEquals("expression", kind);

    // EcoreUtil.copy deep-copies the containment tree, so the copy has its own Body, Header,
    // Content, Plus and literals.
    Document copy = EcoreUtil.copy(document);
    assertNotSame(document, copy);
    // EcoreUtil.equals compares the two trees feature by feature, so the fresh copy counts as
    // equal even though it shares no objects with the original.
    assertTrue(EcoreUtil.equals(document, copy));
    Plus copied = (Plus) copy.getBody().getContent().getElement();
    // The value set through integer(2) survives the copy; both sides are built with new
    // BigDecimal(int) and so have scale 0, which BigDecimal.equals also compares.
    assertEquals(new BigDecimal(2), ((IntegerLiteral) copied.getRight()).getValue());
  }

  @Test
  void everyClassStoresEachFeatureUnderThePackagesFeatureId() {
    // Each classifier is cast to EClass, so the package is expected to declare only classes; a
    // data type or enum would throw ClassCastException here.
    for (EClassifier classifier : DFLPackage.eINSTANCE.getEClassifiers()) {
      EClass eClass = (EClass) classifier;
      // The factory cannot instantiate abstract classes, so they are skipped.
      if (eClass.isAbstract()) {
        continue;
      }
      EObject object = F.create(eClass);
      assertEquals(eClass, object.eClass());
      for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
        // sample returns null for an attribute type it does not handle, or for a reference with no
        // concrete target, and such features are skipped rather than failing the test.
        Object value = sample(feature);
        if (value == null) {
          continue;
        }
        if (feature.isMany()) {
          // A many-valued feature is set with a one-element list; eSet replaces the list's
          // content, and the EList equals List.of by element under the List contract.
          object.eSet(feature, java.util.List.of(value));
          assertEquals(java.util.List.of(value), object.eGet(feature), eClass.getName() + "." + feature.getName());
        } else {
          object.eSet(feature, value);
          assertEquals(value, object.eGet(feature), eClass.getName() + "." + feature.getName());
        }
        // After a set, eIsSet must report true, and after eUnset it must report false; the message
        // names the failing Class.feature pair.
        assertTrue(object.eIsSet(feature), eClass.getName() + "." + feature.getName());
        object.eUnset(feature);
        assertTrue(!object.eIsSet(feature), eClass.getName() + "." + feature.getName());
      }
    }
  }

  @Test
  void isKeepsElementAndTypeApart() {
    Is is = F.createIs();
    Expression element = integer(3);
    is.setElement(element);
    assertSame(element, is.eGet(DFLPackage.eINSTANCE.getIs_Element()));
    // Is_Type stays null because only the element was set; if both features shared one slot, the
    // element would come back here.
    assertEquals(null, is.eGet(DFLPackage.eINSTANCE.getIs_Type()));
  }

  /**
   * Picks a non-default value for each feature: "x", TRUE or ONE for String, boolean and
   * BigDecimal attributes, and null for any other attribute type.
   */
  private static Object sample(EStructuralFeature feature) {
    if (feature instanceof EAttribute) {
      Class<?> type = feature.getEType().getInstanceClass();
      if (type == String.class) return "x";
      if (type == boolean.class || type == Boolean.class) return Boolean.TRUE;
      if (type == BigDecimal.class) return BigDecimal.ONE;
      return null;
    }
    // A reference gets a new instance of the first concrete class, in package order, that its type
    // accepts.
    EClass type = ((EReference) feature).getEReferenceType();
    for (EClassifier candidate : DFLPackage.eINSTANCE.getEClassifiers()) {
      EClass concrete = (EClass) candidate;
      // isSuperTypeOf is also true for the type itself, so the match may be the reference type or
      // a subclass, whichever comes first in the package.
      if (!concrete.isAbstract() && type.isSuperTypeOf(concrete)) {
        return F.create(concrete);
      }
    }
    return null;
  }

  /**
   * Wraps an int in a literal; new BigDecimal(2) has scale 0, so it equals new BigDecimal(2) but
   * not new BigDecimal("2.0").
   */
  private static IntegerLiteral integer(int value) {
    IntegerLiteral literal = F.createIntegerLiteral();
    literal.setValue(new BigDecimal(value));
    return literal;
  }
}
