/*
 * Builds a schema-backed XML type only from annotations on an undefined type, then checks what the
 * converter stores and what it reads back. Storing needs only the path and element annotations.
 * Reading needs the project to resolve the stored location to a file, so CoreUtils is statically
 * mocked to return a mocked file whose raw location is the temporary schema. The mock lives only
 * inside the try block.
 */
package org.mule.tooling.metadata.types.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;

/** An XML schema's type, as the XML editor makes it, is kept by its schema's location and element and read back. */
class XmlSchemaTypeConverterTest {

  @Test
  void anXmlSchemaTypeIsReadBackFromItsSchemaByLocationAndElement(@TempDir Path folder) throws Exception {
    // The schema has a target namespace and qualified local elements, and one global element whose
    // sequence has two children. That is why the element name below carries the namespace.
    Path schema = Files.writeString(folder.resolve("order.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
        + " targetNamespace='http://example.com/po' elementFormDefault='qualified'><xs:element name='purchaseOrder'>"
        + "<xs:complexType><xs:sequence><xs:element name='id' type='xs:int'/><xs:element name='customer' type='xs:string'/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
    // The wrapped type is undefined, so whatever the definition holds comes from the four
    // annotations, not from a type shape.
    MetadataType edited = MetadataTypeProxy.proxying(MetadataFactory.undefined(), Map.of(
        FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_XML),
        OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA),
        PathAnnotation.class, new PathAnnotation("schemas/order.xsd"),
        ElementAnnotation.class, new ElementAnnotation("{http://example.com/po}purchaseOrder")));
    IMetadataTypeConverter converter = MetadataTypeConverters.getConverter(MetadataTypeFormat.APPLICATION_XML, MetadataTypeOrigin.SCHEMA).get();

    MetadataTypeDefinition definition = converter.toMetadataTypeDefinition(edited);

    // Exactly two entries are kept: the path annotation under location and the element annotation
    // under element.
    assertEquals(Map.of("location", "schemas/order.xsd", "element", "{http://example.com/po}purchaseOrder"),
                 definition.getAdditionalInformation());
    IMuleProject project = mock(IMuleProject.class);
    IFile file = mock(IFile.class);
    // The raw location is the only thing the mocked file answers, so the converter must load the
    // schema through it.
    when(file.getRawLocation()).thenReturn(new org.eclipse.core.runtime.Path(schema.toString()));
    // Static mocking replaces CoreUtils only until the try-with-resources closes it, after which
    // the real class applies again.
    try (MockedStatic<CoreUtils> core = mockStatic(CoreUtils.class)) {
      // The stub matches only this location string and this project, so the converter must pass
      // the stored location unchanged.
      core.when(() -> CoreUtils.getResource("schemas/order.xsd", project)).thenReturn(Optional.of(file));

      MetadataType read = converter.toMetadataType(project, definition);

      assertEquals(MetadataFormat.XML, read.getMetadataFormat());
      // The fields of purchaseOrder come out in schema sequence order.
      assertEquals(List.of("id", "customer"), fieldNames(read));
    }
  }

  /**
   * Fails with a ClassCastException if the read type is not an object type.
   */
  private static List<String> fieldNames(MetadataType type) {
    return ((ObjectType) type).getFields().stream().map(field -> field.getKey().getName().getLocalPart()).collect(Collectors.toList());
  }
}
