/*
 * Writes log lines at four levels (error, warning, normal, debug) to one PrintWriter, each level
 * with its own on/off flag and one-character sign. The level methods optionally prefix the thread
 * name and append a short stack trace, then pass the text through format for sign, timestamp and
 * separator, and on to the synchronized print. Each returns false when its level is off or an
 * IOException is caught, which is kept in lastException. After close the writer is null and later
 * writes are silently dropped.
 */
package com.Elbero.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class LogSystem {
	protected PrintWriter out = null;

	protected boolean flush = true;

	protected boolean timeStamp = false;

	protected boolean showSign = false;

	protected boolean copyToConsole = false;

	protected boolean error = true;

	protected boolean warning = true;

	protected boolean normal = true;

	protected boolean debug = false;

	protected String errorSign = "!";

	protected String warningSign = ">";

	protected String normalSign = " ";

	protected String debugSign = "#";

	protected String separator = " ";

	public Exception lastException = null;

	protected String datePattern = "MM/dd/yy, HH:mm:ss";

	/**
	 * Built once from the initial datePattern; it is only used inside the synchronized
	 * currentDateTime.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

	/**
	 * Cache for currentDateTime: the last formatted string and the millisecond time it was made
	 * from.
	 */
	private String lastString = null;

	private long lastTime = 0;

	// tracing methods
	protected boolean trace = false;

	protected boolean names = false;

	public LogSystem() {
		this(System.out);
	}

	public LogSystem(OutputStream out) {
		this.out = new PrintWriter(out);
	}

	public LogSystem(Writer out) {
		this.out = new PrintWriter(out);
	}

	public LogSystem(String file) throws IOException {
		this(file, true);
	}

	/**
	 * The BufferedWriter holds output until flushed, so with flush off, lines reach the file only
	 * on flush or close.
	 */
	public LogSystem(String file, boolean append) throws IOException {
		this(new BufferedWriter(new FileWriter(file, append)));
	}

	public synchronized void close() {
		if (out != null) {
			out.flush();
			out.close();
			out = null;
		}
	}

	/**
	 * Reformats only when the whole-second count moves on: with lastTime 12345 and time 12999 both
	 * give 12, so the cached string is returned. Since lastTime starts at 0, the first call after
	 * the epoch's first second always formats.
	 */
	public synchronized String currentDateTime() {
		long time = System.currentTimeMillis();
		if ((time / 1000) > (lastTime / 1000)) {
			lastTime = time;
			lastString = dateFormat.format(new Date(time));
		}
		return lastString;
	}

	public boolean debug(String msg) {
		if (!debug) {
			return false;
		}

		if (names) {
			msg = Thread.currentThread().getName() + ": " + msg;
		}

		try {
			if (trace) {
				try {
					throw new Exception("Stack Trace Request");
				} catch (Throwable t) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			// A null msg makes format return null, which print ignores.
			print(format(debugSign, msg));

		} catch (IOException e) {
			lastException = e;
			return false;
		}
		return true;
	}

	public boolean error(String msg) {
		return error(msg, null);
	}

	/**
	 * With debug on, a non-null throwable adds its full stack trace on a new line; otherwise its
	 * message is appended directly with no separator. The trace option applies only when t is
	 * null.
	 */
	public boolean error(String msg, Throwable t) {
		if (!error) {
			return false;
		}

		if (names) {
			msg = Thread.currentThread().getName() + ": " + msg;
		}

		try {
			if (t != null) {
				if (!debug) {
					msg += t.getMessage();
				} else {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n" + sw.toString();
				}
			} else {
				if (trace) {
					try {
						throw new Exception("Stack Trace Request");
					} catch (Throwable tt) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						tt.printStackTrace(pw);
						msg += "\n TRACE: " + formatStackTrace(sw, 5);
					}
				}
			}

			print(format(errorSign, msg));

		} catch (IOException e) {
			lastException = e;
			return false;
		}
		return true;
	}

	public synchronized void flush() {
		if (out != null) {
			out.flush();
		}
	}

	/**
	 * With showSign on and timeStamp off this gives "!" + " " + msg; the separator is added
	 * whenever either option is on, even if sign is null.
	 */
	protected String format(String sign, String msg) {
		String s = "";
		if (msg != null) {
			if (showSign && sign != null) {
				s += sign;
			}
			if (timeStamp) {
				s += currentDateTime();
			}
			if (showSign || timeStamp) {
				s += separator;
			}
			s += msg;
			return s;
		}
		return null;
	}

	/**
	 * Drops the first level lines of the printed trace, then joins the rest, trimmed, with ":"
	 * after each. An 8-line trace with level 5 yields its last 3 lines. If level exceeds the line
	 * count it becomes count minus one, keeping just the last line.
	 */
	private String formatStackTrace(StringWriter sw, int level) {
		String stack = sw.toString();
		String ret = "";
		StringTokenizer st = new StringTokenizer(stack, "\n");

		if (level > st.countTokens()) {
			level = st.countTokens() - 1;
		}

		for (; level > 0; level--) {
			st.nextToken();
		}

		while (st.hasMoreTokens()) {
			ret += st.nextToken().trim() + ":";
		}

		return ret;
	}

	public boolean message(String msg) {
		if (!normal) {
			return false;
		}

		if (names) {
			msg = Thread.currentThread().getName() + ": " + msg;
		}
		try {

			if (trace) {
				try {
					throw new Exception("Stack Trace Request");
				} catch (Throwable t) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(normalSign, msg));
		} catch (IOException e) {
			lastException = e;
			return false;
		}
		return true;
	}

	/**
	 * Synchronized, so lines from different threads do not interleave; console copies are flushed
	 * only when flush is on.
	 */
	protected synchronized void print(String msg) throws IOException {
		if ((msg != null) && (out != null)) {
			out.println(msg);
			if (copyToConsole) {
				System.out.println(msg);
			}
			if (flush) {
				out.flush();
				if (copyToConsole) {
					System.out.flush();
				}
			}
		}
	}

	public boolean printHeader() {

		// The leading newline leaves a blank line before each header.
		return printHeader("\n-----< " + currentDateTime() + " LOG STARTED >-----");

	}

	public boolean printHeader(String msg) {

		try {
			print(msg);
		} catch (IOException e) {
			lastException = e;
			return false;
		}

		return true;

	}

	public void setCopyToConsole(boolean b) {
		copyToConsole = b;
	}

	public void setDebug(boolean b) {
		debug = b;
	}

	public void setError(boolean b) {
		error = b;
	}

	public void setFlush(boolean b) {
		flush = b;
	}

	public void setNames(boolean newNames) {
		names = newNames;
	}

	public void setNormal(boolean b) {
		normal = b;
	}

	public void setShowSign(boolean b) {
		showSign = b;
	}

	public void setTimeStamp(boolean b) {
		timeStamp = b;
	}

	public void setTrace(boolean newtrace) {
		trace = newtrace;
	}

	public void setWarning(boolean b) {
		warning = b;
	}

	public boolean warning(String msg) {
		if (!warning) {
			return false;
		}

		if (names) {
			msg = Thread.currentThread().getName() + ": " + msg;
		}

		try {

			if (trace) {
				try {
					throw new Exception("Stack Trace Request");
				} catch (Throwable t) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					msg += "\n TRACE: " + formatStackTrace(sw, 5);
				}
			}

			print(format(warningSign, msg));

		} catch (IOException e) {
			lastException = e;
			return false;
		}
		return true;
	}
}
