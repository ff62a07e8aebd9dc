package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.ScreenType;

import java.io.Serializable;
import java.util.List;

import junit.framework.Assert;

/**
 * Beschreibt den TravelContent eines Screens
 */
public class DisplayContext implements Serializable {
  /**
   * Fixed so serialized instances stay readable after compatible class changes.
   */
  private static final long serialVersionUID = 1L;
  private TravelContent mSourceTravelContent;
  private final TravelItem mSourceTravelItem;

  /**
   * gets mSourceTravelItem
   *
   * @return the mSourceTravelItem
   */
  public TravelItem getmSourceTravelItem () {
    return mSourceTravelItem;
  }

  /**
   * junit's Assert throws at runtime, so a null item fails here rather than later.
   */
  public DisplayContext ( TravelItem pTravelItem ) {
    super ();
    Assert.assertNotNull ( "travelitem must be not null", pTravelItem );
    this.mSourceTravelItem = pTravelItem;
  }

  /**
   * Gibt an, ob fuer das Screen Content definiert wurde
   * @return
   */
  public boolean isContentAvailable() {
    // Whitespace-only content counts as no content.
    return (mSourceTravelItem.getContent () != null && mSourceTravelItem.getContent ().trim().length() > 0);
  }

  /**
   * Liest den Inhalt des Screens in den Arbeitsspeicher ein
   * @param pContext
   * @throws Exception
   */
  public void loadContent ( final Context pContext ) throws Exception {

    // nur laden, wenn fuer den Screen Content definiert ist
    if (isContentAvailable ()) {
      mSourceTravelContent = null;

      // valueOf throws for a screentype that names no ScreenType constant. getCodes() must hold at
      // least one entry.
      if ( mSourceTravelItem.getScreentype() != null && ScreenType.valueOf ( mSourceTravelItem.getScreentype() ) == ScreenType.menu_screen_wetter && mSourceTravelItem.getCodes()[0] != null) {

        mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes ()[0].toLowerCase () + ".tlc");
      }
      if ( mSourceTravelItem.getScreentype() != null && ScreenType.valueOf ( mSourceTravelItem.getScreentype() ) == ScreenType.menu_screen_map && mSourceTravelItem.getContents () != null) {
        // Reads the file named after the first code, although only getContents() is checked for
        // null.
        mSourceTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getCodes ()[0].toLowerCase () + ".tlc");
      }
      // A stored weather or map file with items is kept; only without one is the screen's
      // content read below.
      if (mSourceTravelContent != null && mSourceTravelContent.getTravelItems () != null) {
        return;
      }

        // content check
      final int aResourceId = pContext.getResources ().getIdentifier ( mSourceTravelItem.getContent (), "raw", pContext.getPackageName () );

        Log.d("Load Content:", " " + mSourceTravelItem.getContent() );

