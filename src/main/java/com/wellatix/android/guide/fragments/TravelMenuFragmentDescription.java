/*
 * Detail fragment that shows an image, a description and a headline supplied through setters
 * before it is attached. An optional intent supplies the travel item. If the display context has
 * location enabled, a map menu item replaces the detail pane with an offline or online map, chosen
 * by TabletHelper.isOffline. It then flags the list pane as being in map view by trying three list
 * fragment types in turn.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class TravelMenuFragmentDescription extends Fragment{

	/**
	 * desc, image and headline are read only in onViewCreated, so they must be set before the view
	 * is created.
	 */
	CharSequence desc;
	Drawable image;
	String headline;
	Intent mIntent;
	private DisplayContext mDisplayContext;
	protected TravelItem mTravelItem;

	public void setmDisplayContext(DisplayContext mDisplayContext) {
		this.mDisplayContext = mDisplayContext;
	}

	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setIntent must be called before onCreate for the "tlc.travelitem" extra to be read.
		if(mIntent!=null&&mIntent.getExtras()!=null)
			mTravelItem = (TravelItem) mIntent.getExtras().get("tlc.travelitem");


		// The map menu is offered only when a display context exists and has location enabled.
		if (mDisplayContext!=null&&mDisplayContext.isLocationEnabled()){
			setHasOptionsMenu(true);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_detail, menu); 

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);


		// Only the map entry is handled, yet true is returned for every item.
		if(item.getItemId()==R.id.menu_kartenansicht){

			if(TabletHelper.isOffline(getActivity())){

				TravelMenuOfflineMap mapFragment = new TravelMenuOfflineMap();
				// Without a display context, the offline map is given no travel item. With one, it
				// gets the context's source item or, if that is absent, this fragment's own item.
				if(mDisplayContext!=null){
					if(mDisplayContext!=null&&mDisplayContext.getmSourceTravelItem()!=null) 
						mapFragment.setTravelItem(mDisplayContext.getmSourceTravelItem());
					else
						mapFragment.setTravelItem(mTravelItem);


				}
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, mapFragment).commit();
				
				try{
				// The list pane's type is found by casting: first TravelMenuFragmentList, then
				// MyGuideListFragment, then WatchlistFragment. This offline branch's inner catch
				// takes any Exception.
				TravelMenuFragmentList list = (TravelMenuFragmentList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
				list.isMapView=true;
				}
				catch(ClassCastException e){
					try{
						MyGuideListFragment list = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list.isMapView=true;
						}
						catch(Exception e2){
							WatchlistFragment list = (WatchlistFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							list.isMapView=true;
							
						}
							
				}

			}

			else{

				TravelMenuOnlineMap map = new TravelMenuOnlineMap();
				if(mDisplayContext!=null){
					// The online map gets the source item; otherwise it gets a one-item list and
					// this fragment's own item.
					if(mDisplayContext.getmSourceTravelItem()!=null) 
						map.setTravelItem(mDisplayContext.getmSourceTravelItem());
					else{
						List<TravelItem> list = new ArrayList<TravelItem>();
						list.add(mTravelItem);
						map.setTravelItemList(list);
						map.setTravelItem(mTravelItem);
					}

				}
				// Slide animations are used only for the online map.
				getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.detailview, map).commit();
				try{
				TravelMenuFragmentList list = (TravelMenuFragmentList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
				list.isMapView=true;
				}
				catch(ClassCastException e){
					// Here the inner catch takes only ClassCastException before falling back to
					// WatchlistFragment.
					try{
						MyGuideListFragment list = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list.isMapView=true;
						}
						catch(ClassCastException e2){
							WatchlistFragment list = (WatchlistFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							list.isMapView=true;
							
						}
							
				}
			}

		}
		return true;
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		return inflater.inflate(R.layout.travelmenufragmentdescription, container, false);
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		ImageView imagev=(ImageView) getActivity().findViewById(R.id.imageView1);
		imagev.setImageDrawable(image);

		TextView textv=(TextView) getActivity().findViewById(R.id.textView2);
		textv.setText(desc);
		TextView textViewHeadline=(TextView) getActivity().findViewById(R.id.textView1);
		// Without a set headline, the activity title is used, or null if the activity has none.
		if(headline==null)
			headline=getActivity().getTitle()!=null ? getActivity().getTitle().toString() : null;

		textViewHeadline.setText(headline);


	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setDesc(CharSequence charSequence) {
		this.desc = charSequence;
	}

	public void setImage(Drawable image){

		this.image=image;
	}
}
