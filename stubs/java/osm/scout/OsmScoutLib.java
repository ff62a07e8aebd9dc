// Stand-in for libosmscout's Java binding entry point: the binding here is plain Java, so there is
// no native library to load.
package osm.scout;

import android.util.Log;

public final class OsmScoutLib {

    private OsmScoutLib() {
    }

    public static void loadLibrary() {
        Log.i("OsmScoutLib", "plain Java stand-in, no native osmscout library loaded");
    }
}
