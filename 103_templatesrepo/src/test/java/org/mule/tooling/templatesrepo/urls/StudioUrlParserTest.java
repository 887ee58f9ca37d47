package org.mule.tooling.templatesrepo.urls;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.tooling.templatesrepo.exceptions.MissingParameterException;
import org.mule.tooling.templatesrepo.exceptions.NoStudioUrlRegisteredException;

/**
 * The library page's links to the studio: a URL on the plug-in's host names an action, which the provider registered
 * for it turns into a command; any other URL is left to the browser.
 */
class StudioUrlParserTest {

  private final StudioUrlParser parser = new StudioUrlParser(List.of(new OpenInStudioUrlProvider()));

  @Test
  void anOpenInStudioLinkBecomesItsCommand() {
    StudioUrl url = parser.parseUrl("https://org.mule.tooling.templatesrepo/openInStudio?url=http://127.0.0.1/a.jar"
        + "&runtimeVersion=4.4.0");

    assertInstanceOf(OpenInStudioUrl.class, url);
    assertTrue(url.isValidStudioUrl());
  }

  @Test
  void pagesOfOtherHostsAreNoCommands() {
    assertFalse(parser.parseUrl("https://127.0.0.1/openInStudio?url=x").isValidStudioUrl());
    assertFalse(parser.parseUrl("ftp://org.mule.tooling.templatesrepo/openInStudio?url=x").isValidStudioUrl());
    assertThrows(IllegalArgumentException.class, () -> parser.parseUrl("not a url"));
  }

  @Test
  void aLinkWithoutItsParametersOrProviderIsRefused() {
    assertThrows(MissingParameterException.class,
        () -> parser.parseUrl("https://org.mule.tooling.templatesrepo/openInStudio?runtimeVersion=4.4.0"));
    assertThrows(NoStudioUrlRegisteredException.class,
        () -> parser.parseUrl("https://org.mule.tooling.templatesrepo/deleteEverything?url=x"));
  }
}
