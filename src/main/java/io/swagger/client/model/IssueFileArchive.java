/*
 * Lists the archive containers an issue file can come in. Gson maps each JSON string, such as
 * "zip", to its constant through @SerializedName.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public enum IssueFileArchive {
  @SerializedName("rar")
  RAR("rar"),
  @SerializedName("zip")
  ZIP("zip"),
  @SerializedName("cbz")
  CBZ("cbz"),
  @SerializedName("cbr")
  CBR("cbr");


  private String value;

  IssueFileArchive(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the wire string rather than the constant name; for example, CBZ gives "cbz".
    return String.valueOf(value);
  }
}
