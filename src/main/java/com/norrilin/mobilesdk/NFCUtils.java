/*
 * Stateless helpers applied to chip data after a read. Dates go through formatters made fresh on
 * each call. Images are routed by MIME type to jj2000, to JNBIS for WSQ, or to BitmapFactory, and
 * any decoding failure ends as a null bitmap rather than an exception.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.task.NdefReaderTask;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import colorspace.ColorSpace;
import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

import org.jnbis.api.Jnbis;

/**
 * Turns e-passport chip data into what the SDK hands on: MRZ dates as MM/dd/yyyy and the chip's
 * JPEG, JPEG 2000 and WSQ images as bitmaps.
 */
public class NFCUtils {

    /**
     * An MRZ date is yyMMdd; the century is the one that puts the date within 80 years before and
     * 20 years after today. A value that is not such a date is returned unchanged.
     */
    public static String formatDate(String mrzDate) {
        if (mrzDate == null) {
            return null;
        }
        // Fresh formatters are made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US fixes the digits whatever the device locale.
        SimpleDateFormat mrzFormat = new SimpleDateFormat("yyMMdd", Locale.US);
        // Strict parsing rejects a month 13 or a day 32 instead of rolling it over.
        mrzFormat.setLenient(false);
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(mrzFormat.parse(mrzDate));
        } catch (ParseException e) {
            // A filler or unparseable date comes back exactly as received.
            return mrzDate;
        }
    }

    /**
     * Decodes the first length bytes of an image by its MIME type. Returns null when the bytes do
     * not decode.
     */
    public static Bitmap decodeImage(byte[] buffer, int length, String mimeType) {
        // A length beyond the buffer, or any decoder exception, ends in the catch below and
        // returns null.
        try {
            if (NdefReaderTask.JP2_MIME_TYPE.equalsIgnoreCase(mimeType) || NdefReaderTask.JPEG2000_MIME_TYPE.equalsIgnoreCase(mimeType)) {
                return decodeJpeg2000(buffer, length);
            } else if (NdefReaderTask.WSQ_MIME_TYPE.equalsIgnoreCase(mimeType)) {
                byte[] wsq = new byte[length];
                System.arraycopy(buffer, 0, wsq, 0, length);
                org.jnbis.api.model.Bitmap gray = Jnbis.wsq().decode(wsq).asBitmap();
                byte[] levels = gray.getPixels();
                int[] pixels = new int[gray.getWidth() * gray.getHeight()];
                for (int i = 0; i < pixels.length; i++) {
                    // Masking with 0xFF reads the byte as 0 to 255, so grey level 0x80 becomes the
                    // pixel 0xFF808080.
                    int v = levels[i] & 0xFF;
                    pixels[i] = 0xFF000000 | (v << 16) | (v << 8) | v;
                }
                return Bitmap.createBitmap(pixels, gray.getWidth(), gray.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                // BitmapFactory returns null rather than throwing when the bytes are not an image.
                return BitmapFactory.decodeByteArray(buffer, 0, length);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs jj2000's decoding chain (codestream, entropy decoding, dequantization, inverse wavelet
     * and component transforms, and for a JP2 file its colour boxes) and reads the samples tile by
     * tile into an ARGB bitmap: one component is grey, three or more are red, green and blue.
     */
    private static Bitmap decodeJpeg2000(byte[] buffer, int length) throws Exception {
        // Keeps every decoder option that has a default (name in column 0, default in column 3) as
        // the fallback for parameters.
        ParameterList defaults = new ParameterList();
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);

        ISRandomAccessIO in = new ISRandomAccessIO(new ByteArrayInputStream(buffer, 0, length));
        FileFormatReader fileFormat = new FileFormatReader(in);
        // In a JP2 file the codestream sits after the boxes, so the stream is moved to it; a bare
        // codestream already starts at position 0.
        fileFormat.readFileFormat();
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }

        HeaderInfo headerInfo = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
        int components = header.getNumComps();
        DecoderSpecs specs = header.getDecoderSpecs();
        int[] depth = new int[components];
        for (int c = 0; c < components; c++) {
            depth[c] = header.getOriginalBitDepth(c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
        InverseWT inverseWT = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depth, specs), specs);
        inverseWT.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(inverseWT, 0), specs, depth, parameters);
        // Only a JP2 file has colour boxes, so the mappers are added only then, each one wrapping
        // the previous.
        if (fileFormat.JP2FFUsed) {
            ColorSpace colorSpace = new ColorSpace(in, header, parameters);
            image = header.createColorSpaceMapper(header.createPalettizedColorSpaceMapper(
                    header.createResampler(header.createChannelDefinitionMapper(image, colorSpace), colorSpace), colorSpace), colorSpace);
        }

        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int[] pixels = new int[width * height];
        // Two components also give grey, taken from component 0 alone.
        int[] bands = image.getNumComps() >= 3 ? new int[]{0, 1, 2} : new int[]{0, 0, 0};
        Coord tiles = image.getNumTiles(null);
        DataBlkInt block = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int b = 0; b < 3; b++) {
                    int c = bands[b];
                    // The request starts at 0,0 of the current tile and covers the whole tile
                    // component.
                    block.ulx = 0;
                    block.uly = 0;
                    block.w = image.getTileCompWidth(image.getTileIdx(), c);
                    block.h = image.getTileCompHeight(image.getTileIdx(), c);
                    // getCompData may hand back a different block, so the result is kept and read
                    // through its offset and scanw, not as rows of w.
                    block = (DataBlkInt) image.getCompData(block, c);
                    int[] data = block.getDataInt();
                    int fixedPoint = image.getFixedPoint(c);
                    int rangeBits = image.getNomRangeBits(c);
                    // Samples are centred on zero, and the level shift restores the unsigned
                    // range: with 8 bits, -128 becomes 0 and 127 becomes 255.
                    int levelShift = 1 << (rangeBits - 1);
                    int max = (1 << rangeBits) - 1;
                    // x0 and y0 place the current tile within the whole image.
                    int x0 = image.getCompULX(c) - image.getImgULX();
                    int y0 = image.getCompULY(c) - image.getImgULY();
                    for (int y = 0; y < block.h; y++) {
                        for (int x = 0; x < block.w; x++) {
                            int v = (data[block.offset + y * block.scanw + x] >> fixedPoint) + levelShift;
                            v = Math.max(0, Math.min(max, v));
                            // Values are brought to 8 bits: a 12-bit 4095 shifts right by 4 to
                            // 255, and a 4-bit 15 becomes 15 * 255 / 15 = 255.
                            if (rangeBits > 8) {
                                v >>= rangeBits - 8;
                            } else if (rangeBits < 8) {
                                v = v * 255 / max;
                            }
                            int i = (y0 + y) * width + x0 + x;
                            // Band 0 lands in bits 16 to 23, band 1 in bits 8 to 15 and band 2 in
                            // bits 0 to 7; OR on the zeroed array builds each pixel byte by byte.
                            pixels[i] |= 0xFF000000 | (v << (16 - 8 * b));
                        }
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
