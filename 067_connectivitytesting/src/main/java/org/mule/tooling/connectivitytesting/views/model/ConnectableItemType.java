/*
 * Defines the two kinds of connectable item. Each kind has an id, a display name and an ordinal
 * that sets sort order, and each can wrap a matching model object in an IConnectableItem. The
 * manager tries the kinds in getTypes order and keeps the first non-null result.
 */
package org.mule.tooling.connectivitytesting.views.model;

import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public abstract class ConnectableItemType implements Comparable<ConnectableItemType>
{
	private final String id;
	private final String printName;
	private final int ordinal;

	/**
	 * The constructor is private, so the two anonymous subclasses below are the only instances.
	 */
	private ConnectableItemType(String id, String name, int position) {
		this.id = id;
		this.ordinal = position;
		this.printName = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.printName;
	}

	/**
	 * Returns null when obj is not the kind this type wraps, which lets callers try every type in
	 * turn.
	 */
	public abstract IConnectableItem newConnectable(Object obj);

	/**
	 * Sorts by ordinal, so MULE_CONFIGURATION (0) comes before MESSAGE_FLOW_NODE (1).
	 */
	public int compareTo(ConnectableItemType other) {
		return this.ordinal - other.ordinal;
	}

	public static final ConnectableItemType MULE_CONFIGURATION = new ConnectableItemType("Mule_Configuration", "Mule Configuration", 0) {
		public IConnectableItem newConnectable(Object obj) {
			if (!(obj instanceof MuleConfiguration)) {
				return null;
			}
			MuleConfiguration config = (MuleConfiguration)obj;
			return new MuleConfigurationItem(this, config, config.isReadOnly());
		}
	};

	public static final ConnectableItemType MESSAGE_FLOW_NODE = new ConnectableItemType("Message_Flow_Node", "Message Container Node", 1) {
		public IConnectableItem newConnectable(Object obj) {
			if (!(obj instanceof MessageFlowNode)) {
				return null;
			}
			return new MessageFlowNodeItem(this, (MessageFlowNode)obj);
		}
	};

	/**
	 * newConnectableFor tries the types in this order, and getTypes returns this same array on
	 * every call.
	 */
	private static final ConnectableItemType[] TYPES = { MULE_CONFIGURATION, MESSAGE_FLOW_NODE };

	public static ConnectableItemType[] getTypes() {
		return TYPES;
	}
}
