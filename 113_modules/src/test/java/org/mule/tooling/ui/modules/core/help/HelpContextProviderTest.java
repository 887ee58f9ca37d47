package org.mule.tooling.ui.modules.core.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.help.IContext;
import org.eclipse.help.IContext2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContext;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedDefinition;

/**
 * The help system asks this plug-in's context provider for a node's context: the id names the node definition
 * (underscores for dots), looked up as a global, then a nested element, then a plain definition.
 */
class HelpContextProviderTest {

  private static final String PLUGIN = "org.mule.tooling.ui.modules.core";

  private final IMuleModuleManager modules = mock(IMuleModuleManager.class);
  private StudioDesignContext designContext;

  @BeforeEach
  void project() {
    IMuleProject project = mock(IMuleProject.class);
    when(project.getModuleManager()).thenReturn(modules);
    designContext = MuleCorePlugin.createLocalThreadDesignContext(project, EditingScope.APP);
  }

  @AfterEach
  void dispose() {
    designContext.dispose();
  }

  @Test
  void contextOfANodeLinksItsReferencePageByCategoryAndName() {
    ContainerDefinition flow = new ContainerDefinition();
    flow.setName("Flow");
    flow.setCategoryId("scopes");
    flow.setDescription("Processes a message");
    when(modules.getDefinition("core.flow", false)).thenReturn(flow);
    NestedDefinition property = new NestedDefinition();
    property.setName("Property");
    property.setCategoryId("nested");
    when(modules.getNestedDefinition("core.property")).thenReturn(property);

    IContext2 context = (IContext2) new HelpContextProvider().getContext(PLUGIN + "/core_flow", null);

    assertEquals("Flow", context.getTitle());
    assertEquals("Processes a message", context.getText());
    assertEquals(PLUGIN + "/help/scopes/Flow.html", context.getRelatedTopics()[0].getHref());
    // a nested element is found before a plain definition of the same id
    IContext nested = new HelpContextProvider().getContext(PLUGIN + "/core_property", null);
    assertEquals(PLUGIN + "/help/nested/Property.html", nested.getRelatedTopics()[0].getHref());
    // an id that names no definition has no context
    assertNull(new HelpContextProvider().getContext(PLUGIN + "/core_unknown", null));
  }
}
