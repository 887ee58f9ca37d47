/*
 * Covers the Mule XML schema helpers. It checks schema inference from a sample file and the
 * compilation of those schemas into a type system. It checks the transitive set of local schema
 * files reached by import and include, and pretty-printing. Inputs are files and strings written
 * into a fresh temporary directory per test.
 */
package org.mule.tooling.mule.xml.schemas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.mule.xml.exception.MuleXmlException;

class XmlSchemaUtilsTest {

    /**
     * The XML Schema namespace declaration with the xs prefix, shared by the schema texts below.
     */
    private static final String XS = "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"";

    @TempDir
    Path dir;

    @Test
    void schemaInferredFromASampleCompilesToItsRootElement() throws Exception {
        File sample = Files.writeString(dir.resolve("order.xml"),
                "<order xmlns=\"urn:shop\"><id>7</id><item sku=\"a\">pen</item></order>").toFile();

        List<String> schemas = XSDGeneratorUtils.generateXSD(sample);
        // The inferred schema texts are compiled directly, with no file written in between.
        MuleSchemaTypeSystem typeSystem = XmlSchemaUtils.getSchemaTypeSystem(schemas);

        Set<QName> names = Arrays.stream(typeSystem.globalElements()).map(MuleSchemaGlobalElement::getName)
                .collect(Collectors.toSet());
        // Exactly one global element, order, in the sample's default namespace urn:shop. The child
        // elements id and item are not global.
        assertEquals(Set.of(new QName("urn:shop", "order")), names);
    }

    @Test
    void sampleThatIsNotXmlFails() throws Exception {
        // An unclosed root element makes inference throw MuleXmlException.
        File sample = Files.writeString(dir.resolve("broken.xml"), "<order>").toFile();
        assertThrows(MuleXmlException.class, () -> XSDGeneratorUtils.generateXSD(sample));
    }

    @Test
    void dependenciesAreTheLocalSchemasReachedByImportAndInclude() throws Exception {
        Files.createDirectories(dir.resolve("common"));
        // One import points at a local file and one at an absolute remote URL.
        Path main = Files.writeString(dir.resolve("main.xsd"), "<xs:schema " + XS + ">"
                + "<xs:import namespace=\"urn:types\" schemaLocation=\"common/types.xsd\"/>"
                + "<xs:import namespace=\"urn:remote\" schemaLocation=\"http://schemas.invalid/remote.xsd\"/>"
                + "</xs:schema>");
        // The include is relative to common, where this file lives, so it reaches
        // common/parts.xsd.
        Files.writeString(dir.resolve("common/types.xsd"), "<xs:schema " + XS + " targetNamespace=\"urn:types\">"
                + "<xs:include schemaLocation=\"parts.xsd\"/></xs:schema>");
        Files.writeString(dir.resolve("common/parts.xsd"), "<xs:schema " + XS + " targetNamespace=\"urn:types\"/>");

        Set<File> dependencies = XmlSchemaUtils.getDependencies(main.toFile());

        // Only the two local files, one through each level. The main schema and the remote one are
        // left out.
        assertEquals(Set.of(dir.resolve("common/types.xsd").toFile(), dir.resolve("common/parts.xsd").toFile()),
                dependencies);
    }

    @Test
    void prettyPrintKeepsTheDeclarationOnlyWhenThereWasOne() throws Exception {
        String withDeclaration = XmlSchemaUtils.prettyPrint("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b>x</b></a>");
        String without = XmlSchemaUtils.prettyPrint("<a><b>x</b></a>");

        // A declaration in the input is kept at the start of the output. Without one, none is
        // added.
        assertTrue(withDeclaration.startsWith("<?xml"));
        assertFalse(without.startsWith("<?xml"));
        // Nested elements are indented by four spaces after the platform line separator.
        assertTrue(without.contains(System.lineSeparator() + "    <b>x</b>"));
    }
}
