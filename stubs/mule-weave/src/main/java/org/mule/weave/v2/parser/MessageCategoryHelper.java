// Stand-in for outside code: org.mule.weave.v2.parser.MessageCategoryHelper, with the members its callers use.
package org.mule.weave.v2.parser;

public class MessageCategoryHelper {

  public static boolean isSyntaxMessage(Message message) {
    return message.category() == MessageCategory.SYNTAX;
  }
}
