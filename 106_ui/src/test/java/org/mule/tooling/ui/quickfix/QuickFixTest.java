package org.mule.tooling.ui.quickfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.junit.jupiter.api.Test;

/**
 * The quick fixes offered on a project's markers: the search of a missing extension in the update sites, and the
 * removal of a conflicting one offered only on markers of that kind.
 */
class QuickFixTest {

  @Test
  void aMissingExtensionIsSearchedInTheUpdateSitesByName() {
    IMarker marker = mock(IMarker.class);
    when(marker.getAttribute("missing_extension_name", "the extension")).thenReturn("HTTP Connector");

    IMarkerResolution[] resolutions = new MissingMuleExtensionQuickFix().getResolutions(marker);

    assertEquals(1, resolutions.length);
    assertEquals("Search for HTTP Connector in the available update sites", resolutions[0].getLabel());
  }

  @Test
  void onlyConflictingExtensionMarkersOfferTheRemoval() {
    IMarker marker = mock(IMarker.class);
    when(marker.getAttribute(anyString(), anyString())).thenAnswer(invocation -> invocation.getArgument(1));
    when(marker.getAttribute("pomErrorKind", "other")).thenReturn("domainNotFound");

    assertEquals(0, new RemoveConflictingMuleExtension().getResolutions(marker).length);
  }
}
