// Stand-in for libosmscout's MapData: what a Database query found for an area; the stand-in
// database finds no ways, areas or nodes, only the ground tiles.
package osm.scout;

import java.util.ArrayList;
import java.util.List;

public final class MapData {

    private final List<double[]> mGroundTiles = new ArrayList<double[]>();

    MapData() {
    }

    void addGroundTile(final double pLatMin, final double pLonMin, final double pLatMax, final double pLonMax) {
        mGroundTiles.add(new double[] { pLatMin, pLonMin, pLatMax, pLonMax });
    }

    /** Ground tiles as {latMin, lonMin, latMax, lonMax} each. */
    public List<double[]> getGroundTiles() {
        return mGroundTiles;
    }
}
