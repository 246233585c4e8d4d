/*
 * A folder node that extends CollectionItem with an id, a last-modified time and a mutable list of
 * child items. Equality and hashing use the id, name, parent id, added time and last-modified
 * time, but not the children, so two folders with different contents can be equal.
 */
package ru.evsatix.kiosk.apv.models;

import java.util.ArrayList;
import java.util.List;

import ru.evsatix.kiosk.utils.CollectionItem;

public class Folder extends CollectionItem {
    private long _id;

    private long lastModifiedAt;
    private List<CollectionItem> childItems;

    public Folder(long id, String name, long parentFolderId, long createdAt, long lastModifiedAt) {
        super(name, parentFolderId, createdAt);
        this._id = id;
        this.lastModifiedAt = lastModifiedAt;
        this.childItems = new ArrayList<>();
    }

    /**
     * The id stays 0 until setId is called. The clock is read twice, so the two timestamps can
     * differ by a millisecond.
     */
    public Folder(String folderName, long parentFolderId) {
        super(folderName, parentFolderId, System.currentTimeMillis());
        this.lastModifiedAt = System.currentTimeMillis();
        this.childItems = new ArrayList<>();
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public long getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(long lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    /**
     * Returns the live list, so a caller's changes alter this folder directly.
     */
    public List<CollectionItem> getChildItems() {
        return childItems;
    }

    /**
     * Stores the given list as is; a null list makes the add methods throw NullPointerException.
     */
    public void setChildItems(List<CollectionItem> childItems) {
        this.childItems = childItems;
    }

    public void addChildItem(CollectionItem item) {
        this.childItems.add(item);
    }

    public void addChildItems (List<CollectionItem> items) {
        this.childItems.addAll(items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Folder folder = (Folder) o;

        if (_id != folder._id) return false;
        if (getParentFolderId() != folder.getParentFolderId()) return false;
        if (getAddedAt() != folder.getAddedAt()) return false;
        if (lastModifiedAt != folder.lastModifiedAt) return false;
        // Throws NullPointerException if this folder's name is null.
        return getName().equals(folder.getName());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same as
        // Long.hashCode.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + getName().hashCode();
        result = 31 * result + (int) (getParentFolderId() ^ (getParentFolderId() >>> 32));
        result = 31 * result + (int) (getAddedAt() ^ (getAddedAt() >>> 32));
        result = 31 * result + (int) (lastModifiedAt ^ (lastModifiedAt >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "_id=" + _id +
                ", name='" + getName() + '\'' +
                ", parentFolderId=" + getParentFolderId() +
                ", createdAt=" + getAddedAt() +
                ", lastModifiedAt=" + lastModifiedAt +
                '}';
    }
}
