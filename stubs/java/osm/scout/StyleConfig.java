// Stand-in for libosmscout's StyleConfig: the style (.oss) file for a database's types.
package osm.scout;

import java.io.File;

public final class StyleConfig {

    public StyleConfig(final TypeConfig pTypeConfig) {
    }

    /** @return whether the style file is readable. */
    public boolean loadStyleConfig(final String pPath) {
        // Only readability is checked; libosmscout also parses the style.
        final File file = new File(pPath);
        return file.isFile() && file.canRead();
    }

    /** The types shown at magnifications up to pMagnification. */
    public ObjectTypeSets getObjectTypesWithMaxMag(final double pMagnification) {
        return new ObjectTypeSets();
    }
}
