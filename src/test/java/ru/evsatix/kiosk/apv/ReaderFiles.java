/*
 * Writes the documents the reader tests open, each to the File it is given and returned. pdf draws
 * every page with PDFBox, then links page 1 (only once a third page exists to point at), then sets
 * encryption before saving. djvu writes a binary PPM image beside the target and turns it into a
 * DjVu by running the external c44 tool, which must be on the PATH. cbz zips one PNG per size,
 * drawn with BufferedImage and written with ImageIO.
 */
package ru.evsatix.kiosk.apv;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Makes the reader's test files: PDFs with PDFBox, a DjVu with c44, a CBZ with java.util.zip. */
public class ReaderFiles {

    /**
     * A PDF of the given page sizes (points): page 1 has a link to page 3 at (50,50)-(250,100) from the top left and a
     * link to https://example.org at (50,150)-(250,200); each page says "Page N", page 2 also "kiosk needle".
     */
    public static File pdf(File file, String password, float[]... sizes) throws Exception {
        // Each sizes entry is {width, height} in points; page i carries text naming it as page i +
        // 1.
        PDDocument doc = new PDDocument();
        for (int i = 0; i < sizes.length; i++) {
            PDPage page = new PDPage(new PDRectangle(sizes[i][0], sizes[i][1]));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.setNonStrokingColor(0.2f, 0.3f, 0.8f);
            // PDF coordinates start at the bottom left, so this band sits near the bottom: for
            // 200x300 it spans x 20 to 180 and y 20 to 120.
            cs.addRect(20, 20, sizes[i][0] - 40, sizes[i][1] / 3);
            cs.fill();
            cs.setNonStrokingColor(0f, 0f, 0f);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 24);
            // The text baseline sits at half the page height, 30 points in from the left.
            cs.newLineAtOffset(30, sizes[i][1] / 2);
            cs.showText("Page " + (i + 1) + (i == 1 ? " kiosk needle" : ""));
            cs.endText();
            cs.close();
        }
        // The go-to link targets doc.getPage(2), which exists only when there are at least three
        // pages.
        if (sizes.length > 2) {
            PDPage first = doc.getPage(0);
            float h = sizes[0][1];
            PDAnnotationLink toPage = new PDAnnotationLink();
            // PDRectangle takes x, y, width, height with y from the bottom. For h = 300 the
            // rectangle spans y 200 to 250, which is 50 to 100 from the top.
            toPage.setRectangle(new PDRectangle(50, h - 100, 200, 50));
            PDActionGoTo goTo = new PDActionGoTo();
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(doc.getPage(2));
            goTo.setDestination(dest);
            toPage.setAction(goTo);
            PDAnnotationLink toWeb = new PDAnnotationLink();
            toWeb.setRectangle(new PDRectangle(50, h - 200, 200, 50));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.org");
            toWeb.setAction(uri);
            first.getAnnotations().add(toPage);
            first.getAnnotations().add(toWeb);
        }
        if (password != null) {
            // The owner password is "owner" and the given string is the user password; a default
            // AccessPermission is passed, and the key length is 128 bits.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
        }
        // Creates the parent directories so a file in a folder that does not exist yet can still
        // be saved.
        file.getParentFile().mkdirs();
        doc.save(file);
        doc.close();
        return file;
    }

    /** A one-page DjVu of w x h pixels at 100 dpi: white, the top left quarter red. */
    public static File djvu(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        // The PPM is named after the target with ".ppm" added and is left on disk after
        // conversion.
        File ppm = new File(file.getPath() + ".ppm");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A P6 header gives width, height and a maximum of 255, followed by one R, G, B byte
        // triple per pixel, row by row.
        out.write(("P6\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Uses integer halves: for 200x100, pixels with x < 100 and y < 50 are red.
                boolean red = x < w / 2 && y < h / 2;
                out.write(255);
                out.write(red ? 0 : 255);
                out.write(red ? 0 : 255);
            }
        }
        FileOutputStream fo = new FileOutputStream(ppm);
        fo.write(out.toByteArray());
        fo.close();
        // inheritIO sends c44's output to the test console; any non-zero exit becomes an
        // IllegalStateException.
        Process p = new ProcessBuilder("c44", "-dpi", "100", ppm.getPath(), file.getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("c44 failed");
        }
        return file;
    }

    /** A CBZ of PNG pages, page i of sizes[i] pixels, a green band on top. */
    public static File cbz(File file, int[]... sizes) throws Exception {
        file.getParentFile().mkdirs();
        // Entries are named p0.png, p1.png and so on, in the order of sizes.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < sizes.length; i++) {
            BufferedImage image = new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < sizes[i][1]; y++) {
                for (int x = 0; x < sizes[i][0]; x++) {
                    // Rows above a quarter of the height are green 0x00A000 and the rest white;
                    // for a height of 200 that is rows 0 to 49.
                    image.setRGB(x, y, y < sizes[i][1] / 4 ? 0x00A000 : 0xFFFFFF);
                }
            }
            zip.putNextEntry(new ZipEntry("p" + i + ".png"));
            ImageIO.write(image, "png", zip);
            zip.closeEntry();
        }
        // Closing the zip finishes the archive; before that the file is incomplete.
        zip.close();
        return file;
    }
}
