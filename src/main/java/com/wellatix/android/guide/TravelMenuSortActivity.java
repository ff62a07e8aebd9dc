/*
 * Adds a sort button to a travel list's footer. initFooter looks for a raw plist named after the
 * source item's content plus "_sort". parseSortPlist fills two parallel vectors, one with the
 * title of each sort entry and one with its type and code list, and showSortPopup lists those
 * titles in a dialog. The dialog calls back onClick, which either restores every item in distance
 * order or rebuilds the adapter in the order of a comma-separated code list, drawing on the copy
 * of all items that initAdapter takes. initAdapter must run before a sort is chosen, since the
 * sort reads allItems.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TravelMenuSortActivity extends TravelMenuActivity implements DialogInterface.OnClickListener {


	/**
	 * Index of the last dialog choice; it becomes -1 after the OK button, which reports
	 * DialogInterface.BUTTON_POSITIVE.
	 */
	int currentSortIndex = 0;
	/**
	 * Dialog titles and sort definitions, filled once per plist dict. The dialog position of a
	 * title is used as the index into sortsItems, so the two line up only when every dict carries
	 * a title.
	 */
	private Vector<String> sortsKeys = new Vector<String>();
	private Vector<SortItem> sortsItems = new Vector<TravelMenuSortActivity.SortItem>();

	private List<TravelItem> allItems = new ArrayList<TravelItem>();
	
	/**
	 * Reads each dict inside every array element of the plist. Within a dict, each child whose
	 * text is "key", "title" or "items" is taken as a label, and its value is read from the child
	 * two nodes further on. In an indented plist that skips the whitespace text between the label
	 * and its value element. Parse and read failures are printed and leave the vectors as far as
	 * they got.
	 */
	private void parseSortPlist(int pRessourceId)
	{

		try {
			InputStream in = getResources().openRawResource(pRessourceId);
			
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(in,null);
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("array");
			for (int i = 0; i < nl.getLength(); i++)
			{
				
				Log.d("TDG_LIB","sort PLIST: " + nl.item(i).getNodeName());
				NodeList nl2 = nl.item(i).getChildNodes();
				
				for (int j = 0; j < nl2.getLength(); j++)
				{
					Log.d("TDG_LIB","sort PLIST:    " + nl2.item(j).getNodeName() + " -> " + nl2.item(j).getNodeValue());
					if(nl2.item(j).getNodeName().equals("dict"))
					{
						NodeList nl3 = nl2.item(j).getChildNodes();
						String aType = null;
						String aItems = null;
						
						for (int k = 0; k < nl3.getLength(); k++)
						{
							if (nl3.item(k).getFirstChild() != null)
							{
								if (nl3.item(k).getFirstChild().getNodeValue().equals("key"))
								{
									aType = nl3.item(k+2).getFirstChild().getNodeValue();
									Log.d("TDG_LIB","sort PLIST:          TYPE " + aType);
								}
								if (nl3.item(k).getFirstChild().getNodeValue().equals("title"))
								{
									String aTitle = nl3.item(k+2).getFirstChild().getNodeValue();
									Log.d("TDG_LIB","sort PLIST:          TITLE " + aTitle);
									sortsKeys.add(aTitle);
								}
								if (nl3.item(k).getFirstChild().getNodeValue().equals("items"))
								{
									aItems = nl3.item(k+2).getFirstChild().getNodeValue();
									Log.d("TDG_LIB","sort PLIST:          ITEMS " + aItems);
								}
							}
						}
						// Added even when no type or items label was found, leaving those fields
						// null.
						sortsItems.add(new SortItem(aType, aItems));
					}
				}
				if(nl.item(i).getNodeName().equals("dict"))
				{
					Log.d("VP","sort PLIST: found dict");
				}
			}
			in.close();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}
	}
	
	private class SortItem
	{
		String	type;
		String	codeList;
		public SortItem(String pType, String pCodeList)
		{
			type = pType;
			codeList = pCodeList;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getCodeList() {
			return codeList;
		}
		public void setCodeList(String codeList) {
			this.codeList = codeList;
		}
		
	}
	
	/**
	 * Lists the titles in their plist order; tapping one and pressing OK both report to onClick,
	 * OK with which = -1.
	 */
	private void showSortPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.menu_list_sort)); ;
		
		
		String[] aSortTitles =  sortsKeys.toArray(new String[0]);

	    	builder.setItems(aSortTitles,this);
	    	builder.setPositiveButton("OK",this);	    	    

	    	AlertDialog alert = builder.create();
	    	alert.show();
	}
	
	@Override
	public void initAdapter() {
		super.initAdapter();
		
		// initAdapter in the base class can leave no adapter; then no callback, sort mode or item
		// copy is set up.
		if (mListAdapter == null) {
			return;
		}
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);
		// A copy: the adapter shares the content's list, which a code-list sort empties and refills.
		allItems = new ArrayList<TravelItem>(mDisplayContext.getMoreItems());
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		currentSortIndex = which;
		// Without an adapter (initAdapter failed) the list has nothing to sort.
		if (currentSortIndex != -1 && mListAdapter != null)
		{
			
			// which is a dialog position, so 2 picks the third dict parsed from the plist.
			SortItem aSortItem = sortsItems.get(which);
			Log.d("which", "sort currentSortIndex " + which +" " + aSortItem.getType() + " " + aSortItem.getCodeList());
			
			// Distance sorting is switched off first, so a code-list sort keeps its own order.
			mListAdapter.setSortByDistance(false);
			if ("distance".equals(aSortItem.getType()))
			{
				// All items again, sorted by distance from the next location update on.
				mListAdapter.setSortByDistance(true);
				mListAdapter.clear();
				mListAdapter.addAll(allItems);
				mListAdapter.notifyDataSetChanged();
				setListAdapter(mListAdapter);
			}
			else if (aSortItem.getCodeList() != null)
			{
				List<TravelItem> aSortedItems = new ArrayList<TravelItem>();
				// The new order follows the comma list. Codes with no matching item are dropped,
				// so "a,x,b" with unknown x gives a then b. Codes are looked up in all items, as an
				// earlier code-list sort cut the content's list down.
				String[] aCodeStringArray = aSortItem.getCodeList().split(",");
				for (int i=0; i < aCodeStringArray.length; i++)
				{
					for (TravelItem aItem : allItems)
						if (aCodeStringArray[i].equals(aItem.getCode()))
						{
							aSortedItems.add(aItem);
							break;
						}
				}
				// A code list whose codes all miss leaves the current list untouched.
				if (aSortedItems.size() > 0)
				{
					mListAdapter.clear();
					mListAdapter.addAll(aSortedItems);
					mListAdapter.notifyDataSetChanged();
					setListAdapter(mListAdapter);
				}

			}
			
		}
		
	}
	
	/**
	 * Inflates the sort footer into the stub, then wires the sort button. The plist is found by
	 * name: content "museums" looks up raw resource "museums_sort". getIdentifier returns 0 when
	 * no such resource exists, and then the whole button frame is hidden. The button gets its
	 * listener only when the plist gave at least one title.
	 */
	@Override
	void initFooter() {
		  ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		  aViewStub.setLayoutResource(R.layout.footer_sort);
		  View aView = aViewStub.inflate();
		  
		  TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		  
		  aTextView.setText(this.mTitle);
		  
		  FooterHelper.adaptRefresh(this, aView);
		  
		  String aSourceFile = mDisplayContext.getmSourceTravelItem().getContent();		
		  int aIdentifier = getResources().getIdentifier(aSourceFile+"_sort", "raw",  getPackageName());
		  
		  if (aIdentifier != 0)
		  {
			  Log.d("TDG_LIB", "sort found one "+aSourceFile);
			   this.parseSortPlist(aIdentifier);
			   
			   if (sortsKeys.size() >0)
			   {
				   
				    View aPoiSort = aView.findViewById(R.id.button_refresh);
				    aPoiSort.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							showSortPopup();
						}
					});
			   }
		  }
		  else
		  {
			  View v = aView.findViewById(R.id.button_refresh_frame);
			  v.setVisibility(View.GONE);
			  Log.d("TDG_LIB", "sort dont found one "+aSourceFile);
		  }
	}
}
