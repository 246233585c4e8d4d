/* Stand-in for universe.constellation.orion.viewer.djvu.DjvuDocument, Orion Viewer's JNI binding to DjVuLibre.
 * The work goes to Debian's djvulibre-bin tools: djvused for the page count and page sizes (pixels at the
 * file's resolution), ddjvu to render a segment of a page. Like the binding, it keeps one open file in statics. */
package universe.constellation.orion.viewer.djvu;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.evsatix.kiosk.apv.PageInfo;

public class DjvuDocument {
    private static final Pattern SIZE = Pattern.compile("width=(\\d+)\\s+height=(\\d+)");
    private static String sPath;
    private static int sPage;
    private static final Map<Integer, int[]> sSizes = new HashMap<Integer, int[]>();

    public DjvuDocument(String path) {
        open(path);
    }

    /** Opens the file; returns its page count, 0 when it cannot be read. */
    public static int openFile(String path) {
        open(path);
        try {
            return Integer.parseInt(new String(run("djvused", "-e", "n", path), "US-ASCII").trim());
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fills the width and height (pixels at the file's resolution) of page index (0-based); 0 when unknown. */
    public static void getPageInfo(int index, PageInfo info) {
        int[] size = sSizes.get(index);
        if (size == null) {
            try {
                Matcher m = SIZE.matcher(new String(run("djvused", "-e", "select " + (index + 1) + "; size", sPath),
                        "US-ASCII"));
                if (!m.find()) {
                    return;
                }
                size = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
                sSizes.put(index, size);
            } catch (IOException e) {
                return;
            }
        }
        info.width = size[0];
        info.height = size[1];
    }

    public void getPageInfos(int index, PageInfo info) {
        getPageInfo(index, info);
    }

    public static void gotoPageInternal(int index) {
        sPage = index;
    }

    /**
     * Draws the current page, scaled by zoom, from (patchX, patchY) of the scaled page into the bitmap's top left
     * corner, patchW x patchH pixels (clipped to the page and the bitmap). pageW and pageH are not needed: the
     * scaled page size is the page size times zoom. Returns false when nothing was drawn.
     */
    public static boolean drawPage(Bitmap bitmap, float zoom, int pageW, int pageH,
                                   int patchX, int patchY, int patchW, int patchH) {
        PageInfo info = new PageInfo(sPage);
        getPageInfo(sPage, info);
        int fullW = Math.round(info.width * zoom);
        int fullH = Math.round(info.height * zoom);
        int x0 = Math.max(patchX, 0);
        int y0 = Math.max(patchY, 0);
        int x1 = Math.min(Math.min(patchX + patchW, patchX + bitmap.getWidth()), fullW);
        int y1 = Math.min(Math.min(patchY + patchH, patchY + bitmap.getHeight()), fullH);
        if (x1 <= x0 || y1 <= y0) {
            return false;
        }
        try {
            // ddjvu counts the segment's y from the bottom of the page
            byte[] ppm = run("ddjvu", "-format=ppm", "-page=" + (sPage + 1), "-size=" + fullW + "x" + fullH,
                    "-aspect=no", "-segment=" + (x1 - x0) + "x" + (y1 - y0) + "+" + x0 + "+" + (fullH - y1),
                    sPath, "-");
            int[] header = new int[3];
            int pos = 2;
            for (int i = 0; i < 3; i++) {
                while (Character.isWhitespace(ppm[pos]) || ppm[pos] == '#') {
                    if (ppm[pos] == '#') {
                        while (ppm[pos] != '\n') {
                            pos++;
                        }
                    }
                    pos++;
                }
                while (Character.isDigit(ppm[pos])) {
                    header[i] = header[i] * 10 + (ppm[pos++] - '0');
                }
            }
            pos++;
            boolean color = ppm[1] == '6';
            int w = Math.min(header[0], x1 - x0);
            int h = Math.min(header[1], y1 - y0);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int at = pos + (y * header[0] + x) * (color ? 3 : 1);
                    int r = ppm[at] & 0xff;
                    int g = color ? ppm[at + 1] & 0xff : r;
                    int b = color ? ppm[at + 2] & 0xff : r;
                    pixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            bitmap.setPixels(pixels, 0, w, x0 - patchX, y0 - patchY, w, h);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void destroying() {
        sPath = null;
        sPage = 0;
        sSizes.clear();
    }

    private static void open(String path) {
        sSizes.clear();
        sPath = path;
        sPage = 0;
    }

    private static byte[] run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        try {
            int code = process.waitFor();
            if (code != 0) {
                throw new IOException(command[0] + " exited with " + code);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }
}
