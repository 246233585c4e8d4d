/*
 * Lists the document formats an issue file can have. Gson maps JSON strings, such as
 * "pageset_item", to constants through @SerializedName.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public enum IssueFileFormat {
  @SerializedName("pdf")
  PDF("pdf"),
  @SerializedName("epub")
  EPUB("epub"),
  @SerializedName("mobi")
  MOBI("mobi"),
  @SerializedName("pageset_item")
  PAGESET_ITEM("pageset_item");


  private String value;

  IssueFileFormat(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the JSON value rather than the constant name; for example, PAGESET_ITEM gives
    // "pageset_item".
    return String.valueOf(value);
  }
}
