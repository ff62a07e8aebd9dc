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
 * Liest zusaetzlichen Content fuer Wetterscreens ein
 */
public class ContentFromWetterInterface {

  public static final String URL = "http://weather.example:8099/GuideService/service";

  private static final int TIMEOUT = 8000;

  /**
   * Downloads weather content for code and stores it as the lowercased code plus ".tlc". code must
   * not be null, since toLowerCase in the write step would throw outside the IOException handler.
   * On a download failure the main menu is opened and the stored file is kept.
   */
  public static void getTravelItemAndSafe ( Context pContext , String code ){

    String url_address = URL + "?request_id=wetter&code=" + code;

    // Get Language
    final String aLang = Locale.getDefault ().getLanguage ();
    final String aLangParameter = "&lang=" + aLang;
    url_address += aLangParameter;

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
        // Lines are joined with no separator, so the server's line breaks are lost. For example,
        // "a" and "b" give "ab". The replacements below are the only source of line breaks in the
        // file.
        linegesamt += line;

      }
      Log.d ( "Response: ", linegesamt );

    }
    catch ( Exception e ) {
      Log.d ( "Error", "Internet Connection" + e.getClass().toString() + e.getMessage() );
      //Internet Problem
      Intent aIntent = new Intent ( pContext, MenuHelper.MainMenu );
      aIntent.putExtra ( "Internet", "Internet Problem" );
      // Only CLEAR_TOP is set, without NEW_TASK, so this start relies on pContext being an
      // Activity.
      aIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
      try {
        pContext.startActivity ( aIntent );
      } catch (Exception e1) {
        // fall back to the main menu class inside this app's package
        String classNameforIntent = aIntent.getComponent().getClassName();
        classNameforIntent = classNameforIntent.substring( classNameforIntent.lastIndexOf( "." ) );
        aIntent.setClassName( pContext.getPackageName(), pContext.getPackageName() + classNameforIntent );
        pContext.startActivity ( aIntent );
      }
      return;
    }
    // save to internal app storage
    try {
      // Lowercasing makes the name match the file DisplayContext reads, which is the first code
      // lowercased plus ".tlc".
      FileOutputStream aOutputStream = pContext.openFileOutput ( code.toLowerCase () + ".tlc", Context.MODE_PRIVATE );

      final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter ( aOutputStream, "UTF-8" );
      final BufferedWriter aBufferedWriter = new BufferedWriter ( aOutputStreamWriter, 4096 );

      // Each key gets a line break before it, not a word that only contains its name: "location"
      // stays whole.
      linegesamt = linegesamt.replace ( "headline=", "\nheadline=" );
      linegesamt = linegesamt.replace ( "cat=", "\ncat=" );
      linegesamt = linegesamt.replace ( "beschreibung=", "\nbeschreibung=" );
      linegesamt = linegesamt.replace ( "type=", "\ntype=" );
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
      Log.e ( TravelContentRepository.class.getName (), "failed to write tlc file: " + code + ".tlc", e );
    }

  }
  /**
   * Lädt den Content und speichert ihn lokal
   *
   * @param pContext
   * @return true, falls Content gefunden wurde, false sonst
   */
  public static boolean getTravelItemAndSafe ( Context pContext , String code, boolean noActivityChange){

    String url_address = URL + "?request_id=wetter&code=" + code;

    // Get Language
    final String aLang = Locale.getDefault ().getLanguage ();
    final String aLangParameter = "&lang=" + aLang;
    url_address += aLangParameter;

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
        linegesamt += line;

      }
      Log.d ( "Response: ", linegesamt );

    }
    catch ( Exception e ) {
      Log.d ( "Error", "Internet Connection" + e.getClass().toString() + e.getMessage() );
      //Internet Problem

      return false;
    }
    // save to internal app storage
    try {
      FileOutputStream aOutputStream = pContext.openFileOutput ( code.toLowerCase () + ".tlc", Context.MODE_PRIVATE );

      final OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter ( aOutputStream, "UTF-8" );
      final BufferedWriter aBufferedWriter = new BufferedWriter ( aOutputStreamWriter, 4096 );

      linegesamt = linegesamt.replace ( "headline=", "\nheadline=" );
      linegesamt = linegesamt.replace ( "cat=", "\ncat=" );
      linegesamt = linegesamt.replace ( "beschreibung=", "\nbeschreibung=" );
      linegesamt = linegesamt.replace ( "type=", "\ntype=" );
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
      Log.e ( TravelContentRepository.class.getName (), "failed to write tlc file: " + code + ".tlc", e );
    }

    // Also reached after a logged write failure.
    return true;
  }

}
