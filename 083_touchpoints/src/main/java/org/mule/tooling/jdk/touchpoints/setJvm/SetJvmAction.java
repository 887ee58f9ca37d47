/*
 * A p2 provisioning action that points the launcher data's JVM at the path in the "jvm" parameter,
 * and saves the old path in the memento so that undo can put it back. On a fresh install execute
 * always sets the JVM; on an upgrade it does so only when the VM named in the running
 * "eclipse.commands" property contains the bundled JDK's name. Whenever a JVM file is set or
 * restored, the "eclipse.vm" and "eclipse.commands" system properties are rewritten to its
 * canonical path. A small helper finds the "-vm" entry in the newline-separated command string and
 * replaces its value.
 */
package org.mule.tooling.jdk.touchpoints.setJvm;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.touchpoint.eclipse.Util;
import org.eclipse.equinox.internal.p2.touchpoint.eclipse.actions.Messages;
import org.eclipse.equinox.internal.provisional.frameworkadmin.LauncherData;
import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.osgi.util.NLS;
import org.mule.tooling.jdk.touchpoints.TouchpointParameterConstants;
import org.mule.tooling.jdk.touchpoints.TouchpointsActivator;

/**
 * A provisioning action used to set the JVM running by the Eclipse Application
 * 
 */
public class SetJvmAction extends ProvisioningAction {
	private static final String JDK_BUNDLE_NAME = "org.mule.tooling.jdk";
	public static final String ID = "setJvm";

