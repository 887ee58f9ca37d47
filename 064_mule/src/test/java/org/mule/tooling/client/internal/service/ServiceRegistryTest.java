/*
 * Builds a ServiceRegistry from one service that implements two expression language contracts and
 * Stoppable, then looks it up by each contract. Both lookups are expected to return the same
 * instance, and the APIkit metadata lookup, a contract it does not implement, returns null. After
 * dispose the service is expected to be stopped and lookups to return null.
 */
package org.mule.tooling.client.internal.service;

import static java.util.Collections.emptySet;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.el.DataFormat;
import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.service.Service;

/**
 * The services the client found are looked up by the contract they implement; one no service implements gives
 * nothing; disposing the registry stops them.
 */
class ServiceRegistryTest {

  @Test
  void servicesAreFoundByContractAndStoppedOnDispose() {
    ExpressionLanguageService weave = new ExpressionLanguageService();
    ServiceRegistry registry = new ServiceRegistry(singletonList(weave));

    assertSame(weave, registry.getExpressionLanguageMetadataService());
    assertSame(weave, registry.getExpressionLanguageCapabilitiesService());
    assertNull(registry.getApikitMetadataService());

    registry.dispose();
    assertTrue(weave.stopped);
    assertNull(registry.getExpressionLanguageMetadataService());
  }

  /**
   * Implements both the metadata and the capabilities contracts, so one instance answers two
   * registry lookups, and stop records its call in stopped.
   */
  private static class ExpressionLanguageService
      implements Service, ExpressionLanguageMetadataService, ExpressionLanguageCapabilitiesService, Stoppable {

    /**
     * Set only by stop(), and read by the test after dispose.
     */
    private boolean stopped;

    @Override
    public String getName() {
      return "expression language";
    }

    @Override
    public MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback) {
      return null;
    }

    @Override
    public Set<DataFormat> getSupportedDataFormats() {
      return emptySet();
    }

    @Override
    public void stop() {
      stopped = true;
    }
  }
}
