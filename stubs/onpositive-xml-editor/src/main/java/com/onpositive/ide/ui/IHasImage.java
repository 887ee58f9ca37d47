// Stand-in for outside code: a proposal (or other item) that carries its own image.
package com.onpositive.ide.ui;

import org.eclipse.swt.graphics.Image;

public interface IHasImage {

	Image getImage();
}
