/*
 * Reads and writes TLC content, a line-based KEY=VALUE text format, and turns it into
 * TravelContent objects holding TravelItem entries. Loading starts from a private app file or a
 * raw resource and runs through the stream parser, which fills one item at a time through
 * setAttribute and closes each item at a NEXT line. When a Context is given, the loaded file or
 * resource name is looked up in the my_guide_categories_array_value array; on a match, items from
 * the "myguide" content are appended. Writing goes the other way, with writeToBuffer emitting one
 * block per item.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Diese Klasse ist für das Laden und Speichern von Inhalten im TLC Format
 * verantwortlich. Die Inhalte werden als Datei gespeichert und aus einer
 * Datei oder einer Ressource geladen. Innerhalb der Applikation werden diese
 * in einem <code>TravelContent</code> gekapselt.
 *
 * Das Format TLC ist folgendermaßen aufgebaut.
 *
 * Jede Zeile enthält in TEXT-Form einen KEY=VALUE-Eintrag.
 * Ein Eintrag kann dabei auch mehr als einen Wert beinhalten. Werte die zu
 * einem Eintrag gehören sind dann durch Rauten voneinander getrennt.
 * Zeilen, die mit ";" beginnen, sind Kommentare. Die Zeile NEXT=NEXT
 * schließt einen Eintrag ab.
 */
public class TravelContentRepository {

    /**
     * Only the first '=' on a line splits key from value, so a value may itself contain '='.
     */
    private static final char DEL = '=';
    /**
     * Tested after the line is trimmed, so indented comment lines are skipped as well.
     */
    private static final String COMMENT = ";";
    /**
     * Keys are compared exactly and case-sensitively after trimming. Every key but LINK is read in
     * setAttribute and written in writeToBuffer, and unknown keys are ignored without error.
     */
    public static final String CAT = "cat";
    public static final String DESCRIPTION = "beschreibung";
    public static final String HEADLINE = "headline";
    public static final String CONTENT = "content";
    public static final String PRICE = "preis";
    public static final String EVENTDATE = "date";
    public static final String BUSINESSHOURS = "oeffnungszeiten";
    public static final String CONTACTDATA = "kontaktdaten";
    public static final String SLIDESHOW = "slideshow";
    public static final String AUTHOR = "author";
    public static final String CONTENTAUTHOR = "ca";
    public static final String IMAGE = "image";
    public static final String FILE = "file";
    public static final String PHONE = "phone";
    public static final String TELBLOCK = "telblock";
    public static final String EMAIL = "email";
    public static final String WEBSITE = "website";
    public static final String BOOKINGWEBSITE = "bookingwebsite";
    public static final String FILENAME = "filename";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String HALL = "hall";
    public static final String VMARKETLINK = "vm";
    public static final String VIDEOLINK = "videolink";
    public static final String ICON = "icon";
    /**
     * Matched as a prefix on read, so any key beginning with it is accepted, but its value is
     * discarded and it is never written.
     */
    public static final String LINK = "link-";
    public static final String SCREENTYPE = "screentype";
    public static final String CODE = "code";
    public static final String CONTENTCODE = "contentcode";
    public static final String TYPE = "type";

    /**
     * Both the key that closes an item on read and both halves of the written terminator line.
     */
    private static final String NEXTITEM = "NEXT";

