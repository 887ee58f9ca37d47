/*
 * Builds a launch configuration tab whose content comes from contributions to the launch config
 * part extension point. At construction it reads every contribution and wraps each target child in
 * a holder with a level. It sorts the holders by level and keeps only the parts aimed at this
 * tab's id. Later tab callbacks such as createControl, initializeFrom, performApply, setDefaults
 * and dispose go to the kept parts in that order. Each part reports changes back through
 * propertyChange, which refreshes the dialog.
 */
package org.mule.tooling.ui.launchConfiguration.extensible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.MuleUIPlugin;

public abstract class ExtensibleLaunchConfigTab extends AbstractLaunchConfigurationTab implements IPropertyChangeListener {

  /**
   * Child element name; a contribution reaches a tab once for each such child.
   */
  private static final String CHILDREN_TARGET_LAUNCH_CONFIG_TAB = "targetLaunchConfigTab";

  private static final String ATTRIBUTE_TARGET_LAUNCH_CONFIG_ID = "id";

  /**
   * Level used when a target child has no level attribute.
   */
  private static final int DEFAULT_START_LEVEL = 10;

  private static final String ATTRIBUTE_LEVEL = "level";

  public static final String EXTENSION_POINT_ID_LAUNCH_CONFIG_PARTS = "org.mule.tooling.ui.launchconfigpart";

  /**
   * Parts for this tab only, in ascending level order; filled once by the constructor.
   */
  private List<LaunchConfigPartExtension> extensions;

  private String name;

  /**
   * Pairs one part with one target tab and level, so the same part can sit at different levels in
   * different tabs.
   */
  protected class LaunchConfigPartExtensionHolder implements Comparable<LaunchConfigPartExtensionHolder> {

    private final LaunchConfigPartExtension extensionObject;
    private final int extensionLevel;
    private final String targetLaunchConfigTabId;

    public LaunchConfigPartExtensionHolder(LaunchConfigPartExtension extensionObject, String targetLaunchConfigTabId,
        int extensionLevel) {
      this.extensionObject = extensionObject;
      this.targetLaunchConfigTabId = targetLaunchConfigTabId;
      this.extensionLevel = extensionLevel;
    }

    public LaunchConfigPartExtension getExtensionObject() {
      return extensionObject;
    }

    public int getExtensionLevel() {
      return extensionLevel;
    }

    public String getTargetLaunchConfigTabId() {
      return targetLaunchConfigTabId;
    }

    /**
     * Ascending by level: levels 5 and 10 give -5, so the level 5 part comes first.
     */
    @Override
    public int compareTo(LaunchConfigPartExtensionHolder other) {
      return this.getExtensionLevel() - other.getExtensionLevel();
    }
  }

  public ExtensibleLaunchConfigTab(String extensibleLaunchConfigTabId, String name) throws CoreException {
    this.name = name;
    extensions = new ArrayList<LaunchConfigPartExtension>();
    // Loading runs in the constructor, so the extension registry is read as each tab is created.
    loadLaunchConfigPartExtensions(extensibleLaunchConfigTabId);
  }

  private void loadLaunchConfigPartExtensions(String extensibleLaunchConfigTabId) throws CoreException {
    final List<LaunchConfigPartExtensionHolder> extensionPointObjects = getLaunchConfigPartExtensionHolders();

    // Collections.sort is stable, so parts with equal levels keep the registry's order.
    Collections.sort(extensionPointObjects);

    for (final LaunchConfigPartExtensionHolder holder : extensionPointObjects) {
      // A target with no id attribute gives null here, and equals then returns false, so that
      // holder is skipped.
      if (extensibleLaunchConfigTabId.equals(holder.getTargetLaunchConfigTabId())) {
        getExtensions().add(holder.getExtensionObject());
      }
    }
  }

