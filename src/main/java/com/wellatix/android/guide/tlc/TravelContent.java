package com.wellatix.android.guide.tlc;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class TravelContent stores the items.
 */
public class TravelContent implements Serializable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The intro item. */
	private TravelItem introItem = null;
	
	/** The travel items. */
	private List<TravelItem> travelItems = null;		
	
	public List<TravelItem> getTravelItems() {
		return travelItems;
	}

	/**
	 * Sets the travel items.
	 * 
	 * @param travelItems
	 *            the new travel items
	 */
	public void setTravelItems(List<TravelItem> travelItems) {
		this.travelItems = travelItems;
	}

	/**
	 * Gets the intro item.
	 * 
	 * @return the intro item
	 */
	public TravelItem getIntroItem() {
		return introItem;
	}

	/**
	 * Sets the intro item.
	 * 
	 * @param introItem
	 *            the new intro item
	 */
	public void setIntroItem(TravelItem introItem) {
		this.introItem = introItem;
	}
	
	/**
	 * Returns a collection of TlcElements by code match.
	 * 
	 * @param codes the codes
	 * @return the travel items from code
	 */
	public List<TravelItem> getTravelItemsFromCode(String[] codes){
	  // An item is added once per pair of matching codes. An item with codes {"a","b"} queried
	  // with {"a","b"} appears twice.
	  List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);	  

		Iterator<TravelItem> it = travelItems.iterator();
		while(it.hasNext()){
			TravelItem tmp = it.next();			
		  	String[] tmpCodes = tmp.getCodes();
		  	for(int i=0;i<tmpCodes.length;i++){
		  	for(int y=0;y<codes.length;y++){
		  		if(tmpCodes[i].equals(codes[y])){
		  			  travelItemsFromCode.add(tmp);
		  		}
		  	}
		   }
		}
	  return travelItemsFromCode;
	}
	/**
	 * Returns the first TravelItem with a certain code
	 * 
	 * @param pCode
	 *            the code
	 * @return the TravelItem instance found
	 */
	public TravelItem getFirstTravelItemsFromCode(String pCode){
		// Only the item's single code is compared, and items without a code are skipped. Every
		// item visited is logged.
		TravelItem aTravelItem;

		Iterator<TravelItem> it = travelItems.iterator();
		while (it.hasNext()) {
			aTravelItem = it.next();
			Log.d("route", "route ITEMS: " + aTravelItem);
			if (aTravelItem.getCode() != null
					&& aTravelItem.getCode().equals(pCode)) {
				return aTravelItem;
			}
		}
		return null;
	}
	
	/**
	 * Items without a file never match. A null pFile matches nothing.
	 */
	public List<TravelItem> getTravelItemsFromFile(String pFile){
	  List<TravelItem> travelItemsFromFile = new ArrayList<TravelItem>(10);	  

	  Iterator<TravelItem> it = travelItems.iterator();
	  Log.d("MyGuide", "looking for Items with file = "+pFile);
	  while(it.hasNext()){
		 TravelItem tmp = it.next();			
		 String tmpFile = tmp.getFile();
		 Log.d("MyGuide", "ItemFile: "+tmpFile);

	  	 if(tmpFile !=null){
	  	   if(tmpFile.equals(pFile)){
	  		  travelItemsFromFile.add(tmp);
	  	  }
	  	}
	  }
	  return travelItemsFromFile;
	}
	
	/**
	 * sets a Traveliem to a new value based on its codes
	 * returns false if no item is matching  
	 * @param pTravelItem the item carrying the codes and the new value
	 * @return the true/false for success 
	 */
	
	public boolean setTravelItemByCode(TravelItem pTravelItem){
		 // Replaces only the first item sharing any code with pTravelItem. It returns right after
		 // the list change, so the iterator is never advanced on the modified list.
		 String[] codes = pTravelItem.getCodes();
		 Iterator<TravelItem> it = travelItems.iterator();
		 while(it.hasNext()){
			 TravelItem tmp = it.next();			
		  	 String[] tmpCodes = tmp.getCodes();
		  	 for(int i=0;i<tmpCodes.length;i++){
		  	 for(int y=0;y<codes.length;y++){
		  	  if(tmpCodes[i].equals(codes[y])){
		  			  int index = travelItems.indexOf(tmp);
		  			  travelItems.set(index, pTravelItem);
		  			  return true;
		  	  }
		  	 }
		    }
		 }
	  return false;
	}
	
	/**
	 * Removes only the first item sharing any code. The immediate return keeps the iterator from
	 * being used after the removal.
	 */
	public boolean deleteTravelItemByCode(TravelItem pTravelItem){
		 String[] codes = pTravelItem.getCodes();
		 Iterator<TravelItem> it = travelItems.iterator();
		 while(it.hasNext()){
			 TravelItem tmp = it.next();			
		  	 String[] tmpCodes = tmp.getCodes();
		  	 for(int i=0;i<tmpCodes.length;i++){
		  	 for(int y=0;y<codes.length;y++){
		  	  if(tmpCodes[i].equals(codes[y])){
		  			  int index = travelItems.indexOf(tmp);
		  			  travelItems.remove(index);
		  			  return true;
		  	  }
		  	 }
		    }
		 }
	  return false;
	}
	
	
	/**
	 * Returns a collection of TlcElements that have a location.
	 * 
	 * @return all TravelItems at this level wich are containing location information 
	 */
	public List<TravelItem> getGeoTravelItems(){
	  // Unlike the other lookups, a null item list yields an empty result.
	  List<TravelItem> geoTravelItems = new ArrayList<TravelItem>(10);	  
	  if(travelItems != null){
	  Iterator<TravelItem> it = travelItems.iterator();		
		
		while(it.hasNext()){
			TravelItem tmp = it.next();			
		  	if(tmp.hasLocation()){
		  		geoTravelItems.add(tmp);
		   }
		}
	  }
	  return geoTravelItems;
	}
	
	/**
	 * Returns the first TravelItem whose code matches.
	 * 
	 * @param pCode the code
	 * @return the matching travel item, or null
	 */
	public TravelItem getTravelItemFromCode(String pCode){
		
	  // Same match as getFirstTravelItemsFromCode, without logging each item.
	  Iterator<TravelItem> it = travelItems.iterator();
	  TravelItem aTravelItem;
	  while(it.hasNext()){
		 aTravelItem = it.next();		
		 if(aTravelItem.getCode() !=null){
	  	   if(aTravelItem.getCode().equals(pCode)){
	  		  return aTravelItem;
	  	  }
	  	}
	  }
	  return null;
	}
}
