/*
 * Builds a small JSON object type with the id "order" and one field, then wraps it twice with
 * MetadataTypeProxy. It checks that the outer proxy still acts as the object type, shows
 * annotations from both layers and unwraps to the very same instance. A second test checks that
 * MetadataFactory.isUndefined sees the undefined type through a proxy and on the unknown event's
 * payload.
 */
package org.mule.tooling.client.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

/** A custom type stands for the type it wraps, with its own annotations first. */
class MetadataTypeProxyTest {

  @Test
  void aProxyAnswersAsItsTypeWithItsOwnAnnotationsFirst() {
    var builder = BaseTypeBuilder.create(MetadataFormat.JSON).objectType().id("order");
    builder.addField().key("id").value().stringType();
    ObjectType order = builder.build();

    // The proxy's own TypeIdAnnotation "custom-order" replaces the "order" id of the wrapped type,
    // as the type id assertion below shows.
    MetadataType proxy = MetadataTypeProxy.proxying(order, Map.<Class<? extends TypeAnnotation>, TypeAnnotation>of(
        TypeIdAnnotation.class, new TypeIdAnnotation("custom-order")));
    // A proxy over a proxy: the label added here and the type id from the inner layer must both be
    // visible.
    MetadataType relabelled = MetadataTypeProxy.proxying(proxy, Map.<Class<? extends TypeAnnotation>, TypeAnnotation>of(
        LabelAnnotation.class, new LabelAnnotation("Order")));

    assertTrue(relabelled instanceof ObjectType);
    assertEquals(order.getFields(), ((ObjectType) relabelled).getFields());
    assertEquals("custom-order", relabelled.getAnnotation(TypeIdAnnotation.class).get().getValue());
    assertEquals("Order", relabelled.getAnnotation(LabelAnnotation.class).get().getValue());
    // Unwrapping goes through both layers back to the original, and a plain type comes back as it
    // is.
    assertSame(order, MetadataTypeProxy.unwrapIfProxy(relabelled));
    assertSame(order, MetadataTypeProxy.unwrapIfProxy(order));
    // The helper hash ignores the proxy layers and their annotations, since the relabelled type
    // carries a different type id yet hashes the same.
    assertEquals(MetadataTypeHelper.hashCode(order), MetadataTypeHelper.hashCode(relabelled));
  }

  @Test
  void theUndefinedTypeIsKnownThroughItsProxies() {
    assertTrue(MetadataFactory.isUndefined(MetadataFactory.undefined()));
    // An empty annotation map still makes a proxy, and that proxy must still count as undefined.
    assertTrue(MetadataFactory.isUndefined(MetadataTypeProxy.proxying(MetadataFactory.undefined(), Map.of())));
    assertFalse(MetadataFactory.isUndefined(MetadataFactory.ERROR_TYPE));
    assertTrue(MetadataFactory.isUndefined(MetadataEvent.UNKNOWN_EVENT.getPayload()));
  }
}
