package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
  Caches game advertisements on the handset by storing each advertisement to a
  separate record store, as well as maintaining a table of contents in one other
  separate record store.
**/
public final class AdCache implements ResponseListener, TaskListener
{
  private final AdHost host;
  /**
   * Incremented before each download, so the first advertisement of an AdCache goes to store
   * AdCache1.
   */
  private byte adCounter;
  private boolean showAdsImmediately;
  
  /**
    Indices of the record stores containing the downloaded advertisements.
    These indices are simply the number appended to the end of the record
    store name.  For example, the record store for the advertisement at
    index 8 is AdCache8.  When all advertisements have been retrieved,
    all indices held here are written to the table of contents.
  **/
  private Vector cacheIds;
  
  private RecordStoreWriter downloader;
  
  /**
    Hash table of parameter names and values returned with the user's
    options, notably Interval, ConcurrentAds, MaxReports and
    ShowAdsImmediately.
  **/
  private Hashtable headers;
  
  /**
    Binary representation of the user options data, as received from the
    back end.
  **/
  private byte[] optionsData;
  
  /**
    Adds a simple entry to the end of the table of contents in a
    human readable form.  Entries are separated by a space, and take
    the form param=value@time.
  **/
  public static void addTocEntry(String param,
                                 String value)
  {
    // A null value writes nothing and does not open the store.
    if (value == null) return;
    RecordStore adCacheTOC = null;
    try
    {
      // The table of contents is not created here. If it is absent, the not-found exception is
      // swallowed and the entry is dropped.
      adCacheTOC = RecordStore.openRecordStore("AdCacheTOC", false);
      // Record 5 is the entry log that onResultsFinish resets. An empty record reads back as the
      // "" default.
      StringBuffer buf = new StringBuffer(readStringRecord(adCacheTOC, 5, ""));
      if (buf.length() > 0) buf.append(' ');
      // For example, param "TransactionID" and value "0" at time 1000 append
      // "TransactionID=0@1000".
      buf.append(param).append('=').append(value)
         .append('@').append(new Date().getTime());
      writeStringRecord(adCacheTOC, 5, buf.toString());
    }
    catch (RecordStoreException e)
    {
    }
    finally
    {
      AdHost.closeStore(adCacheTOC);
    }
  }
  
  /**
    Returns true if the entries written by saveTocHeaders() exist in the
    table of contents.
  **/
  public static boolean isTocComplete()
  {
    RecordStore adCacheTOC = null;
    try
    {
      adCacheTOC = RecordStore.openRecordStore("AdCacheTOC", false);
      // Records 1, 2 and 3 hold the user ID, end and start values written by saveTocHeaders.
      return
        readStringRecord(adCacheTOC, 1, null) != null
      && readStringRecord(adCacheTOC, 2, null) != null
      && readStringRecord(adCacheTOC, 3, null) != null;
    }
    catch (RecordStoreException e)
    {
      return false;
    }
    finally
    {
      AdHost.closeStore(adCacheTOC);
    }
  }
  
