// Stand-in for outside code: makes messages that need no translation.
package org.mule.runtime.api.i18n;

public class I18nMessageFactory {

  public static I18nMessage createStaticMessage(String message) {
    return new I18nMessage(message);
  }

  public static I18nMessage createStaticMessage(String message, Object... args) {
    return new I18nMessage(args.length == 0 ? message : String.format(message, args));
  }
}
