/*
 * Holds one numbered release note read from welcome.properties and renders it into the HTML
 * template.
 */
package org.mule.tooling.update;

public class ReleaseNote {
  private String title;
  private String text;
  private String badge;
  private String imgText;
  private String imgName;
  private String imgWidth;
  private String imgHeigth;

  public ReleaseNote(String title, String text, String badge, String imgText, String imgName, String imgWidth, String imgHeight) {
    this.title = title;
    this.text = text;
    this.badge = badge;
    this.imgText = imgText;
    this.imgName = imgName;
    this.imgWidth = imgWidth;
    this.imgHeigth = imgHeight;
  }

  public String fillReleaseNoteTemplate(String releaseNoteTemplate) {
    // Placeholders are filled in this order: badge, title, text, image text, height, image name,
    // width.
    return String.format(releaseNoteTemplate, badge, title, text, imgText, imgHeigth, imgName, imgWidth);
  }
}
