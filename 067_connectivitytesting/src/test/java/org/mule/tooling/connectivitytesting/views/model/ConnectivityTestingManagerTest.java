/*
 * Drives the shared connectivity manager against a mocked project whose configurations cache is
 * stubbed per test. The tests cover listing, where each configuration becomes an item and the
 * external ones read-only, and children, where only connector-category globals are kept. They also
 * cover add and remove notification. Each test relies on a fixed order: an event bus exists before
 * the manager is used, a design context and a static mock of the flow utilities are open while the
 * project is set, and all three are released afterwards. Releasing them keeps the singleton
 * manager and thread state clean for the next test.
 */
package org.mule.tooling.connectivitytesting.views.model;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mule.tooling.connectivitytesting.views.ConnectorViewerFilter;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContext;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * The Connections Explorer's content as its tree asks for it: the project's configurations (the imported ones
 * read-only), each with its connector global elements as children, and the manager's add and remove events.
 */
class ConnectivityTestingManagerTest {

  /**
   * Deep stubs let the chained project, Java project and workspace project calls be stubbed in one
   * line each.
   */
  private final IMuleProject project = mock(IMuleProject.class, RETURNS_DEEP_STUBS);
  private final IMuleConfigurationsCache cache = mock(IMuleConfigurationsCache.class);
  private ConnectivityTestingManager manager;
  private MockedStatic<MessageFlowUtils> flowUtils;
  private StudioDesignContext designContext;

  /**
   * The manager listens on the studio's event bus: outside the platform the utilities plug-in is not started, so the
   * test gives it an instance and a plain bus, as 051's tests do.
   */
  @BeforeAll
  static void eventBus() throws Exception {
    // The bus is installed only when none exists, so one already started by the platform or an
    // earlier test class is kept. The plug-in's static instance and its bus field are private,
    // hence the reflection.
    if (UtilsPlugin.getEventBus() == null) {
      Field instance = UtilsPlugin.class.getDeclaredField("instance");
      instance.setAccessible(true);
      UtilsPlugin plugin = new UtilsPlugin();
      Field bus = UtilsPlugin.class.getDeclaredField("eventBus");
      bus.setAccessible(true);
      bus.set(plugin, new EventBus());
      instance.set(null, plugin);
    }
  }

  @BeforeEach
  void project() {
    // The manager is a singleton shared by every test, which is why its project is reset to null
    // and listeners are removed after use.
    manager = ConnectivityTestingManager.getManager();
    when(project.getJavaProject().getProject().isAccessible()).thenReturn(true);
    when(project.getJavaProject().getProject().exists()).thenReturn(true);
    when(project.getConfigurationsCache()).thenReturn(cache);
    // The local thread design context is paired with the dispose call after each test, so no
    // context leaks to the next one on this thread.
    designContext = MuleCorePlugin.createLocalThreadDesignContext(project, EditingScope.APP);
    // no flow editor is open: the configurations come from the project's cache alone
    flowUtils = mockStatic(MessageFlowUtils.class, CALLS_REAL_METHODS);
    flowUtils.when(MessageFlowUtils::getFlowEditorFromActivePage).thenReturn(null);
    manager.setMuleProject(project);
  }

  @AfterEach
  void dispose() {
    // Static mocks are bound to the thread and must be closed, or the next mockStatic of the same
    // class on this thread fails.
    flowUtils.close();
    designContext.dispose();
    manager.setMuleProject(null);
  }

