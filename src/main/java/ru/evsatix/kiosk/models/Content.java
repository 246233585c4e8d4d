/*
 * Holds one content record of a magazine issue: identifiers, issue and magazine details, text
 * fields, created and updated dates, and an array of page entries. Every field is set through the
 * constructor and can be replaced through setters, so instances are mutable. equals and hashCode
 * use the same eleven fields, so equal objects get equal hashes. id, created and updated are
 * dereferenced there without null checks, so they must be non-null before either method is called.
 */
package ru.evsatix.kiosk.models;

import java.util.Arrays;
import java.util.Date;

public class Content {

    private String id;
    private String issue_id;
    private String issue_date;
    private String issue_number;
    /**
     * The only primitive field; equals compares it directly and hashCode folds it into 32 bits.
     */
    private long magazine_id;
    private String magazine_title;
    private String title;
    private String description;
    private Date created;
    private Date updated;
    /**
     * Compared and hashed by its elements, not by array reference.
     */
    private String[] page_index;

    /**
     * Stores each argument as given, so the two Date objects and the array are kept by reference.
     * Later changes made through the caller's references alter this object's equality and hash.
     */
    public Content(String id, String issue_id, String issue_date, String issue_number, long magazine_id, String magazine_title, String title, String description, Date created, Date updated, String[] page_index) {
        this.id = id;
        this.issue_id = issue_id;
        this.issue_date = issue_date;
        this.issue_number = issue_number;
        this.magazine_id = magazine_id;
        this.magazine_title = magazine_title;
        this.title = title;
        this.description = description;
        this.created = created;
        this.updated = updated;
        this.page_index = page_index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getIssue_number() {
        return issue_number;
    }

    public void setIssue_number(String issue_number) {
        this.issue_number = issue_number;
    }

    public long getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(long magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMagazine_title() {
        return magazine_title;
    }

    public void setMagazine_title(String magazine_title) {
        this.magazine_title = magazine_title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String[] getPage_index() {
        return page_index;
    }

    public void setPage_index(String[] page_index) {
        this.page_index = page_index;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override

    public boolean equals(Object o) {
        // The same reference returns true before any field is read.
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a Content.
        if (o == null || getClass() != o.getClass()) return false;

        Content content = (Content) o;

        // The primitive field is compared first because it is the cheapest check.
        if (magazine_id != content.magazine_id) return false;
        if (!id.equals(content.id)) return false;
        // Null-safe comparison: two nulls count as equal, while a null against a value counts as
        // different.
        if (issue_id != null ? !issue_id.equals(content.issue_id) : content.issue_id != null)
            return false;
        if (issue_date != null ? !issue_date.equals(content.issue_date) : content.issue_date != null)
            return false;
        if (issue_number != null ? !issue_number.equals(content.issue_number) : content.issue_number != null)
            return false;
        if (magazine_title != null ? !magazine_title.equals(content.magazine_title) : content.magazine_title != null)
            return false;
        if (title != null ? !title.equals(content.title) : content.title != null) return false;
        if (description != null ? !description.equals(content.description) : content.description != null)
            return false;
        // Date.equals treats two dates as equal only when they hold the same millisecond time.
        if (!created.equals(content.created)) return false;
        if (!updated.equals(content.updated)) return false;
        // Arrays.equals compares the lengths and then each element with equals. Two null arrays
        // are equal, but a null array never equals a non-null one.
        return Arrays.equals(page_index, content.page_index);

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain, and each nullable field adds 0 when it is null.
        int result = id.hashCode();
        result = 31 * result + (issue_id != null ? issue_id.hashCode() : 0);
        result = 31 * result + (issue_date != null ? issue_date.hashCode() : 0);
        result = 31 * result + (issue_number != null ? issue_number.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves. For 0x100000005
        // the halves are 1 and 5, which gives 4.
        result = 31 * result + (int) (magazine_id ^ (magazine_id >>> 32));
        result = 31 * result + (magazine_title != null ? magazine_title.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + created.hashCode();
        result = 31 * result + updated.hashCode();
        // Element-based hash that matches Arrays.equals above; a null array adds 0.
        result = 31 * result + Arrays.hashCode(page_index);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the page entries themselves, or null, instead of the array's
        // identity.
        return "Content{" +
                "id='" + id + '\'' +
                ", issue_id='" + issue_id + '\'' +
                ", issue_date='" + issue_date + '\'' +
                ", issue_number='" + issue_number + '\'' +
                ", magazine_id=" + magazine_id +
                ", magazine_title='" + magazine_title + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", created=" + created +
                ", updated=" + updated +
                ", page_index=" + Arrays.toString(page_index) +
                '}';
    }
}
