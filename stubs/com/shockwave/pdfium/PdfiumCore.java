/* Stand-in for com.shockwave.pdfium.PdfiumCore, the native PDFium binding (the fork with searchTextExt).
 * The work goes to Apache PDFBox. Sizes are in points of the crop box (swapped for pages turned by 90/270 degrees);
 * link and search rectangles are in page points with the origin at the top left, y growing down. */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    /**
     * Copies the whole file into memory, whereas the real PdfiumCore hands the descriptor to
     * native code.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // the descriptor stays open, as its owner handed it over (closing it under Robolectric needs --add-opens)
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return newDocument(out.toByteArray(), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try {
            return new PdfDocument(PDDocument.load(data, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.mDocument.getNumberOfPages();
    }

    /**
     * Returns the index itself, whereas the real PdfiumCore opens the page and returns a native
     * page pointer. No page needs opening here before it is measured or rendered.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.mDocument.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * Reads the size of any page, whereas the real PdfiumCore returns 0 for a page not yet opened
     * with openPage.
     */
    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) pageSize(doc, pageIndex)[1];
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        return new Size(getPageWidthPoint(doc, pageIndex), getPageHeightPoint(doc, pageIndex));
    }

    /** Draws the page scaled to drawSizeX x drawSizeY pixels, its top left corner at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float[] size = pageSize(doc, pageIndex);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.translate(startX, startY);
        try {
            new PDFRenderer(doc.mDocument).renderPageToGraphics(pageIndex, g,
                    drawSizeX / size[0], drawSizeY / size[1]);
        } catch (IOException e) {
            throw new IllegalStateException("cannot render page " + pageIndex, e);
        } finally {
            g.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<PdfDocument.Link>();
        PDPage page = doc.mDocument.getPage(pageIndex);
        PDRectangle crop = page.getCropBox();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink) || annotation.getRectangle() == null) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle r = link.getRectangle();
                RectF bounds = new RectF(r.getLowerLeftX() - crop.getLowerLeftX(),
                        crop.getUpperRightY() - r.getUpperRightY(),
                        r.getUpperRightX() - crop.getLowerLeftX(),
                        crop.getUpperRightY() - r.getLowerLeftY());
                PDDestination dest = link.getDestination();
                PDAction action = link.getAction();
                String uri = null;
                if (dest == null && action instanceof PDActionGoTo) {
                    dest = ((PDActionGoTo) action).getDestination();
                } else if (action instanceof PDActionURI) {
                    uri = ((PDActionURI) action).getURI();
                }
                if (dest instanceof PDNamedDestination) {
                    dest = doc.mDocument.getDocumentCatalog()
                            .findNamedDestinationPage((PDNamedDestination) dest);
                }
                Integer destPageIdx = null;
                if (dest instanceof PDPageDestination) {
                    int index = ((PDPageDestination) dest).retrievePageNumber();
                    destPageIdx = index < 0 ? null : index;
                }
                links.add(new PdfDocument.Link(bounds, destPageIdx, uri));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read links of page " + pageIndex, e);
        }
        return links;
    }

    /** Rectangles (one per match and line, each a TextWords with the matched text) of text, case-insensitive. */
    public RectF[] searchTextExt(PdfDocument doc, int pageIndex, String text) {
        List<RectF> result = new ArrayList<RectF>();
        if (text == null || text.isEmpty()) {
            return new RectF[0];
        }
        final StringBuilder pageText = new StringBuilder();
        final List<TextPosition> glyphs = new ArrayList<TextPosition>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String s, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        String unicode = p.getUnicode();
                        for (int i = 0; unicode != null && i < unicode.length(); i++) {
                            pageText.append(Character.toLowerCase(unicode.charAt(i)));
                            glyphs.add(p);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    pageText.append(' ');
                    glyphs.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    writeWordSeparator();
                }
            };
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.getText(doc.mDocument);
        } catch (IOException e) {
            return new RectF[0];
        }
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            query.append(Character.toLowerCase(text.charAt(i)));
        }
        int at = pageText.indexOf(query.toString());
        while (at >= 0) {
            TextWords words = null;
            float baseline = 0;
            for (int i = at; i < at + query.length(); i++) {
                TextPosition p = glyphs.get(i);
                if (p == null) {
                    continue;
                }
                float left = p.getXDirAdj();
                float bottom = p.getYDirAdj();
                float right = left + p.getWidthDirAdj();
                float top = bottom - p.getHeightDir();
                if (words == null || Math.abs(bottom - baseline) > 1) {
                    words = new TextWords(left, top, right, bottom);
                    result.add(words);
                    baseline = bottom;
                }
                words.add(text.charAt(i - at), left, top, right, bottom);
            }
            at = pageText.indexOf(query.toString(), at + query.length());
        }
        return result.toArray(new RectF[0]);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.mDocument.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot close the document", e);
        }
    }

    private static float[] pageSize(PdfDocument doc, int pageIndex) {
        PDPage page = doc.mDocument.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new float[] {box.getHeight(), box.getWidth()};
        }
        return new float[] {box.getWidth(), box.getHeight()};
    }
}
