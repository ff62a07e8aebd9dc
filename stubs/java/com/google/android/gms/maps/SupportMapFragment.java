// Stand-in for Google Maps Android API v2's SupportMapFragment: a support-v4 Fragment whose view
// is a plain map surface (MapSurface) showing its GoogleMap; getMap() is never null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer,
            final Bundle pSavedInstanceState) {
        return new MapSurface(getActivity(), mMap);
    }

    @Override
    public void onDestroyView() {
        // A new view comes with a new, empty map, as markers and camera belong to the view.
        mMap = new GoogleMap();
        super.onDestroyView();
    }

    /**
     * Never null here, even before onCreateView, unlike the library, where it can be null.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
