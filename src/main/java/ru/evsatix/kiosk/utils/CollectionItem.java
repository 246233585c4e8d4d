/*
 * Holds the name, parent folder id and addition time that listed items share, plus four
 * comparators: by name ignoring case, or by addedAt, each ascending or descending. SortType turns
 * a stored integer into one of these orders.
 */
package ru.evsatix.kiosk.utils;

import java.util.Comparator;

/** What the collection lists: a document or a folder, kept in a parent folder (-1: the root). */
public class CollectionItem {

    public enum SortType {
        BY_NAME_ASC, BY_NAME_DESC, BY_DATE_ASC, BY_DATE_DESC;

        public static SortType fromInteger(int value) {
            // Maps by enum order; out-of-range values fall back to newest first, so 1 gives
            // BY_NAME_DESC while 7 or -1 gives BY_DATE_DESC.
            return value >= 0 && value < values().length ? values()[value] : BY_DATE_DESC;
        }
    }

    private String name;
    private long parentFolderId;
    private long addedAt;

    public CollectionItem(String name, long parentFolderId, long addedAt) {
        this.name = name;
        this.parentFolderId = parentFolderId;
        this.addedAt = addedAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public long getAddedAt() {
        return addedAt;
    }

    public static class AlphAscComparator implements Comparator<CollectionItem> {
        @Override
        public int compare(CollectionItem a, CollectionItem b) {
            // Ignoring case makes "apple" and "Apple" compare as equal.
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    public static class AlphDescComparator implements Comparator<CollectionItem> {
        @Override
        public int compare(CollectionItem a, CollectionItem b) {
            // The arguments are swapped to reverse the order.
            return b.getName().compareToIgnoreCase(a.getName());
        }
    }

    public static class ByDateAscComparator implements Comparator<CollectionItem> {
        @Override
        public int compare(CollectionItem a, CollectionItem b) {
            // Long.compare gives the sign directly; subtracting the timestamps and casting to int
            // could overflow.
            return Long.compare(a.getAddedAt(), b.getAddedAt());
        }
    }

    public static class ByDateDescComparator implements Comparator<CollectionItem> {
        @Override
        public int compare(CollectionItem a, CollectionItem b) {
            // Swapped arguments put the newest first.
            return Long.compare(b.getAddedAt(), a.getAddedAt());
        }
    }
}
