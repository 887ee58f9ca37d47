package org.mule.tooling.ui.modules.core.multisource.poll;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Settings of a poll: its frequency, kept under the key PollModelGenerator stores it with.
 */
public class PollProperties {

	public static final String POLL_FREQUENCY = "frequency";

	private String frequency;

	public void loadFrom(PropertyCollectionMap props) {
		setFrequency(props.getProperty(POLL_FREQUENCY, null));
	}

	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(POLL_FREQUENCY, getFrequency());
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
}
