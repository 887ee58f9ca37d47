/*
 * Checks the JAXB binding rooted at Namespace against one small editor definition held in a
 * string. The first test unmarshals it and follows the component tree by index to check attribute
 * values. It then marshals the result, reads it again and expects equal components. The second
 * test parses the same document and runs a NamespaceWalker whose fallback records each element's
 * simple class name, which fixes the visiting order.
 */
package org.mule.tooling.editor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.mule.tooling.editor.model.contribution.CloudConnector;
import org.mule.tooling.editor.model.contribution.Route;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.ContentEditor;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.GroupTabs;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.editor.model.element.TabItem;

/** Editor definitions read and written through a context built on Namespace, and walked in document order. */
class NamespaceBindingTest {

  /**
   * Set as the document's default namespace, so every element, nested ones included, is in it.
   */
  private static final String NS = "http://www.garletia.org/schema/mule/tooling.attributes";

  /**
   * The root has two children. The first is a cloud-connector that nests attribute-category,
   * group, content and multi-way, then group-tabs with two tab-items; the second is a route. The
   * stereotype's namespace and type are child elements, not attributes.
   */
  private static final String DOCUMENT = "<namespace xmlns='" + NS + "' prefix='http' url='http://www.garletia.org/schema/mule/http'>"
      + "<cloud-connector><attribute-category><group><content textAreaHeight='80' isTextArea='true'/>"
      + "<multi-way defaultType='a' allowSubTypes='true'><allowed-stereotypes><stereotype><namespace>MULE</namespace>"
      + "<type>PROCESSOR</type></stereotype></allowed-stereotypes></multi-way></group></attribute-category>"
      + "<group-tabs><tab-item/><tab-item/></group-tabs></cloud-connector>"
      + "<route acceptsElements='processor'/></namespace>";

  @Test
  void editorDefinitionReadsIntoTheModelAndWritesBackTheSame() throws Exception {
    JAXBContext context = JAXBContext.newInstance(Namespace.class);

    Namespace namespace = (Namespace) context.createUnmarshaller().unmarshal(new StringReader(DOCUMENT));

    assertEquals("http", namespace.getPrefix());
    // Counts only the root's direct children: the connector and the route.
    assertEquals(2, namespace.getComponents().size());
    CloudConnector connector = assertInstanceOf(CloudConnector.class, namespace.getComponents().get(0));
    // The casts follow the document's nesting: index 0 of the connector is the attribute category,
    // and index 0 of that is the group. Reordering elements in DOCUMENT breaks these indexes.
    Group group = (Group) ((AttributeCategory) connector.getChildElements().get(0)).getChildElements().get(0);
    ContentEditor content = assertInstanceOf(ContentEditor.class, group.getChildElements().get(0));
    assertEquals(80, content.getTextAreaHeight());
    assertEquals(Boolean.TRUE, content.getIsTextArea());
    MultiWay multiWay = (MultiWay) group.getChildElements().get(1);
    assertEquals("a", multiWay.getDefaultType());
    // The expected stereotype is a fresh instance, so this passes only if Stereotype compares
    // equal by namespace and type.
    assertEquals(List.of(new Stereotype("MULE", "PROCESSOR")), multiWay.getAllowedStereotypes());
    assertEquals(2, ((GroupTabs) connector.getChildElements().get(1)).getChildElements().size());
    assertEquals("processor", ((Route) namespace.getComponents().get(1)).getAcceptsElements());

    StringWriter written = new StringWriter();
    context.createMarshaller().marshal(namespace, written);
    Namespace again = (Namespace) context.createUnmarshaller().unmarshal(new StringReader(written.toString()));
    // The round trip is judged by equality of the component lists, so a field lost on marshalling
    // shows up only where the components' equals covers it.
    assertEquals(namespace.getComponents(), again.getComponents());
  }

  @Test
  void walkerVisitsEveryElementBeforeItsChildren() throws Exception {
    Namespace namespace = (Namespace) JAXBContext.newInstance(Namespace.class).createUnmarshaller()
        .unmarshal(new StringReader(DOCUMENT));
    List<String> seen = new ArrayList<>();

    // Only the fallback is overridden. The expected list holds every element of the tree, so each
    // visit here reaches defaultOnEditorElement.
    new NamespaceWalker() {
      @Override
      protected void defaultOnEditorElement(IEditorElement element) {
        seen.add(element.getClass().getSimpleName());
      }
    }.visit(namespace);

    // Pre-order: each element is recorded before its children, siblings keep document order, and
    // the route comes after the whole connector subtree. Stereotype does not appear, so the walk
    // does not visit it as an editor element.
    assertEquals(List.of("Namespace", "CloudConnector", "AttributeCategory", "Group", "ContentEditor", "MultiWay",
        "GroupTabs", "TabItem", "TabItem", "Route"), seen);
  }
}
