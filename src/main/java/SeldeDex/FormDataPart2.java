/*
 * Holds one form-data field, a name plus a value, with the content disposition fixed to form-data
 * and an empty content type. setValue stores TextUtil.needsEncoding in the encoded flag and clears
 * the inherited parameters, while setValueRaw does neither.
 */
package SeldeDex;

public class FormDataPart2 extends MimePart {
  private String fieldName;
  private boolean encoded = false;

  public FormDataPart2(String fieldValue, String fieldName) {
    setContent(fieldValue);
    setFieldName(fieldName);
    setContentDisposition("form-data");
  }

  public FormDataPart2() {
    this("", "");
  }

  @Override
  protected String getContentType() {
    return "";
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  @Override
  public void setValue(String value) {
    encoded = TextUtil.needsEncoding(value);
    super.setValue(value);
    parameters.clear();
  }

  public void setValueRaw(String value) {
    super.setValue(value);
  }

  public boolean isEncoded() {
    return encoded;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
