/*
 * Holds one catalog node as a mutable bean that Gson fills from the JSON keys named in each
 * @SerializedName, such as parent_id and magazine_count. Every field starts null, so a key missing
 * from the JSON leaves its field null rather than giving it a default. Each field has a getter, a
 * setter and a fluent method that sets it and returns this, so calls can be chained, as in new
 * ChildCategoryObject().id(5).parentId(1). equals, hashCode and toString all read the same nine
 * fields, so a new field has to be added to all three to keep them in step.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Описание раздела (ноды) каталога
 */
public class ChildCategoryObject {
  /**
   * Gson reads and writes the JSON key given in the annotation, not the Java name. Renaming the
   * field leaves the JSON unchanged, but editing the annotation string changes which key is read
   * and written.
   */
  @SerializedName("id")
  private Integer id = null;

  /**
   * lft, rgt and level are BigDecimal, so they hold any JSON number exactly, fractions included,
   * while id, parentId and magazineCount are Integer.
   */
  @SerializedName("lft")
  private BigDecimal lft = null;

  @SerializedName("rgt")
  private BigDecimal rgt = null;

  @SerializedName("level")
  private BigDecimal level = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("logo")
  private String logo = null;

  /**
   * Holds the parent's id value as a plain number. Nothing in this class checks that a node with
   * that id exists.
   */
  @SerializedName("parent_id")
  private Integer parentId = null;

  @SerializedName("magazine_count")
  private Integer magazineCount = null;

  /**
   * Works like setId but returns this so assignments can be chained. Each fluent method below
   * follows the same pattern for its field.
   */
  public ChildCategoryObject id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Идентификатор ноды каталога, первичный ключ
   * @return id
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор ноды каталога, первичный ключ")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public ChildCategoryObject lft(BigDecimal lft) {
    this.lft = lft;
    return this;
  }

   /**
   * Left key
   * @return lft
  **/
  @ApiModelProperty(example = "null", value = "Left key")
  public BigDecimal getLft() {
    return lft;
  }

  public void setLft(BigDecimal lft) {
    this.lft = lft;
  }

  public ChildCategoryObject rgt(BigDecimal rgt) {
    this.rgt = rgt;
    return this;
  }

   /**
   * Right key
   * @return rgt
  **/
  @ApiModelProperty(example = "null", value = "Right key")
  public BigDecimal getRgt() {
    return rgt;
  }

  public void setRgt(BigDecimal rgt) {
    this.rgt = rgt;
  }

  public ChildCategoryObject level(BigDecimal level) {
    this.level = level;
    return this;
  }

   /**
   * Уровень вложенности ноды в иерархии каталога| Верхний уровень (родительский) имеет уровень 0
   * @return level
  **/
  @ApiModelProperty(example = "null", value = "Уровень вложенности ноды в иерархии каталога| Верхний уровень (родительский) имеет уровень 0")
  public BigDecimal getLevel() {
    return level;
  }

  public void setLevel(BigDecimal level) {
    this.level = level;
  }

  public ChildCategoryObject title(String title) {
    this.title = title;
    return this;
  }

   /**
   * Название раздела (ноды) каталога
   * @return title
  **/
  @ApiModelProperty(example = "null", value = "Название раздела (ноды) каталога")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ChildCategoryObject description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Текстовое описание раздела каталога| В случае отсутствия описания содержит `null`
   * @return description
  **/
  @ApiModelProperty(example = "null", value = "Текстовое описание раздела каталога| В случае отсутствия описания содержит `null`")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public ChildCategoryObject logo(String logo) {
    this.logo = logo;
    return this;
  }

   /**
   * Путь к изображению логотипа
   * @return logo
  **/
  @ApiModelProperty(example = "null", value = "Путь к изображению логотипа")
  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public ChildCategoryObject parentId(Integer parentId) {
    this.parentId = parentId;
    return this;
  }

   /**
   * Идентификатор родительской ноды
   * @return parentId
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор родительской ноды")
  public Integer getParentId() {
    return parentId;
  }

  public void setParentId(Integer parentId) {
    this.parentId = parentId;
  }

  public ChildCategoryObject magazineCount(Integer magazineCount) {
    this.magazineCount = magazineCount;
    return this;
  }

   /**
   * Счётчик изданий, опубликованных в разделе каталога. При подсчёте учитываются только те издания, у которых статус `active` = 1, статус `delete` = 0
   * @return magazineCount
  **/
  @ApiModelProperty(example = "null", value = "Счётчик изданий, опубликованных в разделе каталога. При подсчёте учитываются только те издания, у которых статус `active` = 1, статус `delete` = 0")
  public Integer getMagazineCount() {
    return magazineCount;
  }

  public void setMagazineCount(Integer magazineCount) {
    this.magazineCount = magazineCount;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // Same reference is equal at once, without comparing the fields.
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof means an instance of a subclass never equals an instance of
    // this class, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ChildCategoryObject childCategoryObject = (ChildCategoryObject) o;
    // Objects.equals treats two nulls as equal, so two freshly built objects with no fields set
    // compare equal.
    return Objects.equals(this.id, childCategoryObject.id) &&
        Objects.equals(this.lft, childCategoryObject.lft) &&
        Objects.equals(this.rgt, childCategoryObject.rgt) &&
        Objects.equals(this.level, childCategoryObject.level) &&
        Objects.equals(this.title, childCategoryObject.title) &&
        Objects.equals(this.description, childCategoryObject.description) &&
        Objects.equals(this.logo, childCategoryObject.logo) &&
        Objects.equals(this.parentId, childCategoryObject.parentId) &&
        Objects.equals(this.magazineCount, childCategoryObject.magazineCount);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
    // Changing a field while the object sits in a HashSet or is a HashMap key changes its hash,
    // and lookups will no longer find it.
    return Objects.hash(id, lft, rgt, level, title, description, logo, parentId, magazineCount);
  }


  @Override
  public String toString()  {
    // Prints one field per line under its name, indented four spaces, with unset fields shown as
    // the word null.
    StringBuilder sb = new StringBuilder();
    sb.append("class ChildCategoryObject {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    lft: ").append(toIndentedString(lft)).append("\n");
    sb.append("    rgt: ").append(toIndentedString(rgt)).append("\n");
    sb.append("    level: ").append(toIndentedString(level)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
    sb.append("    parentId: ").append(toIndentedString(parentId)).append("\n");
    sb.append("    magazineCount: ").append(toIndentedString(magazineCount)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Returns the text null instead of calling toString on a null value, which would throw.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a value that prints over several lines
    // stays under its field name; for example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
