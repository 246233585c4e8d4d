/*
 * Holds one magazine issue as exchanged with the API as JSON, which Gson reads and writes through
 * the @SerializedName key on each field. Callers can chain the fluent methods, each of which sets
 * one field and returns the same object, or use the plain getters and setters. Both paths write
 * the same fields, so when they are mixed the last write wins. equals, hashCode and toString all
 * cover the same twelve fields, including serviceCode, which no method in this class assigns.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Mutable value object: every field can be replaced at any time, and the files list is shared with
 * whoever passed or fetched it.
 */
public class Issue {
  /**
   * Every field except files starts as null, so a value that is never set, or absent from the
   * JSON, stays null rather than becoming 0 or false. Each annotation gives the snake_case JSON
   * key; for example, magazineId is read from magazine_id.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("magazine_id")
  private Integer magazineId = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("magazine_title")
  private String magazineTitle = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("cover")
  private String cover = null;

  @SerializedName("number")
  private Integer number = null;

  @SerializedName("date")
  private LocalDate date = null;

  @SerializedName("page_counter")
  private Integer pageCounter = null;

  @SerializedName("paid")
  private Boolean paid = null;

  /**
   * Read from the plural service_codes key although the field name is singular. It starts as null
   * and no method here assigns it, so on an Issue built in code getServiceCodes returns null.
   */
  @SerializedName("service_codes")
  private List<String> serviceCode = null;

  /**
   * Unlike the other fields, this list starts empty, so addFilesItem can append on a freshly
   * constructed Issue. addFilesItem needs a non-null list, and files(null) or setFiles(null)
   * removes that.
   */
  @SerializedName("files")
  private List<IssueFile> files = new ArrayList<IssueFile>();

