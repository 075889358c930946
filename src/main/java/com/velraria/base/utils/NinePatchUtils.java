/*
 * Turns a Base64 PNG drawn with nine-patch guide lines into a bitmap that carries a hand-built
 * nine-patch chunk. decodeBase64NinePatch decodes the text into a stream.
 * decodNinePatchByInputStream turns the top and left border pixels into stretch offsets, appends
 * one color entry per region and fills in the header counts; writePatchPadding then adds padding
 * taken from the bottom and right borders. If the platform accepts the chunk, the one-pixel border
 * is cropped off and the chunk is set on the new bitmap by reflection; otherwise the uncropped
 * bitmap is returned.
 */
package com.velraria.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchUtils {
    private static Bitmap decodNinePatchByInputStream(InputStream inputStream) throws IOException,
            IllegalAccessException, NoSuchFieldException {
        // Needs a width and height of at least 3; at 2, the border arrays are empty and reading
        // element 0 throws.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        int xSize = bitmap.getWidth();
        int ySize = bitmap.getHeight();
        // Writes a zeroed 32-byte header that is overwritten later at fixed offsets: bytes 0 to 3
        // hold the counts and bytes 12 to 27 hold the padding. Stretch offsets start at byte 32.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (int i = 0; i < 32; ++i) {
            outputStream.write(0);
        }
        int[] pixelsRow = new int[xSize - 2];
        // Reads the top row from x=1 to x=width-2, skipping both corner pixels.
        bitmap.getPixels(pixelsRow, 0, xSize, 1, 0, xSize - 2, 1);
        boolean hasFirstXPatch = false;
        // Only opaque black (0xFF000000) counts as a stretch pixel at an edge.
        if (pixelsRow[0] == 0xFF000000) {
            hasFirstXPatch = true;
        }
        boolean hasLastXPatch = false;
        if (pixelsRow[pixelsRow.length - 1] == 0xFF000000) {
            hasLastXPatch = true;
        }
        int xStretchNum = 0;
        int lastColor = 0;
        // Writes the index of each color change, so offsets come in start/end pairs; a row of
        // [clear, black, black, clear, clear] writes 1 and 3, and xStretchNum becomes 2.
        for (int i = 0; i < pixelsRow.length; ++i) {
            if (lastColor != pixelsRow[i]) {
                ++xStretchNum;
                writeIntToStream(outputStream, i);
                lastColor = pixelsRow[i];
            }
        }
        // A stretch that touches the last pixel has no closing change, so the row length is
        // written as its end.
        if (hasLastXPatch) {
            ++xStretchNum;
            writeIntToStream(outputStream, pixelsRow.length);
        }
        // The offsets split the row into xStretchNum + 1 regions, minus one for each stretch
        // touching an edge; the example above gives 3 regions.
        int xDivNum = xStretchNum + 1;
        if (hasFirstXPatch) {
            --xDivNum;
        }
        if (hasLastXPatch) {
            --xDivNum;
        }
        pixelsRow = new int[ySize - 2];
        // Reads the left column from y=1 to y=height-2; a stride of 1 puts the column in
        // consecutive array slots.
        bitmap.getPixels(pixelsRow, 0, 1, 0, 1, 1, ySize - 2);
        boolean hasFirstYPatch = false;
        if (pixelsRow[0] == 0xFF000000) {
            hasFirstYPatch = true;
        }
        boolean hasLastYPatch = false;
        if (pixelsRow[pixelsRow.length - 1] == 0xFF000000) {
            hasLastYPatch = true;
        }
        int yStretchNum = 0;
        lastColor = 0;
        for (int i = 0; i < pixelsRow.length; ++i) {
            if (lastColor != pixelsRow[i]) {
                ++yStretchNum;
                writeIntToStream(outputStream, i);
                lastColor = pixelsRow[i];
            }
        }
        if (hasLastYPatch) {
            ++yStretchNum;
            writeIntToStream(outputStream, pixelsRow.length);
        }
        int yDivNum = yStretchNum + 1;
        if (hasFirstYPatch) {
            --yDivNum;
        }
        if (hasLastYPatch) {
            --yDivNum;
        }
        // Writes color value 1 as four bytes for each of the xDivNum times yDivNum regions.
        for (int i = 0; i < xDivNum * yDivNum; ++i) {
            writeIntToStream(outputStream, 1);
        }
        byte[] ninePatch = outputStream.toByteArray();
        // Byte 0 is set to 1, and the x offset count, y offset count and region count are each
        // stored as a single byte, so each must fit in one byte.
        ninePatch[0] = 0x01;
        ninePatch[1] = (byte) xStretchNum;
        ninePatch[2] = (byte) yStretchNum;
        ninePatch[3] = (byte) (xDivNum * yDivNum);

        writePatchPadding(bitmap, ninePatch);

        // If the assembled bytes fail this check, the decoded bitmap is returned with its guide
        // border still in place.
        if (NinePatch.isNinePatchChunk(ninePatch)) {
            Bitmap bitmapToDraw = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();
            // Sets the private mNinePatchChunk field by reflection; a NoSuchFieldException reaches
            // the caller after the source bitmap has already been recycled.
            Field ninePatchField = bitmapToDraw.getClass().getDeclaredField("mNinePatchChunk");
            ninePatchField.setAccessible(true);
            ninePatchField.set(bitmapToDraw, ninePatch);
            return bitmapToDraw;
        } else {
            return bitmap;
        }
    }

    /**
     * Errors from Base64 decoding and from reflection reach the caller.
     */
    public static Bitmap decodeBase64NinePatch(String imageBase64) throws IOException,
            IllegalAccessException, NoSuchFieldException {
        byte[] imageBit = Base64.decode(imageBase64, Base64.DEFAULT);
        ByteArrayInputStream imageIn = new ByteArrayInputStream(imageBit);
        Bitmap bitmap = decodNinePatchByInputStream(imageIn);
        imageIn.close();
        return bitmap;
    }

    /**
     * Takes padding from black pixels on the bottom row, corners excluded: the first black index
     * is the start padding and the count after the last black pixel is the end padding. The values
     * go to offsets 12 and 16. With no black pixel, the header's zeros stay.
     */
    private static void writePatchPadding(Bitmap bitmap, byte[] ninePatch) {
        int[] bottomPixelsAtTranspColor = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(bottomPixelsAtTranspColor, 0, bottomPixelsAtTranspColor.length,
                1, bitmap.getHeight() - 1, bottomPixelsAtTranspColor.length, 1);
        for (int i = 0; i < bottomPixelsAtTranspColor.length; i++) {
            if (Color.BLACK == bottomPixelsAtTranspColor[i]) {
                writeIntAt(ninePatch, 12, i);
                break;
            }
        }
        for (int i = bottomPixelsAtTranspColor.length - 1; i >= 0; i--) {
            if (Color.BLACK == bottomPixelsAtTranspColor[i]) {
                // The end padding is length - i - 1, the count of pixels after the
                // last black pixel. For a length of 10 and a last black pixel at index 6, it
                // writes 3.
                writeIntAt(ninePatch, 16, bottomPixelsAtTranspColor.length - i - 1);
                break;
            }
        }

        // Runs the same scan down the right column and stores top and bottom padding at offsets 20
        // and 24.
        int rightPixelsAtTranspColor[] = new int[bitmap.getHeight() - 2];
        bitmap.getPixels(rightPixelsAtTranspColor, 0, 1, bitmap.getWidth() - 1, 1, 1,
                rightPixelsAtTranspColor.length);
        for (int i = 0; i < rightPixelsAtTranspColor.length; i++) {
            if (Color.BLACK == rightPixelsAtTranspColor[i]) {
                writeIntAt(ninePatch, 20, i);
                break;
            }
        }
        for (int i = rightPixelsAtTranspColor.length - 1; i >= 0; i--) {
            if (Color.BLACK == rightPixelsAtTranspColor[i]) {
                writeIntAt(ninePatch, 24, rightPixelsAtTranspColor.length - i - 1);
                break;
            }
        }
    }

    // Writes the value as four little-endian bytes.
    private static void writeIntToStream(OutputStream stream, int value) throws IOException {
        stream.write(value & 0xff);
        stream.write(value >> 8 & 0xff);
        stream.write(value >> 16 & 0xff);
        // Uses an unsigned shift for the top byte; write keeps only the low eight bits in every
        // case.
        stream.write(value >>> 24);
    }

    // Stores the value as four little-endian bytes starting at offset.
    private static void writeIntAt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