      // One of these two branches runs whenever no stored file was kept above.
      if (!mSourceTravelItem.getContent().equals( "myguide")) {

        mSourceTravelContent = TravelContentRepository.readContent ( pContext, pContext.getResources (), aResourceId, mSourceTravelItem.getIcon () );
      }
      else { // myguide
        mSourceTravelContent = getMyGuideContent( pContext );
      }
    }
  }

  /**
   * Liest die tlc Datei myguide ein
   * Falls diese im App-Dateibereich noch nicht vorhanden ist,
   * wird sie aus den raw-Ressourcen geladen
   * @param pContext
   * @return
   * @throws Exception
   */
  private TravelContent getMyGuideContent ( final Context pContext ) throws Exception {
    // The name is passed without the ".tlc" suffix used for the other stored files.
    TravelContent aMyGuideTravelContent = TravelContentRepository.readContent ( pContext, "myguide" );

    // A missing stored file and a file without an item list both fall back to the bundled raw
    // resource.
    if ( aMyGuideTravelContent == null || aMyGuideTravelContent.getTravelItems () == null) {
      // Fallback auf die mitgelieferte myguide Ressource
      final int aMyGuideResourceId = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName ());
      aMyGuideTravelContent = TravelContentRepository.readContent ( pContext.getResources (), aMyGuideResourceId, mSourceTravelItem.getIcon () );
    }

    return aMyGuideTravelContent;
  }

  /**
   * Der DisplayContext kann beschreibenden Text enthalten
   *
   * @return
   */
  public boolean isIntroItemAvailable() {
	  return (mSourceTravelContent != null && mSourceTravelContent.getIntroItem() != null);
  }

  /**
   * Der DisplayContext kann nur einen Inhalt anzeigen
   * @return
   */
  public boolean isOnlyOneItemAvailable() {
    return (mSourceTravelContent != null && mSourceTravelContent.getTravelItems () != null && mSourceTravelContent.getTravelItems ().size () == 1);
  }

  /**
   * Der DisplayContext kann mehrere Inhalte anzeigen
   * - mehr als ein Inhalt
   * - genau ein Inhalt und ein Intro Text
   * @return
   */
  public boolean isMoreThanOneItemAvailable() {
    // One item plus an intro gives true. One item without an intro gives false, and then
    // isOnlyOneItemAvailable is true.
    return (mSourceTravelContent != null && mSourceTravelContent.getTravelItems () != null && (mSourceTravelContent.getTravelItems ().size() > 1 || (mSourceTravelContent.getIntroItem () != null && mSourceTravelContent.getTravelItems ().size() == 1)));
  }

  /**
   * Liefert einen einzelnen Inhalt
   * @return
   */
  public TravelItem getOneItem() {
    return  (isOnlyOneItemAvailable() ? mSourceTravelContent.getTravelItems ().get ( 0 ) : null);
  }

  /**
   * Liefert eine Liste von Inhalten
   * @return
   */
  public List<TravelItem> getMoreItems() {
    return (isMoreThanOneItemAvailable () ? mSourceTravelContent.getTravelItems () : null);
  }

  /**
   * Liefert eine Liste von Inhalten
   * @return
   */
  public List<TravelItem> getAllItems() {
    // No null check: this needs content set by loadContent or setItems, otherwise it throws.
    return mSourceTravelContent.getTravelItems ();
  }

  /**
   * Liefert eine Beschreibung des Screenvorhabens
   * @return
   */
  public TravelItem getIntroItem() {
    return (isIntroItemAvailable () ? mSourceTravelContent.getIntroItem () : null);
  }

  /**
   * gets Enum Screentype
   *
   * @return Screentype
   */
  public ScreenType getScreenType() {
	// valueOf throws for a null or unknown name instead of returning null; such a screentype gets
	// the default below.
	ScreenType aScreenType = null;
	try {
		aScreenType = ScreenType.valueOf(mSourceTravelItem.getScreentype());
	} catch (Exception ex) {
	}
	
	if ( aScreenType == null ) {
		aScreenType = ScreenType.menu_screen_1;
	}
	
	return aScreenType;
}
  
  /**
   * gets String[] Codes
   *
   * @return the Codes
   */
  public String[] getCodesfromSource() {
    return mSourceTravelItem.getCodes ();
  }

  /**
   * Ermittelt ob sich auf dem aktuellen Screen geografische Koordinaten befinden
   * @return
   */
  public boolean isLocationEnabled() {
    final ScreenType aScreenType = getScreenType ();
    // Every screen type except menu_screen_1 counts as having coordinates.
    return aScreenType != ScreenType.menu_screen_1;
  }

  /**
   * sets this.mSourceTravelContent
   * @param pTravelContent
   */
  public void setItems ( final TravelContent pTravelContent ) {
    mSourceTravelContent = pTravelContent;
  }

  /**
   * @return List of geographical enabled TravelItems
   */
  public List<TravelItem> getGeoItems() {
    // Like getAllItems, this needs content to be loaded first.
    return (mSourceTravelContent.getGeoTravelItems ());
  }

  /**
   * Liefert das TravelItem für den übergebenen Code
   * @param pCode
   * @return TravelItem oder null
   */
  public TravelItem getItemFromCode ( final String pCode ){
    return (mSourceTravelContent != null ? mSourceTravelContent.getTravelItemFromCode (pCode) : null);
  }

}// public class DisplayContext
