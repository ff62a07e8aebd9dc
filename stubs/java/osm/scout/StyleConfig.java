// Stand-in for libosmscout's StyleConfig: the style (.oss) file for a database's types.
package osm.scout;

import java.io.File;

public final class StyleConfig {

    private final TypeConfig mTypeConfig;
    private File mStyleFile;

    public StyleConfig(final TypeConfig pTypeConfig) {
        mTypeConfig = pTypeConfig;
    }

    /** @return whether the style file is readable. */
    public boolean loadStyleConfig(final String pPath) {
        final File file = new File(pPath);
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        mStyleFile = file;
        return true;
    }

    public File getStyleFile() {
        return mStyleFile;
    }

    /** The types shown at magnifications up to pMagnification. */
    public ObjectTypeSets getObjectTypesWithMaxMag(final double pMagnification) {
        return new ObjectTypeSets(mTypeConfig, pMagnification);
    }
}