  @Override
  public void createControl(Composite parent) {

    // Parts are created in this container before its layout is set, and each one gets grid data
    // that fills the width.
    final Composite container = new Composite(parent, SWT.NONE);

    for (final LaunchConfigPartExtension extension : getExtensions()) {
      final Control extensionContainer = extension.createControl(container);
      // The listener is set after the part's controls exist.
      extension.setPropertyChangeListener(this);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(extensionContainer);
    }

    GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(container);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(container);
    setControl(container);
  }

  /**
   * Returns holders for all tabs; the caller filters them by id.
   */
  protected List<LaunchConfigPartExtensionHolder> getLaunchConfigPartExtensionHolders() throws CoreException {
    final IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
        EXTENSION_POINT_ID_LAUNCH_CONFIG_PARTS);

    final List<LaunchConfigPartExtensionHolder> extensionObjects = new ArrayList<LaunchConfigPartExtensionHolder>();

    for (IConfigurationElement configurationElement : configurationElements) {
      try {
        // Each failure is logged and the loop goes on, so one broken contribution does not keep
        // the others from loading.
        doLoadExtensionObject(extensionObjects, configurationElement);
      } catch (Throwable e) {
        MuleUIPlugin.getDefault().logError("There was an error initializing a LaunchConfigPartExtension", e);
      }
    }
    return extensionObjects;
  }

  /**
   * One instance from the "class" attribute is shared by every holder built from this element.
   * With no target children the instance is created but nothing is added.
   */
  void doLoadExtensionObject(final List<LaunchConfigPartExtensionHolder> extensionObjects,
      IConfigurationElement configurationElement) throws CoreException {

    LaunchConfigPartExtension extensionObject = LaunchConfigPartExtension.class.cast(configurationElement
        .createExecutableExtension("class"));

    for (IConfigurationElement child : configurationElement.getChildren(CHILDREN_TARGET_LAUNCH_CONFIG_TAB)) {
      LaunchConfigPartExtensionHolder extensionHolder = new LaunchConfigPartExtensionHolder(extensionObject,
          getTargetLaunchConfigTabId(child), getExtensionLevel(child));
      // Holders are added one by one. If a later child has a bad level, the earlier holders stay
      // in the list.
      extensionObjects.add(extensionHolder);
    }
  }

  private String getTargetLaunchConfigTabId(IConfigurationElement element) {
    return element.getAttribute(ATTRIBUTE_TARGET_LAUNCH_CONFIG_ID);
  }

  /**
   * A missing level gives 10 and "3" gives 3. A value such as "high" becomes a CoreException,
   * which the caller logs.
   */
  private int getExtensionLevel(IConfigurationElement configurationElement) throws CoreException {
    try {
      final String attribute = configurationElement.getAttribute(ATTRIBUTE_LEVEL);

      if (attribute == null) {
        return DEFAULT_START_LEVEL;
      }

      final Integer integerValue = Integer.valueOf(attribute);
      return integerValue;
    } catch (NumberFormatException e) {
      throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.ui",
          "Trying to load a LaunchConfigPartExtension that provided a non-numeric level"));
    }
  }

  @Override
  public void initializeFrom(ILaunchConfiguration configuration) {
    // Parts are visited in level order, and the same order holds for performApply and setDefaults.
    for (LaunchConfigPartExtension extension : getExtensions()) {
      extension.initializeFrom(configuration);
    }
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    for (LaunchConfigPartExtension extension : getExtensions()) {
      extension.performApply(configuration);
    }
  }

  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    for (LaunchConfigPartExtension extension : getExtensions()) {
      extension.setDefaults(configuration);
    }
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Any part change makes the dialog re-read the tab state and refresh its buttons and messages.
    updateLaunchConfigurationDialog();
  }

  public List<LaunchConfigPartExtension> getExtensions() {
    // Returns the live list, so callers that add to it change what this tab drives.
    return extensions;
  }

  @Override
  public void dispose() {
    for (final LaunchConfigPartExtension extension : getExtensions()) {
      extension.dispose();
    }
  }
}
