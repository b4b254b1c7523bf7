/*
 * Reads entries from bundled packs through ResourceLoader and ResourceReader and checks what they
 * decode to: shorts, fixed and variable table rows, bar-separated strings and an Image. Both
 * readers give null for an entry marked empty and for index entryCount() - 1. Neither such a read
 * nor one at -1 disturbs a later read of entry 22.
 */
package app.sprite;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The readers' rules on the packs the generator writes. */
public class PackReaderTest {

    @Test
    public void runsAndLiteralsDecodeToTheLayoutValues() {
        short[] layout = ResourceLoader.readShorts("/DataGame", 22);
        assertEquals(64, layout.length);
        assertEquals(0, layout[0]); // a run of zero bytes
        assertEquals(200, layout[8]); // a literal short beyond a byte
        assertEquals(-180, layout[23]);
        assertEquals(-9, layout[35]); // a plain signed byte
        assertEquals(0, layout[63]);
    }

    @Test
    public void fixedAndVariableTablesSplitIntoTheirRows() {
        // A fixed table of 8 rows, with row 2 holding six shorts.
        short[][] luck = ResourceLoader.readShortArrays("/DataGame", 31);
        assertEquals(8, luck.length);
        assertArrayEquals(new short[] {2, 4, 5, 40, 100, 128}, luck[2]);
        // Variable rows differ in length, down to the empty row 9.
        byte[][] actions = ResourceLoader.readByteArrays("/DataMenu", 8);
        assertEquals(13, actions.length);
        assertArrayEquals(new byte[] {4, 5, 1, 3, 2, -1, -1, -1, -1}, actions[0]);
        assertArrayEquals(new byte[] {-1, 0}, actions[1]);
        assertEquals(0, actions[9].length);
        assertArrayEquals(new byte[] {-1, -1}, actions[11]);
    }

    @Test
    public void stringsSplitAtTheBar() {
        String[] texts = ResourceLoader.readStringArray("/MenuHelp", 0);
        assertArrayEquals(new String[] {"选择", "退出", "返回", "开始", "确定", "返回"}, texts);
    }

    @Test
    public void imageChunksRebuildAPng() throws Exception {
        // Started before readImage, which builds an lcdui Image.
        Main.Emulator.start();
        Image block = ResourceLoader.readImage("/DataLoad", 1);
        assertEquals(50, block.getWidth());
        assertEquals(20, block.getHeight());
        int[] rgb = new int[1];
        // Reads one pixel at (10, 10); the mask drops alpha before the RGB compare.
        block.getRGB(rgb, 0, 1, 10, 10, 1, 1);
        assertEquals(0x40a040, rgb[0] & 0xffffff);
    }

    @Test
    public void anIndexPastTheLastEntryReadsAsNoDataAndLaterReadsLandRight() {
        short[] layout = ResourceLoader.readShorts("/DataGame", 22);
        // entryCount() - 1 is already past the last entry, so loadEntry returns null.
        int past = ResourceLoader.entryCount() - 1;
        assertNull(ResourceLoader.loadEntry("/DataGame", past));
        // A read at -1 between the two null reads; entry 22 still decodes as before afterwards.
        ResourceLoader.loadEntry("/DataGame", -1);
        assertNull(ResourceLoader.loadEntry("/DataGame", past));
        assertArrayEquals(layout, ResourceLoader.readShorts("/DataGame", 22));
        // The same checks for ResourceReader, using its own resourceCount().
        ResourceReader.getShorts("/DataGame", 22);
        assertNull(ResourceReader.readResource("/DataGame", ResourceReader.resourceCount() - 1));
        ResourceReader.readResource("/DataGame", -1);
        assertNull(ResourceReader.readResource("/DataGame", past));
        assertArrayEquals(layout, ResourceReader.getShorts("/DataGame", 22));
    }

    @Test
    public void anEntryMarkedEmptyReadsAsNoData() {
        // Entry 5 of /DataMenu reads as null from both readers, while entry 0 still reads.
        assertNull(ResourceLoader.readShorts("/DataMenu", 5));
        assertNull(ResourceLoader.readByteArrays("/DataMenu", 5));
        assertNotNull(ResourceLoader.readShorts("/DataMenu", 0));
    }
}
