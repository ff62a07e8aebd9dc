/*
 * Downloads the online content of one screen from the address held in the given item, adding
 * language and platform parameters. It stores the result as menu_screen_online_news.tlc in private
 * app storage. It returns false when the download fails and true once it succeeded.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Liest Online-Content eines Screens ein und speichert ihn lokal
 */
public class ContentFromOnlineInterface {

  /**
   * Milliseconds, used for both the connect timeout and the read timeout.
   */
  private static final int TIMEOUT = 8000;

  /**
   * Lädt den Content und speichert ihn lokal
   *
   * @param pContext
   * @return true, falls Content gefunden wurde, false sonst
   */
  public static boolean getTravelItemAndSafe( Context pContext, boolean noActivityChange, TravelItem pTravelItem ){

    String aLang = Locale.getDefault ().getLanguage ();
    if ( aLang != null && !aLang.equals ( "de" ) ) {
      aLang = "en";
    }
    // The parameters are joined with '&', so they only become query parameters when getContent()
    // already contains a '?'. A null content gives "null&lang=...", which new URL rejects, so the
    // method returns false.
    String url_address = pTravelItem.getContent();
    String aLangParameter = "&lang=" + aLang;
    url_address += aLangParameter;
    url_address += "&platform=android";

    Log.d ( "menu_screen_online", "menu_screen_online URL wird aufgerufen: " + url_address );

    String linegesamt = "";

    // anfrage ausfuehren
    try {

      String line;
      URL url = new URL ( url_address );
      URLConnection conn = url.openConnection ();
      conn.setReadTimeout ( TIMEOUT );
      conn.setConnectTimeout ( TIMEOUT );
      BufferedReader rd = new BufferedReader ( new InputStreamReader ( conn.getInputStream () ) );

      while ( true ) {

        line = rd.readLine ();
        if ( line == null ) break;
        // Lines are rejoined with "\n" between them and no trailing line break.
        if ( linegesamt.length () != 0 ) {
          linegesamt += "\n" + line;
        }
        else {
          linegesamt += line;
        }

      }
      Log.d ( "Response: ", "menu_screen_online response: " + linegesamt );

    }
    catch ( Exception e ) {
      Log.d ( "Error", "Internet Connection" + e.getClass().toString() + e.getMessage() );
      //Internet Problem

      return false;
    }
    // save to internal app storage
    try {
      // The file name is fixed, so each successful call overwrites what the previous screen
      // stored, whichever item it came from.
      FileOutputStream aOutputStream = pContext.openFileOutput ( "menu_screen_online_news.tlc", Context.MODE_PRIVATE );

      // No charset is given, so the platform default encoding is used, unlike the UTF-8 writers
      // for the other .tlc files.
      final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter ( aOutputStream );
      final BufferedWriter aBufferedWriter = new BufferedWriter ( aOutputStreamWriter, 4096 );

      // Only the NEXT=NEXT marker gets its own line; the keys are left as the server sent them.
      linegesamt = linegesamt.replace ( "NEXT=NEXT", "\nNEXT=NEXT" );

      Log.d ( "linetowrite", " " + linegesamt );

      aBufferedWriter.write ( linegesamt );

      if ( aBufferedWriter != null ) {
        aBufferedWriter.close ();
      }

      if ( aOutputStream != null ) {
        aOutputStream.close ();
      }
    }
    catch ( IOException e ) {
      Log.e ( TravelContentRepository.class.getName (), "failed to write tlc file: " + "menu_screen_online_news.tlc", e );
    }
    // The result is true even when the write above failed, since that failure is only logged.
    return true;
  }
}
