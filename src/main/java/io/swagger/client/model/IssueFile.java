/*
 * Holds one issue file as a Gson-mapped data object with four nullable fields: id, format, archive
 * and weight. Each field can be set by a chained builder-style method that returns this, or by a
 * void setter. equals and hashCode compare all four fields by value. toString prints them one per
 * line, with nested objects indented.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Файл выпуска, непосредственно  предоставляемый|отображаемый клиентом API пользователю клиента. Сущность, характерная выпускам, представленным единственным файлом, в одном из допустимых форматов для чтения
 */
@ApiModel(description = "Файл выпуска, непосредственно  предоставляемый|отображаемый клиентом API пользователю клиента. Сущность, характерная выпускам, представленным единственным файлом, в одном из допустимых форматов для чтения")
public class IssueFile {
  /**
   * Gson reads and writes this field under the JSON key "id". Like every field here it starts as
   * null, so a key missing from the JSON leaves it null.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("format")
  private IssueFileFormat format = null;

  @SerializedName("archive")
  private IssueFileArchive archive = null;

  @SerializedName("weight")
  private Integer weight = null;

  /**
   * Sets id and returns this, so calls can chain, e.g. new IssueFile().id(5).weight(1024) sets two
   * fields in one expression.
   */
  public IssueFile id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Идентификатор файла, первичный ключ
   * @return id
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор файла, первичный ключ")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public IssueFile format(IssueFileFormat format) {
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

  public IssueFile archive(IssueFileArchive archive) {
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

  public IssueFile weight(Integer weight) {
    this.weight = weight;
    return this;
  }

   /**
   * Вес файла в байтах
   * @return weight
  **/
  @ApiModelProperty(example = "null", value = "Вес файла в байтах")
  public Integer getWeight() {
    return weight;
  }

  public void setWeight(Integer weight) {
    this.weight = weight;
  }


  /**
   * Equal only to an instance of exactly the same class, because getClass is used rather than
   * instanceof. All four fields must then match under Objects.equals, which counts two nulls as
   * equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueFile file = (IssueFile) o;
    return Objects.equals(this.id, file.id) &&
        Objects.equals(this.format, file.format) &&
        Objects.equals(this.archive, file.archive) &&
        Objects.equals(this.weight, file.weight);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hashes; a field
    // added to one method must be added to the other.
    return Objects.hash(id, format, archive, weight);
  }


  @Override
  public String toString() {
    // For id 7 and the other fields null, this builds five lines: the class header, "    id: 7", "
    // format: null", "    archive: null", "    weight: null", then the closing brace.
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueFile {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    format: ").append(toIndentedString(format)).append("\n");
    sb.append("    archive: ").append(toIndentedString(archive)).append("\n");
    sb.append("    weight: ").append(toIndentedString(weight)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Every newline in a nested object's text gets four spaces after it, so a multi-line format or
    // archive lines up under its field name.
    return o.toString().replace("\n", "\n    ");
  }
}
