/* Stand-in for com.shockwave.pdfium.PdfDocument of the PDFium binding: an open document (here a PDFBox PDDocument)
 * and its Link type. Link bounds are in page points, origin at the top left of the crop box, y growing down. */
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    PDDocument mDocument;

    PdfDocument(PDDocument document) {
        mDocument = document;
    }

    public static class Link {
        private final RectF mBounds;
        private final Integer mDestPageIdx;
        private final String mUri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            mBounds = bounds;
            mDestPageIdx = destPageIdx;
            mUri = uri;
        }

        public RectF getBounds() {
            return mBounds;
        }

        /** Page index (0-based) of an internal link, null for an external one. */
        public Integer getDestPageIdx() {
            return mDestPageIdx;
        }

        /** Address of an external link, null for an internal one. */
        public String getUri() {
            return mUri;
        }
    }
}
