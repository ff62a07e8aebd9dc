// Stand-in for libosmscout's MapParameter: settings a painter reads (icon and pattern
// directories, kept as set; whether to paint sea and land).
package osm.scout;

import java.util.Vector;

public final class MapParameter {

    /**
     * Nothing here reads these paths, so setting them changes nothing.
     */
    private Vector<String> mIconPaths = new Vector<String>();
    private Vector<String> mPatternPaths = new Vector<String>();
    private boolean mRenderSeaLand;

    public void setIconPaths(final Vector<String> pPaths) {
        mIconPaths = pPaths;
    }

    public void setPatternPaths(final Vector<String> pPaths) {
        mPatternPaths = pPaths;
    }

    public void setRenderSeaLand(final boolean pRender) {
        mRenderSeaLand = pRender;
    }

    public boolean getRenderSeaLand() {
        return mRenderSeaLand;
    }
}
