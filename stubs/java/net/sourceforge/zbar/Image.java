// Replacement for ZBar's Image (a native library), written from the app's calls: a camera frame whose first
// width*height bytes are the grey (Y) plane, as in the "Y800" format and in an NV21 preview frame (the format
// name is taken as given).
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
