/*
 * Holds one or more overlay images, each paired with a mouse listener and a sort order, and
 * flattens them into a single image and listener on demand. Composite icons are built by merging
 * the tuples of other icons, sorted by order. getImageTuple then stacks the images, fans mouse
 * events out to the listeners, and caches the result.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.MouseListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.tooling.core.utils.Tuple3;

public class OverlayIcon {

	private List<Tuple3<ImageDescriptor, MouseListener, Integer>> tuples;
	private Tuple3<ImageDescriptor, MouseListener, Integer> compositeTuple;

	/**
	 * Compares by the third element only. Lower orders come first, so they are drawn underneath.
	 */
	public static final class ImageTupleComparator implements Comparator<Tuple3<ImageDescriptor, MouseListener, Integer>> {
		@Override
		public int compare(Tuple3<ImageDescriptor, MouseListener, Integer> o1, Tuple3<ImageDescriptor, MouseListener, Integer> o2) {
			return o1.third().compareTo(o2.third());
		}
	}

	public OverlayIcon(ImageDescriptor imageDescriptor, MouseListener listener) {
		// Without an explicit order the tuple gets Integer.MAX_VALUE, so it sorts after any
		// ordered tuple.
		Tuple3<ImageDescriptor, MouseListener, Integer> tuple = new Tuple3<ImageDescriptor, MouseListener, Integer>(imageDescriptor, listener, Integer.MAX_VALUE);
		this.tuples = Collections.singletonList(tuple);
	}

	public OverlayIcon(ImageDescriptor imageDescriptor, MouseListener listener, int order) {
		Tuple3<ImageDescriptor, MouseListener, Integer> tuple = new Tuple3<ImageDescriptor, MouseListener, Integer>(imageDescriptor, listener, order);
		this.tuples = Collections.singletonList(tuple);
	}

	public OverlayIcon(Collection<OverlayIcon> overlays) {
		// Nulls are removed from the passed collection itself. Collections.sort is stable, so
		// tuples with equal orders keep their input order.
		overlays.removeAll(Collections.singleton(null));
		List<Tuple3<ImageDescriptor, MouseListener, Integer>> tuples = new ArrayList<Tuple3<ImageDescriptor, MouseListener, Integer>>();
		for (OverlayIcon overlayIcon : overlays) {
			tuples.addAll(overlayIcon.getAllImageTuples());
		}
		Collections.sort(tuples, new ImageTupleComparator());

		this.tuples = tuples;
	}

	public List<Tuple3<ImageDescriptor, MouseListener, Integer>> getAllImageTuples() {
		return this.tuples;
	}

	public Tuple3<ImageDescriptor, MouseListener, Integer> getImageTuple() {
		if (compositeTuple == null) {
			ArrayList<ImageDescriptor> imageDescriptors = new ArrayList<ImageDescriptor>();
			ArrayList<MouseListener> listeners = new ArrayList<MouseListener>();

			for (Tuple3<ImageDescriptor, MouseListener, Integer> tuple : tuples) {
				imageDescriptors.add(tuple.first());
				listeners.add(tuple.second());
			}
			MouseListener mouseListener = new CompositeMouseListener(listeners);
			ImageDescriptor compositeImgDesc = CompositeFigureDecoratorImageDescriptor.create(imageDescriptors);

			// Built once and cached, with order -1. The descriptor is null when no tuple has an
			// image.
			compositeTuple = new Tuple3<ImageDescriptor, MouseListener, Integer>(compositeImgDesc, mouseListener, -1);
		}

		return compositeTuple;
	}

	public ImageDescriptor getImageDescriptor() {
		return getImageTuple().first();
	}

	public MouseListener getMouseListener() {
		return getImageTuple().second();
	}

}
