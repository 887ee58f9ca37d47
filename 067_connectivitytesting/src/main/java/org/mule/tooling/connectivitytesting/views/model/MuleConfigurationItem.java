/*
 * Wraps one Mule configuration as a top-level entry, with a read-only flag set at construction.
 * The manager sets that flag for external configurations. Equality and hash code follow the
 * wrapped configuration, so removeConnectables can match a list entry through another item that
 * wraps the same configuration. The document name marks read-only entries as imported.
 */
package org.mule.tooling.connectivitytesting.views.model;

import org.eclipse.core.runtime.Platform;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MuleConfigurationItem
	  implements IConnectableItem
  {
	private static final String EXTERNAL_ELEMENT_LABEL = " (imported)";
	private ConnectableItemType type;

	private MuleConfiguration muleConfiguration;
	private String name;
	private final boolean readOnly;

	public MuleConfigurationItem(ConnectableItemType type, MuleConfiguration obj)
	  {
		// The two-argument form always builds an item that is not read-only.
		this(type, obj, false);
	  }

	public MuleConfigurationItem(ConnectableItemType type, MuleConfiguration obj, boolean readOnly) {
		this.type = type;
		this.readOnly = readOnly;
		setMuleConfiguration(obj);
	  }

	public String getName()
	  {
		// On first use the name is copied from the configuration and kept, so later renames show
		// only through setName.
		if (this.name == null) {
		  this.name = getMuleConfiguration().getName();
		}
		return this.name;
	  }

	public void setName(String newName) {
		this.name = newName;
	  }

	public boolean isConnectableFor(Object obj)
	  {
		return getMuleConfiguration().equals(obj);
	  }

	public ConnectableItemType getType()
	  {
		return this.type;
	  }

	public boolean equals(Object obj)
	  {
		// Two items are equal when they wrap equal configurations, whatever their names or
		// read-only flags.
		return ((this == obj) || ((obj instanceof MuleConfigurationItem)) && (getMuleConfiguration()
				      .equals(((MuleConfigurationItem)obj).getMuleConfiguration())));
	  }

	public int hashCode()
	  {
		return getMuleConfiguration().hashCode();
	  }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter)
	{
	  if (adapter.isInstance(getMuleConfiguration())) {
		return getMuleConfiguration();
	  }
	  return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	  /**
	   * Configuration items are always top level: getParent returns null and setParent ignores its
	   * argument.
	   */
	  public IConnectableItem getParent()
	  {
		return null;
	  }

	  public void setParent(IConnectableItem parent)
	  {
	  }

	  public void setMuleConfiguration(MuleConfiguration muleConfiguration) {
		this.muleConfiguration = muleConfiguration;
	  }

	  public MuleConfiguration getMuleConfiguration() {
		return this.muleConfiguration;
	  }

	  public String retrieveDocName()
	  {
		// A read-only item named main shows as "main (imported)"; any other item shows just its
		// name.
		return getName() + (isReadOnly() ? " (imported)" : "");
	  }

	  public boolean isReadOnly() {
		return readOnly;
	  }
  }
