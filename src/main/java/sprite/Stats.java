package sprite;

import app.sprite.ResourceLoader;

/**
 * The saved game: the mode and the hand number that continue resumes at. Kept as record 1 of
 * the record store; a store without it reads as zeros.
 */
public class Stats {

    private static final String STORE = "MJ13";

    public int mode;
    public int round;

    public Stats() {
        byte[] record = new byte[2];
        ResourceLoader.accessRecord(STORE, 1, record, true);
        mode = record[0];
        round = record[1] & 0xFF;
    }

    public void save() {
        ResourceLoader.accessRecord(STORE, 1, new byte[] {(byte) mode, (byte) round}, false);
    }
}
