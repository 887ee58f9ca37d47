/*
 * configure first lets the superclass set up the viewer, including any reconciler it installs from
 * the configuration. It then uninstalls that reconciler and installs, in its place, the one the
 * subclass builds from the same configuration.
 */
package org.mule.tooling.messageflow.editor.xml;

import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * A structured text viewer whose reconciler is the one its subclass makes, in place of the configuration's.
 */
@SuppressWarnings("restriction")
abstract class ConfigurableReconcilerStructuredTextViewer extends StructuredTextViewer {

  ConfigurableReconcilerStructuredTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
      boolean showAnnotationsOverview, int styles) {
    super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
  }

  /**
   * May return null, and then the viewer keeps no reconciler at all.
   */
  protected abstract IReconciler getReconciler(SourceViewerConfiguration configuration);

  @Override
  public void configure(SourceViewerConfiguration configuration) {
    super.configure(configuration);
    // fReconciler is inherited from the superclass and holds whatever super.configure installed.
    // Uninstalling it first stops it from reconciling alongside the replacement.
    if (fReconciler != null) {
      fReconciler.uninstall();
    }
    // The field keeps a reference to the reconciler now installed, so that a later configure call
    // uninstalls this one in turn.
    fReconciler = getReconciler(configuration);
    if (fReconciler != null) {
      fReconciler.install(this);
    }
  }
}
