package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The ad screen: the start splash before the game and the rating prompt after it. It downloads
 * ads from the back end named by the MIDlet's Ad-Server attribute into the AdCache, shows them,
 * and loads the pages their links and forms lead to.
 */
public final class AdHost extends Form implements CommandListener
{
	final Command gotoGameCommand = new Command("Goto Game", Command.OK, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command goCommand = new Command("Go", Command.ITEM, 1);

	private final MIDlet midlet;
	private ExitHandler exitHandler;
	private String appId;
	private String userId;
	// transaction ID of the ad shown last
	private String id;
	// true on the start splash, false on the rating prompt
	private boolean beforeGame;
	// the cache that the next response feeds, while a download runs
	private ResponseListener download;
	// the body that the next request with a content type posts
	private String postBody;


	public AdHost(final MIDlet midlet)
	{
		super(null);
		this.midlet = midlet;
		setCommandListener(this);
	}


	public void setAppId(final String appId)
	{
		this.appId = appId;
	}


	public void setExitHandler(final ExitHandler exitHandler)
	{
		this.exitHandler = exitHandler;
	}


	/**
	 * Shows a cached batch for before the game, or downloads ads from the back end.
	 */
	public void showOnStart()
	{
		beforeGame = true;
		if (AdCache.isTocComplete() && AdCache.loadAds(this, true))
			return;

		final StringBuffer query = new StringBuffer();
		appendParameter(query, "app", appId);
		appendParameter(query, "user", getUserId());
		appendParameter(query, "log", readToc(5));
		final AdCache cache = new AdCache(this);
		download = cache;
		final BaseRequestTask task = new BaseRequestTask(this,
				midlet.getAppProperty("Ad-Server") + "/download?" + query, null);
		task.setListener(new ForwardingListener(this, cache));
		new Thread(task).start();
	}


	/**
	 * Shows a cached batch for after the game, or ends at once when there is none.
	 */
	public void showOnExit()
	{
		beforeGame = false;
		if (AdCache.loadAds(this, false))
			MobileRated.ratingShown = true;
		else
			exitHandler.exitAfterRating();
	}


	/**
	 * Shows each stored ad, logs its transaction ID and offers Goto Game or Exit.
	 */
	public void showAds(final byte[] ids, final boolean before)
	{
		deleteAll();
		for (int i = 0; i < ids.length; i++)
		{
			final byte[] ad = AdCache.loadAdFromStore(this, "AdCache" + ids[i]);
			if (ad != null)
			{
				render(new String(ad));
				AdCache.addTocEntry("TransactionID", getID());
			}
		}
		addCommand(before ? gotoGameCommand : exitCommand);
	}


	/**
	 * The options part holds the user ID that the back end keeps for this handset.
	 */
	public void readOptions(final DataInputStream in) throws IOException
	{
		userId = in.readUTF();
	}


	public String getUserId()
	{
		if (userId == null)
			userId = readToc(1);
		if (userId == null)
			userId = Long.toString(new Date().getTime(), 36);
		return userId;
	}


	public void load(final String url)
	{
		request(url, null);
	}


	public void post(final String url, final String body)
	{
		postBody = body;
		request(url, "application/x-www-form-urlencoded");
	}


	private void request(final String url, final String type)
	{
		final BaseRequestTask task = new BaseRequestTask(this, url, type);
		task.setListener(new ForwardingListener(this,
				new CommandTrigger(this, beforeGame ? gotoGameCommand : exitCommand)));
		new Thread(task).start();
	}


	/**
	 * Opens url; with a content type it posts the owner's body. The response goes to the handler.
	 */
	public static void sendRequest(final AdHost owner, final ResponseHandler handler,
			final String url, final String contentType)
	{
		HttpConnection connection = null;
		InputStream in = null;
		try
		{
			connection = (HttpConnection) Connector.open(url);
			if (contentType != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", contentType);
				final OutputStream out = connection.openOutputStream();
				out.write(owner.postBody.getBytes());
				out.close();
			}
			in = connection.openInputStream();
			handler.onResponse(connection.getResponseCode(),
					String.valueOf(connection.getLength()), connection.getType(), in);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (connection != null)
					connection.close();
			}
			catch (IOException e)
			{
			}
		}
	}


