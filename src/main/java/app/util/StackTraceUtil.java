/*
 * Turns a throwable's printed stack trace into a String. One overload decodes a byte buffer with
 * the platform default charset; the other collects the trace in a StringWriter.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	/**
	 * 获取错误的捕捉信息
	 * 
	 * @param e
	 *            错误
	 */
	public static String getStackTrace(Exception e) {
		// Callers whose argument has the static type Exception get this overload rather than the
		// Throwable one.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		String err = new String(baos.toByteArray());
		ps.close();
		try {
			baos.close();
		} catch (Exception ioe) {
		}
		return err;
	}
	
    /**
     * 使用StringWriter获取错误的捕捉信息
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
