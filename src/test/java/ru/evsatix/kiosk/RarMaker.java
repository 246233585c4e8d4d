package ru.evsatix.kiosk;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Builds a stored (uncompressed) RAR 4.x archive in memory: marker block, main header, one file header
 * followed by its bytes per entry (a name ending in "/" is a directory), end-of-archive block.
 */
public class RarMaker {

    public static byte[] make(String[] names, byte[][] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 7-byte marker block.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00}, 0, 7);
        block(out, 0x73, 0, new byte[6], new byte[0]);
        for (int i = 0; i < names.length; i++) {
            boolean dir = names[i].endsWith("/");
            // The trailing "/" is not stored; a directory is marked by its attribute and flags
            // instead.
            byte[] name = names[i].replaceAll("/$", "").getBytes(StandardCharsets.UTF_8);
            // Directories get no data, so their contents entry is not read; contents needs at
            // least names.length entries.
            byte[] data = dir ? new byte[0] : contents[i];
            CRC32 crc = new CRC32();
            crc.update(data);
            // 25 fixed bytes: 4 + 4 + 1 + 4 + 4 + 1 + 1 + 2 + 4, then the name.
            ByteBuffer body = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(data.length).putInt(data.length).put((byte) 0) // packed, unpacked size, MS-DOS
                    .putInt((int) crc.getValue()).putInt(0x210000) // data CRC32, DOS time 1980-01-01
                    .put((byte) 20).put((byte) 0x30) // unpack version 2.0, method "store"
                    .putShort((short) name.length).putInt(dir ? 0x10 : 0x20).put(name);
            block(out, 0x74, 0x8000 | (dir ? 0xe0 : 0), body.array(), data); // 0x8000: data follows
        }
        block(out, 0x7b, 0x4000, new byte[0], new byte[0]);
        return out.toByteArray();
    }

    /** A block: CRC16 (low half of CRC32 of the rest of the header), type, flags, header size, body, then data. */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] body, byte[] data) {
        ByteBuffer head = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The CRC skips its own 2 bytes; the data after the header is not covered.
        crc.update(head.array(), 2, head.capacity() - 2);
        // Written last, over the zero placeholder, keeping only the low 16 bits.
        head.putShort(0, (short) crc.getValue());
        out.write(head.array(), 0, head.capacity());
        out.write(data, 0, data.length);
    }
}