  /**
    Selects a random batch of advertisements that may be shown in the game.
    The size of this batch is the number of concurrent advertisements stored
    in the table of contents.  If no advertisement is usable, all cached
    advertisements are deleted.
  **/
  public static boolean loadAds(AdHost adHost,
                                boolean before)
  {
    RecordStore adCacheTOC = null;
    try
    {
      adCacheTOC = RecordStore.openRecordStore("AdCacheTOC", false);
      // Record 8 holds ConcurrentAds. A missing or unparsable value counts as 1.
      int concurrentAds = readIntRecord(adCacheTOC, 8, 1);
      // Record 4 holds one byte per cached advertisement, each being the suffix of its store name.
      byte[] cacheIds = readBytesRecord(adCacheTOC, 4, null);
      byte[] batchIds = pickRandomAds(cacheIds, concurrentAds, before);
      // An empty batch also results from a null ID list, and then nothing is deleted. A failed
      // delete stops the loop and is reported by the handler below.
      if (batchIds.length == 0)
      {
        if (cacheIds != null)
        {
          for (int i = 0; i < cacheIds.length; i++)
          {
            String nextStoreName = "AdCache" + cacheIds[i];
            RecordStore.deleteRecordStore(nextStoreName);
          }
        }
        return false;
      }
      // Record 11 holds the raw options bytes. They are applied before showAds, and a read failure
      // does not stop the ads being shown.
      byte[] optionsBytes = readBytesRecord(adCacheTOC, 11, null);
      if (optionsBytes != null)
      {
        try
        {
          adHost.readOptions(
            new DataInputStream(
              new ByteArrayInputStream(optionsBytes)));
        }
        catch (IOException e)
        {
        }
      }
      adHost.showAds(batchIds, before);
      return true;
    }
    catch (RecordStoreFullException e)
    {
      adHost.handleError(e);
      return false;
    }
    catch (RecordStoreNotFoundException e)
    {
    }
    catch (RecordStoreException e)
    {
      adHost.handleError(e);
      return false;
    }
    finally
    {
      AdHost.closeStore(adCacheTOC);
    }
    return false;
  }
  
  /**
    Loads the bytes of advertisement XHTML.
  **/
  public static byte[] loadAdFromStore(AdHost adHost,
                                       String recordStoreName)
  {
    RecordStore adStoreRS = null;
    try
    {
      adStoreRS = RecordStore.openRecordStore(recordStoreName, false);
      // Each load uses up one report. For example, a stored count of 3 becomes 2 before the ad is
      // returned.
      int reportCount = readIntRecord(adStoreRS, 4, 1) - 1;
      writeIntRecord(adStoreRS, 4, reportCount);
      String transactionsString = readStringRecord(adStoreRS, 2, null);
      if (transactionsString != null)
      {
        // Parse out the comma-separated list of transactions.
        char delimiter = ',';
        Vector tokenized = new Vector();
        StringBuffer nextToken = new StringBuffer();
        for (int i = 0; i < transactionsString.length(); i++)
        {
          char nextChar = transactionsString.charAt(i);
          if (nextChar == delimiter)
          {
            tokenized.addElement(nextToken.toString());
            nextToken.setLength(0);
          }
          else
          {
            nextToken.append(nextChar);
          }
        }
        tokenized.addElement(nextToken.toString());
        // For the IDs "a,b,c" and an initial count of 3, successive loads pick "a", then "b", then
        // "c".
        int offset = tokenized.size() - reportCount - 1;
        // Once the count falls below zero, the offset reaches or passes the end, and the first ID
        // is used; so it is when the count is above the number of IDs.
        if (offset >= tokenized.size() || offset < 0) offset = 0;
        adHost.setID(
          ((String)tokenized.elementAt(offset)).trim());
      }
      // Read in the actual advertisement string itself
      return readBytesRecord(adStoreRS, 6, null);
    }
    catch (RecordStoreException e)
    {
      adHost.handleError(e);
    }
    finally
    {
      AdHost.closeStore(adStoreRS);
    }
    return null;
  }
  
