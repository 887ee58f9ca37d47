/*
 * Exercises SetJvmAction's execute and undo on a launcher that is reached through a Manipulator
 * proxy. The JVM path and the installable-unit operand are passed in the parameters map. Each test
 * starts from a launcher whose JVM is old/bin/java under a temporary directory. The system
 * properties are cloned before each test and put back after it, because the action rewrites
 * eclipse.vm and eclipse.commands. The cases are a fresh install and its undo, an upgrade that
 * replaces the JVM only when its -vm entry names the bundled unit, and a missing or "null" jvm
 * parameter.
 */
package org.mule.tooling.jdk.touchpoints.setJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.provisional.frameworkadmin.LauncherData;
import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LauncherData, Manipulator and InstallableUnitOperand are internal p2 types, which the
 * restriction warning flags.
 */
@SuppressWarnings("restriction")
class SetJvmActionTest {

    @TempDir
    File dir;

    private Properties saved;
    private LauncherData launcher;
    private Map<String, Object> parameters;

    @BeforeEach
    void setUp() {
        // A clone, so that setProperty calls during a test do not alter the copy that restore()
        // puts back.
        saved = (Properties) System.getProperties().clone();
        launcher = new LauncherData(null, null, null, null);
        launcher.setJvm(new File(dir, "old/bin/java"));
        // The proxy answers getLauncherData with the shared launcher and null for every other
        // method, so the action's JVM change lands where the assertions read it.
        Manipulator manipulator = (Manipulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Manipulator.class},
                (proxy, method, args) -> "getLauncherData".equals(method.getName()) ? launcher : null);
        parameters = new HashMap<>();
        parameters.put("manipulator", manipulator);
    }

    @AfterEach
    void restore() {
        System.setProperties(saved);
    }

    /**
     * Every unit built here has the bundled JDK id; only the version differs between the two sides
     * of an operand.
     */
    private static IInstallableUnit unit(String version) {
        InstallableUnitDescription description = new InstallableUnitDescription();
        description.setId("org.mule.tooling.jdk.linux.x86_64");
        description.setVersion(Version.create(version));
        return MetadataFactory.createInstallableUnit(description);
    }

    @Test
    void installSetsTheLauncherJvmAndTheVmCommandLineAndUndoRestoresIt() {
        File jdk = new File(dir, "org.mule.tooling.jdk.linux.x86_64/bin/java");
        // The -vm entry sits between other arguments, to show that only the line after -vm is
        // rewritten.
        System.setProperty("eclipse.commands", "-os\nlinux\n-vm\n/usr/bin/java\n-exit");
        parameters.put("jvm", jdk.getPath());
        // With no unit on the first side, the operand is an install rather than an upgrade.
        parameters.put("operand", new InstallableUnitOperand(null, unit("17.0.0")));

        SetJvmAction action = new SetJvmAction();
        assertTrue(action.execute(parameters).isOK());
        assertEquals(jdk, launcher.getJvm());
        assertEquals(jdk.getAbsolutePath(), System.getProperty("eclipse.vm"));
        // The path after -vm becomes the absolute path of the new JVM, and every other line is
        // unchanged.
        assertEquals("-os\nlinux\n-vm\n" + jdk.getAbsolutePath() + "\n-exit", System.getProperty("eclipse.commands"));

        // Undo is called on the same action instance and brings back the JVM the launcher had
        // before execute.
        assertTrue(action.undo(parameters).isOK());
        assertEquals(new File(dir, "old/bin/java"), launcher.getJvm());
    }

    @Test
    void upgradeKeepsAJvmTheUserChoseButReplacesTheBundledOne() {
        parameters.put("jvm", new File(dir, "new/bin/java").getPath());
        // Both sides carry the bundled id, so this is an upgrade from 17.0.0 to 17.0.1.
        parameters.put("operand", new InstallableUnitOperand(unit("17.0.0"), unit("17.0.1")));

        // A -vm path outside a folder named after the bundled unit counts as the user's choice, so
        // the launcher keeps old/bin/java.
        System.setProperty("eclipse.commands", "-vm\n/opt/custom/bin/java");
        assertTrue(new SetJvmAction().execute(parameters).isOK());
        assertEquals(new File(dir, "old/bin/java"), launcher.getJvm());

        // A -vm path under the bundled unit's folder is replaced with the new JVM.
        System.setProperty("eclipse.commands", "-vm\n/studio/plugins/org.mule.tooling.jdk.linux.x86_64/bin/java");
        assertTrue(new SetJvmAction().execute(parameters).isOK());
        assertEquals(new File(dir, "new/bin/java"), launcher.getJvm());
    }

    @Test
    void missingJvmIsAnErrorAndNullClearsTheLauncherJvm() {
        // With no jvm entry at all, the action returns an ERROR status.
        assertEquals(IStatus.ERROR, new SetJvmAction().execute(parameters).getSeverity());
        // The text "null" is read as a request to clear the launcher's JVM.
        parameters.put("jvm", "null");
        assertTrue(new SetJvmAction().execute(parameters).isOK());
        assertNull(launcher.getJvm());
    }
}
