// Stand-in for libosmscout's MapParameter: settings a painter reads (icon and pattern
// directories, whether to paint sea and land).
package osm.scout;

import java.util.Vector;

public final class MapParameter {

    private Vector<String> mIconPaths = new Vector<String>();
    private Vector<String> mPatternPaths = new Vector<String>();
    private boolean mRenderSeaLand;

    public void setIconPaths(final Vector<String> pPaths) {
        mIconPaths = pPaths;
    }

    public Vector<String> getIconPaths() {
        return mIconPaths;
    }

    public void setPatternPaths(final Vector<String> pPaths) {
        mPatternPaths = pPaths;
    }

    public Vector<String> getPatternPaths() {
        return mPatternPaths;
    }

    public void setRenderSeaLand(final boolean pRender) {
        mRenderSeaLand = pRender;
    }

    public boolean getRenderSeaLand() {
        return mRenderSeaLand;
    }
}
