/*
 * Carries one check outcome to the UI: the image and message to show, plus flags for domain
 * acceptance, showing the error on top and merging properties. It only stores what the constructor
 * or setters receive.
 */
package org.mule.tooling.ion.popup.actions;

import org.eclipse.swt.graphics.Image;

public class UpdateIcon {
	private Image image;
	private boolean domainOk;
	private String message;
	private boolean showErrorOnTop;
	private boolean mergeProperties;

	/**
	 * The message comes before domainOk in the argument list, unlike the field order, so swapped
	 * arguments fail to compile rather than mix up values.
	 */
	public UpdateIcon(Image image, String message, boolean domainOk, boolean showErrorOnTop, boolean mergeProperties) {
		this.setImage(image);
		this.setDomainOk(domainOk);
		this.setMessage(message);
		this.setShowErrorOnTop(showErrorOnTop);
		this.setMergeProperties(mergeProperties);

	}

	

	public boolean isDomainOk() {
		return domainOk;
	}

	public void setDomainOk(boolean domainOk) {
		this.domainOk = domainOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public boolean isShowErrorOnTop() {
		return showErrorOnTop;
	}

	public void setShowErrorOnTop(boolean showErrorOnTop) {
		this.showErrorOnTop = showErrorOnTop;
	}

	public boolean isMergeProperties() {
		return mergeProperties;
	}

	public void setMergeProperties(boolean mergeProperties) {
		this.mergeProperties = mergeProperties;
	}
}
