/*
 * Checks CollectionItem's four comparators and SortType.fromInteger by sorting three items and
 * joining their names with spaces.
 */
package ru.evsatix.kiosk.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CollectionItemTest {

    /**
     * The third constructor value drives the date orders: Alpha 1, gamma 2, beta 3.
     */
    private final List<CollectionItem> items = Arrays.asList(new CollectionItem("beta", -1, 3),
            new CollectionItem("Alpha", -1, 1), new CollectionItem("gamma", -1, 2));

    @Test
    public void fourOrdersByNameIgnoringCaseAndByDateStoredByOrdinal() {
        assertEquals("Alpha beta gamma", names(new CollectionItem.AlphAscComparator()));
        assertEquals("gamma beta Alpha", names(new CollectionItem.AlphDescComparator()));
        assertEquals("Alpha gamma beta", names(new CollectionItem.ByDateAscComparator()));
        assertEquals("beta gamma Alpha", names(new CollectionItem.ByDateDescComparator()));
        assertEquals(CollectionItem.SortType.BY_NAME_DESC, CollectionItem.SortType.fromInteger(1));
        // fromInteger maps 1 to BY_NAME_DESC and 9 to BY_DATE_DESC.
        assertEquals(CollectionItem.SortType.BY_DATE_DESC, CollectionItem.SortType.fromInteger(9));
    }

    private String names(Comparator<CollectionItem> order) {
        // Sorting a copy leaves the shared list in its first order (beta, Alpha, gamma), so each
        // comparator starts from the same input.
        List<CollectionItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, order);
        StringBuilder names = new StringBuilder();
        for (CollectionItem item : sorted) {
            names.append(names.length() > 0 ? " " : "").append(item.getName());
        }
        return names.toString();
    }
}
