package org.mule.tooling.jdk.core;

import java.util.Hashtable;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;

/**
 * Sets the workspace's Java compiler compliance (with its source and target levels) to the Java
 * version of the given JRE.
 */
public class CompilerComplianceUpdater {

    public void updateCompliance(IVMInstall vm) {
        if (!(vm instanceof IVMInstall2)) {
            return;
        }
        String javaVersion = ((IVMInstall2) vm).getJavaVersion();
        if (javaVersion == null) {
            return;
        }
        // "1.8.0_392" gives "1.8", "17.0.9" gives "17"
        String[] parts = javaVersion.split("[._+-]");
        String compliance = "1".equals(parts[0]) && parts.length > 1 ? "1." + parts[1] : parts[0];
        if (!JavaCore.isSupportedJavaVersion(compliance)) {
            return;
        }
        Hashtable<String, String> options = JavaCore.getOptions();
        JavaCore.setComplianceOptions(compliance, options);
        JavaCore.setOptions(options);
    }
}
