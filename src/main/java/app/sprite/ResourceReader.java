package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Reader for packed resource files. All state is static, only one file stream is open at a time,
 * and the offset table of the last file is kept.
 */
public abstract class ResourceReader {

    /**
     * A repeated read of the same index returns this same array, so callers share it.
     */
    private static byte[] data = null;
    private static int currentIndex = -1;
    private static DataInputStream stream = null;
    private static String currentName = "";
    private static int[] offsets = null;
    /**
     * Running total of bytes read and skipped across all files.
     */
    static int bytesRead = 0;

    // PNG signature, the IHDR, PLTE, tRNS and IDAT chunk types and the IEND trailer
    static byte[][] pngChunks = {
        { -119, 80, 78, 71, 13, 10, 26, 10 },
        { 73, 72, 68, 82 },
        { 80, 76, 84, 69 },
        { 116, 82, 78, 83 },
        { 73, 68, 65, 84 },
        { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 }
    };

    /**
     * Reads a byte array from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the byte array if it exists, otherwise null
     */
    public static final byte[] getBytes(final String resourceName, final int resourceIndex) {
        final byte[][] byteArrays = getByteArrays(resourceName, resourceIndex);
        if (byteArrays != null && byteArrays.length > 0) {
            return byteArrays[0];
        }
        return null;
    }

    /**
     * Reads a short array from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the short array if it exists, otherwise null
     */
    public static final short[] getShorts(final String resourceName, final int resourceIndex) {
        final short[][] shortArrays = getShortArrays(resourceName, resourceIndex);
        if (shortArrays != null && shortArrays.length > 0) {
            return shortArrays[0];
        }
        return null;
    }

    /**
     * Reads a 2D byte array from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the 2D byte array if it exists, otherwise null
     */
    public static final byte[][] getByteArrays(final String resourceName, final int resourceIndex) {
        byte[][] byteArrays = null;
        short[] encoded = null;
        final int[] sizes = {resourceIndex, 0, 0, 0, 0};

        if ((encoded = decodeRle(resourceName, sizes)) != null) {
            int totalArrays = sizes[1];
            int arraySize = sizes[2];

            // A header with array size 0 stands for totalArrays empty arrays and carries no data.
            if (arraySize == 0) {
                return new byte[totalArrays][0];
            }
            int endOfData = sizes[3];
            // In variable mode the first totalArrays values are the lengths and the data follows.
            // Otherwise every array has arraySize values. Values are cut to byte.
            boolean variableSize = sizes[4] == 1;
            int loopEnd = (variableSize) ? totalArrays : 0;
            int currentArraySize = 0;
            byteArrays = new byte[totalArrays][];

            // Arrays are filled from the end backwards. For example, lengths {3, 1} put values 2
            // to 4 in array 0 and value 5 in array 1.
            for (int remaining = endOfData; remaining > loopEnd;) {
                if (currentArraySize == 0) {
                    totalArrays--;
                    currentArraySize = (variableSize) ? encoded[totalArrays] : arraySize;
                    byteArrays[totalArrays] = new byte[currentArraySize];
                }

                if (currentArraySize > 0) {
                    byteArrays[totalArrays][--currentArraySize] = (byte) encoded[--remaining];
                }
            }
            // Leading arrays not reached before the data ran out become empty rather than null.
            while (totalArrays > 0) {
                byteArrays[--totalArrays] = new byte[0];
            }
        }
        return byteArrays;
    }

    /**
     * Reads a 2D short array from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the 2D short array if it exists, otherwise null
     */
    public static final short[][] getShortArrays(final String resourceName, final int resourceIndex) {
        short[][] shortArrays = null;
        short[] encoded = null;
        final int[] sizes = {resourceIndex, 0, 0, 0, 0};

        // Same layout as getByteArrays, but the values keep all 16 bits.
        if ((encoded = decodeRle(resourceName, sizes)) != null) {
            int totalArrays = sizes[1];
            int arraySize = sizes[2];

            if (arraySize == 0) {
                return new short[totalArrays][0];
            }
            int endOfData = sizes[3];
            boolean variableSize = sizes[4] == 1;
            int loopEnd = (variableSize) ? totalArrays : 0;
            int currentArraySize = 0;
            shortArrays = new short[totalArrays][];

            for (int remaining = endOfData; remaining > loopEnd;) {
                if (currentArraySize == 0) {
                    totalArrays--;
                    currentArraySize = (variableSize) ? encoded[totalArrays] : arraySize;
                    shortArrays[totalArrays] = new short[currentArraySize];
                }

                if (currentArraySize > 0) {
                    shortArrays[totalArrays][--currentArraySize] = encoded[--remaining];
                }
            }
            while (totalArrays > 0) {
                shortArrays[--totalArrays] = new short[0];
            }
        }
        return shortArrays;
    }

