package engine.assets.core;

import app.sprite.ResourceLoader;

import javax.microedition.lcdui.Image;

/**
 * Keeps the path of the pack in use, so callers name only entry indices. Every read hands on to
 * ResourceLoader, which keeps one stream open until close().
 */
public class DataLoader {

    public String path;

    public void open(String path) {
        this.path = path;
    }

    /**
     * Index -1 makes ResourceLoader close its stream.
     */
    public void close() {
        ResourceLoader.loadEntry(path, -1);
    }

    public Image getImage(int index) {
        return ResourceLoader.readImage(path, index);
    }

    public short[] getShorts(int index) {
        return ResourceLoader.readShorts(path, index);
    }

    public String[] getStrings(int index) {
        return ResourceLoader.readStringArray(path, index);
    }

    public byte[][] getData(int index) {
        return ResourceLoader.readByteArrays(path, index);
    }

    public byte[] loadEntry(int index) {
        return ResourceLoader.loadEntry(path, index);
    }
}
