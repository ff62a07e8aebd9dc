// Stand-in for libosmscout's ObjectTypeSets: the object types to load for one magnification (the
// stand-in database loads no objects, so it names no types).
package osm.scout;

public final class ObjectTypeSets {

    ObjectTypeSets() {
    }
}