    /**
     * Loads an image from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the image if it exists, otherwise null
     */
    public static final Image loadImage(final String resourceName, final int resourceIndex) {
        Image image = null;
        byte chunkType;
        byte[] resourceData;

        // rebuild a PNG file from the stored chunks
        if ((resourceData = readResource(resourceName, resourceIndex)) != null) {
            int chunkCount;
            int chunkLength;
            final byte[][] chunks;
            int offset = 0;
            int chunkSizeTotal = 0;
            // Stored layout: a chunk count byte, then for each chunk a 2-byte big-endian length, a
            // type byte indexing pngChunks, the data and 4 CRC bytes. The signature and trailer
            // are added around them.
            chunks = new byte[(chunkCount = resourceData[offset++]) + 2][0];
            chunks[0] = pngChunks[0];
            chunks[chunkCount + 1] = pngChunks[5];
            for (int i = 1; i <= chunkCount; i++) {
                chunkLength = ((resourceData[offset++] & 0xff) << 8) | (resourceData[offset++] & 0xff);
                chunkType = resourceData[offset++];
                // Each rebuilt chunk takes 4 length bytes, 4 type bytes, the data and the CRC, so
                // 12 bytes more than the data. The upper two length bytes stay zero.
                chunks[i] = new byte[chunkLength + 12];
                chunks[i][2] |= (byte) (chunkLength >>> 8);
                chunks[i][3] |= (byte) (chunkLength & 0xff);
                System.arraycopy(pngChunks[chunkType], 0, chunks[i], 4, 4);
                System.arraycopy(resourceData, offset, chunks[i], 8, chunkLength + 4);
                offset += chunkLength + 4;
            }
            for (int i = 0; i < chunkCount + 2; i++) {
                chunkSizeTotal += chunks[i].length;
            }
            byte[] png = new byte[chunkSizeTotal];
            int copyOffset = 0;
            for (int i = 0; i < chunkCount + 2; i++) {
                System.arraycopy(chunks[i], 0, png, copyOffset, chunks[i].length);
                copyOffset += chunks[i].length;
            }
            // Bytes the platform cannot decode give a null image instead of an exception.
            try {
                image = Image.createImage(png, 0, chunkSizeTotal);
            } catch (IllegalArgumentException e) {
            }
        }
        return image;
    }

    /**
     * Reads an integer from a byte array, least significant byte first;
     * the last byte keeps its sign.
     *
     * @param bytes the byte array to read from
     * @param offset the starting position in the byte array
     * @param length the number of bytes to read
     * @return the integer value
     */
    public static final int readInt(final byte[] bytes, final int offset, final int length) {
        int result = 0;
        for (int i = length; --i >= 0;) {
            // For example, {0x10, 0x02} gives 0x0210 = 528, while {0x34, 0x12, 0xFF} gives
            // 0xFFFF1234 = -60876.
            result = result << 8 | (bytes[i + offset] & ((i == length - 1) ? -1 : 255));
        }
        return result;
    }

