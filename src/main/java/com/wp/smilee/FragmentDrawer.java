/*
 * Builds the drawer's ListView from the nav_drawer_labels strings and reports row clicks to the
 * hosting MainActivity. Two static fields carry the state: selectedItem decides which row is drawn
 * activated, and adapter is the adapter in use. A click updates selectedItem, redraws the rows and
 * then asks MainActivity.displayView to swap the screen. This selectedItem is a separate field
 * from MainActivity.selectedItem.
 */
package com.wp.smilee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: a list of the screens, the current one highlighted.
 */
public class FragmentDrawer extends Fragment {

    public static int selectedItem = 0;
    public static ArrayAdapter<String> adapter;

    public FragmentDrawer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView drawerList = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.nav_drawer_labels)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Activation follows the static selectedItem rather than the ListView's own
                // checked state, so only the last clicked row is highlighted, or row 0 at start.
                view.setActivated(position == selectedItem);
                return view;
            }
        };
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before notifyDataSetChanged so that the redraw moves the
                // highlight to the new row; the cast that follows throws unless the host is a
                // MainActivity.
                selectedItem = position;
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).displayView(position);
            }
        });
        return drawerList;
    }
}
