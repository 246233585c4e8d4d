/*
 * Collection item built from a banner URL and two ids. Its forceOrder is set to 999 after the base
 * constructor has run.
 */
package ru.evsatix.kiosk.models;

import ru.evsatix.kiosk.utils.CollectionItem;

public class CollectionBanner extends CollectionItem {

    public CollectionBanner(String bannerUrl, long pdfDocumentId, long collectionItemId) {
        super(bannerUrl, pdfDocumentId, collectionItemId);
        forceOrder = 999;
    }

}
