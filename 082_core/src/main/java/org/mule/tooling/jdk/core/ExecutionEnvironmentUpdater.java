/*
 * Makes a given VM install the default for a Java execution environment. The two public entry
 * points fix the environment id to JavaSE-17 or JavaSE-1.8, and both go through one private
 * helper. That helper looks the environment up in the shared JDT environments manager and sets its
 * default VM there.
 */
package org.mule.tooling.jdk.core;

import org.eclipse.jdt.internal.launching.environments.EnvironmentsManager;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.environments.IExecutionEnvironment;
import org.eclipse.jdt.launching.environments.IExecutionEnvironmentsManager;

public class ExecutionEnvironmentUpdater {
    private static final String JAVA_SE_17_EE_ID = "JavaSE-17";
    private static final String JAVA_SE_1_8_EE_ID = "JavaSE-1.8";

    public void updateJDK17DefaultEE(IVMInstall vm) {
        updateJDKDefaultEE(vm, JAVA_SE_17_EE_ID);
    }

    public void updateJDK8DefaultEE(IVMInstall vm) {
        updateJDKDefaultEE(vm, JAVA_SE_1_8_EE_ID);
    }

    /**
     * The environment is looked up by id on each call, so the id must be one the manager knows.
     */
    private void updateJDKDefaultEE(IVMInstall vm, String eeId) {
        IExecutionEnvironmentsManager manager = EnvironmentsManager.getDefault();
        IExecutionEnvironment environment = manager.getEnvironment(eeId);
        environment.setDefaultVM(vm);
    }
}