  /**
    Evaluates all cached advertisements and returns an array of IDs as found
    in the AdCacheTOC record store only if they have reports left, their
    time-out has NOT expired and they suit the requested position.  At most
    concurrentAds of them are picked at random.
  **/
  private static byte[] pickRandomAds(byte[] cacheIds,
                                      int concurrentAds,
                                      boolean before)
  {
    if (cacheIds == null) return new byte[0];
    long now = new Date().getTime();
    RecordStore store = null;
    Vector validIds = new Vector();
    for (int i = 0; i < cacheIds.length; i++)
    {
      byte nextId = cacheIds[i];
      try
      {
        String eachStoreName = "AdCache" + nextId;
        store = RecordStore.openRecordStore(eachStoreName, false);
        // Ads whose count is zero or less are skipped. A missing count reads as 1.
        int reportCount = readIntRecord(store, 4, 1);
        if (reportCount > 0)
        {
          long expirationTime =
            readLongRecord(store, 5, Long.MAX_VALUE);
          if (expirationTime >= now)
          {
            // Record 3 holds the placement. "st" ads are used only before the game, "en" ads only
            // after it, and any other value in both places.
            String placement = readStringRecord(store, 3, null);
            if ("st".equals(placement) && !before) continue;
            if (("en".equals(placement)) && before) continue;
            validIds.addElement(new Byte(nextId));
          }
        }
      }
      catch (RecordStoreException e)
      {
      }
      finally
      {
        AdHost.closeStore(store);
      }
    }
    // When there are no more valid ads than requested, all of them are returned in table order,
    // without shuffling.
    if (concurrentAds >= validIds.size())
    {
      return toByteArray(validIds);
    }
    else
    {
      // Randomly select this number of ads from the list of choices
      Vector withoutDups = new Vector();
      Random random = new Random();
      // A ConcurrentAds of zero or less gives an empty batch here, which makes loadAds delete
      // every cached advertisement.
      for (int i = 0; i < concurrentAds; i++)
      {
        int offset;
        Byte newElement;
        // Redraws until it gets an ID not yet chosen. This ends because fewer IDs are requested
        // than are valid.
        do
        {
          offset = AdHost.randomIndex(random, validIds.size());
          newElement = (Byte)validIds.elementAt(offset);
        }
        while (withoutDups.contains(newElement));
        withoutDups.addElement(newElement);
      }
      return toByteArray(withoutDups);
    }
  }
  
  /**
    Shared method for reading binary data.
  **/
  private static byte[] readBytesRecord(RecordStore store,
                                        int recordId,
                                        byte[] defaultVal)
  {
    try
    {
      // Under MIDP a record with no data reads back as null.
      return store.getRecord(recordId);
    }
    catch (Exception e)
    {
    }
    return null;
  }
  
  /**
    Shared method for reading integers.
  **/
  private static int readIntRecord(RecordStore store,
                                   int recordId,
                                   int defaultVal)
  {
    try
    {
      return Integer.parseInt(readStringRecord(store, recordId, null));
    }
    catch (Exception e)
    {
    }
    return 1;
  }
  
  /**
    Shared method for reading long integers.
  **/
  public static long readLongRecord(RecordStore store,
                                    int recordId,
                                    long defaultVal)
  {
    try
    {
      return Long.parseLong(readStringRecord(store, recordId, null));
    }
    catch (Exception e)
    {
    }
    return defaultVal;
  }
  
  /**
    Shared method for reading strings.
  **/
  public static String readStringRecord(RecordStore store,
                                        int recordId,
                                        String defaultVal)
  {
    try
    {
      // A null or empty record makes new String throw, so both give defaultVal. The platform
      // default encoding matches writeStringRecord.
      return new String(store.getRecord(recordId));
    }
    catch (Exception e)
    {
    }
    return defaultVal;
  }
  
  /**
    Stores the connection and headers in the table of contents record store,
    which ensures an analysis of this table of contents will return true for
    all calls to isTocComplete().
  **/
  public static boolean saveTocHeaders(String userId,
                                       String start,
                                       String end) throws RecordStoreException
  {
    // If any value is null, nothing is written and false is returned.
    if (userId == null
     || start == null
     || end == null) return false;
    RecordStore adCacheTOC = null;
    try
    {
      adCacheTOC = RecordStore.openRecordStore("AdCacheTOC", true);
      writeStringRecord(adCacheTOC, 1, userId);
      // Record 2 receives end and record 3 receives start.
      writeStringRecord(adCacheTOC, 2, end);
      writeStringRecord(adCacheTOC, 3, start);
    }
    finally
    {
      AdHost.closeStore(adCacheTOC);
    }
    return true;
  }
  
