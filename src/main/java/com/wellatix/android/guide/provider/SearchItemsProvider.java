/*
 * Serves search suggestions to the platform search framework as a read-only content provider.
 * onCreate starts background loading of the shared SearchItems index, and query matches the URI,
 * takes the typed text from its last path segment, and builds a MatrixCursor of headline, category
 * and intent data from the prefix matches. Until that loading ends, lookups find no entries and
 * suggestion cursors are empty. Insert, update and delete always throw.
 */
package com.wellatix.android.guide.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SearchItemsProvider extends ContentProvider {
	/**
	 * Used as the authority in all four URI patterns registered below.
	 */
	public static String AUTHORITY = "wellatix.travelitems";

	// UriMatcher stuff
        private static final UriMatcher sURIMatcher = buildUriMatcher();

        /**
         * Match codes returned by sURIMatcher and switched on in query and getType.
         */
        protected static final int SEARCH_SUGGEST = 0;
        protected static final int SHORTCUT_REFRESH = 1;
        
        /**
         * Every suggestion cursor has exactly these columns whatever projection is asked for;
         * "_id" is needed by cursor adapters.
         */
        private static final String[] COLUMNS = {
        	"_id", // must include this column
        	SearchManager.SUGGEST_COLUMN_TEXT_1,
        	SearchManager.SUGGEST_COLUMN_TEXT_2,
        	SearchManager.SUGGEST_COLUMN_INTENT_DATA
        };

        protected static UriMatcher buildUriMatcher() {
             UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
             //to get suggestions...
             matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
             matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

             //to refresh shortcuts
             matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
             matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
             return matcher;
        }
        
	@Override
	public boolean onCreate() {
		// here application is ready, here we start loading of items
		Resources aResources = getContext().getResources();
		// Loading runs on its own thread, so onCreate returns at once.
		SearchItems.getInstance().ensureLoaded(aResources,getContext().getPackageName());
		return true;
	}

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        	//Use the UriMatcher to see what kind of query we have 
        	if (!TextUtils.isEmpty(selection)) {
        		throw new IllegalArgumentException("selection not allowed for " + uri);
        	}
        	if (selectionArgs != null && selectionArgs.length != 0) {
        		throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        	}
        	if (! TextUtils.isEmpty(sortOrder)) {
        		throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        	}
               	Cursor aCursor = null;
	   	switch (sURIMatcher.match(uri)) {
	   		case SEARCH_SUGGEST:
	   			String aSearchable = null;
	   			// check if query parameter is given as last segment in Uri
	   			if (uri.getPathSegments().size() > 1) {
	   				aSearchable = uri.getLastPathSegment().toLowerCase();
	   			}
	                // The projection is passed but not used; the cursor always has all COLUMNS.
	                aCursor = getSuggestions(aSearchable, projection);
	   			break;
	   		case SHORTCUT_REFRESH:
	   			String aShortcutId = null;
	   			// check if id parameter is given as last segment in uri
	   			if (uri.getPathSegments().size() > 1) {
	   				aShortcutId = uri.getLastPathSegment();
	   			}
	   			aCursor = refreshShortcut(aShortcutId, projection);
	   			break;
	   		default:
	   			throw new IllegalArgumentException("Unknown URL " + uri);
	   	}
	    	return aCursor;
        }
        
        private Cursor getSuggestions(String pQuery, String[] pProjection) {
        	// build result set
        	String aSearchable = "";
        	// A null query becomes "", and since the index stores only prefixes of length 2 to 6,
        	// an empty or one-letter query gives an empty cursor.
        	if (pQuery != null) {
        		aSearchable = pQuery.toLowerCase();
        	}
        	
        	// get list of items that match
        	List<TravelItem> aItems = SearchItems.getInstance().getLeadingMatches(aSearchable);
        	MatrixCursor aMatrixCursor = new MatrixCursor(COLUMNS);
        	
        	// Ids count 0, 1, 2… within each cursor, so they only identify a row within that
        	// result.
        	long aId = 0;
        	for (TravelItem aWord : aItems) {
        		aMatrixCursor.addRow(columnValuesOfWord(aId++, aWord));
        	}        	
        	return aMatrixCursor;
        }

	/**
         * Build one suggestion row for the given travel item.
         */
        private Object[] columnValuesOfWord(long id, TravelItem pTravelItem) {
            // The headline fills both the first text line and the intent data, so a chosen
            // suggestion's intent carries the headline and no separate key.
            return new Object[] {
            		id,						// _id
                    pTravelItem.getHeadline(),	// text1
                    pTravelItem.getCat(),		// text2
                    pTravelItem.getHeadline()        // intent_data
            };
        }

        private Cursor refreshShortcut(String pShortcutId, String[] pProjection) {
        	return null;
        }
            
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The provider is read-only; any write throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
        	String aType = null;
        	switch (sURIMatcher.match(uri)) {
        		case SEARCH_SUGGEST: {
        			aType = SearchManager.SUGGEST_MIME_TYPE;
        			break;
        		}
        		case SHORTCUT_REFRESH: {
        			aType = SearchManager.SHORTCUT_MIME_TYPE;
        			break;
        		}
        		default:
        			throw new IllegalArgumentException("Unknown URL " + uri);
        	}
        	return aType;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
}
