/*
 * Reads numbered entries from packed resource files as byte rows, short rows, strings or images,
 * and reads or writes record-store records. A pack opens with a 3-byte little-endian entry count
 * and one 3-byte offset per entry, and every typed reader gets its bytes from loadEntry. One pack
 * stream stays open in static state between calls, so reading forward in the same pack only skips
 * ahead, while an earlier index or another pack reopens it. decodeShorts expands run-length data
 * that readShortArrays and readByteArrays split into rows.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class ResourceLoader
{
  /**
   * Positioned just after entry currentIndex, or at the start of the entries when currentIndex is
   * -1.
   */
  private static DataInputStream stream = null;
  private static String currentPath = "";
  private static byte[] currentBytes;
  private static int currentIndex = -1;
  private static int[] offsets = null;
  static int bytesRead;
  static byte[][] pngChunks = { { -119, 80, 78, 71, 13, 10, 26, 10 }, { 73, 72, 68, 82 }, { 80, 76, 84, 69 }, { 116, 82, 78, 83 }, { 73, 68, 65, 84 }, { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 } };

  public static final byte[] readBytes(String path, int index)
  {
    byte[][] result = readByteArrays(path, index);
    return (result != null) && (result.length > 0) ? result[0] : null;
  }

  public static final short[] readShorts(String path, int index) {
    short[][] result = readShortArrays(path, index);
    return (result != null) && (result.length > 0) ? result[0] : null;
  }

  public static final byte[][] readByteArrays(String path, int index) {
    byte[][] arrays = null;
    // Slot 0 carries the entry index in; decodeShorts writes row count, row size, total shorts and
    // the variable-size flag into slots 1 to 4.
    int[] status = { index, 0, 0, 0, 0 };
    short[] shorts;
    if ((shorts = decodeShorts(path, status)) != null) {
      int i = status[1];
      int size = status[2];
      if (size == 0) {
        return new byte[i][0];
      }
      int shortCount = status[3];
      boolean usesRecordSize = status[4] == 1;
      // Variable-size data begins with n row lengths, so copying stops before them.
      int recordSize = usesRecordSize ? i : 0;
      int v = 0;
      arrays = new byte[i][];
      // Rows fill from the last one backwards, and a zero-length row is passed on the next turn.
      // Lengths {2, 0, 3} with five values give row 2 from shorts 7 to 5, row 1 empty and row 0
      // from shorts 4 and 3.
      for (int j = shortCount; j > recordSize; ) {
        if (v == 0) {
          i--;
          v = usesRecordSize ? shorts[i] : size;
          arrays[i] = new byte[v];
        }
        if (v > 0) {
          arrays[i][(--v)] = (byte)shorts[(--j)];
        }
      }
      while (i > 0) {
        arrays[(--i)] = new byte[0];
      }
    }
    return arrays;
  }

  public static final short[][] readShortArrays(String path, int index) {
    short[][] arrays = null;
    short[] shorts = null;
    int[] status = { index, 0, 0, 0, 0 };
    if ((shorts = decodeShorts(path, status)) != null) {
      int i = status[1];
      int size = status[2];
      if (size == 0) {
        return new short[i][0];
      }
      int shortCount = status[3];
      boolean usesRecordSize = status[4] == 1;
      int recordSize = usesRecordSize ? i : 0;
      int v = 0;
      arrays = new short[i][];
      for (int j = shortCount; j > recordSize; ) {
        if (v == 0) {
          i--;
          v = usesRecordSize ? shorts[i] : size;
          arrays[i] = new short[v];
        }
        if (v > 0) {
          arrays[i][(--v)] = shorts[(--j)];
        }
      }
      while (i > 0) {
        arrays[(--i)] = new short[0];
      }
    }
    return arrays;
  }

  // Rebuilds a PNG from stored chunk bodies by adding signature, chunk headers and IEND.
  public static final Image readImage(String path, int index) {
    Image image = null;
    byte[] data = null;
    if ((data = loadEntry(path, index)) != null) {
      int srcIndex = 0;
      // The first byte counts chunks; each chunk then gives a 2-byte big-endian body length, a
      // 1-byte index into pngChunks for its type tag, and the body followed by four stored bytes
      // that fill the CRC slot.
      byte chunkCount = data[(srcIndex++)];
      byte[][] chunks = new byte[chunkCount + 2][0];
      chunks[0] = pngChunks[0];
      chunks[(chunkCount + 1)] = pngChunks[5];
      for (int i = 1; i <= chunkCount; i++) {
        int chunkSize = ((data[(srcIndex++)] & 0xFF) << 8 | data[(srcIndex++)] & 0xFF) + 4;
        byte chunkType = data[(srcIndex++)];
        // Eight header bytes plus body and CRC; only the low two length bytes are written, so a
        // body can be at most 65535 bytes.
        chunks[i] = new byte[chunkSize + 8];
        chunks[i][2] = (byte)(chunks[i][2] | chunkSize - 4 >>> 8);
        chunks[i][3] = (byte)(chunks[i][3] | chunkSize - 4 & 0xFF);
        System.arraycopy(pngChunks[chunkType], 0, chunks[i], 4, 4);
        System.arraycopy(data, srcIndex, chunks[i], 8, chunkSize);
        srcIndex += chunkSize;
      }
      int totalSize = 0;
      for (int i = 0; i < chunkCount + 2; i++) {
        totalSize += chunks[i].length;
      }
      byte[] png = new byte[totalSize];
      int copyOffset = 0;
      for (int i = 0; i < chunkCount + 2; i++) {
        System.arraycopy(chunks[i], 0, png, copyOffset, chunks[i].length);
        copyOffset += chunks[i].length;
      }
      try { image = Image.createImage(png, 0, totalSize);
      } catch (IllegalArgumentException e) {
      }
    }
    return image;
  }

  public static final int readLittleEndian(byte[] buffer, int offset, int size) {
    int result = 0;
    // Reads from the highest byte down and only that byte keeps its sign, so {0xFE, 0xFF} with
    // size 2 gives -2 while {0x10, 0x02, 0x00} gives 528.
    for (int i = size; --i >= 0; ) {
      int mask = i == size - 1 ? -1 : 255;
      result = result << 8 | buffer[(i + offset)] & mask;
    }
    return result;
  }

  /**
   * Entry i spans offsets[i] to offsets[i+1], so the highest readable index is offsets.length - 2.
   * Returns null on a negative index, an index past that or an IOException.
   */
  public static final byte[] loadEntry(String path, int index) {
    byte[] bytes = null;
    try {
      int offset = 0;
      int size = 0;
      boolean samePack = path.equals(currentPath);
      if (stream != null) {
        // Past the last entry of the open pack, returns null and leaves the stream where it is.
        if ((samePack) && (index >= offsets.length - 1)) {
          return null;
        }
        if ((samePack) && (index > currentIndex)) {
          // The stream sits just after entry currentIndex, so only the gap is skipped: with
          // offsets[3] = 40 and offsets[5] = 90, reading 5 after 2 skips 50. After a past-end read
          // currentIndex is -1 and offsets[0] is the base.
          offset = offsets[index] - offsets[(currentIndex + 1)];
        } else {
          // Rereading the current entry returns the same cached array; an earlier index or another
          // pack closes the stream so it is reopened from the start.
          if ((samePack) && (index == currentIndex) && (currentBytes != null)) {
            return currentBytes;
          }
          stream.close();
          stream = null;
          currentBytes = null;
        }
      }
      if (index < 0) {
        return null;
      }
      if (stream == null) {
        stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        if (samePack) {
          // Offsets are already known, so the (count + 1) * 3 header bytes are skipped: 33 bytes
          // for ten entries.
          bytesRead += stream.skipBytes((offsets.length + 1) * 3);
        } else {
          byte[] numBytes = new byte[3];
          stream.readFully(numBytes);
          bytesRead += numBytes.length;
          int numFiles = readLittleEndian(numBytes, 0, numBytes.length);
          byte[] header = new byte[numFiles * numBytes.length];
          offsets = new int[numFiles];
          stream.readFully(header);
          bytesRead += header.length;
          for (int i = 0; i < numFiles; i++) {
            offsets[i] = readLittleEndian(header, i * numBytes.length, numBytes.length);
          }
          currentPath = path;
        }
        // Past the last entry the stream stays at the start of the entries.
        if (index >= offsets.length - 1) {
          currentIndex = -1;
          return null;
        }
        offset = offsets[index];
      }
      size = offsets[(index + 1)] - offsets[index];
      currentIndex = index;
      currentBytes = new byte[size];
      bytesRead += stream.skipBytes(offset);
      stream.readFully(currentBytes);
      bytesRead += size;
      bytes = currentBytes;
    } catch (IOException e) {
      bytes = null;
    }
    return bytes;
  }

  public static final int entryCount() {
    // Counts the open pack's offsets, one more than loadEntry will read; zero with no stream open.
    return stream == null ? 0 : offsets.length;
  }
  public static final String readString(String path, int index) {
    String string = null;
    byte[] bytes;
    if ((bytes = loadEntry(path, index)) != null) {
      // The first two bytes are skipped, and each following little-endian pair XORed with 0xAAAA
      // becomes one char, so a six-byte entry gives two chars; the char cast drops
      // readLittleEndian's sign extension.
      char[] chars = new char[bytes.length / 2 - 1];
      for (int i = 1; i < bytes.length / 2; i++)
        chars[(i - 1)] = ((char)(readLittleEndian(bytes, i << 1, 2) ^ 0xAAAA));
      string = new String(chars);
    }
    return string;
  }

  public static final String[] readStringArray(String path, int index) {
    // Expects count|a|b|c in a present entry; the last string may end without a bar, as indexOf
    // then gives -1 and the rest is taken, so 2|ab|cd yields ab and cd.
    String value = readString(path, index);
    int start = 0;
    int end = value.indexOf("|", start);
    int numStrings = Integer.parseInt(value.substring(start, end));
    String[] strs = new String[numStrings];
    start = end + 1;
    for (int i = 0; i < numStrings; i++) {
      end = value.indexOf("|", start);
      strs[i] = (end > 0 ? value.substring(start, end) : value.substring(start));
      start = end + 1;
    }
    return strs;
  }

  public static final boolean accessRecord(String recordName, int recordID, byte[] bytes, boolean read) {
    boolean ok = true;
    RecordStore rs = null;
    RecordEnumeration rEnum = null;
    try {
      // Opens the store, creating it if absent; record n counts as present when the store holds at
      // least n records.
      rEnum = (rs = RecordStore.openRecordStore(recordName, true)).enumerateRecords(null, null, false);
      if (rEnum.hasNextElement()) {
        if (recordID > rEnum.numRecords()) {
          ok = false;
        } else if (read)
          System.arraycopy(rs.getRecord(recordID), 0, bytes, 0, bytes.length);
        else {
          rs.setRecord(recordID, bytes, 0, bytes.length);
        }
      }
      else ok = false;
      // An empty store or an ID past the count appends bytes as a new record, zeroed first when
      // reading, and the call returns false.
      if (!ok) {
        if (read) {
          int i = bytes.length;
          while (--i >= 0)
            bytes[i] = (byte)(bytes[i] & 0x0);
        }
        rs.addRecord(bytes, 0, bytes.length);
      }
      rEnum.destroy();
      rs.closeRecordStore();
    } catch (Exception e) {
      ok = false;
      try {
        if (rEnum != null) rEnum.destroy();
        if (rs != null) rs.closeRecordStore();
      } catch (Exception closeException) {
      }
    }
    return ok;
  }

  private static final short[] decodeShorts(String path, int[] status)
  {
    short[] shortArray = null;
    byte[] buffer;
    if ((buffer = loadEntry(path, status[0])) != null) {
      // An entry of a single zero byte means no data and yields null.
      if ((buffer.length == 1) && (buffer[0] == 0)) {
        return null;
      }
      int n = 0; int k = 0; int r = 0; int flags = 0; int limit = 0;
      for (int i = 0; i < 4; i++) {
        flags = flags << 8 | buffer[(r++)] & 0xFF;
      }
      // The 4-byte big-endian header holds n in its top 16 bits, a variable-size flag in bit 15
      // and k in the low 15. Fixed data is n rows of k shorts; variable data is n row lengths
      // followed by k values, so 0x00038005 means 3 lengths and 5 values, 8 shorts in all.
      n = flags >>> 16;
      k = flags & 0x7FFF;
      if (k == 0) {
        status[1] = n;
        status[2] = 0;
        status[3] = 0;
        status[4] = 0;
        return new short[0];
      }
      boolean variableSize = (flags & 0x8000) > 0;
      limit = variableSize ? n + k : n * k;
      shortArray = new short[limit];
      for (int i = 0; i < limit; ) {
        int j = buffer[(r++)];
        if (j != -128) {
          shortArray[i++] = ((short)j); } else {
          // -128 escapes a run: type 1 is literal shorts, type 2 repeats a byte, others repeat a short
          j = buffer[(r++)] << 8 | buffer[(r++)] & 0xFF;
          // After -128 a 2-byte big-endian word keeps the run type in its top four bits and a
          // length up to 4095 in the low twelve: -128, 0x20, 0x05, 7 writes 7 five times.
          int length = j & 0xFFF;
          short data;
          switch (j >> 12) { case 1:
            for (int q = 0; q++ < length; ) {
              shortArray[i] = ((short)(buffer[(r++)] << 8));
              shortArray[i] = ((short)(shortArray[i] | buffer[(r++)] & 0xFF));
              i++;
            }
            continue;
          case 2:
            data = buffer[(r++)];
            break;
          default:
            data = (short)(buffer[(r++)] << 8);
            data = (short)(data | buffer[(r++)] & 0xFF);
          }
          for (int q = 0; q++ < length; ) {
            shortArray[(i++)] = data;
          }
        }
      }
      status[1] = n;
      status[2] = k;
      status[3] = limit;
      status[4] = (variableSize ? 1 : 0);
    }
    return shortArray;
  }
}
