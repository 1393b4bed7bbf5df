package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A utility stream which is wrapped around another {@link InputStream},
 * delivering only <code>length</code> bytes to the reader,
 * even if more data is provided by the underlying stream.
 */
public final class LimitedInputStream extends InputStream 
{
	// underlying input stream
	private final	InputStream source;
	// absolute position in stream
	private int position;
	// absolute length of stream
	private final int length;
	
	
	/**
	 * Creates a new instance of this stream.
	 * 
	 * @param source the underlying input stream.
	 * @param length the number of bytes this stream delivers
	 */
	public LimitedInputStream(final InputStream source, final long length) {

		this.source = source;
		// Lengths above Integer.MAX_VALUE do not fit; the cast keeps only the low 32 bits.
		this.length = (int) length;
	}
	
	
	/**
	 * Returns -1 once length bytes are counted, whatever the source still holds.
	 */
	public final int read() throws IOException {
	
		// check position
		if (position >= length)
			return -1;

		// get next byte
		final int result = source.read();
		if (result != -1)
			++position;
		return result;
	}


	public final int read(final byte[] b, final int off, final int len)
			throws IOException {

		// check position
		if (position >= length)
			return -1;
		
		
		// calculate len minus buffer
		final int lenMinusBuffer;
		// Clamps the request to the bytes left, so length 100, position 90 and len 32 reads at
		// most 10.
		if (position + len < length)
			lenMinusBuffer = len;
		else
			lenMinusBuffer = length - position;
		
		
		// get next buffer
		final int read = source.read(b, off, lenMinusBuffer);
		if (read != -1)
			position += read;
		return read;
	}


	public final long skip(final long n) throws IOException {

		// Never skips past the limit: length 100, position 95 and n 20 skips at most 5. position
		// advances by what the source reports.
		final long nMinusOffset;

		// check n
		if (n + position > length)
			nMinusOffset = length - position;
		else
			nMinusOffset = n;

		// get next skipped
		final long skipped = source.skip(nMinusOffset);

		position += skipped;

		return skipped;
	}


	/**
	 * Returns the position this stream is operating at.
	 * 
	 * @return the position in bytes
	 */
	public final int getPosition() 
	{

		return position;
	}



	

}
