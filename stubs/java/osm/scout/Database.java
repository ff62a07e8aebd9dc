// Stand-in for libosmscout's Database: opens a map directory and answers area queries with no map
// objects, only the area's ground (the stand-in reads none of the database files).
package osm.scout;

import java.io.File;

public final class Database {

    private TypeConfig mTypeConfig;

    /** @return whether pPath is a readable directory. */
    public boolean open(final String pPath) {
        // Only the directory is checked; libosmscout's open reads the database's files and fails
        // when they are missing or unreadable.
        final File directory = new File(pPath);
        if (!directory.isDirectory() || !directory.canRead()) {
            return false;
        }
        mTypeConfig = new TypeConfig();
        return true;
    }

    /** The types of the opened database; null before a successful open. */
    public TypeConfig getTypeConfig() {
        return mTypeConfig;
    }

    /** The objects of the given types inside the projection's area. */
    public MapData getObjects(final ObjectTypeSets pTypes, final MercatorProjection pProjection) {
        if (mTypeConfig == null) {
            throw new IllegalStateException("database not open");
        }
        return new MapData();
    }

    /** Adds the ground (land/sea) tiles of the projection's area to pData. */
    public void getGroundTiles(final MercatorProjection pProjection, final MapData pData) {
        if (mTypeConfig != null) {
            pData.addGroundTile(pProjection.getLatMin(), pProjection.getLonMin(), pProjection.getLatMax(),
                    pProjection.getLonMax());
        }
    }
}