  /**
    Common method for writing binary data.
  **/
  public static void writeBytesRecord(RecordStore store,
                                      int recordId,
                                      byte[] fullData) throws RecordStoreException
  {
    byte[] data = fullData;
    if (data == null) data = new byte[0];
    // Record IDs are handed out in sequence from 1. An ID below the next free ID already exists
    // and is overwritten.
    if (store.getNextRecordID() > recordId)
    {
      store.setRecord(recordId, data, 0, data.length);
    }
    else
    {
      // Pads with empty records up to the target ID. For example, with next ID 2, writing ID 5
      // adds empty records 2, 3 and 4, then the data as 5.
      while (store.getNextRecordID() < recordId)
      {
        try
        {
          store.addRecord(new byte[0], 0, 0);
        }
        catch (RecordStoreException e)
        {
          // The rethrown exception is always a plain RecordStoreException, so subclasses such as
          // RecordStoreFullException are no longer distinguishable.
          throw new RecordStoreException(
            "Failed at addRecord part 1.\n\n" + e);
        }
      }
      try
      {
        store.addRecord(data, 0, data.length);
      }
      catch (RecordStoreException e2)
      {
        throw new RecordStoreException(
          "Failed at addRecord part 2.\n\n" + e2);
      }
    }
  }
  
  /**
    Common method for writing integers.
  **/
  private static void writeIntRecord(RecordStore store,
                                     int recordId,
                                     int val) throws RecordStoreException
  {
    writeStringRecord(store, recordId, Integer.toString(val));
  }
  
  /**
    Common method for writing strings.
  **/
  public static void writeStringRecord(RecordStore store,
                                       int recordId,
                                       String val) throws RecordStoreException
  {
    byte[] bytes = null;
    // A null value is written as an empty record, which reads back as the default.
    if (val != null) bytes = val.getBytes();
    writeBytesRecord(store, recordId, bytes);
  }
  
