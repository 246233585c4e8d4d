/*
 * Exercises MuPDFCore on PDF, DjVu and CBZ files that ReaderFiles builds in a fresh temporary
 * folder. Each test opens a core from a file URI and checks the page count and page sizes. Some
 * tests switch to two pages a screen with setDisplayPages and check the merged screens. Pages and
 * patches are drawn to bitmaps, and pixels are probed where the generated layout puts a colour.
 * Each core is closed with onDestroy before the next file is opened. Native graphics mode makes
 * the drawn bitmaps hold real pixels.
 */
package ru.evsatix.kiosk.apv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;

import com.shockwave.pdfium.PdfPasswordException;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The cores' rules, through MuPDFCore: page sizes, spreads, patches, comic pages, passwords. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuPDFCoreTest {
    /**
     * JUnit creates the folder before each test and deletes it afterwards, so the fixed file names
     * cannot clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unprotected files are opened with the empty password.
     */
    private MuPDFCore open(File f, String password) throws Exception {
        return new MuPDFCore(RuntimeEnvironment.getApplication(), Uri.fromFile(f), password);
    }

    /**
     * Thresholds rather than exact values, because rendered or re-encoded colours need not come
     * back exact.
     */
    private static boolean isRed(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    private static boolean isWhite(int c) {
        return Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    }

    @Test
    public void pdfPageSizesSpreadsAndDrawing() throws Exception {
        // Three pages of 200x300, 400x300 and 300x500 points; only with more than two pages does
        // ReaderFiles add the two links to page 1.
        MuPDFCore core = open(ReaderFiles.pdf(tmp.newFile("a.pdf"), null,
                new float[] {200, 300}, new float[] {400, 300}, new float[] {300, 500}), "");
        assertEquals("PDF", core.fileFormat());
        assertEquals(3, core.countPages());
        assertEquals(new PointF(400, 300), core.getPageSize(1));
        // two pages a screen: the first alone, then pages 2 and 3 side by side
        core.setDisplayPages(2);
        assertEquals(2, core.countPages());
        assertEquals(new PointF(200, 300), core.getPageSize(0));
        // The spread of pages 2 and 3 sums their widths, 400 + 300 = 700, and takes the larger
        // height, max(300, 500) = 500.
        assertEquals(new PointF(700, 500), core.getPageSize(1));
        core.setDisplayPages(1);
        // page 1 at 2x: blue band at the bottom third, white above; a patch keeps its offset
        Bitmap b = core.drawPage(0, 400, 600, 0, 0, 400, 600);
        assertTrue(isWhite(b.getPixel(200, 60)));
        assertTrue(Color.blue(b.getPixel(200, 550)) > 150 && Color.red(b.getPixel(200, 550)) < 100);
        // A 100x100 patch starting at page y 500, so its pixel (50,50) is page pixel (50,550).
        Bitmap patch = core.drawPage(0, 400, 600, 0, 500, 100, 100);
        assertEquals(b.getPixel(50, 550), patch.getPixel(50, 50));
        assertEquals(2, core.getPageLinks(0).length);
        // Only page index 1 carries the word "needle".
        assertEquals(1, core.searchPage(1, "needle").length);
        core.onDestroy();
        // four pages, two a screen: the last screen is page 4 alone, drawn, with its links (page 1's copied here)
        float[] p = {200, 300};
        // The four pages are loaded back with PDFBox, page 1's link annotations are put on page 4,
        // and the result is saved as c.pdf.
        PDDocument doc = PDDocument.load(ReaderFiles.pdf(tmp.newFile("b.pdf"), null, p, p, p, p));
        doc.getPage(3).setAnnotations(doc.getPage(0).getAnnotations());
        doc.save(tmp.newFile("c.pdf"));
        doc.close();
        core = open(new File(tmp.getRoot(), "c.pdf"), "");
        core.setDisplayPages(2);
        // Four pages two a screen give 1 | 2 3 | 4, which is three screens.
        assertEquals(3, core.countPages());
        // At zoom 1 on a 300-point page the band covers rows about 180 to 280, so row 250 is blue.
        b = core.drawPage(2, 200, 300, 0, 0, 200, 300);
        assertTrue(Color.blue(b.getPixel(100, 250)) > 150 && Color.red(b.getPixel(100, 250)) < 100);
        assertEquals(2, core.getPageLinks(2).length);
        core.onDestroy();
    }

    @Test
    public void pdfPassword() throws Exception {
        File f = ReaderFiles.pdf(tmp.newFile("locked.pdf"), "secret", new float[] {200, 300});
        // Both the empty string and a wrong password must raise PdfPasswordException; open
        // returning normally fails the test.
        for (String wrong : new String[] {"", "nope"}) {
            try {
                open(f, wrong);
                fail("opened without the password");
            } catch (PdfPasswordException expected) {
            }
        }
        assertEquals(1, open(f, "secret").countPages());
    }

    @Test
    public void djvuPageSizeAndPatch() throws Exception {
        // 200x100 pixels at 100 dpi, which the core reports as 200x100.
        MuPDFCore core = open(ReaderFiles.djvu(new File(tmp.getRoot(), "d.djvu"), 200, 100), "");
        assertEquals("djvu", core.fileFormat());
        assertEquals(1, core.countPages());
        assertEquals(new PointF(200, 100), core.getPageSize(0));
        // the patch from x 50 of the page at zoom 1: red up to page x 100, then white
        Bitmap patch = core.drawPage(0, 200, 100, 50, 0, 100, 50);
        assertTrue(isRed(patch.getPixel(10, 10)));
        assertTrue(isWhite(patch.getPixel(70, 10)));
        // at zoom 2 the red quarter is 200 x 100
        Bitmap big = core.drawPage(0, 400, 200, 0, 0, 400, 200);
        assertTrue(isRed(big.getPixel(190, 90)));
        assertTrue(isWhite(big.getPixel(210, 90)));
        core.onDestroy();
        // six pages 100 to 600 wide, two a screen: 1 | 2 3 | 4 5 | 6
        String[] djvm = {"djvm", "-c", new File(tmp.getRoot(), "six.djvu").getPath(), "", "", "", "", "", ""};
        for (int i = 0; i < 6; i++) {
            djvm[i + 3] = ReaderFiles.djvu(new File(tmp.getRoot(), "p" + i + ".djvu"), 100 * (i + 1), 100).getPath();
        }
        // A non-zero exit of djvm fails the test here.
        assertEquals(0, new ProcessBuilder(djvm).inheritIO().start().waitFor());
        core = open(new File(djvm[2]), "");
        core.setDisplayPages(2);
        assertEquals(4, core.countPages());
        // Screen 2 joins pages 4 and 5, so 400 + 500 = 900 wide.
        assertEquals(new PointF(900, 100), core.getPageSize(2));
        assertEquals(new PointF(600, 100), core.getPageSize(3));
        // the last screen, page 6 at zoom 1: red up to x 300
        Bitmap last = core.drawPage(3, 600, 100, 0, 0, 600, 100);
        assertTrue(isRed(last.getPixel(290, 40)));
        assertTrue(isWhite(last.getPixel(310, 40)));
        // pages 2 and 3 in halves of 250: page 2 at zoom 1.25, its red quarter 125 x 62
        Bitmap spread = core.drawPage(1, 500, 100, 0, 0, 500, 100);
        assertTrue(isRed(spread.getPixel(120, 55)));
        core.onDestroy();
    }

    @Test
    public void cbzPages() throws Exception {
        // Two PNG pages, 100x200 and 300x100, each with a green band over its top quarter.
        MuPDFCore core = open(ReaderFiles.cbz(new File(tmp.getRoot(), "c.cbz"),
                new int[] {100, 200}, new int[] {300, 100}), "");
        assertTrue(core.isComic());
        assertEquals(2, core.countSinglePages());
        assertEquals(new PointF(300, 100), core.getPageSize(1));
        // Page 0 drawn at half scale gives 50x100, with the green band over rows 0 to 24. The
        // exact colour check relies on PNG being lossless.
        Bitmap b = core.drawPage(0, 50, 100, 0, 0, 50, 100);
        assertEquals(0xFF00A000, b.getPixel(25, 10));
        assertTrue(isWhite(b.getPixel(25, 80)));
        // A 10-row patch from page y 20, so patch row 8 is page row 28, below the band.
        Bitmap patch = core.drawPage(0, 50, 100, 0, 20, 50, 10);
        assertTrue(isWhite(patch.getPixel(25, 8)));
        core.onDestroy();
    }
}