    /**
     * Die Funktion speichert den Inhalt des Contens als TLC Datei um
     * diesen für die Anzeige zu einem Späteren Zeitpunkt geladen
     * werden kann.
     *
     * @param pContext
     * @param pFilename
     * @param pTravelContent
     * @throws Exception
     */
    public static void writeContent(Context pContext, String pFilename, TravelContent pTravelContent) throws Exception {
        // Stays null if openFileOutput throws, which is why the finally block checks it before
        // closing.
        FileOutputStream aFileOutputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file. The file is created even when
            // pTravelContent is null, and is then left empty.
            aFileOutputStream = pContext.openFileOutput(pFilename, Context.MODE_PRIVATE);
            writeContent(aFileOutputStream, pTravelContent);
        } catch (IOException e) {
            // The IOException is only logged, so the caller gets no sign that the write failed.
            // Other exceptions, and any from close, still propagate.
            Log.e(TravelContentRepository.class.getName(), "failed to write tlc file: " + pFilename, e);
        } finally {
            if(aFileOutputStream != null) {
                aFileOutputStream.close();
            }
        }
    }

    /**
     * Über diese Funktion wird aus der lokalen Datei mit dem Namen pFilename
     * versucht diese zu laden und dann als Instanz zurückzuliefern.
     *
     * @param pContext
     * @param pFilename
     * @return
     */
    public static TravelContent readContent(Context pContext, String pFilename) throws Exception {
        // A missing file yields an empty TravelContent, with no my-guide entries merged in.
        InputStream aInputStream = null;

        TravelContent aTravelContent = new TravelContent();
        // Evaluating doesFileExist here means fileList is read once for the log and once more for
        // the check below.
        Log.d("File", pFilename+" "+doesFileExist(pContext,pFilename));
        try {
            if(doesFileExist(pContext,pFilename)) {
                aInputStream = pContext.openFileInput(pFilename);
                // No default icon is passed, so items keep whatever TravelItem.create(null) gives
                // them unless an icon line sets one.
                aTravelContent = readContent(aInputStream, null);
    
                if (pContext != null) {
                    // My-guide items are appended after the file's own items, so they always come
                    // last; the intro item is left unchanged.
                    List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext, pFilename);
                    if (aMyGuideEntries != null) {
                        aTravelContent.getTravelItems().addAll(aMyGuideEntries);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, e);
            // Any partly parsed result is dropped, and the caller gets an empty TravelContent
            // instead of an exception.
            aTravelContent = new TravelContent();
        } finally {
            if(aInputStream != null) {
                // Runs even when openFileInput was never reached, hence the null check.
                aInputStream.close();
            }
        }
        return aTravelContent;
    }

    /**
     * Diese Funktion löscht eine Datei anhand des Dateinamens.
     * @param pContext
     * @param pFilename
     * @return 
     */
    public static boolean deleteContent(Context pContext, String pFilename) {
        // Set only when a matching name was found and deleteFile did not throw. The boolean
        // returned by deleteFile itself is not consulted.
        boolean isDeleted=false;
        Log.d("File", "Try to delete "+pFilename+" "+doesFileExist(pContext,pFilename));
        
        try {
            if(doesFileExist(pContext,pFilename)) {
                // Deletes the exact name passed in, even though the existence test matched by
                // substring.
                pContext.deleteFile(pFilename);
                isDeleted=true;
            }
        } catch (Exception e) {
             Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pFilename, e);
        } 
        return isDeleted;
    }

    /**
     * Checks the app's private file list. A stored name only has to contain pFilename, so
     * "main.tlc" also matches "old_main.tlc". A null or empty list gives false.
     */
    private static boolean doesFileExist( Context pContext, String pFilename) {
        Log.d("lib", "lib debug "+pFilename);
        String[] files=pContext.fileList();
        if (files!=null && files.length>0) {

            for(String file : files) {
                if(file.contains(pFilename)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Diese Funktion dient zum Laden einer TLC Datei aus einem Ressourcen
     * Verzeichnis.
     *
     * @param pContext
     * @param pResources
     * @param pResourceId
     * @return
     */
    public static TravelContent readContent(Context pContext, Resources pResources, int pResourceId, String pDefaultIcon) throws Exception {
        // Same flow as the file variant, but the stream comes from a raw resource, so there is no
        // existence check. A missing id fails inside openRawResource instead.
        InputStream aInputStream = null;
        TravelContent aTravelContent = new TravelContent();
        try {
            aInputStream = pResources.openRawResource(pResourceId);
            aTravelContent = readContent(aInputStream, pDefaultIcon);

            if (pContext != null) {
                // Looks the resource up by its entry name rather than its numeric id.
                List<TravelItem> aMyGuideEntries = getMyGuideContent(pContext, pResourceId);

                if (aMyGuideEntries != null) {
                    aTravelContent.getTravelItems().addAll(aMyGuideEntries);
                }
            }
        } catch (IOException e) {
            Log.e(TravelContentRepository.class.getName(), "failed to read tlc file: " + pResourceId, e);
            // An IOException while reading replaces the partial result with an empty
            // TravelContent.
            aTravelContent = new TravelContent();
        } finally {
            if(aInputStream != null) {
                aInputStream.close();
            }
        }
        return aTravelContent;
    }

    /**
     * Diese Funktion dient zum Laden einer TLC Datei aus einem Ressourcen
     * Verzeichnis.
     *
     * @param pResources
     * @param pResourceId
     * @return
     */
    public static TravelContent readContent(Resources pResources, int pResourceId, String pDefaultIcon) throws Exception {
        // The null Context skips the my-guide merge. getMyGuideContent relies on this when it
        // falls back to the raw "myguide" resource, so that resource is not merged into itself.
        return readContent(null, pResources, pResourceId, pDefaultIcon);
    }

    /**
     * Lädt die Mein-Guide-Einträge, die zu der Ressource mit der
     * angegebenen Id gehören.
     *
     * @param pContext
     * @param pResourceId
     * @return
     */
    private static List<TravelItem> getMyGuideContent(Context pContext, int pResourceId) throws Exception {
        // The entry name has no type or extension; for example, R.raw.main gives "main".
        String aFileName = pContext.getResources().getResourceEntryName(pResourceId);

        Log.d("MyGuide", "looking for myguide entry for: " + aFileName);

        return getMyGuideContent(pContext, aFileName);
    }

    /**
     * Lädt die Mein-Guide-Einträge, die zu der Kategorie mit dem
     * angegebenen Dateinamen gehören.
     *
     * @param pContext
     * @param pFilename
     * @return
     */
    private static List<TravelItem> getMyGuideContent(Context pContext, String pFilename) throws Exception {

        // Stays null when pFilename is null or not in the category array; both callers check for
        // null before appending.
        List<TravelItem> aTravelItemList = null;

        Log.d("MyGuide", "looking for myguide entry for: " + pFilename);

        if (pFilename != null) {
            CharSequence[] aCategories = pContext.getResources().getTextArray(R.array.my_guide_categories_array_value);

            int aMyFileId = -1;
            // There is no break, so if a name appears twice the last index wins. For example,
            // ["a","main","b"] with "main" gives 1.
            for (int i = 0; i < aCategories.length; ++i) {
                String myGuideRessource = aCategories[i].toString();
                if (myGuideRessource.equals(pFilename)) {
                    aMyFileId = i;
                }
            }

            if (aMyFileId != -1) {
                Log.d("MyGuide", "next step - looking for myguide entry with file: " + aMyFileId);
                // The local "myguide" file takes precedence. This call goes through
                // readContent(Context, String), which runs the my-guide lookup again for the name
                // "myguide".
                TravelContent aTravelContent = readContent(pContext, "myguide");
                // Falls back to the bundled resource only when the result or its item list is
                // null; an empty but non-null list does not trigger it.
                if (aTravelContent == null || aTravelContent.getTravelItems() == null) {
                    // getIdentifier resolves the raw resource named "myguide" by name, and
                    // "myguide" is then also passed as the default icon for its items.
                    int aMyGuide = pContext.getResources().getIdentifier("myguide", "raw", pContext.getPackageName());
                    aTravelContent = readContent(pContext.getResources(), aMyGuide, "myguide");
                }

                if (aTravelContent != null) {
                    // The category index is passed as a string, so index 1 becomes "1".
                    aTravelItemList = aTravelContent.getTravelItemsFromFile("" + aMyFileId);
                }
            }
        }

        return aTravelItemList;
    }

    /**
     * Liest eine TLC Datei aus dem Stream und wandelt sie in einen
     * <code>TravelContent</code> um.
     *
     * @param pInputStream
     * @return
     * @throws Exception
     */
    private static TravelContent readContent(InputStream pInputStream, String pDefaultIcon) throws Exception {
        // Holds the finished regular items; the intro item goes to aTravelContent, and "_info"
        // items are kept nowhere.
        List<TravelItem> aTravelItems = new ArrayList<TravelItem>(10);
        TravelContent aTravelContent = new TravelContent();

        BufferedReader aBufferedReader = null;
        try {
            int zeilenNummer = 0;

            // Every item starts from TravelItem.create(pDefaultIcon), so the default icon survives
            // unless a non-empty icon line replaces it.
            TravelItem aTravelItem = TravelItem.create(pDefaultIcon);
            InputStreamReader aInputStreamReader = new InputStreamReader(pInputStream, "UTF-8");
            aBufferedReader = new BufferedReader(aInputStreamReader, 4096);
            String aLine;
            while ((aLine = aBufferedReader.readLine()) != null) {
                // A leading terminator is skipped only when it is the very first line and matches
                // exactly before trimming. Otherwise it would close the still-empty first item and
                // add that empty item to the list.
                if (zeilenNummer == 0 && aLine.equals("NEXT=NEXT")) {
                    zeilenNummer++;
                } else {
                    zeilenNummer++;
                    aLine = aLine.trim();
                    if (aLine.startsWith(COMMENT) == false) {
                        int aDelimiter = aLine.indexOf(DEL);
                        // Lines without '=' are ignored, and that includes blank lines.
                        if (aDelimiter != -1) {
                            String aKey = aLine.substring(0, aDelimiter);
                            aKey = aKey.trim();
                            // A NEXT key closes the current item, whatever its value. Items are
                            // stored only here, so lines after the last NEXT never reach the
                            // result: an item needs its closing NEXT line.
                            if (NEXTITEM.equals(aKey)) {
                                String aCat = aTravelItem.getCat();
                                // This is a substring test, so a cat such as "main_intro" counts.
                                // A later intro item replaces an earlier one.
                                if (aCat != null && aCat.indexOf("intro") != -1) {
                                    aTravelContent.setIntroItem(aTravelItem);
                                } else if (aCat != null && aCat.indexOf("_info") != -1) {
                                    // Info-Einträge werden nicht in die Liste übernommen
                                } else {
                                    aTravelItems.add(aTravelItem);
                                }
                                aTravelItem = TravelItem.create(pDefaultIcon);
                            }
                            // The value is everything after the first '=', trimmed; for example,
                            // "website=a?b=c" gives "a?b=c". On a NEXT line the value goes to the
                            // fresh item, but NEXT matches no key in setAttribute, so nothing is
                            // set.
                            String aValue = aLine.substring(aDelimiter + 1).trim();
                            setAttribute(aKey, aValue, aTravelItem);
                        }
                    }
                }
            }
        } finally {
            if (aBufferedReader != null) {
                // Closing the reader also closes the caller's stream.
                aBufferedReader.close();
            }
        }

        aTravelContent.setTravelItems(aTravelItems);
        return aTravelContent;
    }

    /**
     * Schreibt den Inhalt des <code>TravelContent</code> in ein
     * <code>OutputStream</code> in dem es dann in eine Datei
     * gespeichert wird, wenn dies gewünscht ist.
     *
     * @param pOutputStream
     * @param pTravelContent
     */
    private static void writeContent(OutputStream pOutputStream, TravelContent pTravelContent) throws Exception {
        // A null content writes nothing at all.
        if (pTravelContent != null) {
            BufferedWriter aBufferedWriter = null;
            try {
                OutputStreamWriter aOutputStreamWriter = new OutputStreamWriter(pOutputStream, "UTF-8");
                aBufferedWriter = new BufferedWriter(aOutputStreamWriter, 4096);

                // The intro item is written first. On reading it back, it is recognised only by a
                // cat containing "intro".
                if (pTravelContent.getIntroItem() != null) {
                    writeToBuffer(aBufferedWriter, pTravelContent.getIntroItem());
                }

                List<TravelItem> aTravelItems = pTravelContent.getTravelItems();
                for (TravelItem aTravelItem : aTravelItems) {
                    writeToBuffer(aBufferedWriter, aTravelItem);
                }
            } finally {
                if (aBufferedWriter != null) {
                    // Closing flushes the 4096-character buffer, so skipping this would lose the
                    // tail of the output, and it also closes pOutputStream.
                    aBufferedWriter.close();
                }
            }
        }
    }

    /**
     * Der Inhalt der etwas größeren Funktion ist sehr simpel. Es findet
     * findet eine Übersetzung des Objektes in das lesbare TLC Format statt.
     *
     * @param aBufferedWriter
     * @param aTravelItem
     * @throws IOException
     */
    private static void writeToBuffer(BufferedWriter aBufferedWriter, TravelItem aTravelItem) throws IOException {
        // Every item begins with headline and cat lines and ends with NEXT=NEXT. A missing
        // headline or cat is written empty, which the reader turns back into null.
        aBufferedWriter.write(HEADLINE);
        aBufferedWriter.write(DEL);
        aBufferedWriter.write(aTravelItem.getHeadline() != null ? aTravelItem.getHeadline() : "");
        aBufferedWriter.newLine();
        aBufferedWriter.write(CAT);
        aBufferedWriter.write(DEL);
        aBufferedWriter.write(aTravelItem.getCat() != null ? aTravelItem.getCat() : "");
        aBufferedWriter.newLine();

        // Line breaks in this value are written as #LB#, so the value stays on one line. The
        // reader turns them back into line breaks for description, contact data, business hours
        // and price.
        if (aTravelItem.getDescription() != null) {
            aBufferedWriter.write(DESCRIPTION);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getDescription()));
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getContactData() != null) {
            aBufferedWriter.write(CONTACTDATA);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getContactData()));
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getScreentype() != null) {
            aBufferedWriter.write(SCREENTYPE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getScreentype());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getIcon() != null) {
            aBufferedWriter.write(ICON);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getIcon());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getBusinessHours() != null) {
            aBufferedWriter.write(BUSINESSHOURS);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getBusinessHours()));
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getPrice() != null) {
            aBufferedWriter.write(PRICE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getPrice()));
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getEventdate() != null) {
            aBufferedWriter.write(EVENTDATE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(replaceCustomLineBreakBack(aTravelItem.getEventdate()));
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getEmail() != null) {
            aBufferedWriter.write(EMAIL);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getEmail());
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getHall() != null) {
            aBufferedWriter.write(HALL);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getHall());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getVmarketlink() != null) {
            aBufferedWriter.write(VMARKETLINK);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getVmarketlink());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getVideolink() != null) {
            aBufferedWriter.write(VIDEOLINK);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getVideolink());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getFilename() != null) {
            aBufferedWriter.write(FILENAME);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getFilename());
            aBufferedWriter.newLine();
        }

        // Array values are joined with '#'; for example, ["a","b"] gives "contentcode=a#b". An
        // empty array writes "contentcode=", which reads back as an empty array.
        if (aTravelItem.getContentcodes() != null) {
            aBufferedWriter.write(CONTENTCODE);
            aBufferedWriter.write(DEL);

            String[] aTmpArray = aTravelItem.getContentcodes();
            for(int i=0; i<aTmpArray.length; ++i) {
                if(i!=0) {
                    aBufferedWriter.write("#");                    
                }
                aBufferedWriter.write(aTmpArray[i]);
            }

            aBufferedWriter.newLine();
        }

        if (aTravelItem.getCodes() != null) {
            aBufferedWriter.write(CODE);
            aBufferedWriter.write(DEL);

            String[] aTmpArray = aTravelItem.getCodes();
            for(int i=0; i<aTmpArray.length; ++i) {
                if(i!=0) {
                    aBufferedWriter.write("#");
                }
                aBufferedWriter.write(aTmpArray[i]);
            }

            aBufferedWriter.newLine();
        }

        if (aTravelItem.getTypes() != null) {
            aBufferedWriter.write(TYPE);
            aBufferedWriter.write(DEL);

            String[] aTmpArray = aTravelItem.getTypes();
            for(int i=0; i<aTmpArray.length; ++i) {
                if(i!=0) {
                    aBufferedWriter.write("#");                    
                }
                aBufferedWriter.write(aTmpArray[i]);
            }

            aBufferedWriter.newLine();
        }

        if (aTravelItem.getLatitude() != null) {
            aBufferedWriter.write(LATITUDE);
            aBufferedWriter.write(DEL);
            // Double.toString output, for example "48.1", is what Double.parseDouble expects on
            // reading.
            aBufferedWriter.write(aTravelItem.getLatitude().toString());
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getLongitude() != null) {
            aBufferedWriter.write(LONGITUDE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getLongitude().toString());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getPhone() != null) {
            aBufferedWriter.write(PHONE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getPhone());
            aBufferedWriter.newLine();
        }

        // Joined with "##", matching the "##" split used by checkEmptyBlockArray on reading.
        if (aTravelItem.getTelblock() != null) {
            aBufferedWriter.write(TELBLOCK);
            aBufferedWriter.write(DEL);

            String[] aTmpArray = aTravelItem.getTelblock();
            for(int i=0; i<aTmpArray.length; ++i) {
                if(i!=0) {
                    aBufferedWriter.write("##");                    
                }
                aBufferedWriter.write(aTmpArray[i]);
            }

            aBufferedWriter.newLine();
        }
        if (aTravelItem.getWebsite() != null) {
            aBufferedWriter.write(WEBSITE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getWebsite());
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getBookingWebsite() != null) {
            aBufferedWriter.write(BOOKINGWEBSITE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getBookingWebsite());
            aBufferedWriter.newLine();
        }
        
        if (aTravelItem.getSlideshow() != null) {
            aBufferedWriter.write(SLIDESHOW);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getSlideshow());
            aBufferedWriter.newLine();
        }
        // The image name is written as stored, which is already cut at the first dot when it came
        // from a TLC read.
        if (aTravelItem.getImage() != null) {
            aBufferedWriter.write(IMAGE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getImage());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getFile() != null) {
            aBufferedWriter.write(FILE);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getFile());
            aBufferedWriter.newLine();
        }

        if (aTravelItem.getAuthor() != null) {
            aBufferedWriter.write(AUTHOR);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getAuthor());
            aBufferedWriter.newLine();
        }
        if (aTravelItem.getContentAuthor() != null) {
            aBufferedWriter.write(CONTENTAUTHOR);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getContentAuthor());
            aBufferedWriter.newLine();
        }

        // Content is written unescaped; the reader keeps it as a string and also splits it on '#'
        // into the contents array.
        if (aTravelItem.getContent() != null) {
            aBufferedWriter.write(CONTENT);
            aBufferedWriter.write(DEL);
            aBufferedWriter.write(aTravelItem.getContent());
            aBufferedWriter.newLine();
        }

        // Every item block ends with the NEXT=NEXT line, which the reader needs to store the item.
        aBufferedWriter.write(NEXTITEM);
        aBufferedWriter.write(DEL);
        aBufferedWriter.write(NEXTITEM);
        aBufferedWriter.newLine();
    }


    /**
     * Applies one key/value pair to the item. When a key repeats within an item, the later line
     * wins. An empty value (see checkEmpty) stores null for most keys, but leaves the old value
     * for image, icon, latitude and longitude.
     */
    private static void setAttribute(String pKey, String pValue, TravelItem pTravelItem) {
        if (CAT.equals(pKey)) {
            pTravelItem.setCat(checkEmpty(pValue));

        } else if (DESCRIPTION.equals(pKey)) {
            pTravelItem.setDescription(replaceCustomLineBreak(checkEmpty(pValue)));

        } else if (HEADLINE.equals(pKey)) {
            pTravelItem.setHeadline(checkEmpty(pValue));

        } else if (CONTENT.equals(pKey)) {
            // Content is kept twice: as the raw string, and split on '#' into an array.
            pTravelItem.setContent(checkEmpty(pValue));
            pTravelItem.setContents(checkEmptyArray(pValue, "#"));

        } else if (PRICE.equals(pKey)) {
            pTravelItem.setPrice(replaceCustomLineBreak(checkEmpty(pValue)));

        } else if (BUSINESSHOURS.equals(pKey)) {
            pTravelItem.setBusinessHours(replaceCustomLineBreak(checkEmpty(pValue)));

        } else if (CONTACTDATA.equals(pKey)) {
            pTravelItem.setContactData(replaceCustomLineBreak(checkEmpty(pValue)));

        } else if (SLIDESHOW.equals(pKey)) {
            pTravelItem.setSlideshow(checkEmpty(pValue));

        } else if (AUTHOR.equals(pKey)) {
            pTravelItem.setAuthor(checkEmpty(pValue));

        } else if (CONTENTAUTHOR.equals(pKey)) {
            pTravelItem.setContentAuthor(checkEmpty(pValue));

        } else if (IMAGE.equals(pKey)) {
            // An empty value leaves the current image untouched. The name is cut at its first dot,
            // so "a.b.png" becomes "a".
            if (checkEmpty(pValue) != null) {
                if (pValue.indexOf(".") != -1) {
                    pTravelItem.setImage(pValue.substring(0, pValue.indexOf(".")));
                } else {
                    pTravelItem.setImage(pValue);
                }
            }
        } else if (PHONE.equals(pKey)) {
            pTravelItem.setPhone(checkEmpty(pValue));

        } else if (EMAIL.equals(pKey)) {
            pTravelItem.setEmail(checkEmpty(pValue));

        } else if (WEBSITE.equals(pKey)) {
            pTravelItem.setWebsite(checkEmpty(pValue));
        } else if (HALL.equals(pKey)) {
            pTravelItem.setHall(checkEmpty(pValue));

        } else if (EVENTDATE.equals(pKey)) {
            pTravelItem.setEventdate(checkEmpty(pValue));
        } else if (VMARKETLINK.equals(pKey)) {
            pTravelItem.setVmarketlink(checkEmpty(pValue));
        } else if (BOOKINGWEBSITE.equals(pKey)) {
            pTravelItem.setBookingWebsite(checkEmpty(pValue));
        } else if (TELBLOCK.equals(pKey)) {
            // The value is split on "##", so "x##y" gives ["x","y"], and an empty value gives null
            // rather than an empty array.
            pTravelItem.setTelblock(checkEmptyBlockArray(pValue, "##"));
        } else if (FILE.equals(pKey)) {
                pTravelItem.setFile(checkEmpty(pValue));

        } else if (FILENAME.equals(pKey)) {
                pTravelItem.setFilename(checkEmpty(pValue));

        } else if (LATITUDE.equals(pKey)) {
            // An empty value leaves the latitude unchanged, while an unparseable one such as "4x"
            // sets it to null.
            if (checkEmpty(pValue) != null) {
                try {
                    Double aLatitude = Double.parseDouble(pValue);
                    pTravelItem.setLatitude(aLatitude);
                } catch (NumberFormatException e) {
                    pTravelItem.setLatitude(null);
                }
            }
        } else if (LONGITUDE.equals(pKey)) {
            if (checkEmpty(pValue) != null) {
                try {
                    Double aLongitude = Double.parseDouble(pValue);
                    pTravelItem.setLongitude(aLongitude);
                } catch (NumberFormatException e) {
                    pTravelItem.setLongitude(null);
                }
            }

        } else if (SCREENTYPE.equals(pKey)) {
            pTravelItem.setScreentype(checkEmpty(pValue));

        } else if (VIDEOLINK.equals(pKey)) {
            pTravelItem.setVideolink(checkEmpty(pValue));

        } else if (CODE.equals(pKey)) {
            // Codes, content codes and types use StringTokenizer, which drops empty tokens, so
            // "a##b" gives ["a","b"].
            pTravelItem.setCodes(checkEmptyArray(pValue, "#"));
        } else if (CONTENTCODE.equals(pKey)) {
            pTravelItem.setContentcodes(checkEmptyArray(pValue, "#"));
        } else if (TYPE.equals(pKey)) {
            pTravelItem.setTypes(checkEmptyArray(pValue, "#"));
        } else if (ICON.equals(pKey)) {

            // As with image, an empty value keeps the default icon from TravelItem.create, and the
            // name is cut at its first dot.
            if (checkEmpty(pValue) != null) {
                if (pValue.indexOf(".") != -1) {
                    pTravelItem.setIcon(pValue.substring(0, pValue.indexOf(".")));
                } else {
                    pTravelItem.setIcon(pValue);
                }
            }
        } else if (pKey.startsWith(LINK)) {
        }
    }

    /**
     * Turns the #LB# marker back into a line break, so "Mo#LB#Di" becomes two lines. A null value
     * passes through.
     */
    private static String replaceCustomLineBreak(String in) {
        if (in != null) {
            in = in.replace("#LB#", "\n");
        }
        return in;
    }

    /**
     * Inverse of replaceCustomLineBreak, used by writeToBuffer so that a multi-line value fits on
     * one line.
     */
    public static String replaceCustomLineBreakBack(String in) {
        if (in != null) {
            in = in.replace("\n", "#LB#");
        }
        return in;
    }

    /**
     * Only the empty string becomes null. Values from the parser are already trimmed, so a
     * whitespace-only value also ends up null.
     */
    private static String checkEmpty(String pValue) {
        if (pValue != null && pValue.length() <= 0) {
            pValue = null;
        }
        return pValue;
    }

    /**
     * Never returns null: an empty or null value gives an empty array. pSplit is a set of
     * delimiter characters, not a whole string.
     */
    private static String[] checkEmptyArray(String pValue, String pSplit) {
        List<String> aCodes = new ArrayList<String>();

        if (pValue != null && pValue.length() > 0) {
            StringTokenizer aStringTokenizer = new StringTokenizer(pValue, pSplit);
            while (aStringTokenizer.hasMoreTokens()) {
                aCodes.add(aStringTokenizer.nextToken());
            }
        }

        return aCodes.toArray(new String[aCodes.size()]);
    }
    
    private static String[] checkEmptyBlockArray(String pValue, String pSplit) {
        if (pValue != null && pValue.length() > 0) {
           // String.split drops trailing empty strings, so "a##b##" gives ["a","b"].
           return pValue.split("##");
        } 

        return null;
    }

    /**
     * Returns the first code of the first item. Having no items, a null code array or an empty one
     * all end in the catch block, which leaves null.
     */
    public static String getCode(Context context) {
        String firstCode = null;
        try {
            // The local "main.tlc" is tried first, and the bundled R.raw.main is read when it is
            // missing or holds no items.
            TravelContent itemsList = TravelContentRepository.readContent(context, "main.tlc");
            if (itemsList == null || itemsList.getTravelItems() == null || itemsList.getTravelItems().isEmpty()) {
                // The null Context means no my-guide entries are merged into the fallback content.
                itemsList = TravelContentRepository.readContent(context.getResources(), R.raw.main, null);
            }

            // Only the first item and its first code are read; any other codes are ignored.
            firstCode = itemsList.getTravelItems().get(0).getCodes()[0];

        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstCode;
    }
}
