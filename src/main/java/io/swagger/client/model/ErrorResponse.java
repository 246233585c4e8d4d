/*
 * Carries an error reply as a code and a message that Gson maps from the JSON keys code and
 * error_message. Both start null and stay null when their key is missing. Each field has a getter,
 * a setter and a chaining method that returns this, and equals, hashCode and toString all use both
 * fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Общий объект ответа с описанием ошибки
 */
public class ErrorResponse {
  @SerializedName("code")
  private Integer code = null;

  @SerializedName("error_message")
  private String errorMessage = null;

  public ErrorResponse code(Integer code) {
    this.code = code;
    return this;
  }

   /**
   * HTTP код ответа сервера 400-й и 500-й групп https://en.wikipedia.org/wiki/List_of_HTTP_status_codes
   * @return code
  **/
  @ApiModelProperty(example = "null", value = "HTTP код ответа сервера 400-й и 500-й групп https://en.wikipedia.org/wiki/List_of_HTTP_status_codes")
  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

  public ErrorResponse errorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
    return this;
  }

   /**
   * Текст ошибки, возможная причина
   * @return errorMessage
  **/
  @ApiModelProperty(example = "null", value = "Текст ошибки, возможная причина")
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires exactly the same class, so a subclass instance never compares equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ErrorResponse errorResponse = (ErrorResponse) o;
    // Objects.equals counts a null code or message as equal to another null.
    return Objects.equals(this.code, errorResponse.code) &&
        Objects.equals(this.errorMessage, errorResponse.errorMessage);
  }

  @Override
  public int hashCode() {
    // Hashes the two fields equals compares, so equal replies hash alike.
    return Objects.hash(code, errorMessage);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorResponse {\n");
    
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    errorMessage: ").append(toIndentedString(errorMessage)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Gives the text null for an unset value and otherwise indents each later line of a multi-line
    // message by four spaces.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
