/* Stand-in for com.shockwave.pdfium.PdfPasswordException of the PDFium binding: the document needs a (right) password. */
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
        super();
    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
