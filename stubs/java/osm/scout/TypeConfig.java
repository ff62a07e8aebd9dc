// Stand-in for libosmscout's TypeConfig: the object types of an opened Database (the stand-in
// reads no type file and knows its database directory only).
package osm.scout;

import java.io.File;

public final class TypeConfig {

    private final File mDirectory;

    TypeConfig(final File pDirectory) {
        mDirectory = pDirectory;
    }

    public File getDirectory() {
        return mDirectory;
    }
}
