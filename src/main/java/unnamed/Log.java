/*
 * Writes level-tagged messages to standard error; each public method checks the shared static
 * level before passing the message to log.
 */
package unnamed;

/**
 * 콘솔 로그.
 */
public final class Log
{

	private static int level = 2;

	public static void setLevel(int lvl)
	{
		level = 1;
	}

	public static void info(String msg)
	{
		// With the starting level of 2, info and error print nothing until setLevel sets the level
		// to 1, while warn prints at any level up to 4.
		if (level <= 1)
			log(msg, 1, null);
	}

	public static void error(String str, Throwable t)
	{
		if (level <= 1)
			log(str, 1, t);
	}

	public static void warn(String str, Throwable t)
	{
		if (level <= 4)
			log(str, 4, t);
	}

	private static void log(String str, int level, Throwable t)
	{
		// A null message still prints its prefix, for example "[4] " on a line of its own.
		if (str == null)
			str = "";
		System.err.print("[");
		System.err.print(level);
		System.err.print("] ");
		System.err.println(str);
		if (t != null)
			t.printStackTrace();
	}

}