	/**
	 * A download's parts go to the cache, each a block of header lines, an empty line and
	 * Content-Length bytes; any other response is a page that replaces the screen.
	 */
	public void handleResponse(final int code, final String length, final String type,
			final InputStream in)
	{
		try
		{
			if (code != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			final ResponseListener listener = download;
			download = null;
			if (listener == null)
			{
				final byte[] page = new byte[Integer.parseInt(length)];
				readFully(in, page);
				deleteAll();
				render(new String(page));
				return;
			}
			final String start = Long.toString(new Date().getTime());
			listener.onResultsStart();
			Hashtable headers;
			while ((headers = readHeaders(in)) != null)
			{
				final long partLength = Long.parseLong((String) headers.get("Content-Length"));
				final InputStream part = new LimitedInputStream(in, partLength);
				listener.onResult(headers, (String) headers.get("Content-Type"), partLength, part);
				while (part.read() != -1)
				{
				}
			}
			listener.onResultsFinish();
			AdCache.saveTocHeaders(getUserId(), start, Long.toString(new Date().getTime()));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		catch (RecordStoreException e)
		{
			throw new RuntimeException(e.toString());
		}
	}


	// Returns null at the end of the stream.
	private static Hashtable readHeaders(final InputStream in) throws IOException
	{
		final Hashtable headers = new Hashtable();
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1)
		{
			if (c == '\r')
				continue;
			if (c != '\n')
			{
				line.write(c);
				continue;
			}
			final String text = line.toString();
			line.reset();
			if (text.length() == 0)
				return headers;
			final int colon = text.indexOf(':');
			if (colon > 0)
				headers.put(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
		}
		return null;
	}


	/**
	 * Renders the markup subset of an ad or page: text, links, one-choice forms and soft keys.
	 */
	private void render(final String page)
	{
		FormSubmitAction form = null;
		ValueChoiceGroup select = null;
		String href = null;
		String target = null;
		String option = null;
		int pos = 0;
		while (pos < page.length())
		{
			int open = page.indexOf('<', pos);
			if (open < 0)
				open = page.length();
			final String text = page.substring(pos, open).trim();
			if (text.length() > 0)
			{
				if (option != null)
				{
					select.appendWithValue(text, null, option.length() > 0 ? option : text);
				}
				else if (href != null)
				{
					final StringItem link = new StringItem(null, text, Item.HYPERLINK);
					link.setDefaultCommand(goCommand);
					link.setItemCommandListener(new LinkCommandListener(this, href, target));
					append(link);
				}
				else
				{
					append(text + "\n");
				}
			}
			int close = page.indexOf('>', open);
			if (close < 0)
				close = page.length();
			final String tag = open < close ? page.substring(open + 1, close) : "";
			pos = close + 1;
			option = null;
			if (tag.startsWith("a "))
			{
				href = attribute(tag, "href");
				target = attribute(tag, "target");
			}
			else if (tag.equals("/a"))
			{
				href = null;
			}
			else if (tag.startsWith("form"))
			{
				form = new FormSubmitAction(this, attribute(tag, "method"), attribute(tag, "action"));
			}
			else if (tag.startsWith("select") && form != null)
			{
				select = new ValueChoiceGroup(attribute(tag, "name"));
				append(select);
				form.addElement(select);
			}
			else if (tag.startsWith("option") && select != null)
			{
				option = attribute(tag, "value");
				if (option == null)
					option = "";
			}
			else if (tag.startsWith("input") && form != null)
			{
				final StringItem submit = new StringItem(null, attribute(tag, "value"), Item.BUTTON);
				submit.setDefaultCommand(goCommand);
				submit.setItemCommandListener(form);
				append(submit);
			}
			else if (tag.startsWith("softkey"))
			{
				addCommand(new ActionCommand(attribute(tag, "target"), Command.SCREEN, 2,
						attribute(tag, "key"), attribute(tag, "value"), attribute(tag, "label")));
			}
		}
	}


	// The double-quoted value of name in tag, or null.
	private static String attribute(final String tag, final String name)
	{
		final int start = tag.indexOf(" " + name + "=\"");
		if (start < 0)
			return null;
		final int from = start + name.length() + 3;
		return tag.substring(from, tag.indexOf('"', from));
	}


	/**
	 * Goto Game and Exit: on the start splash the game starts, on the rating prompt it ends. A
	 * soft key that a page declares logs its key and value and opens its target as a link does.
	 */
	public void commandAction(final Command command, final Displayable displayable)
	{
		if (command instanceof ActionCommand)
		{
			final ActionCommand action = (ActionCommand) command;
			AdCache.addTocEntry(action.getKey(), action.getValue());
			new LinkCommandListener(this, action.getTarget(), null).commandAction(command, null);
		}
		else
		{
			getGame().resume();
		}
	}


	public AdHost getGame()
	{
		return this;
	}


	public void resume()
	{
		if (beforeGame)
			exitHandler.startGame();
		else
			exitHandler.exitAfterRating();
	}


	public void handleSecurityError()
	{
		resume();
	}


	public void handleError(final Exception e)
	{
		showMessage("Error", e.getMessage() != null ? e.getMessage() : e.toString());
	}


	public void showError(final Exception e)
	{
		handleError(e);
	}


	public void showMessage(final String title, final String text)
	{
		final Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, this);
	}


	public void beginWait()
	{
		setTicker(new Ticker("Please wait."));
	}


	public void endWait()
	{
		setTicker(null);
	}


	public String getID()
	{
		return id;
	}


	public void setID(final String id)
	{
		this.id = id;
	}


	public MIDlet getMidlet()
	{
		return midlet;
	}


	// A string record of the table of contents, or null.
	private static String readToc(final int recordId)
	{
		RecordStore toc = null;
		try
		{
			toc = RecordStore.openRecordStore("AdCacheTOC", false);
			return AdCache.readStringRecord(toc, recordId, null);
		}
		catch (RecordStoreException e)
		{
			return null;
		}
		finally
		{
			closeStore(toc);
		}
	}


	public static void closeStore(final RecordStore store)
	{
		try
		{
			if (store != null)
				store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}


	/**
	 * Reads until buffer is full or the stream ends.
	 */
	public static void readFully(final InputStream in, final byte[] buffer)
	{
		try
		{
			int done = 0;
			int read;
			while (done < buffer.length
					&& (read = in.read(buffer, done, buffer.length - done)) > 0)
				done += read;
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
	}


	/**
	 * Appends name=value to a query, with an ampersand before all but the first and the value
	 * percent-encoded.
	 */
	public static void appendParameter(final StringBuffer buffer, final String name,
			final String value)
	{
		if (buffer.length() > 0)
			buffer.append('&');
		buffer.append(name).append('=');
		final byte[] bytes = (value == null ? "" : value).getBytes();
		for (int i = 0; i < bytes.length; i++)
		{
			final char c = (char) (bytes[i] & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				buffer.append(c);
			else
				buffer.append('%').append(Integer.toHexString(c | 0x100).substring(1));
		}
	}


	public static int randomIndex(final Random random, final int size)
	{
		return random.nextInt(size);
	}


	public static boolean parseFlag(final String value, final boolean fallback)
	{
		return value == null ? fallback : value.trim().equalsIgnoreCase("true");
	}
}
