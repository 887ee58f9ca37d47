/*
 * Checks ExtensionModelTargetVersionMediator, which wraps a MuleRuntimeExtensionModelProvider. For
 * a target runtime version, it returns the extension model without the operations whose
 * since-version is newer than that target. Operations without a SinceMuleVersionModelProperty are
 * kept. The test runs the same stubbed delegate against a 4.2.2 target and a 4.3.0-rc target.
 */
package org.mule.tooling.client.internal;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.operation.ExecutionType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.property.SinceMuleVersionModelProperty;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/**
 * For an older target runtime, an extension's components newer than the target are hidden; the version compares
 * without its suffix.
 */
class TargetVersionFilteringTest {

  @Test
  void hidesOperationsNewerThanTheTargetRuntime() {
    ArtifactDescriptor plugin = ArtifactDescriptor.newBuilder().withGroupId("org.example").withArtifactId("demo")
        .withVersion("1.0.0").build();
    MuleRuntimeExtensionModelProvider delegate = mock(MuleRuntimeExtensionModelProvider.class);
    // With no runtime extension models, only the plug-in's model is in play.
    when(delegate.getRuntimeExtensionModels()).thenReturn(emptyList());
    // old has no version property, while since43 carries 4.3.0.
    when(delegate.getExtensionModel(plugin)).thenReturn(Optional.of(extension(operation("old", null), operation("since43", "4.3.0"))));

    // Target 4.2.2 is below 4.3.0, so since43 is dropped and only old remains.
    assertEquals(asList("old"), operationNames(new ExtensionModelTargetVersionMediator(new MuleVersion("4.2.2"), delegate),
                                               plugin));
    // 4.3.0-rc compared without its suffix equals 4.3.0, which is not newer, so both operations
    // stay, in declared order.
    assertEquals(asList("old", "since43"),
                 operationNames(new ExtensionModelTargetVersionMediator(new MuleVersion("4.3.0-rc"), delegate), plugin));
  }

  /**
   * Names of the mediated model's operations in list order; get() throws if the mediator returns
   * empty.
   */
  private static java.util.List<String> operationNames(ExtensionModelTargetVersionMediator mediator, ArtifactDescriptor plugin) {
    return mediator.getExtensionModel(plugin).get().getOperationModels().stream().map(OperationModel::getName).collect(toList());
  }

  /**
   * Extension demo holding the given operations, with an XmlDslModel and every other part empty.
   */
  private static ExtensionModel extension(OperationModel... operations) {
    return new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, emptyList(), asList(operations),
                                       emptyList(), emptyList(), emptyList(), emptyList(), null, new XmlDslModel("demo", "demo"),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), null);
  }

  private static OperationModel operation(String name, String since) {
    // A null since gives an empty property set, so the operation has no version limit.
    java.util.Set<ModelProperty> properties =
        since == null ? Collections.emptySet() : singleton(new SinceMuleVersionModelProperty(since));
    return new ImmutableOperationModel(name, "", emptyList(), emptyList(), null, null, false, ExecutionType.CPU_LITE, false, false,
                                       false, null, emptySet(), null, ComponentVisibility.PUBLIC, properties, emptySet(), null, null,
                                       emptySet());
  }
}
