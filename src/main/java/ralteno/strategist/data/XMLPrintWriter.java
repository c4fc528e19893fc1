package ralteno.strategist.data;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * This PrintWriter writes indented XML, keeping track of the current depth
 */

public class XMLPrintWriter extends PrintWriter
{
	public XMLPrintWriter(OutputStream out)
	{
		super(out);
	}

	/**
	 * This method increases the indent depth
	 */
	public void increaseDepth()
	{
		depth.append("  ");
	}

	/**
	 * This method decreases the indent depth
	 */
	public void decreaseDepth()
	{
		// At depth zero there is nothing to remove.
		if (depth.length() >= 2)
		{
			depth.setLength(depth.length() - 2);
		}
	}

	/**
	 * This method prints the line, followed by the indent for the next line
	 */
	public void println(String out)
	{
        super.println(out);
        // The indent is written right after the newline, using the depth at this call, so a depth
        // change made afterwards shows only from the next println on.
        print(depth.toString());
	}

    /* =============================================================================================== */
    /* These functions below relate to escaping invalid characters (like > and <) for output to XML    */
    /* =============================================================================================== */

	// Things we can't output as-is.  Keep the entity reference index synced with element value index in replaceWith!
	private static final char[] needToReplace = { '<', '>', '&', '\'', '"' };
	private static final String[] replaceWith = { "&lt;", "&gt;", "&amp;", "&#39;", "&#34;" };

    /**
     * This method converts the string value into one with escaped XML characters
     */
    public static final String fixValue(String in)
    {
        boolean replaced = false;
        String out = in;

        // A null input is treated as empty and gives "".
        if (in == null)
        {
            out = "";
        }

        StringBuffer buffer = null;

        // Try to replace each character
		int length = out.length();
		for (int index = 0; index < length; index++) {
			char aChar = out.charAt(index);

            replaced = false;
            for (int i = 0; i < needToReplace.length; i++)
            {
                if (aChar == needToReplace[i])
                {
                    // Do we have to start the buffer
                    if (buffer == null)
                    {
                        // The buffer starts only at the first escaped character, holding the
                        // unchanged prefix, so input needing no escapes is returned as is; "a<b"
                        // becomes "a&lt;b".
                        buffer = new StringBuffer(out.substring(0, index));
                    }

                    buffer.append(replaceWith[i]);

                    // Exit the loop and have the next character
                    replaced = true;
                    break;
                }
            }

            // Once the buffer exists, every plain character must be copied into it too.
            if (replaced == false && buffer != null)
            {
            	buffer.append(aChar);
            }
        }

        // Was anything replaced?  If so, add to the output
        if (buffer != null)
        {
            out = buffer.toString();
        }

		return out;
    }

    // ======================================================
    // Track the current depth for direct character output
    // ======================================================

    StringBuffer depth = new StringBuffer();
}
