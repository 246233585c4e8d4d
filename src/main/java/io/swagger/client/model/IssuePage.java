/*
 * Holds one page of an issue as a Gson-mapped data object with four nullable fields: id, pageNum,
 * format and archive. It is built the same way as IssueFile, with chained methods that return this
 * and void setters. Equality, hashing and toString all cover the same four fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Страница издания. Принадлежит объектам изданий| представленным набором графических файлов [image sets]
 */
@ApiModel(description = "Страница издания. Принадлежит объектам изданий| представленным набором графических файлов [image sets]")
public class IssuePage {
  @SerializedName("id")
  private Integer id = null;

  /**
   * The JSON key is snake_case "page_num" while the Java field is camelCase, so Gson uses this
   * annotation to map between the two names.
   */
  @SerializedName("page_num")
  private Integer pageNum = null;

  @SerializedName("format")
  private IssueFileFormat format = null;

  @SerializedName("archive")
  private IssueFileArchive archive = null;

  public IssuePage id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Идентификатор страницы, первичный ключ
   * @return id
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор страницы, первичный ключ")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Sets pageNum and returns this for chaining. No range check is made, so zero, negative or null
   * values are stored as given.
   */
  public IssuePage pageNum(Integer pageNum) {
    this.pageNum = pageNum;
    return this;
  }

   /**
   * Номер страницы в выпуске
   * @return pageNum
  **/
  @ApiModelProperty(example = "null", value = "Номер страницы в выпуске")
  public Integer getPageNum() {
    return pageNum;
  }

  public void setPageNum(Integer pageNum) {
    this.pageNum = pageNum;
  }

  public IssuePage format(IssueFileFormat format) {
    this.format = format;
    return this;
  }

   /**
   * Get format
   * @return format
  **/
  @ApiModelProperty(example = "null", value = "")
  public IssueFileFormat getFormat() {
    return format;
  }

  public void setFormat(IssueFileFormat format) {
    this.format = format;
  }

  public IssuePage archive(IssueFileArchive archive) {
    this.archive = archive;
    return this;
  }

   /**
   * Get archive
   * @return archive
  **/
  @ApiModelProperty(example = "null", value = "")
  public IssueFileArchive getArchive() {
    return archive;
  }

  public void setArchive(IssueFileArchive archive) {
    this.archive = archive;
  }


  /**
   * Two pages are equal only if their classes are identical and id, pageNum, format and archive
   * all match. Two pages with the same pageNum but different ids are therefore unequal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssuePage page = (IssuePage) o;
    return Objects.equals(this.id, page.id) &&
        Objects.equals(this.pageNum, page.pageNum) &&
        Objects.equals(this.format, page.format) &&
        Objects.equals(this.archive, page.archive);
  }

  @Override
  public int hashCode() {
    // Combines the four fields in the same order that equals checks them, keeping hashing
    // consistent for use in sets and maps.
    return Objects.hash(id, pageNum, format, archive);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssuePage {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    // The label here is the Java name pageNum, not the JSON key page_num.
    sb.append("    pageNum: ").append(toIndentedString(pageNum)).append("\n");
    sb.append("    format: ").append(toIndentedString(format)).append("\n");
    sb.append("    archive: ").append(toIndentedString(archive)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text "null" instead of causing a NullPointerException from
    // o.toString().
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