  @Test
  void configurationsAreListedWithTheirConnectorsAsChildren() throws Exception {
    MuleConfiguration orders = configuration("orders");
    GlobalElement ftp = global("FTP", Category.GLOBAL_CONNECTORS);
    orders.getGlobalEntries().add(ftp);
    // A transformer-category global, which does not count as a connector and so must not appear
    // among the children.
    orders.getGlobalEntries().add(global("Properties", Category.GLOBAL_TRANSFORMERS));
    MuleConfiguration shared = configuration("shared");
    when(cache.getConfigurations()).thenReturn(asList(orders, shared));
    // The shared configuration appears both in the project's list and in the external list, which
    // is what makes it read-only and names it with the " (imported)" suffix.
    when(cache.getExternalConfigurations()).thenReturn(singletonList(shared));

    IConnectableItem[] configurations = manager.getConnectables();

    assertEquals(2, configurations.length);
    assertEquals("orders", configurations[0].retrieveDocName());
    assertEquals("shared (imported)", configurations[1].retrieveDocName());
    assertTrue(configurations[1].isReadOnly());
    Object[] connectors = manager.getChildren(configurations[0]);
    assertEquals(1, connectors.length);
    MessageFlowNodeItem connector = (MessageFlowNodeItem) connectors[0];
    assertSame(ftp, connector.getMessageFlowNode());
    assertSame(orders, connector.getMuleConfiguration());
    // A connector item is a leaf: asking for its children gives an empty array, not null.
    assertEquals(0, manager.getChildren(connector).length);
    // the view's filter keeps configurations and connectors
    ConnectorViewerFilter filter = new ConnectorViewerFilter();
    assertTrue(filter.select(null, null, configurations[0]));
    assertTrue(filter.select(null, null, connector));
    // A node whose global is in the transformer category is rejected, so the filter keys on
    // category, not on item type alone.
    assertFalse(filter.select(null, null,
        new MessageFlowNodeItem(ConnectableItemType.MESSAGE_FLOW_NODE, global("Properties", Category.GLOBAL_TRANSFORMERS))));
  }

  @Test
  void withoutAnAccessibleProjectNothingIsListed() {
    // Overrides the accessible stub from the per-test setup; with an inaccessible project both
    // queries give empty arrays rather than failing.
    when(project.getJavaProject().getProject().isAccessible()).thenReturn(false);

    assertEquals(0, manager.getConnectables().length);
    assertEquals(0, manager.getAllConnectors().length);
  }

  @Test
  void addingAndRemovingTellTheListenersOnlyWhatChanged() throws Exception {
    MuleConfiguration orders = configuration("orders");
    when(cache.getConfigurations()).thenReturn(singletonList(orders));
    when(cache.getExternalConfigurations()).thenReturn(new ArrayList<>());
    List<ConnectivityTestingManagerEvent> events = new ArrayList<>();
    ConnectivityTestingManagerListener listener = events::add;
    manager.addConnectablesManagerListener(listener);
    // The same listener is registered twice, yet only two events arrive in all, so a duplicate
    // registration does not double the notifications.
    manager.addConnectablesManagerListener(listener);
    try {
      // Listing first makes the manager know "orders", so adding it again below produces nothing
      // for it.
      manager.getConnectables();
      MuleConfiguration billing = configuration("billing");

      // Of the three objects only "billing" is new; "orders" is already known and the string is
      // not a configuration, so the add event holds one item.
      manager.addConnectables(new Object[] {orders, billing, "neither"});
      // Removing an unknown configuration contributes nothing, and removing null on the next line
      // fires no event at all.
      manager.removeConnectables(new Object[] {billing, configuration("unknown")});
      manager.removeConnectables(null);

      assertEquals(2, events.size());
      // assertArrayEquals compares with equals, so a freshly built item around the same
      // configuration matches the one the manager sent.
      assertArrayEquals(new IConnectableItem[] {new MuleConfigurationItem(ConnectableItemType.MULE_CONFIGURATION, billing)},
          events.get(0).getItemsAdded());
      assertEquals(0, events.get(0).getItemsRemoved().length);
      assertEquals(billing, events.get(1).getItemsRemoved()[0].getMuleConfiguration());
    } finally {
      // Removed in finally because the singleton manager would otherwise keep notifying this list
      // in later tests.
      manager.removeConnectablesManagerListener(listener);
    }
  }

  /**
   * Builds a configuration from a bare root element in the core namespace; it has no globals until
   * a test adds them.
   */
  private static MuleConfiguration configuration(String name) throws Exception {
    MuleConfiguration configuration = new MuleConfiguration(
        DOMFactory.from(DocumentHelper.parseText("<mule xmlns=\"http://www.garletia.org/schema/mule/core\"/>")));
    configuration.setName(name);
    return configuration;
  }

  /**
   * The definition's category decides whether the global counts as a connector; its id and the
   * element's type are made the same so the two stay linked.
   */
  private static GlobalElement global(String name, Category category) {
    GlobalDefinition definition = new GlobalDefinition();
    definition.setId("http://www.garletia.org/schema/mule/test/" + name);
    definition.setCategoryId(category.getCategoryString());
    GlobalElement global = new GlobalElement(null);
    global.setType(definition.getId());
    global.setDefinition(definition);
    global.setName(name);
    return global;
  }
}
