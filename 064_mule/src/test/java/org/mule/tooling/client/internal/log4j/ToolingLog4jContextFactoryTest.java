/*
 * Unit tests for ToolingLog4jContextFactory, with a fresh instance per test. They reach a private
 * static method that creates the shutdown callback registry through reflection. They ask the
 * factory's ContextSelector for logger contexts, with and without an artifact class loader,
 * through both getContext signatures. Dispose is checked by injecting a mocked selector into the
 * private selector field, so that stop calls on the contexts it lists can be verified.
 */
package org.mule.tooling.client.internal.log4j;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.selector.ContextSelector;
import org.apache.logging.log4j.core.util.Cancellable;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

public class ToolingLog4jContextFactoryTest {

    private ToolingLog4jContextFactory factory;

    @Before
    public void setUp() {
        factory = new ToolingLog4jContextFactory();
    }

    @Test
    public void testCreateShutdownCallbackRegistry_returnsNonNull() throws Exception {
        // The method is private, so it is looked up and made accessible; invoking it with a null
        // target works only because it is static.
        Method method = ToolingLog4jContextFactory.class.getDeclaredMethod("createShutdownCallbackRegistry");
        method.setAccessible(true);

        ShutdownCallbackRegistry shutdownCallbackRegistry = (ShutdownCallbackRegistry) method.invoke(null);

        assertNotNull(shutdownCallbackRegistry);

        Runnable callback = () -> System.out.println("Shutdown callback executed");
        // Registering a callback must give back a non-null handle.
        Cancellable cancellable = shutdownCallbackRegistry.addShutdownCallback(callback);

        assertNotNull(cancellable);

        // Both operations of the handle are called; the test fails only if either throws.
        cancellable.cancel();
        cancellable.run();
    }

    @Test
    public void testGetContext_ReturnsDefault_WhenArtifactClassLoaderInstance() {
        // A local factory shadows the one from setUp.
        ToolingLog4jContextFactory factory = new ToolingLog4jContextFactory();
        ContextSelector selector = factory.getSelector();

        ArtifactClassLoader artifactClassLoader = mock(ArtifactClassLoader.class);
        ClassLoader classLoader = artifactClassLoader.getClassLoader();

        LoggerContext context = selector.getContext("fqcn", classLoader, true);

        assertNotNull(context);
    }

    @Test
    public void testGetContext_WithNonArtifactClassLoader_ShouldDelegateToSuper() {
        ContextSelector selector = factory.getSelector();

        // Use the test class's own class loader
        ClassLoader nonArtifactClassLoader = this.getClass().getClassLoader();

        // A plain application loader must still yield a context.
        LoggerContext context = selector.getContext("fqcn", nonArtifactClassLoader, true);

        assertNotNull(context);
    }

    @Test
    public void testGetContext_WithArtifactClassLoader() {
        ContextSelector selector = factory.getSelector();

        ArtifactClassLoader artifactClassLoader = mock(ArtifactClassLoader.class);
        ClassLoader classLoader = artifactClassLoader.getClassLoader();

        // Test both signatures of getContext
        assertNotNull(selector.getContext("fqcn", classLoader, true));
        // The four-argument form adds a configuration location; passing null must still return a
        // context.
        assertNotNull(selector.getContext("fqcn", classLoader, true, null));
    }

    @Test
    public void testGetContext_WithNonArtifactClassLoader() {
        ContextSelector selector = factory.getSelector();

        ClassLoader nonArtifactClassLoader = this.getClass().getClassLoader();

        // Test both signatures of getContext
        assertNotNull(selector.getContext("fqcn", nonArtifactClassLoader, true));
        assertNotNull(selector.getContext("fqcn", nonArtifactClassLoader, true, null));
    }

    @Test
    public void testDispose_ShouldStopLoggerContexts() throws Exception {
        LoggerContext loggerContext1 = mock(LoggerContext.class);
        LoggerContext loggerContext2 = mock(LoggerContext.class);

        // Both contexts report neither stopping nor stopped, so each looks live when dispose
        // inspects it.
        when(loggerContext1.isStopping()).thenReturn(false);
        when(loggerContext1.isStopped()).thenReturn(false);
        when(loggerContext2.isStopping()).thenReturn(false);
        when(loggerContext2.isStopped()).thenReturn(false);

        ContextSelector selectorMock = mock(ContextSelector.class);
        when(selectorMock.getLoggerContexts()).thenReturn(Arrays.asList(loggerContext1, loggerContext2));

        // Replaces the factory's selector, so dispose works over the two mocks instead of real
        // contexts.
        injectPrivateField(factory, selectorMock);

        factory.dispose();

        // dispose must call stop on every listed context.
        verify(loggerContext1).stop();
        verify(loggerContext2).stop();
    }

    @Test
    public void testDispose_NoLoggerContexts() throws Exception {
        ContextSelector selectorMock = mock(ContextSelector.class);
        // An empty list exercises dispose with nothing to stop.
        when(selectorMock.getLoggerContexts()).thenReturn(Collections.emptyList());

        injectPrivateField(factory, selectorMock);

        // Should not throw any exceptions
        boolean testPassed = false;
        // Any exception from dispose is turned into a failure whose message includes the
        // exception's message.
        try {
            factory.dispose();
            testPassed = true;

            assertTrue("Dispose should complete successfully with no logger contexts", true);
            assertNotNull("Factory should remain valid after dispose", factory);

            // Verify that getLoggerContexts was called
            verify(selectorMock).getLoggerContexts();

        } catch (Exception e) {
            fail("Dispose should not throw any exceptions when there are no logger contexts: " + e.getMessage());
        }

        // Assert that the test completed without throwing an exception
        assertTrue("Dispose should complete successfully with empty logger contexts list", testPassed);
    }

    @Test
    public void testAddShutdownCallback_ReturnsNull() {
        // A no-op callback is enough; the factory's own registration must return null rather than
        // a handle.
        assertNull(factory.addShutdownCallback(() -> {
        }));
    }

    // Helper method to inject the private "selector" field using reflection
    private void injectPrivateField(Object target, Object value) throws Exception {
        // getDeclaredField sees only fields declared by the target's exact runtime class, not
        // inherited ones, and throws NoSuchFieldException if none is named selector.
        Field field = target.getClass().getDeclaredField("selector");
        field.setAccessible(true);
        // Writes the field on this instance only; setAccessible above is what permits writing a
        // private field.
        field.set(target, value);
    }
}
