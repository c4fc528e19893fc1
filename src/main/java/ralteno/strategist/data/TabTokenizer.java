package ralteno.strategist.data;

/**
 * This class behaves like the java.util.StringTokenizer, but breaks only on tabs
 */
public class TabTokenizer
{
	String line = null;
	
	public TabTokenizer(String line)
	{
		this.line = line;
	}

	/**
	 * <code>true</code> if there is another token, <code>false</code> otherwise
	 */
	public boolean hasMoreTokens() 
	{
		return !(line.equals(""));
	}

	/**
	 * Get the next token. May return empty string, but never <code>null</code>.
	 */
	public String nextToken() 
	{
		String retVal = "";
		int tab = line.indexOf('\t');
		
		if (tab > -1)
		{
			// A leading tab yields an empty token, so "a\t\tb" gives "a", "", "b"; a trailing tab
			// yields no final empty token.
			if (tab == 0)
			{
				line = line.substring(1);
			}
			else
			{
				retVal = line.substring(0, tab);
				line = line.substring(tab + 1);
			}
		}
		else if (line.length() > 0)
		{
			retVal = line;
			line = "";
		}
		
		return retVal;
	}

}
