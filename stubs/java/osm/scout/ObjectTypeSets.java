// Stand-in for libosmscout's ObjectTypeSets: the object types to load for one magnification.
package osm.scout;

public final class ObjectTypeSets {

    private final TypeConfig mTypeConfig;
    private final double mMaxMagnification;

    ObjectTypeSets(final TypeConfig pTypeConfig, final double pMaxMagnification) {
        mTypeConfig = pTypeConfig;
        mMaxMagnification = pMaxMagnification;
    }

    public TypeConfig getTypeConfig() {
        return mTypeConfig;
    }

    public double getMaxMagnification() {
        return mMaxMagnification;
    }
}
