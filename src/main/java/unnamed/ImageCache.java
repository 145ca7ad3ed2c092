package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
    private Hashtable cache;

    public ImageCache() {
        this.cache = new Hashtable();
    }

    public final Image getImage(final String name, final int size) {
        // The result is cached by name alone, so a later call with a different size gets the first
        // image. A failed load is not stored, since a Hashtable takes no null.
        if (this.cache.containsKey(name)) {
            return (Image)this.cache.get(name);
        }
        final Image img = Utils.loadScaledImage("/" + name, size);
        if (img != null && !this.cache.containsKey(name)) {
            this.cache.put(name, img);
        }
        return img;
    }

    public void clear() {
        this.cache.clear();
    }
}
