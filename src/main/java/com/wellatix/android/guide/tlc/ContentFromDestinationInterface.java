/*
 * Fetches the list of further destinations from a fixed server address, tagged with the device
 * language, and joins the response lines into one string. It then puts the headline=, cat=,
 * beschreibung=, type= and NEXT=NEXT keys each on their own line and overwrites
 * otherDestinations.tlc in private app storage. Both overloads share these steps and differ only
 * when the download fails: one opens the main menu, the other returns false. Nothing is written
 * unless the whole response was read.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.helper.MenuHelper;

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
 * Liest die weiteren Reiseziele vom Server ein und speichert sie lokal
 */
public class ContentFromDestinationInterface {

  /**
   * The query already carries request_id and platform, so the language is appended with '&'.
   */
  public static final String URL = "http://content-dev.example:8080/GoogleMapsServer/service?request_id=destination&platform=android";

  /**
   * Milliseconds, used for both the connect timeout and the read timeout, so a stalled server
   * costs at most about 8 s in each phase.
   */
  private static final int TIMEOUT = 8000;

  /**
   * Downloads the list of further destinations and writes it to otherDestinations.tlc in app
   * storage, replacing any earlier copy. On a download failure the main menu is opened with the
   * "Internet" extra and the stored copy is kept.
   */
  public static void getTravelItemAndSafe ( Context pContext ){

    String aLang = Locale.getDefault ().getLanguage ();
    // Only German is passed through. Any other language code, for example "fr", becomes "en" and
    // gives "&lang=en".
    if ( aLang != null && !aLang.equals ( "de" ) ) {
      aLang = "en";
    }
    String aLangParameter = "&lang=" + aLang;

    String url_address = URL + aLangParameter;
    Log.d ("URL wird aufgerufen", url_address );
    String linegesamt = "";

    try {

      String line;
      URL url = new URL ( url_address );
      URLConnection conn = url.openConnection ();
      conn.setReadTimeout ( TIMEOUT );
      conn.setConnectTimeout ( TIMEOUT );
      // Any failure from here on, including a malformed URL or a timeout, goes to the catch below
      // before the file is touched.
      BufferedReader rd = new BufferedReader ( new InputStreamReader ( conn.getInputStream () ) );

      while ( true ) {

        line = rd.readLine ();
        if ( line == null ) break;
        // readLine strips line terminators, so the lines are rejoined with a single "\n" between
        // them and none at the end: "a\r\nb\n" becomes "a\nb".
        if ( linegesamt.length () != 0 ) {
          linegesamt += "\n" + line;
        }
        else {
          linegesamt += line;
        }

      }
      Log.d ( "Response: ", linegesamt );

    }
    catch ( Exception e ) {
      Log.d ( "Error", "Internet Connection" + e.getClass().toString() + e.getMessage() );
      //Internet Problem
      Intent aIntent = new Intent ( pContext, MenuHelper.MainMenu );
      aIntent.putExtra ( "Internet", "Internet Problem" );
      // Starting an activity from a Context that may not be an Activity requires a new task.
      aIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      try {
        pContext.startActivity ( aIntent );
      } catch (Exception e1) {
        // fall back to the main menu class inside this app's package
        String classNameforIntent = aIntent.getComponent().getClassName();
        // The substring keeps the leading dot, so "x.y.MainMenu" gives ".MainMenu", and package
        // "com.app" then yields "com.app.MainMenu". A failure of this second start is not caught.
        classNameforIntent = classNameforIntent.substring( classNameforIntent.lastIndexOf( "." ) );
        aIntent.setClassName( pContext.getPackageName(), pContext.getPackageName() + classNameforIntent );
        pContext.startActivity ( aIntent );
      }
      return;
    }
    // save to internal app storage
    try {
      // MODE_PRIVATE truncates the file, so an existing copy is replaced only after a complete
      // download.
      FileOutputStream aOutputStream = pContext.openFileOutput ( "otherDestinations.tlc", Context.MODE_PRIVATE );

      final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter ( aOutputStream, "UTF-8" );
      final BufferedWriter aBufferedWriter = new BufferedWriter ( aOutputStreamWriter, 4096 );

      // Each key gets a line break before it, but not a word that only contains it: "location"
      // and "screentype" stay whole.
      linegesamt = linegesamt.replaceAll ( "\\bheadline=", "\nheadline=" );
      // For "headline=Hi cat=3" the passes give "\nheadline=Hi \ncat=3". A key at the very start
      // of the text also gets a leading line break, because \b matches there.
      linegesamt = linegesamt.replaceAll ( "\\bcat=", "\ncat=" );
      linegesamt = linegesamt.replaceAll ( "\\bbeschreibung=", "\nbeschreibung=" );
      linegesamt = linegesamt.replaceAll ( "\\btype=", "\ntype=" );
      // This is a literal replace, so the NEXT=NEXT marker is put on its own line wherever it
      // appears.
      linegesamt = linegesamt.replace ( "NEXT=NEXT", "\nNEXT=NEXT" );

      Log.d ( "linetowrite", " " + linegesamt );

      aBufferedWriter.write ( linegesamt );

      if ( aBufferedWriter != null ) {
        // Closing the BufferedWriter flushes its 4096-char buffer through the UTF-8 writer and
        // closes the stream; without it the text could stay unwritten. The later stream close then
        // has no further effect.
        aBufferedWriter.close ();
      }

      if ( aOutputStream != null ) {
        aOutputStream.close ();
      }
    }
    catch ( IOException e ) {
      Log.e ( TravelContentRepository.class.getName (), "failed to write tlc file: " + "otherDestinations.tlc", e );
    }

  }
  /**
   * L&auml;dt den Content und speichert ihn lokal
   *
   * @param pContext
   * @return true, falls Content gefunden wurde, false sonst
   */
  public static boolean getTravelItemAndSafe ( Context pContext, boolean noActivityChange ){

    // Builds the same request as the overload above, but on failure it only reports false and
    // leaves it to the caller what to show.
    String aLang = Locale.getDefault ().getLanguage ();
    if ( aLang != null && !aLang.equals ( "de" ) ) {
      aLang = "en";
    }
    String aLangParameter = "&lang=" + aLang;

    String url_address = URL + aLangParameter;
    Log.d ("URL wird aufgerufen", url_address );
    String linegesamt = "";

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
        if ( linegesamt.length () != 0 ) {
          linegesamt += "\n" + line;
        }
        else {
          linegesamt += line;
        }

      }
      Log.d ( "Response: ", linegesamt );

    }
    catch ( Exception e ) {
      // On a download failure no activity is started, and any stored otherDestinations.tlc stays
      // as it was.
      Log.d ( "Error", "Internet Connection" + e.getClass().toString() + e.getMessage() );
      //Internet Problem
      return false;
    }
    // save to internal app storage
    try {
      FileOutputStream aOutputStream = pContext.openFileOutput ( "otherDestinations.tlc", Context.MODE_PRIVATE );

      final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter ( aOutputStream, "UTF-8" );
      final BufferedWriter aBufferedWriter = new BufferedWriter ( aOutputStreamWriter, 4096 );

      linegesamt = linegesamt.replaceAll ( "\\bheadline=", "\nheadline=" );
      linegesamt = linegesamt.replaceAll ( "\\bcat=", "\ncat=" );
      linegesamt = linegesamt.replaceAll ( "\\bbeschreibung=", "\nbeschreibung=" );
      linegesamt = linegesamt.replaceAll ( "\\btype=", "\ntype=" );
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
      Log.e ( TravelContentRepository.class.getName (), "failed to write tlc file: " + "otherDestinations.tlc", e );
    }
    // Reached once the download succeeded. A write failure above is only logged, so the result is
    // still true.
    return true;
  }

}