    /**
     * Reads a resource from a file by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the byte array if the resource exists, otherwise null
     */
    public static final byte[] readResource(final String resourceName, final int resourceIndex) {
        try {
            int contentSize;
            int skipBytes = 0;
            // the offset table of the last opened file is kept and reused
            final boolean isSameFile = resourceName.equals(currentName);

            // keep reading forward in the open stream when possible, otherwise close it
            if (stream != null) {
                // File layout: a 3-byte count N, then N 3-byte offsets counted from the end of
                // that table, then the data. Resource i spans offsets[i] to offsets[i + 1]. Only
                // forward reads reuse the open stream, and any other read reopens it.
                if (isSameFile && resourceIndex >= offsets.length - 1) {
                    return null;
                } else if (isSameFile && resourceIndex > currentIndex) {
                    // skip from the end of the last read resource
                    skipBytes = offsets[resourceIndex] - offsets[currentIndex + 1];
                } else if (isSameFile && resourceIndex == currentIndex && data != null) {
                    return data;
                } else {
                    stream.close();
                    stream = null;
                    data = null;
                }
            }
            if (resourceIndex < 0) {
                return null;
            }
            final int INT_SIZE = 3;
            byte[] header = null;
            if (stream == null) {
                // Names are looked up through the String class, so relative names resolve against
                // its package.
                stream = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
                // read or skip the offset table
                if (isSameFile) {
                    // Reopening the same file skips the table, for example (10 + 1) * 3 = 33 bytes
                    // for 10 entries.
                    bytesRead += stream.skipBytes((offsets.length + 1) * INT_SIZE);
                } else {
                    // getting resources count
                    header = new byte[INT_SIZE];

                    stream.readFully(header);
                    bytesRead += header.length;
                    contentSize = readInt(header, 0, INT_SIZE);
                    header = new byte[contentSize * INT_SIZE];
                    offsets = new int[contentSize];

                    // getting resources offsets
                    stream.readFully(header);
                    bytesRead += header.length;

                    for (int ii = 0; ii < contentSize; ii++) {
                        offsets[ii] = readInt(header, ii * INT_SIZE, INT_SIZE);
                    }
                    currentName = resourceName;
                }
                // past the last resource the stream stays at the start of the data
                if (resourceIndex >= offsets.length - 1) {
                    currentIndex = -1;
                    return null;
                }
                // bytes to skip up to the resource
                skipBytes = offsets[resourceIndex];
            }
            // read the resource data
            contentSize = offsets[resourceIndex + 1] - offsets[resourceIndex];
            // The stream now sits at the end of this resource, which the next forward skip relies
            // on.
            currentIndex = resourceIndex;
            data = new byte[contentSize];
            bytesRead += stream.skipBytes(skipBytes);
            stream.readFully(data);
            bytesRead += contentSize;
            return data;

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the number of resources in the file.
     *
     * @return the number of resources in the file
     */
    public static final int resourceCount() {
        // Returns 0 when no stream is open. Otherwise it gives the entry count of the last file
        // read.
        return (stream == null) ? 0 : offsets.length;
    }

    /**
     * Reads a string from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the string if it exists, otherwise null
     */
    public static final String getString(final String resourceName, final int resourceIndex) {
        byte[] resourceData;
        String result = null;
        if ((resourceData = readResource(resourceName, resourceIndex)) != null) {
            // The text is stored as little-endian 16-bit units XORed with 0xaaaa. The first unit
            // is skipped, so a 6-byte resource yields 2 characters.
            char[] chars = new char[(resourceData.length) / 2 - 1];

            for (int ii = 1; ii < (resourceData.length) / 2; ii++) {
                chars[ii - 1] = (char) (readInt(resourceData, ii << 1, 2) ^ 0xaaaa);
            }
            result = new String(chars);
        }
        return result;
    }

    /**
     * Reads an array of strings from a resource by its name and index.
     *
     * @param resourceName the name of the resource
     * @param resourceIndex the index of the resource
     * @return the array of strings
     */
    public static final String[] getStringArray(final String resourceName, final int resourceIndex) {
        final String readString = getString(resourceName, resourceIndex);

        // The format is "N|a|b|..." and the last item runs to the end. For example, "2|ab|c" gives
        // {"ab", "c"}.
        int position = 0;
        int separator = readString.indexOf("|", position);
        final int arraySize = Integer.parseInt(readString.substring(position, separator));
        final String[] stringArray = new String[arraySize];
        position = separator + 1;

        for (int i = 0; i < arraySize; i++) {
            separator = readString.indexOf("|", position);
            stringArray[i] = (separator > 0) ? readString.substring(position, separator) : readString.substring(position);
            position = separator + 1;
        }
        return stringArray;
    }

    /**
     * Loads or stores a record of a store by its name and index.
     *
     * @param storeName the name of the store
     * @param recordIndex the index of the record
     * @param record the record data
     * @param read true to load the record into the array, false to store the array
     * @return false if the record did not exist or the store failed
     */
    public static final boolean accessRecord(String storeName, final int recordIndex, final byte[] record, final boolean read) {
        // recordIndex is a record ID, and record IDs start at 1.
        boolean result = true;
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordEnum = recordStore.enumerateRecords(null, null, false);

            if (recordEnum.hasNextElement()) {
                // When a read finds no record, the array is zeroed and appended as a new record,
                // and false is returned. The new record takes the next free ID, which may differ
                // from recordIndex.
                if (recordIndex > recordEnum.numRecords()) {
                    result = false;
                } else if (read) {
                    System.arraycopy(recordStore.getRecord(recordIndex), 0, record, 0, record.length);
                } else {
                    recordStore.setRecord(recordIndex, record, 0, record.length);
                }
            } else {
                result = false;
            }
            if (!result) {
                if (read) {
                    // clear the array before creating the new record
                    for (int i = record.length; --i >= 0;) {
                        record[i] &= 0;
                    }
                }
                // append the record when it does not exist yet
                recordStore.addRecord(record, 0, record.length);
            }
            recordEnum.destroy();
            recordStore.closeRecordStore();
        } catch (final Exception e) {
            result = false;
            try {
                if (recordEnum != null) recordEnum.destroy();
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (final Exception closeError) {
            }
        }
        return result;
    }

    /**
     * Output is returned through headers: [1] array count, [2] array size, [3] decoded length and
     * [4] the variable-size flag. headers[0] is the resource index on input.
     */
    private static final short[] decodeRle(final String resourceName, final int[] headers) {
        byte[] data;
        short[] rle = null;
        final int HEADER_SIZE = 4;
        final int RAW_SHORTS = 1; // copy a run of 16-bit values
        final int RUN_BYTE = 2; // repeat an 8-bit value
        int idx = 0;
        int index = 0;
        int head = 0;
        int value = 0;
        int count = 0;
        short runValue = 0;

        // read main header
        if ((data = ResourceReader.readResource(resourceName, headers[0])) != null) {

            // A single zero byte marks an absent resource.
            if (data.length == 1 && data[0] == 0) {
                return null;
            } else {
                while (index < HEADER_SIZE) {
                    head = (head << 8) + (data[index++] & 255);
                }
            }
            // The 4-byte big-endian header holds the array count in its high 16 bits. Bit 15 marks
            // variable sizes, and the low 15 bits give the size.
            int totalArrays = head >>> 16;
            int arraySize;

            if ((arraySize = head & 0x7fff) == 0) {
                headers[1] = totalArrays;
                headers[2] = 0;
                headers[3] = 0;
                headers[4] = 0;
                return new short[0];
            }

            // get variable array sizes from rle content
            boolean variableSize = (head & 0x8000) > 0;
            // calculate data size
            int dataSize = totalArrays * arraySize;
            // In variable mode the size field counts all data values and the lengths come first.
            // For example, 3 arrays with size 10 give 13 values.
            if (variableSize) {
                dataSize = totalArrays + arraySize;
            }
            rle = new short[dataSize];

            while (idx < dataSize) {
                value = data[index++];
                // -128 is followed by a 16-bit control word made of a 4-bit type and a 12-bit
                // count of at most 4095. Type 1 copies count big-endian shorts, type 2 repeats the
                // next signed byte, and other types repeat the next short. For example, -128,
                // 0x20, 0x05, 7 yields five 7s. A literal -128 must therefore go through a run.
                if (value == -128) { // escape marker
                    head = (data[index++] << 8) | (data[index++] & 0xff);
                    count = head & 0xfff;
                    int type = head >> 12;
                    switch (type) {
                        case RAW_SHORTS:
                            for (int x = 0; x < count; x++) {
                                rle[idx++] = (short) ((data[index++] << 8) | (data[index++] & 0xff));
                            }
                            break;
                        case RUN_BYTE:
                            runValue = data[index++];
                            break;
                        default:
                            runValue = (short) ((data[index++] << 8) | (data[index++] & 0xff));
                            break;
                    }
                    if (type != RAW_SHORTS) {
                        for (int x = 0; x < count; x++) {
                            rle[idx++] = runValue;
                        }
                    }

                } else {
                    rle[idx++] = (short) value;
                }
            }
            headers[1] = totalArrays;
            headers[2] = arraySize;
            headers[3] = dataSize;
            headers[4] = (variableSize) ? 1 : 0;
        }
        return rle;
    }
}