	public IStatus execute(Map<String, Object> parameters) {
		// A missing "jvm" parameter gives an error status. The literal string "null" is accepted
		// here and clears the JVM later, in doSetJvm.
		String jvmArg = (String) parameters.get("jvm");
		if (jvmArg == null)
			return Util.createError(NLS.bind(Messages.parameter_not_set, "jvm", ID));
		Manipulator manipulator = (Manipulator) parameters.get("manipulator");
		LauncherData launcherData = manipulator.getLauncherData();

		// Read before any change so that doSetJvm can save it for undo.
		File previous = launcherData.getJvm();
		if (shouldUpdateJvm(parameters)) {
			doSetJvm(parameters, jvmArg, launcherData, previous);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(Map<String, Object> parameters) {
		return doUndo(parameters);
	}

    /**
     * An operand whose first unit is non-null replaces an installed unit, so it counts as an
     * upgrade. Any other operand, or no operand at all, counts as a fresh install.
     */
    private boolean isUpgrade(Map<String, Object> parameters) {
        boolean isUpgrade = false;
        final Object operand = parameters.get(TouchpointParameterConstants.OPERAND);
        if (operand instanceof InstallableUnitOperand) {
            isUpgrade = ((InstallableUnitOperand)operand).first() != null;
        }

        return isUpgrade;
    }

    private boolean shouldUpdateJvm(final Map<String, Object> parameters) {
		// Example: on an upgrade where the running VM path contains "org.mule.tooling.jdk", the
		// JVM is updated. On an upgrade where the VM is elsewhere, or where eclipse.commands has
		// no -vm entry, the JVM is left as it is.
		if (!isUpgrade(parameters) || isOldVersion(getRunningJvmParam())) {
	        return true;
        }

		//Upgrade while the running JVM is not the bundled JDK
		return false;
    }

    private String getRunningJvmParam() {
        final String eclipseCommands = System.getProperty("eclipse.commands");
    	if (eclipseCommands != null) {
            EclipseCommandsVM vm = new EclipseCommandsVM(eclipseCommands);
            if (vm.hasVM()) {
                return vm.getVM();
            }
    	}
	    return null;
    }

	private boolean isOldVersion(final String previous) {
		TouchpointsActivator.debug(() -> "Old JDK: " + previous);
		if (previous != null && previous.contains(JDK_BUNDLE_NAME)) {
            return true;
        }
        return false;
    }

    private void doSetJvm(final Map<String, Object> parameters, final String jvmArg, final LauncherData launcherData, final File previous) {
		// The string "null" clears the JVM setting. The previous path, or null if none was set, is
		// recorded before the launcher data changes.
		File jvm = "null".equals(jvmArg) ? null : new File(jvmArg);
        getMemento().put("previousValue", previous == null ? null : previous.getPath());
        launcherData.setJvm(jvm);
        if (jvm != null) {
			adjustWorkbenchSystemProperties(jvm);
        }
    }

    private IStatus doUndo(final Map<String, Object> parameters) {
        IStatus undoStatus = Status.OK_STATUS;
		TouchpointsActivator.debug(() -> "Undoing JDK installation...");
		String jvmArg = (String) parameters.get("jvm");
        if (jvmArg == null) {
            undoStatus = Util.createError(NLS.bind(Messages.parameter_not_set, "jvm", ID));
        } else {
            // This restores the value that doSetJvm stored. If execute skipped the update, nothing
            // was stored, so the JVM is set to null.
            String previous = (String) getMemento().get("previousValue");
            Manipulator manipulator = (Manipulator) parameters.get("manipulator");
            LauncherData launcherData = manipulator.getLauncherData();
            File jvm = previous == null ? null : new File(previous);
            System.out.println("Undo: setting jvm " + (jvm == null ? null : jvm.getAbsolutePath()));
            launcherData.setJvm(jvm);
            if (jvm != null) {
				adjustWorkbenchSystemProperties(jvm);
            }
        }
        return undoStatus;
    }

	/**
	 * Nothing happens unless eclipse.commands exists. When it does, eclipse.vm is updated even if
	 * the commands have no -vm entry. If the canonical path cannot be resolved, both properties
	 * stay unchanged.
	 */
	private static void adjustWorkbenchSystemProperties(File jvm) {
		try {
			final String eclipseCommands = System.getProperty("eclipse.commands");
			if (eclipseCommands != null) {
				String fullPath = jvm.getCanonicalPath();
				System.setProperty("eclipse.vm", fullPath);
				EclipseCommandsVM vm = new EclipseCommandsVM(eclipseCommands);
				if (vm.hasVM()) {
					vm.replaceVM(fullPath);
					System.setProperty("eclipse.commands", vm.getEclipseCommands());
				}
			}
		} catch (IOException e) {
			// Ignored; the system properties are left unchanged
		}
	}

	/**
	 * Wraps one eclipse.commands string. index1 is where "-vm" first occurs. index2 is the newline
	 * that ends the value after "-vm\n", or -1 when that value runs to the end of the string.
	 */
	private static class EclipseCommandsVM {

		private static final String VM_ARG = "-vm";
		private static final char NEW_LINE = '\n';
		public static final String VM_WITH_LINE_FEED = VM_ARG + NEW_LINE;
		private int index1;
		private int index2;
		private String eclipseCommands;

		public EclipseCommandsVM(String eclipseCommands) {
			index1 = index2 = -1;
			this.eclipseCommands = eclipseCommands;
			index1 = eclipseCommands.indexOf(VM_ARG);
			if (index1 != -1) {
				// The search starts just past "-vm\n". Example: for "-os\nlinux\n-vm\n/j/bin\n-x",
				// index1 is 10, the value starts at 14, index2 is 20, and getVM returns "/j/bin".
				index2 = eclipseCommands.indexOf(NEW_LINE, index1 + VM_WITH_LINE_FEED.length());
			}
		}

		public int getIndex1() {
			return index1;
		}

		public int getIndex2() {
			return index2;
		}

		public boolean hasVM() {
			if (index1 != -1) {
				return true;
			}
			return false;
		}

		public String getVM() {
			if (getIndex2() != -1) {
				return eclipseCommands.substring(getIndex1() + VM_WITH_LINE_FEED.length(), getIndex2());
			} else {
				return eclipseCommands.substring(getIndex1() + VM_WITH_LINE_FEED.length());
			}
		}

		public void replaceVM(String vm) {
			if (getIndex2() == -1) {
				// Swaps in the new value and keeps the text from index2, including its newline,
				// onwards. index1 and index2 are not recomputed against the new string.
				eclipseCommands = eclipseCommands.substring(0, getIndex1()) + VM_WITH_LINE_FEED + vm;
			} else {
				String tmp = eclipseCommands.substring(0, getIndex1()) + VM_WITH_LINE_FEED + vm;
				eclipseCommands = tmp + eclipseCommands.substring(getIndex2());
			}
		}

		public String getEclipseCommands() {
			return eclipseCommands;
		}
	}
}
