/*
 * Reads the archive comment of a zip file; RequestAddressUtil.initch uses it to log a channel
 * string from the installed APK. The constructors only open the file through ZipFile. getChannel
 * reopens the same path with RandomAccessFile, checks the leading local-header signature and scans
 * backwards for the end-of-central-directory record. It then rejects multi-disk archives and
 * decodes the comment as UTF-8. Any failure is printed and yields null.
 */
package com.priravan.usercenter.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipfileUtil extends ZipFile {

    public ZipfileUtil(File file) throws ZipException, IOException {
        this(file, ZipFile.OPEN_READ);
    }

    public ZipfileUtil(String name) throws IOException {
        this(new File(name), ZipFile.OPEN_READ);
    }

    public ZipfileUtil(File file, int mode) throws IOException {
        super(file, mode);
    }

    private String filename;
    private File fileToDeleteOnClose;
    private RandomAccessFile mRaf;

    /**
     * Fixed zip record sizes; ENDHDR is the end-of-central-directory record without its comment.
     */
    static final int ENDHDR = 22;
    static final int CENHDR = 46;
    static final int EXTHDR = 16;
    static final int LOCHDR = 30;
    static long LOCSIG = 'P' | ('K' << 8) | (3 << 16) | (4 << 24);
    static long EXTSIG = 'P' | ('K' << 8) | (7 << 16) | (8 << 24);
    static long CENSIG = 'P' | ('K' << 8) | (1 << 16) | (2 << 24);
    static long ENDSIG = 'P' | ('K' << 8) | (5 << 16) | (6 << 24);

    /**
     * 读取zip文件末尾注释中的渠道信息
     */
    public String getChannel() {
        String comment = null;

        try {
            mRaf = new RandomAccessFile(this.getName(), "r");

            // The record is at least 22 bytes, so a 1000-byte archive without a comment is found
            // at offset 978 on the first read.
            long scanOffset = mRaf.length() - ENDHDR;
            if (scanOffset < 0) {
                throw new ZipException("File too short to be a zip file: "
                        + mRaf.length());
            }

            mRaf.seek(0);

            // readInt is big-endian, so reversing the bytes gives the little-endian value the
            // signature constants hold.
            final int headerMagic = Integer.reverseBytes(mRaf.readInt());
            if (headerMagic == ENDSIG) {
                throw new ZipException("Empty zip archive not supported");
            }

            if (headerMagic != LOCSIG) {
                throw new ZipException("Not a zip archive");
            }

            // The comment length is a 16-bit field, so the record cannot start further back than
            // this.
            long stopOffset = scanOffset - 65536;
            if (stopOffset < 0) {
                stopOffset = 0;
            }

            while (true) {
                mRaf.seek(scanOffset);
                if (Integer.reverseBytes(mRaf.readInt()) == ENDSIG) {
                    break;
                }

                scanOffset--;
                if (scanOffset < stopOffset) {
                    throw new ZipException(
                            "End Of Central Directory signature not found");
                }
            }

            // After the matching 4-byte signature, the pointer sits on the record's remaining 18
            // bytes.
            byte[] eocd = new byte[ENDHDR - 4];
            mRaf.readFully(eocd);

            ByteBuffer buf = ByteBuffer.wrap(eocd);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int diskNumber = buf.getShort(0) & 0xffff;
            int diskWithCentralDir = buf.getShort(2) & 0xffff;
            int numEntries = buf.getShort(4) & 0xffff;
            int totalNumEntries = buf.getShort(6) & 0xffff;

            if (numEntries != totalNumEntries || diskNumber != 0
                    || diskWithCentralDir != 0) {
                throw new ZipException("Spanned archives not supported");
            }

            // These are the unvalidated bytes from the zip file.
            int commentLength = buf.getShort(16) & 0xffff;

            // Offset 16 here is offset 20 of the record; the comment follows the record directly,
            // and a zero length leaves the result null.
            if (commentLength > 0) {
                byte[] commentBytes = new byte[commentLength];
                mRaf.readFully(commentBytes);
                comment = new String(commentBytes, 0, commentBytes.length, Charset.forName("UTF-8"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mRaf != null) {
                    mRaf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return comment;
    }

}