  /**
   * Fluent setter: it assigns the field and returns this so calls chain. For example, new
   * Issue().id(5).number(12) yields an Issue with id 5 and number 12. The other fluent methods
   * below follow the same pattern.
   */
  public Issue id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Идентификатор выпуска, первичный ключ
   * @return id
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор выпуска, первичный ключ")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Issue magazineId(Integer magazineId) {
    this.magazineId = magazineId;
    return this;
  }

   /**
   * Идентификатор издания, внешний ключ на таблицу magazines, поле id
   * @return magazineId
  **/
  @ApiModelProperty(example = "null", value = "Идентификатор издания, внешний ключ на таблицу `magazines`, поле `id`")
  public Integer getMagazineId() {
    return magazineId;
  }

  public void setMagazineId(Integer magazineId) {
    this.magazineId = magazineId;
  }

  public Issue title(String title) {
    this.title = title;
    return this;
  }

   /**
   * Название выпуска или слоган, опциональное свойство
   * @return title
  **/
  @ApiModelProperty(example = "null", value = "Название выпуска или слоган, опциональное свойство")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Issue magazineTitle(String magazineTitle) {
    this.magazineTitle = magazineTitle;
    return this;
  }

   /**
   * Название издания, которому принадлежит выпуск
   * @return magazineTitle
  **/
  @ApiModelProperty(example = "null", value = "Название издания, которому принадлежит выпуск")
  public String getMagazineTitle() {
    return magazineTitle;
  }

  public void setMagazineTitle(String magazineTitle) {
    this.magazineTitle = magazineTitle;
  }

  public Issue description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Описание выпуска, список заголовков/тем...
   * @return description
  **/
  @ApiModelProperty(example = "null", value = "Описание выпуска, список заголовков/тем...")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Issue cover(String cover) {
    this.cover = cover;
    return this;
  }

   /**
   * Путь к изображению обложки выпуска
   * @return cover
  **/
  @ApiModelProperty(example = "null", value = "Путь к изображению обложки выпуска")
  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public Issue number(Integer number) {
    this.number = number;
    return this;
  }

   /**
   * Номер выпуска издания. Присваивается издателем.
   * @return number
  **/
  @ApiModelProperty(example = "null", value = "Номер выпуска издания. Присваивается издателем.")
  public Integer getNumber() {
    return number;
  }

  public void setNumber(Integer number) {
    this.number = number;
  }

  public Issue date(LocalDate date) {
    this.date = date;
    return this;
  }

   /**
   * Дата публикации (месяц, год, 00.mm.YYYY)
   * @return date
  **/
  @ApiModelProperty(example = "null", value = "Дата публикации (месяц, год, 00.mm.YYYY)")
  public LocalDate getDate() {
    return date;
  }

  public void setDate(LocalDate date) {
    this.date = date;
  }

  public Issue pageCounter(Integer pageCounter) {
    this.pageCounter = pageCounter;
    return this;
  }

   /**
   * Количество страниц в выпуске
   * @return pageCounter
  **/
  @ApiModelProperty(example = "null", value = "Количество страниц в выпуске")
  public Integer getPageCounter() {
    return pageCounter;
  }

  public void setPageCounter(Integer pageCounter) {
    this.pageCounter = pageCounter;
  }

  /**
   * paid is a Boolean, so besides true (per the description, a paid issue available only by
   * purchase or subscription) and false, it can stay null when never supplied. Code that unboxes
   * it must handle null.
   */
  public Issue paid(Boolean paid) {
    this.paid = paid;
    return this;
  }

   /**
   * Статус доступности выпуска - TRUE (выпуск платный)| доступен только при покупке или подписке
   * @return paid
  **/
  @ApiModelProperty(example = "null", value = "Статус доступности выпуска - TRUE (выпуск платный)| доступен только при покупке или подписке")
  public Boolean getPaid() {
    return paid;
  }

  public void setPaid(Boolean paid) {
    this.paid = paid;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show through this
   * Issue. The list must also accept add for addFilesItem to work.
   */
  public Issue files(List<IssueFile> files) {
    this.files = files;
    return this;
  }

  /**
   * Appends to whatever list files currently refers to and returns this. Starting from the default
   * empty list, two calls leave getFiles() holding those two items in call order.
   */
  public Issue addFilesItem(IssueFile filesItem) {
    this.files.add(filesItem);
    return this;
  }

   /**
   * Массив объектов типа `IssueFile`, содержащих информацию о файлах выпуска| На основе предпочитаемого формата|размера|даты будет происходить запрос самого файла посредством метода `/issues/{issue_id}/files/{file_id}` 
   * @return files
  **/
  @ApiModelProperty(example = "null", value = "Массив объектов типа `IssueFile`, содержащих информацию о файлах выпуска| На основе предпочитаемого формата|размера|даты будет происходить запрос самого файла посредством метода `/issues/{issue_id}/files/{file_id}` ")
  public List<IssueFile> getFiles() {
    // Returns the stored list directly, so adding or removing items through it changes this Issue
    // and therefore its equals and hashCode results.
    return files;
  }

  public void setFiles(List<IssueFile> files) {
    this.files = files;
  }


  /**
   * Two issues are equal only when they have exactly the same runtime class and all twelve fields
   * match by Objects.equals. That treats two nulls as equal and compares lists item by item in
   * order.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Issue issue = (Issue) o;
    return Objects.equals(this.id, issue.id) &&
        Objects.equals(this.magazineId, issue.magazineId) &&
        Objects.equals(this.title, issue.title) &&
        Objects.equals(this.magazineTitle, issue.magazineTitle) &&
        Objects.equals(this.description, issue.description) &&
        Objects.equals(this.cover, issue.cover) &&
        Objects.equals(this.number, issue.number) &&
        Objects.equals(this.date, issue.date) &&
        Objects.equals(this.pageCounter, issue.pageCounter) &&
        Objects.equals(this.paid, issue.paid) &&
        Objects.equals(this.files, issue.files) &&
        Objects.equals(this.serviceCode, issue.serviceCode);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals compares, so equal issues get equal hash codes.
    // Because the fields are mutable, changing one after the Issue is stored in a HashSet or used
    // as a HashMap key leaves it under a stale hash.
    return Objects.hash(id, magazineId, title, magazineTitle, description, cover, number, date, pageCounter, paid, files, serviceCode);
  }


  @Override
  public String toString() {
    // Builds a multi-line dump with one indented "name: value" line per field. It uses the Java
    // field names rather than the JSON keys, for example serviceCode rather than service_codes.
    StringBuilder sb = new StringBuilder();
    sb.append("class Issue {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    magazineId: ").append(toIndentedString(magazineId)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    magazineTitle: ").append(toIndentedString(magazineTitle)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    cover: ").append(toIndentedString(cover)).append("\n");
    sb.append("    number: ").append(toIndentedString(number)).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    pageCounter: ").append(toIndentedString(pageCounter)).append("\n");
    sb.append("    paid: ").append(toIndentedString(paid)).append("\n");
    sb.append("    files: ").append(toIndentedString(files)).append("\n");
    sb.append("    serviceCode: ").append(toIndentedString(serviceCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null fields print as the word null instead of causing a NullPointerException on toString.
    if (o == null) {
      return "null";
    }
    // Pushes every line after the first four spaces further in, so a value whose text spans lines
    // stays under its field name. For example, "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * The only accessor for serviceCode. It returns the stored list itself, or null when nothing has
   * assigned the field.
   */
  public List<String> getServiceCodes() {
    return this.serviceCode;
  }
}