  /**
    Returns the contents of the given vector as an array of byte.
  **/
  private static byte[] toByteArray(Vector bytesVector)
  {
    byte[] bytes = new byte[bytesVector.size()];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = ((Byte)bytesVector.elementAt(i)).byteValue();
    }
    return bytes;
  }
  
  /**
    Creates a new instance of the advertisement caching engine for the given
    host.
  **/
  public AdCache(AdHost adHost)
  {
    host = adHost;
  }
  
  /**
    Handles a response from the back end: keeps the user options, or writes
    a downloaded advertisement to its own record store in the background.
  **/
  public final void onResult(Hashtable resultHeaders,
                             String contentType,
                             long dataLength,
                             InputStream response)
  {
    if (contentType.equals("application/vnd.hovr.menu+options"))
    {
      this.headers = resultHeaders;
      // dataLength must be the exact body length. The headers and bytes are kept until
      // onResultsFinish stores them.
      optionsData = new byte[(int)dataLength];
      AdHost.readFully(response, optionsData);
    }
    else if (contentType.equals("application/vnd.hovr.binary+xhtml"))
    {
      // ----------------------------------------------------------------------
      // The following headers control download of advertisements if the
      // context is XHTML:
      // ----------------------------------------------------------------------
      // "Count"               The number of times this advertisement may be
      //                       reported to the back end
      // "TransactionIDs"      ',' delimited list of transaction IDs available
      //                       when reporting advertisement viewing to back end
      // "GamePlacement"       Where the advertisement belongs relative to the
      //                       game itself
      // "ExpiryDate"          The time the advertisement's contents expire,
      //                       in milliseconds as returned by Date#getTime()
      // ----------------------------------------------------------------------
      String count = (String)resultHeaders.get("Count");
      String transactionIDs = (String)resultHeaders.get("TransactionIDs");
      String placement = (String)resultHeaders.get("GamePlacement");
      String expDate = (String)resultHeaders.get("ExpiryDate");
      byte[] bytes = new byte[(int)dataLength];
      AdHost.readFully(response, bytes);
      adCounter++;
      // Only one writer runs at a time. The previous writer is joined, and its failure is raised,
      // before the next one starts.
      waitForDownload();
      downloader =
        new RecordStoreWriter("AdCache" + adCounter,
                              host.getUserId(),
                              transactionIDs,
                              placement,
                              count,
                              expDate,
                              bytes);
      downloader.start();
      // cacheIds must already exist, created by onResultsStart. The ID is listed while its write
      // may still be running.
      cacheIds.addElement(new Byte(adCounter));
    }
  }
  
  public final void onFinish()
  {
    // Show a batch of advertisements right away if the back end asked for
    // it; otherwise, or if no batch could be loaded, hand control back to
    // the host.
    if (!showAdsImmediately || !loadAds(host, true))
    {
      // Logs transaction 0 when no advertisement is shown.
      addTocEntry("TransactionID", "0");
      host.getGame().resume();
    }
  }
  
  public final void onError(Exception e)
  {
    if (e instanceof SecurityException)
    {
      host.handleSecurityError();
    }
    else
    {
      addTocEntry("TransactionID", "0");
      host.handleError(e);
      host.deleteAll();
      // Show an info message in place of the form contents
      host.setTitle("Info");
      host.append("Please press Goto Game to continue.");
      host.addCommand(host.gotoGameCommand);
    }
  }
  
  public final void onResultsFinish()
  {
    // The last write must finish, or its failure be raised, before its ID is listed in the table
    // of contents.
    waitForDownload();
    RecordStore adCacheTOC = null;
    try
    {
      adCacheTOC = RecordStore.openRecordStore("AdCacheTOC", true);
      writeBytesRecord(adCacheTOC, 4, toByteArray(cacheIds));
      writeStringRecord(adCacheTOC, 5, "");
      long nowMillis = new Date().getTime();
      writeStringRecord(adCacheTOC, 6, Long.toString(nowMillis));
      // headers must already hold an options response. Otherwise the lookup fails and surfaces as
      // a RuntimeException.
      writeStringRecord(adCacheTOC, 7, (String)headers.get("Interval"));
      writeStringRecord(adCacheTOC, 8, (String)headers.get("ConcurrentAds"));
      writeStringRecord(adCacheTOC, 9, (String)headers.get("MaxReports"));
      writeIntRecord(adCacheTOC, 10, 0);
      writeBytesRecord(adCacheTOC, 11, optionsData);
      showAdsImmediately = 
        AdHost.parseFlag(
          (String)headers.get("ShowAdsImmediately"), true);
    }
    catch (RecordStoreException e)
    {
      throw new RuntimeException(
        "Failed to create record store.\n\n" + e.toString());
    }
    catch (Exception e)
    {
      throw new RuntimeException(
        "Error encountered caching ads.\n\n" + e.toString());
    }
    finally
    {
      // Cleared even on failure, so the next download session must call onResultsStart again.
      optionsData = null;
      headers = null;
      cacheIds = null;
      AdHost.closeStore(adCacheTOC);
    }
  }
  
  public final void onStart()
  {
  }
  
  public final void onResultsStart()
  {
    cacheIds = new Vector();
  }
  
  /**
   * Blocks until the background writer ends, and converts any failure it recorded into a
   * RuntimeException.
   */
  private void waitForDownload()
  {
    if (downloader == null) return;
    if (downloader.isAlive())
    {
      try
      {
        downloader.join();
      }
      catch (InterruptedException e2)
      {
        throw new RuntimeException(e2.toString());
      }
    }
    Throwable err = downloader.getError();
    if (err != null)
    {
      throw new RuntimeException(err.toString());
    }
    downloader = null;
  }
}
