// Stand-in for libosmscout's TypeConfig: the object types of an opened Database (the stand-in
// reads no type file).
package osm.scout;

public final class TypeConfig {

    TypeConfig() {
    }
}
