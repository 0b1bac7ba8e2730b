// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment): a support-v4 fragment
// whose view is a text listing what its stand-in GoogleMap holds.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView vista = new TextView(getActivity());
		map.setVista(vista);
		return vista;
	}

	public GoogleMap getMap() {
		return map;
	}
}
