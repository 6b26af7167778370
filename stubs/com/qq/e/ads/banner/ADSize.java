// Part of the plain stand-in for the GDT ad SDK (com.qq.e; not the real SDK): banner sizes.
package com.qq.e.ads.banner;

/** A banner's size in dp; a width of -1 fills the width it is given. */
public final class ADSize {

    public static final ADSize BANNER = new ADSize(-1, 50);

    final int width;
    final int height;

    private ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
