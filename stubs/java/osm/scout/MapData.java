// Stand-in for libosmscout's MapData: what a Database query found for an area: the area, the
// types asked for and its ground tiles; the stand-in database finds no ways, areas or nodes.
package osm.scout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapData {

    /** A stretch of ground given as {latMin, lonMin, latMax, lonMax}. */
    private final List<double[]> mGroundTiles = new ArrayList<double[]>();
    private final ObjectTypeSets mTypes;
    private final double[] mArea;

    MapData(final ObjectTypeSets pTypes, final double pLatMin, final double pLonMin, final double pLatMax,
            final double pLonMax) {
        mTypes = pTypes;
        mArea = new double[] { pLatMin, pLonMin, pLatMax, pLonMax };
    }

    void addGroundTile(final double pLatMin, final double pLonMin, final double pLatMax, final double pLonMax) {
        mGroundTiles.add(new double[] { pLatMin, pLonMin, pLatMax, pLonMax });
    }

    public ObjectTypeSets getTypes() {
        return mTypes;
    }

    /** The queried area as {latMin, lonMin, latMax, lonMax}. */
    public double[] getArea() {
        return mArea.clone();
    }

    /** Ground tiles as {latMin, lonMin, latMax, lonMax} each. */
    public List<double[]> getGroundTiles() {
        return Collections.unmodifiableList(mGroundTiles);
    }
}
