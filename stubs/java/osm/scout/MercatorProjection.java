// Stand-in for libosmscout's MercatorProjection: a width x height pixel window centred on lon/lat
// at a magnification (the world is 256 * magnification pixels wide).
package osm.scout;

public final class MercatorProjection {

    private static final double MAX_LATITUDE = 85.05112878;

    private double mLon;
    private double mLat;
    private double mMagnification = 1;
    private int mWidth;
    private int mHeight;

    /** @return false (and no change) for a magnification or size that is not positive. */
    public boolean set(final double pLon, final double pLat, final double pMagnification, final int pWidth,
            final int pHeight) {
        if (pMagnification <= 0 || pWidth <= 0 || pHeight <= 0) {
            return false;
        }
        mLon = pLon;
        mLat = pLat;
        mMagnification = pMagnification;
        mWidth = pWidth;
        mHeight = pHeight;
        return true;
    }

    public double getMagnification() {
        return mMagnification;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    private double worldSize() {
        return 256.0 * mMagnification;
    }

    private double worldY(final double pLat) {
        final double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, pLat)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize();
    }

    private double latitude(final double pWorldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pWorldY / worldSize()))));
    }

    double getLonMin() {
        return mLon - mWidth / 2.0 / worldSize() * 360.0;
    }

    double getLonMax() {
        return mLon + mWidth / 2.0 / worldSize() * 360.0;
    }

    double getLatMin() {
        return latitude(worldY(mLat) + mHeight / 2.0);
    }

    double getLatMax() {
        return latitude(worldY(mLat) - mHeight / 2.0);
    }

    /** Pixel x of a longitude inside the window. */
    public double lonToPixelX(final double pLon) {
        return (pLon - mLon) / 360.0 * worldSize() + mWidth / 2.0;
    }

    /** Pixel y of a latitude inside the window. */
    public double latToPixelY(final double pLat) {
        return worldY(pLat) - worldY(mLat) + mHeight / 2.0;
    }
}
