/*
 * Static helpers for a media and podcast client: fetching text and streams over HTTP, resumable
 * downloads to disk, and a set of string, number, date and file-name routines. Requests go first
 * through HttpURLConnection in openUrlStream, and switch to the Apache DefaultHttpClient path in
 * openHttpStream on a 307 status or a ProtocolException; openHttpStream in turn sends a 400 back
 * to the first path. Both paths retry once after a 401 or 407 with two values from a
 * StringArraySource, and both honour a resume offset. State shared across callers includes the
 * static date formats, serviceBase, the JVM-wide default Authenticator and the http.agent system
 * property.
 */
package com.welnorex.podcast;

import com.welnorex.constants.MediaConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;

/**
 * Holds only static members; the private constructor means no instance is ever created.
 */
public abstract class HttpUtils {

	/**
	 * Base (scheme, host and port) that replaces the fixed service hosts in the code when set; read from the
	 * SERVICEHOST setting, e.g. http://127.0.0.1:8080. Unset, the fixed URLs are used as they are.
	 */
	public static volatile String serviceBase;

	/**
	 * Swaps the scheme and authority (everything up to the first slash after "//") for
	 * serviceBase, keeping path and query. The volatile field is read once into a local so the
	 * null check and the replacement use the same value. A null or empty base returns the url
	 * unchanged.
	 */
	public static String serviceUrl(String url) {
		String base = serviceBase;
		if (base == null || base.length() == 0) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", base);
	}


	static final String TAG = HttpUtils.class.getSimpleName();
	/**
	 * The three ISO-style formats are only used by parseDate, tried in this order: literal Z as
	 * UTC, then with milliseconds and a numeric offset, then without milliseconds.
	 */
	private static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss'Z'");
	private static SimpleDateFormat isoMillisDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ssZ");
	static {
		// The literal 'Z' of utcDateFormat means UTC.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Used by formatDate; it has no zone set, so it prints in the default time zone.
	 */
	private static final SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Minimum length of the array returned by parseBooleanList.
	 */
	private static final int FILTER_FLAG_COUNT = 22;

	private HttpUtils() {
	}

	/**
	 * Maps 'A' to 'F' to 10 to 15 and any other byte to its distance from '0'. Callers must first
	 * check the input is a digit or an upper-case A to F, as decodeXorHex does.
	 */
	private static char hexDigitValue(final byte b) {
		return (char) (b >= 'A' && b <= 'F' ? 10 + (b - 'A') : b - '0');
	}

	/**
	 * Returns the default for null, empty, out-of-range or non-numeric input; the failure is only
	 * logged at verbose level.
	 */
	public static int parseIntOrDefault(final String str, final int defaultValue) {
		int val = defaultValue;
		try {
			val = Integer.parseInt(str);
		} catch (final Exception e) {
			Logger.verbose(TAG, "parseInt failed for '" + str
					+ "' returning default: " + defaultValue);
		}
		return val;
	}

	/**
	 * Gives the index just past the first match at or after position, e.g. ("a=b;c", 0, "=")
	 * returns 2, or -1 when there is no match.
	 */
	public static int indexOfAfter(String part, int position, String value) {
		final int result = part.indexOf(value, position);
		return result == -1 ? -1 : result + value.length();
	}

	/**
	 * Finds the values in sequence, each search starting right after the previous match, and
	 * returns the index past the last one. For ("<a><b>x", 0, "<a>", "<b>") it returns 6. If any
	 * value is missing the result is -1.
	 */
	public static int indexOfAfterAll(final String part, int position,
			final String... values) {
		int result = position;
		for (final String value : values) {
			result = HttpUtils.indexOfFrom(part, result, value);
			if (result == -1) {
				break;
			}
			result += value.length();
		}
		return result;
	}

	public static int monoToStereoBytes(final short[] source, final byte[] dest) {
		// Each mono sample goes to both channels of a stereo frame: 4 bytes per sample.
		final int destLength = source.length * 4;
		// Handles two samples per pass, so source must hold an even number of samples and dest at
		// least 4 * source.length bytes. Each sample goes little-endian into bytes 0-1 and 2-3 of
		// its frame.
		for (int i = 0; i < source.length; i += 2) {
			final short low = source[i];
			final short high = source[i + 1];
			dest[i * 4] = dest[i * 4 + 2] = (byte) (low & 255);
			dest[i * 4 + 1] = dest[i * 4 + 3] = (byte) (low >> 8 & 255);
			dest[i * 4 + 4] = dest[i * 4 + 6] = (byte) (high & 255);
			dest[i * 4 + 5] = dest[i * 4 + 7] = (byte) (high >> 8 & 255);
		}
		return destLength;
	}

	/**
	 * Same contract as parseIntOrDefault, for long values.
	 */
	public static long parseLongOrDefault(final String str, final long defaultValue) {
		long val = defaultValue;
		try {
			val = Long.parseLong(str);
		} catch (final Exception e) {
			Logger.verbose(TAG, "parseLong failed for '" + str
					+ "' returning default: " + defaultValue);
		}
		return val;
	}

	public static File buildCacheFile(final String src, final String folder,
			final boolean useUrlPath, final String prefix) {
		File dest = null;
		if (src != null && folder != null) {
			// concat writes "null" for a null prefix, so callers pass an empty string when no
			// prefix is wanted.
			final String prefixFolder = concat(prefix, HttpUtils.stripSlashes(folder)
					.trim(), File.separator);
			if (useUrlPath) {
				final int srcLength = src.length();
				final String urlFile = HttpUtils.stripNonWord(src.substring(src.indexOf('/'),
						srcLength - 4));
				dest = new File(HttpUtils.sanitizeFileName(concat(prefixFolder,
						urlFile, src.substring(srcLength - 4))));
			} else {
				// Only the last 40 characters of a longer file name are kept, which keeps the end
				// of the name including its extension.
				final String fileName = new File(src).getName();
				final int srcLength = fileName.length();
				final String name = srcLength > 40 ? fileName.substring(srcLength - 40,
						srcLength) : fileName;
				dest = new File(HttpUtils.sanitizeFileName(prefixFolder + name));
			}
		}
		return dest;
	}

	/**
	 * Same as openUrlStream, except a ServiceException escapes unchecked through sneakyThrow, so
	 * callers need not declare it.
	 */
	public static InputStream openStream(String url, String userName,
			String password, StringArraySource credentialsSource, long startPos,
			ProgressListener progressListener) {
		try {
			return openUrlStream(url, userName, password, credentialsSource, startPos,
					progressListener);
		} catch (final ServiceException e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	public static String formatSize(final long size, final boolean showMegaBytes) {
		return formatSize(size, showMegaBytes, true);
	}

	/**
	 * Mega here means 1,000,000 bytes, and the integer division truncates: 2,500,000 prints as
	 * "2M", or as "2" without the suffix. Grouping separators follow the default locale.
	 */
	public static String formatSize(final long size, final boolean showMegaBytes,
			final boolean showSuffix) {
		if (showMegaBytes) {
			if (showSuffix) {
				return String.format("%,dM", size / 1000000);
			}
			return String.format("%,d", size / 1000000);
		}
		return String.format("%,d", size);
	}

	/**
	 * Reads the whole body as text through openUrlStream; the result is null when src is null.
	 */
	public static String downloadContent(String src, String userName,
			String password, StringArraySource credentialsSource) throws ServiceException {
		return fetchTextContent(src, userName, password, credentialsSource);
	}

	/**
	 * Prints the full trace, then prints up to three causes again, each with its own trace. If
	 * printing fails, the result is "exception: " plus that failure.
	 */
	public static String stackTraceToString(final Throwable e) {
		String trace;
		try {
			final StringWriter errors = new StringWriter();
			final PrintWriter pw = new PrintWriter(errors);
			e.printStackTrace(pw);
			final int maxDepth = 3;
			Throwable current = e.getCause();
			for (int depth = 0; depth < maxDepth && current != null; depth++, current = current
					.getCause()) {
				current.printStackTrace(pw);
			}
			trace = errors.toString();
		} catch (final Exception err) {
			trace = "exception: " + err;
		}
		return trace;
	}

	/**
	 * Output has the form "[3: a,b,c]", or "[null]" for a null collection; elements print through
	 * their toString.
	 */
	public static String describeCollection(Collection<?> list) {
		final StringBuilder buf = new StringBuilder();
		buf.append("[");
		if (list == null) {
			buf.append("null");
		} else {
			buf.append(list.size()).append(": ");
			final Iterator<?> iter = list.iterator();
			while (iter.hasNext()) {
				buf.append(iter.next());
				if (iter.hasNext()) {
					buf.append(",");
				}
			}
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Joins with bare commas and no spaces; an empty list gives "".
	 */
	public static String joinWithComma(final List<?> items) {
		final StringBuilder buf = new StringBuilder();
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			buf.append(items.get(i));
			if (i < size - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the first attribute whose local name matches ignoring case, or null if none does.
	 */
	public static String getAttributeValue(final Attributes atts, final String name) {
		for (int i = 0; i < atts.getLength(); i++) {
			if (name.equalsIgnoreCase(atts.getLocalName(i))) {
				return atts.getValue(i);
			}
		}
		return null;
	}

	/**
	 * Returns upper-case hex, two characters per byte, or null for a null array. For byte -1, b >>
	 * 4 sign-extends, and the & 0xF mask leaves 15, so it prints "FF".
	 */
	public static String toHex(final byte[] source) {
		if (source != null) {
			final int length = source.length;
			final int start = 0;
			final int end = start + length;
			if (source == null) {
				throw new IllegalArgumentException("source array is null");
			} else if (length < 0) {
				throw new IllegalArgumentException("length is < 0");
			} else if (end > source.length) {
				throw new ArrayIndexOutOfBoundsException(end);
			}
			final StringBuilder stringBuilder = new StringBuilder(length * 2);
			for (int i = start; i < end; i++) {
				final byte b = source[i];
				final int ch = b >> 4 & 0xF;
				stringBuilder.append(HttpUtils.nibbleToHex(ch));
				stringBuilder.append(HttpUtils.nibbleToHex(b & 0xF));
			}
			return stringBuilder.toString();
		}
		return null;

	}

	/**
	 * Each part goes through StringBuilder.append(Object), so a null part adds the text "null".
	 */
	public static String concat(final Object... parts) {
		final StringBuilder buf = new StringBuilder();
		for (final Object part : parts) {
			buf.append(part);
		}
		return buf.toString();
	}

	/**
	 * Every element is wrapped, and only the gaps get a separator: {"a","b"} with prefix and
	 * suffix "'" and separator "," becomes "'a','b'".
	 */
	public static String joinWrapped(final String[] strings, final String prefix,
			final String suffix, final String separator) {
		final StringBuilder buf = new StringBuilder();
		final int length = strings.length;
		for (int i = 0; i < length; i++) {
			final String value = strings[i];
			buf.append(prefix).append(value).append(suffix);
			if (i < length - 1) {
				buf.append(separator);
			}
		}
		return buf.toString();
	}

	public static String joinBooleans(final boolean[] items) {
		final StringBuilder buf = new StringBuilder();
		final int size = items.length;
		for (int i = 0; i < size; i++) {
			buf.append(items[i]);
			if (i < size - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * The list is changed in place and also returned. Index 0 or an index out of range leaves it
	 * as is.
	 */
	public static LinkedList moveToFront(final LinkedList list, final int index) {
		if (list != null) {
			final int size = list.size();
			if (index > 0 && index < size) {
				final Object item = list.remove(index);
				list.addFirst(item);
			}
		}
		return list;
	}

	/**
	 * Both the connect timeout and the socket read timeout are 120000 ms, i.e. two minutes; every
	 * DefaultHttpClient made here uses these params.
	 */
	public static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		return params;
	}

	/**
	 * Only 200 passes, so a 206 partial response counts as a failure here. 401 and 407 give the
	 * more specific UnauthorizedException.
	 */
	public static void checkStatusCode(final int code) throws ServiceException {
		if (code != 200) {
			if (code == 401 || code == 407) {
				throw new UnauthorizedException();
			} else {
				throw new ServiceException("Status code: " + code);
			}
		}

	}

	/**
	 * An interrupt only cuts the sleep short; it is swallowed and the thread's interrupt flag is
	 * not restored.
	 */
	public static void sleepQuietly(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
		}
		
	}

	/**
	 * A null stream is ignored; a close failure is logged as a warning, not thrown.
	 */
	public static void closeQuietly(final Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (final IOException e) {
				Logger.warn(HttpUtils.TAG, "Close stream exception", e);
			}
		}

	}

	/**
	 * Walks up the parents recursively before calling mkdirs, so the outermost missing directory
	 * is handled first. A file with no parent path does nothing, and a null file throws.
	 */
	public static void createParentDirectories(final File dest) throws ServiceException {
		if (dest != null) {
			final File destDir = dest.getParentFile();
			if (destDir != null) {
				if (!destDir.exists()) {
					createParentDirectories(destDir);
				}
			}
			if (destDir != null && !destDir.exists()) {
				if (!destDir.mkdirs()) {
					Logger.error(HttpUtils.TAG, "Could not create dirs: "
							+ destDir.getAbsolutePath());
					throw new ServiceException("Could not create dirs: "
							+ destDir.getAbsolutePath());
				}
			}
		} else {
			throw new ServiceException("createParentDirectory: dest is null");
		}
	}

	/**
	 * Reads and discards bytes instead of calling skip. If the stream ends early it simply stops,
	 * without an error.
	 */
	private static void skipFully(final InputStream stream, long count) throws IOException {
		final byte[] buffer = new byte[8192];
		int n;
		// For count 20000 the reads ask for 8192, 8192, then 3616 bytes.
		while (count > 0 && (n = stream.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1) {
			count -= n;
		}
	}

	/**
	 * Returns right after starting a StreamCloser for the stream; a null stream is ignored.
	 */
	public static void closeInBackground(final InputStream stream) {
		if (stream != null) {
			final StreamCloser sc = new StreamCloser(stream);
			sc.start();
		}

	}

	/**
	 * Resumes a partial file where it can. If dest already holds at least expectedSize bytes, it
	 * returns true without connecting. If it holds fewer and expectedSize is positive, it requests
	 * the rest and appends. Otherwise it starts from zero and overwrites. Returns false when the
	 * stream is null or the listener cancels. The outer catch rethrows every failure unchanged
	 * through sneakyThrow.
	 */
	public static boolean downloadToFile(long itemId,
			String url, File dest, ProgressListener progressListener,
			long expectedSize, StringArraySource credentialsSource) throws ServiceException {
		try {
			if (url == null || dest == null) {
				throw new ServiceException("src or dest null!");
			}
			HttpUtils.createParentDirectories(dest);
			long bytesRead = 0;
			InputStream stream = null;
			OutputStream output = null;
			try {
				if (!dest.exists()) {
					final boolean result = dest.createNewFile();
					if (!result) {
						Logger.error(HttpUtils.TAG, "Could not create file: "
								+ dest.getAbsolutePath());
						throw new ServiceException("Could not create file: "
								+ dest.getAbsolutePath());
					}
				} else {
					// With expectedSize 1,000,000 and 300,000 bytes on disk, bytesRead starts at
					// 300,000, the request carries "Range: bytes=300000-", and the output stream
					// appends.
					bytesRead = dest.length();
					if (expectedSize > 0 && bytesRead >= expectedSize) {
						Logger.info(HttpUtils.TAG, "Already downloaded url="
								+ url);
						return true;
					}
					if (expectedSize > 0 && bytesRead <= expectedSize) {
						// continue download
					} else {
						bytesRead = 0;
					}
				}
				stream = openStream(url, null, null, credentialsSource, bytesRead,
						progressListener);
				if (stream == null) {
					Logger.error(HttpUtils.TAG, "Could not get content for url="
							+ url);
					return false;
				}
				// When not appending, the FileOutputStream truncates any earlier content, which is
				// how a restart from zero replaces a stale file.
				final boolean append = bytesRead > 0;
				output = new FileOutputStream(dest, append);
				// progress is reported every 400000 bytes
				long nextProgress = bytesRead + 400000L;
				final byte[] buffer = new byte[8192];
				int n;
				while (true) {
					// Cancellation is checked before each read, so it takes effect within one
					// 8192-byte buffer; the partial file is kept for a later resume.
					if (progressListener != null && !progressListener.shouldContinue()) {
						Logger.verbose(HttpUtils.TAG, "cancel download...");
						return false;
					}
					n = stream.read(buffer);
					if (n != -1) {
						output.write(buffer, 0, n);
						bytesRead += n;
						if (progressListener != null
								&& bytesRead > nextProgress) {
							nextProgress += 400000L;
							progressListener.onItemProgress(itemId,
									bytesRead);
						}
					} else {
						break;
					}
				}
				return true;
			} catch (final FileNotFoundException fnfe) {
				Logger.info(HttpUtils.TAG, fnfe.getMessage(), fnfe);
				throw new FetchException(fnfe.getMessage());
			} catch (final ClientProtocolException cpe) {
				Logger.info(HttpUtils.TAG, cpe.getMessage(), cpe);
				throw new ServiceException(cpe.getMessage());
			} catch (final ProtocolException pe) {
				Logger.info(HttpUtils.TAG, pe.getMessage(), pe);
				// A ProtocolException from the HttpURLConnection path leads to a full retry
				// through the DefaultHttpClient download, which repeats the resume checks.
				return downloadToFileWithClient(itemId, url, dest,
						progressListener, expectedSize, credentialsSource);
			} catch (final IOException ioe) {
				final String message = ioe.getMessage();
				Logger.info(HttpUtils.TAG, message, ioe);
				// Disk-full conditions are found only by this message text and are raised as
				// NoSpaceLeftException so callers can tell them from network errors.
				if (message != null
						&& message.contains("No space left on device")) {
					throw new NoSpaceLeftException(ioe.getMessage());
				}
				throw new ServiceException(message);
			} catch (final Exception e) {
				Logger.error(HttpUtils.TAG, e.getMessage(), e);
				throw new ServiceException(e.getMessage());
			}
			finally {
				HttpUtils.closeQuietly(output);
				if (stream != null) {
					HttpUtils.closeInBackground(stream);
				}
			}
		} catch (final Exception e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Sends a plain GET and reports true only for 401 or 407. Any exception is logged and gives
	 * false, the same answer as "no auth needed".
	 */
	public static boolean requiresAuthorization(final String url) {
		if (url == null) {
			return false;
		}
		try {
			Logger.verbose(HttpUtils.TAG, "isAuthorizedRequiredHttpClient Connecting to: " + url);
			final DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
			final HttpGet httpGet = new HttpGet(url);
			final HttpResponse response = httpClient.execute(httpGet);
			final int status = response.getStatusLine().getStatusCode();
			final boolean isAuthRequired = isUnauthorizedStatus(status);
			if (status != 200 && !isAuthRequired) {
				Logger.info(HttpUtils.TAG, "status: " + status + " url: " + url);
			}
			return isAuthRequired;
		} catch (final Exception e) {
			Logger.error(HttpUtils.TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Checks the last four characters of the url, case-sensitive, against
	 * MediaConstants.PLAYLIST_EXTENSIONS, then falls back to the content-type prefix. A content
	 * type that matches no known prefix is logged and counts as false.
	 */
	public static boolean isRadioStream(final String url, final String cType) {
		boolean result = false;
		boolean hasEndExt = url == null ? false : url.length() >= 4 ? Arrays
				.asList(MediaConstants.PLAYLIST_EXTENSIONS).contains(
						url.substring(url.length() - 4)) : false;
		if (hasEndExt) {
			result = true;
		} else if (cType != null) {
			if (cType.startsWith("radio")) {
				result = true;
			} else if (cType.startsWith("audio")
					|| cType.startsWith("application/x-shockwave-flash")
					|| cType.startsWith("video")) {
				result = false;
			} else {
				Logger.verbose(HttpUtils.TAG, "Radio type? " + cType);
			}
		}
		return result;
	}

	/**
	 * Only "true" or "false", ignoring case, change the result; null, empty or any other text
	 * returns the default.
	 */
	public static boolean parseBooleanOrDefault(final String str, boolean defaultValue) {
		boolean val = defaultValue;
		try {
			if (!HttpUtils.isNullOrEmpty(str)) {
				if (str.equalsIgnoreCase("true")) {
					val = true;
				} else if (str.equalsIgnoreCase("false")) {
					val = false;
				}
			}
		} catch (final Exception e) {
			Logger.verbose(HttpUtils.TAG, "parseBoolean failed for '" + str
					+ "' returning default: " + defaultValue);
		}

		return val;
	}

	/**
	 * A first pass counts separators so the array can be sized exactly. maxSplits of zero or less
	 * means no limit; a positive value caps the parts at maxSplits, and the last part keeps the
	 * rest. With ',' and maxSplits 2, "a,b,,c" gives ["a", "b,,c"], and with no limit
	 * ["a","b","","c"].
	 */
	public static String[] splitString(final String source, final char seperatorChar,
			int maxSplits, boolean omitBlanks) {

		final char[] separators = new char[] { seperatorChar };

		// Null or empty input gives an empty array, not an array holding one empty string.
		if (HttpUtils.isNullOrEmpty(source)) {
			return new String[0];
		}

		int totalSplits = 0;
		// first run is to count splits so we know how much to allocate for our
		// array
		for (int i = 0; i < separators.length; i++) {
			int indexOffset = -1;
			int countOfSplits = 0;
			while ((indexOffset = source.indexOf(separators[i], indexOffset + 1)) != -1) {
				countOfSplits++;
			}
			totalSplits += countOfSplits;
		}
		// guard limits
		if (maxSplits > 0) {
			totalSplits = maxSplits - 1 < totalSplits ? maxSplits - 1 : totalSplits;
		}
		final String[] results = new String[totalSplits + 1]; // only allocate what we need.

		// collect the parts bounded by maxSplits
		int indexOffset = 0;
		int newPartCounter;
		for (newPartCounter = 0; newPartCounter < totalSplits; newPartCounter++) {
			// determines the earliest split position if there are more than
			// one separator
			int earliestIndexofSplit = Integer.MAX_VALUE;
			for (int i = 0; i < separators.length; i++) {
				final int splitPosition = source.indexOf(separators[i], indexOffset);
				if (splitPosition < earliestIndexofSplit) {
					earliestIndexofSplit = splitPosition;
				}
			}
			results[newPartCounter] = source.substring(indexOffset,
					earliestIndexofSplit);
			indexOffset = earliestIndexofSplit + 1;
		}
		results[newPartCounter] = source.substring(indexOffset);

		// With omitBlanks, empty parts are dropped after splitting, so "a,,b" gives ["a","b"].
		return omitBlanks ? toNonEmptyStrings(results) : results;
	}

	public static int indexOfFrom(final String str, final int from, final String subStr) {
		return str.indexOf(subStr, from);
	}

	/**
	 * Writes each sample as two little-endian bytes; dest must hold at least 2 * source.length
	 * bytes, and the return value is that byte count.
	 */
	public static int samplesToBytes(final short[] source, final byte[] dest) {
		final int destLength = source.length * 2;
		for (int i = 0; i < source.length; i++) {
			final short value = source[i];
			dest[i * 2] = (byte) (value & 255);
			dest[i * 2 + 1] = (byte) (value >> 8 & 255);
		}
		return destLength;
	}

	/**
	 * The DefaultHttpClient path. It sets the JVM-wide http.agent property on every call.
	 * Credentials given up front apply to any auth scope. On 401 or 407 it asks credentialsSource
	 * for exactly two values (user, password) and resends the same request once.
	 */
	private static InputStream openHttpStream(String url,
			String userName, String password,
			StringArraySource credentialsSource, long startPos,
			ProgressListener progressListener) throws ServiceException {
		try {
			System.setProperty("http.agent", "Mozilla/5.0");
			final DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
			if (userName != null) {
				httpClient.getCredentialsProvider().setCredentials(
						new AuthScope(AuthScope.ANY), new NTCredentials(
								userName, password, null, null));
			}

			final HttpRequestBase http = new HttpGet(url);
			if (startPos > 0) {
				http.addHeader("Range", "bytes=" + startPos + "-");
			}
			// The Range header is sent only for a positive startPos; the check further down
			// handles servers that answer 200 instead of 206.
			HttpResponse response = httpClient.execute(http);

			int statusCode = response.getStatusLine().getStatusCode();

			if (isUnauthorizedStatus(statusCode)) {
				Logger.error(HttpUtils.TAG, "Unauthorized!");
				if (credentialsSource == null) {
					Logger.error(HttpUtils.TAG, "No credentials listener!");
					throw new ServiceException("Unauthorized!");
				}
				final String[] values = credentialsSource.getValues();
				if (values != null && values.length == 2) {
					httpClient.getCredentialsProvider().setCredentials(
							new AuthScope(AuthScope.ANY),
							new NTCredentials(values[0], values[1], null, null));
					response = httpClient.execute(http);
					statusCode = response.getStatusLine().getStatusCode();
					if (isUnauthorizedStatus(statusCode)) {
						Logger.error(HttpUtils.TAG, "Unauthorized again!");
						throw new ServiceException("Unauthorized!");
					}
				} else {
					throw new ServiceException("Unauthorized! Manually enter credentials.");
				}
			} else if (statusCode == 400) {
				Logger.info(HttpUtils.TAG, "Status 400: Bad request");
				// A 400 retries through the HttpURLConnection path, which throws "Bad request!" on
				// its own 400 instead of coming back here.
				return openUrlStream(url, userName, password,
						credentialsSource, startPos, progressListener);
			}
			if (statusCode != 200 && statusCode != 206) {
				final String statusPhrase = response.getStatusLine()
						.getReasonPhrase();
				final String msg = "Invalid status code: " + statusCode
						+ " phrase: " + statusPhrase + " url: " + url;
				Logger.error(HttpUtils.TAG, msg);
				throw new ServiceException(msg);
			}
			final HttpEntity entity = response.getEntity();
			if (progressListener != null) {
				// The listener hears the entity's content length before the stream is handed out;
				// a negative value means the length is unknown.
				progressListener.onContentLength(entity.getContentLength());
			}
			final InputStream content = entity.getContent();
			if (statusCode == 200 && startPos > 0) {
				// The server ignored the Range and sends the whole body: the part already stored is skipped.
				skipFully(content, startPos);
			}
			return content;
		} catch (final ClientProtocolException cpe) {
			Logger.error(HttpUtils.TAG, cpe.getMessage(), cpe);
			throw new ServiceException(cpe.getMessage());
		} catch (final IllegalStateException ise) {
			Logger.error(HttpUtils.TAG, ise.getMessage(), ise);
			throw new ServiceException(ise.getMessage());
		} catch (final IOException ioe) {
			Logger.error(HttpUtils.TAG, ioe.getMessage(), ioe);
			throw new ServiceException(ioe.getMessage());
		}
	}

	/**
	 * Zero or negative timestamps give an empty string instead of the epoch.
	 */
	public static String formatDate(long publicationDate) {
		return publicationDate > 0 ? timeDateFormat.format(publicationDate) : "";
	}

	/**
	 * Reads to the end of the stream and always closes it. It decodes with the platform default
	 * charset, and returns null on a null stream or any read error.
	 */
	public static String readStreamToString(final InputStream source) {
		if (source == null) {
			Logger.warn(TAG, "Input stream is null");
			return null;
		}
		String content = null;
		try {
			byte[] buf = new byte[8192];
			int n;
			// Decoded once at the end, so a character split between two reads stays whole.
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while ((n = source.read(buf)) != -1) {
				sb.write(buf, 0, n);
			}
			content = sb.toString();
		} catch (Throwable e) {
			Logger.error(TAG, e.getMessage(), e);
		} finally {
			closeQuietly(source);
		}
		return content;
	}

	/**
	 * Sends a bodyless POST after turning spaces into %20. Any failure, including a status other
	 * than 200 from checkStatusCode, is logged and gives null, so callers cannot tell an error
	 * from a missing body.
	 */
	public static String postRequest(final String url) {
		final String normalized = HttpUtils.escapeUrl(url);
		final HttpPost request = new HttpPost(normalized);
		String postResult = null;
		InputStream stream = null;
		try {
			final DefaultHttpClient httpClient = new DefaultHttpClient(
					createHttpParams());
			final HttpResponse response = httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			checkStatusCode(code);
			final HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			postResult = HttpUtils.readStreamToString(stream);
		} catch (final Throwable e) {
			Logger.error(HttpUtils.TAG, e.getMessage(), e);
		} finally {
			HttpUtils.closeInBackground(stream);
		}
		return postResult;
	}

	/**
	 * Every failure is logged and rethrown as a ServiceException carrying only the message; the
	 * stream is closed in the background even on failure.
	 */
	private static String fetchTextContent(final String src, final String userName,
			final String password, StringArraySource credentialsSource)
			throws ServiceException {
		String result = null;
		if (src != null) {
			InputStream stream = null;
			try {
				Logger.verbose(HttpUtils.TAG, "downloadContentURLConnection; Connecting to: " + src);
				stream = openUrlStream(src, userName, password,
						credentialsSource, 0, null);
				result = HttpUtils.readStreamToString(stream);
			} catch (final Exception e) {
				Logger.error(HttpUtils.TAG, e.getMessage(), e);
				throw new ServiceException(e.getMessage());
			} finally {
				HttpUtils.closeInBackground(stream);
			}
		}
		return result;
	}

	/**
	 * The list is changed in place and also returned; the last index or one out of range leaves it
	 * as is.
	 */
	public static LinkedList moveToBack(final LinkedList list, final int index) {
		if (list != null) {
			final int size = list.size();
			if (index >= 0 && index < size - 1) {
				final Object item = list.remove(index);
				list.addLast(item);
			}
		}
		return list;
	}

	private static boolean isUnauthorizedStatus(final int status) {
		return status == 401 || status == 407;
	}

	/**
	 * The DefaultHttpClient version of downloadToFile, used after a ProtocolException. Unlike
	 * downloadToFile, it has no "already complete" shortcut: a file at exactly expectedSize still
	 * resumes at its length. A ProtocolException here is not retried again but becomes a
	 * ServiceException.
	 */
	private static boolean downloadToFileWithClient(final long itemId,
			final String url, final File dest,
			final ProgressListener progressListener, final long expectedSize,
			final StringArraySource credentialsSource)
			throws ServiceException, FetchException, NoSpaceLeftException {
		if (url == null || dest == null) {
			throw new ServiceException("src or dest null!");
		}
		HttpUtils.createParentDirectories(dest);
		long bytesRead = 0;
		InputStream stream = null;
		OutputStream output = null;
		try {
			if (!dest.exists()) {
				final boolean result = dest.createNewFile();
				if (!result) {
					Logger.error(HttpUtils.TAG, "Could not create file: "
							+ dest.getAbsolutePath());
					throw new ServiceException("Could not create file: "
							+ dest.getAbsolutePath());
				}
			} else {
				bytesRead = dest.length();
				if (expectedSize > 0 && bytesRead <= expectedSize) {
					// continue download
				} else {
					bytesRead = 0;
				}
			}
			stream = openHttpStream(url, null, null,
					credentialsSource, bytesRead, progressListener);
			// Appends only when resuming from a positive offset; otherwise the file is truncated.
			output = new FileOutputStream(dest, bytesRead > 0);
			// progress is reported every 400000 bytes
			long nextProgress = bytesRead + 400000L;
			final byte[] buffer = new byte[8192];
			while (true) {
				int n;
				if (progressListener != null && !progressListener.shouldContinue()) {
					Logger.verbose(HttpUtils.TAG, "cancel download...");
					return false;
				}
				if ((n = stream.read(buffer)) == -1) {
					return true;
				}
				output.write(buffer, 0, n);
				bytesRead += n;
				if (progressListener != null && bytesRead > nextProgress) {
					nextProgress += 400000L;
					progressListener.onItemProgress(itemId,
							bytesRead);
				}
			}
		} catch (final FileNotFoundException fnfe) {
			Logger.info(HttpUtils.TAG, fnfe.getMessage(), fnfe);
			throw new FetchException(fnfe.getMessage());
		} catch (final ClientProtocolException cpe) {
			Logger.info(HttpUtils.TAG, cpe.getMessage(), cpe);
			throw new ServiceException(cpe.getMessage());
		} catch (final ProtocolException pe) {
			Logger.info(HttpUtils.TAG, pe.getMessage(), pe);
			throw new ServiceException(pe.getMessage());
		} catch (final IOException ioe) {
			Logger.info(HttpUtils.TAG, ioe.getMessage(), ioe);
			final String message = ioe.getMessage();
			if (message != null && message.contains("No space left on device")) {
				throw new NoSpaceLeftException(ioe.getMessage());
			}
			throw new ServiceException(ioe.getMessage());
		} catch (final Exception e) {
			Logger.error(HttpUtils.TAG, e.getMessage(), e);
			throw new ServiceException(e.getMessage());
		}
		finally {
			HttpUtils.closeQuietly(output);
			if (stream != null) {
				HttpUtils.closeInBackground(stream);
			}
		}
	}

	/**
	 * Same shape as isRadioStream, using MediaConstants.AUDIO_EXTENSIONS. application/ogg counts
	 * as audio; video, flash and radio types count as not audio.
	 */
	public static boolean isAudioFile(final String url, final String cType) {
		boolean result = false;
		boolean hasEndExt = url == null ? false : url.length() >= 4 ? Arrays
				.asList(MediaConstants.AUDIO_EXTENSIONS).contains(
						url.substring(url.length() - 4)) : false;
		if (hasEndExt) {
			result = true;
		} else if (cType != null) {
			// identify based on type
			if (cType.startsWith("audio")
					|| cType.startsWith("application/ogg")) {
				result = true;
			} else if (cType.startsWith("video")
					|| cType.startsWith("application/x-shockwave-flash")
					|| cType.startsWith("radio")) {
				result = false;
			} else {
				Logger.verbose(HttpUtils.TAG, "Audio type? " + cType);
			}
		}
		return result;
	}

	/**
	 * Splits on every comma and trims each part. With omitEmpties, parts that are empty after
	 * trimming are dropped, so " a , ,b" gives ["a","b"]; null input gives an empty array.
	 */
	public static String[] splitCommaList(String mergedFeeds,
			boolean omitEmpties) {
		if (omitEmpties) {
			return toNonEmptyStrings(trimAll(splitString(mergedFeeds, ',', -1, false)));
		}
		return trimAll(splitString(mergedFeeds, ',', -1, false));
	}

	/**
	 * A String[] with no empty entries is returned as the same array, not a copy. Otherwise null
	 * entries and entries whose toString is empty are dropped, and the rest are converted with
	 * toString.
	 */
	public static String[] toNonEmptyStrings(Object[] list) {
		if (list == null || list.length == 0) {
			return new String[0];
		}
		int i;
		int emptyCount = 0;
		for (i = 0; i < list.length; i++) {
			if (list[i] == null || list[i].toString().length() == 0) {
				++emptyCount;
			}
		}
		if (emptyCount == 0 && list instanceof String[]) {
			return (String[]) list;
		}
		String[] dest = new String[list.length - emptyCount];
		int destCounter = 0;
		for (i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].toString().length() > 0) {
				dest[destCounter] = list[i].toString();
				destCounter++;
			}
		}
		return dest;
	}

	/**
	 * 0 to 9 map to '0' to '9' (48 onward) and 10 to 15 to 'A' to 'F' (65 onward), so toHex output
	 * is always upper case.
	 */
	private static char nibbleToHex(final int nibble) {
		if (nibble >= 10) {
			return (char) (65 + (nibble - 10));
		}
		return (char) (48 + nibble);
	}

	/**
	 * The HttpURLConnection path, with two-minute connect and read timeouts. A 307 or a
	 * ProtocolException moves the request to openHttpStream; a 400 throws. Any status other than
	 * 200 or 206 becomes a ServiceException with the reason phrase. A null src returns null.
	 */
	private static InputStream openUrlStream(final String src,
			final String userName, final String password,
			final StringArraySource credentialsSource, final long startPos,
			final ProgressListener progressListener) throws ServiceException {
		InputStream stream = null;
		if (src != null) {
			try {
				Logger.verbose(HttpUtils.TAG, "getStream; Connecting to: " + src);
				final URL url = new URL(src);
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(120000);
				conn.setReadTimeout(120000);
				if (startPos > 0) {
					conn.addRequestProperty("Range", "bytes=" + startPos + "-");
				}
				// Installs a JVM-wide default Authenticator when a user name is given, so later
				// connections anywhere in the process may use it too.
				setDefaultCredentials(userName, password);
				// getResponseCode is what actually sends the request, so the timeouts and the
				// Range header have to be set before it.
				int status = conn.getResponseCode();
				if (isUnauthorizedStatus(status)) {
					Logger.error(HttpUtils.TAG, "Unauthorized!");
					conn.disconnect();
					if (credentialsSource == null) {
						Logger.error(HttpUtils.TAG, "No credentials listener!");
						throw new ServiceException("Unauthorized!");
					}
					final String[] values = credentialsSource.getValues();
					if (values != null && values.length == 2
							&& !HttpUtils.isNullOrEmpty(values[0])
							&& !HttpUtils.isNullOrEmpty(values[1])) {
						// The disconnected connection keeps its 401, so a new one is opened
						// with these credentials; a second 401 ends as "Unauthorized!".
						return openUrlStream(src, values[0], values[1], null, startPos, progressListener);
					} else {
						throw new ServiceException("Unauthorized! Manually enter credentials.");
					}
				} else if (status == 400) {
					throw new ServiceException("Bad request!");
				} else if (status == 307) {
					return openHttpStream(src, userName, password,
							credentialsSource, startPos, progressListener);
				}
				if (status == 200 || status == 206) {
					if (progressListener != null) {
						progressListener.onContentLength(conn.getContentLength());
					}
					stream = conn.getInputStream();
					if (status == 200 && startPos > 0) {
						// The server ignored the Range and sends the whole body: the part already stored is skipped.
						skipFully(stream, startPos);
					}
				} else {
					final String statusPhrase = conn.getResponseMessage();
					final String msg = "Invalid status code: " + status
							+ " phrase: " + statusPhrase + " url: " + src;
					Logger.error(HttpUtils.TAG, msg);
					throw new ServiceException(msg);
				}
			} catch (final FileNotFoundException fnfe) {
				Logger.error(HttpUtils.TAG, fnfe.getMessage(), fnfe);
				throw new ServiceException(fnfe.getMessage());
			} catch (final ClientProtocolException cpe) {
				Logger.error(HttpUtils.TAG, cpe.getMessage(), cpe);
				throw new ServiceException(cpe.getMessage());
			} catch (final ProtocolException pe) {
				Logger.verbose(HttpUtils.TAG, pe.getMessage());
				stream = openHttpStream(src, userName, password,
						credentialsSource, startPos, progressListener);
			} catch (final IOException ioe) {
				Logger.error(HttpUtils.TAG, ioe.getMessage(), ioe);
				throw new ServiceException(ioe.getMessage());
			} catch (final Exception e) {
				Logger.error(HttpUtils.TAG, e.getMessage(), e);
				throw new ServiceException(e.getMessage());
			}
		}
		return stream;
	}

	/**
	 * Trims each element; every element must be non-null.
	 */
	private static String[] trimAll(String[] strings) {
		String[] stringResults = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			stringResults[i] = strings[i].trim();
		}
		return stringResults;
	}

	/**
	 * Durations under a day print whole hours, and a future date is clamped to "0 hours ago".
	 * Under 14 days they print as days, under 30 days as weeks, and beyond that as 30-day months.
	 * For example, 20 days prints "2 weeks ago" and 95 days prints "3 months ago".
	 */
	public static String formatRelativeTime(long publicationDate) {
		String result = "";
		final long now = System.currentTimeMillis();
		long duration = now - publicationDate;
		if (duration < 24 * 60 * 60 * 1000) {
			int hours = (int) (duration / (1000 * 60 * 60));
			if (hours < 0) {
				hours = 0;
			}
			result = hours + " hours ago";
		} else if (duration < 14 * 24 * 60 * 60 * 1000) {
			int days = (int) (duration / (1000 * 60 * 60 * 24));
			result = days + " days ago";
		} else if (duration < 30L * 24 * 60 * 60 * 1000) {
			int days = (int) (duration / (1000 * 60 * 60 * 24));
			int weeks = days / 7;
			result = weeks + " weeks ago";
		} else {
			int days = (int) (duration / (1000 * 60 * 60 * 24));
			int months = days / 30;
			result = months + " months ago";
		}
		return result;
	}

	/**
	 * Removes every character outside [A-Za-z0-9_], including dots and slashes.
	 */
	public static String stripNonWord(String source) {
		return source.replaceAll("\\W", "");
	}

	/**
	 * Same shape as isAudioFile, using MediaConstants.VIDEO_EXTENSIONS and the "video"
	 * content-type prefix.
	 */
	public static boolean isVideoFile(final String url, final String cType) {
		boolean result = false;
		boolean hasEndExt = url == null ? false : url.length() >= 4 ? Arrays
				.asList(MediaConstants.VIDEO_EXTENSIONS).contains(
						url.substring(url.length() - 4)) : false;
		if (hasEndExt) {
			result = true;
		} else if (cType != null) {
			// identify based on type
			if (cType.startsWith("video")) {
				result = true;
			} else if (cType.startsWith("audio")
					|| cType.startsWith("application/x-shockwave-flash")
					|| cType.startsWith("radio")) {
				result = false;
			} else {
				Logger.verbose(HttpUtils.TAG, "Video type? " + cType);
			}
		}
		return result;
	}

	/**
	 * Sanitizes the name first, then removes the slashes that sanitizing keeps, so a folder name
	 * can't add directory levels.
	 */
	public static String stripSlashes(final String folderName) {
		return HttpUtils.sanitizeFileName(folderName).replaceAll(
				Pattern.quote("/"), "");
	}

	/**
	 * A content type wins when it is one of the listed kinds: flash means true, and audio, video
	 * or radio mean false. Otherwise the answer comes from the url containing "youtube.com".
	 */
	public static boolean isYouTubeUrl(final String url, final String cType) {
		if (cType != null) {
			// identify based on type
			if (cType.startsWith("application/x-shockwave-flash")) {
				return true;
			} else if (cType.startsWith("audio") || cType.startsWith("video")
					|| cType.startsWith("radio")) {
				return false;
			} else {
				Logger.verbose(HttpUtils.TAG, "YouTube type? " + cType);
			}
		}
		return url != null ? url.contains("youtube.com") : false;
	}

	/**
	 * Keeps only word characters, '^', parentheses, spaces, slashes and dots; everything else is
	 * deleted, not replaced.
	 */
	public static String sanitizeFileName(final String inString) {
		return inString.replaceAll("[^\\w^(^)^ ^/^.]", "");
	}

	/**
	 * A content type starting with any of the four listed prefixes returns false. Otherwise the
	 * answer is whether the url ends in "swf", ignoring case.
	 */
	public static boolean isFlashFile(final String url, final String cType) {
		if (cType != null) {
			// identify based on type
			if (cType.startsWith("application/x-shockwave-flash")
					|| cType.startsWith("audio") || cType.startsWith("video")
					|| cType.startsWith("radio")) {
				return false;
			} else {
				Logger.verbose(HttpUtils.TAG, "Unsupported type? " + cType);
			}
		}
		return url != null ? url.length() >= 3 ? url.substring(url.length() - 3)
				.equalsIgnoreCase("swf") : false
				: false;
	}

	/**
	 * Only spaces are encoded, as %20; other unsafe characters pass through. Null is reported on
	 * standard output and returns null.
	 */
	public static String escapeUrl(final String url) {
		if (url == null) {
			final Throwable e = new Exception("escapeUrl: url is null!");
			System.out.println(HttpUtils.TAG + "/E: " + e.getMessage() + " - " + e);
			e.printStackTrace();
			return null;
		}
		return url.replace(" ", "%20");
	}

	public static String coalesce(final String str1, final String str2) {
		return str1 != null ? str1 : str2;
	}

	/**
	 * '&' is replaced first so the entities added afterward aren't escaped again. Double quotes
	 * become single quotes, and '>' is left as is. Null gives "".
	 */
	public static String escapeXml(final String value) {
		return value == null ? "" : value.replace("&",
				"&amp;").replace("<", "&lt;").replace("\"", "'");
	}

	public static boolean equalsNullSafe(final String s1, final String s2) {
		return s1 == null && s2 == null ? true : s1 != null && s2 != null ? 
					s1.equals(s2) : false;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null gives "", so quoteSql(null)
	 * yields "''".
	 */
	public static String escapeSql(final String str) {
		return str != null ? str.replace("'", "''") : "";
	}

	/**
	 * Merges through a HashSet, so duplicates across and within the lists are dropped, blanks are
	 * removed, and the output order is not defined.
	 */
	public static String mergeCommaLists(final String list1, final String list2) {
		final String[] elements1 = splitCommaList(list1,true);
		final String[] elements2 = splitCommaList(list2,true);
		final HashSet<String> set = new HashSet<String>();
		set.addAll(Arrays.asList(elements1));
		set.addAll(Arrays.asList(elements2));
		final StringBuilder buf = new StringBuilder();
		boolean first = true;

		for (final String item : set) {
			if (first) {
				first = false;
			} else {
				buf.append(',');
			}
			buf.append(item);
		}
		return buf.toString();
	}

	public static String quoteSql(final String value) {
		return "'" + HttpUtils.escapeSql(value) + "'";
	}

	/**
	 * Hashes the platform-default-charset bytes of source. Null or empty input gives null, and
	 * md5Hex passes that on as null through toHex. An unknown algorithm becomes an unchecked
	 * exception.
	 */
	private static byte[] computeDigest(final String algorithm,
			final String source) {
		if (HttpUtils.isNullOrEmpty(algorithm) == false
				&& HttpUtils.isNullOrEmpty(source) == false) {
			byte[] digest = null;
			try {
				final MessageDigest digester = MessageDigest.getInstance(algorithm);
				digester.reset();
				digester.update(source.getBytes());
				digest = digester.digest();
			} catch (final NoSuchAlgorithmException nsae) {
				throw new RuntimeException("NoSuchAlgorithmException: "
						+ algorithm);
			}
			return digest;
		}
		return null;
	}

	private static void setDefaultCredentials(final String userName,
			final String password) {
		if (!HttpUtils.isNullOrEmpty(userName)) {
			Authenticator.setDefault(new PasswordAuthenticator(userName, password));
		}
	}

	/**
	 * True for null or a zero-length string; whitespace-only strings count as non-empty.
	 */
	public static boolean isNullOrEmpty(final String source) {
		return source == null || source.length() == 0 ? true : false;
	}
	
	/**
	 * Escapes spaces so URI accepts the text, then returns the last path segment. Parse errors and
	 * a null url are logged and return null.
	 */
	public static String getFileNameFromUrl(final String url) {
		String name = null;
		try {
			name = new File(new URI(HttpUtils.escapeUrl(url)).getPath()).getName();
		} catch (Throwable e) {
			Logger.error(HttpUtils.TAG, "url could not be parsed: " + url
					+ " - " + e.getMessage(), e);
		}
		return name;
	}

	 /**
	  * A null input gives FILTER_FLAG_COUNT false values. A shorter list is padded with false to
	  * that length, and a longer one keeps its own length. An entry is true only if it reads
	  * "true", ignoring case: "true,x" gives true, false, then 20 falses.
	  */
	 public static boolean[] parseBooleanList(final String str) {
	    boolean valArray[];
	    if (str == null) {
	      valArray = new boolean[FILTER_FLAG_COUNT];
	    } else {
	      final String strs[] = str.split(",");
	      int length = strs.length;
	      valArray = new boolean[length];
	      if(length < FILTER_FLAG_COUNT) {
	        valArray = new boolean[FILTER_FLAG_COUNT];
	      }
	      for (int i = 0; i < length; i++) {
	        valArray[i] = Boolean.parseBoolean(strs[i]);
	      }
	    }
	    return valArray;
	  }
	 
	 /**
	  * Entries that fail to parse, including ones with spaces such as " 5", stay null in the array
	  * and are logged. Null or empty input gives an empty array.
	  */
	 public static Long[] parseLongList(final String str) {
	    Long valArray[];
	    if (HttpUtils.isNullOrEmpty(str)) {
	      valArray = new Long[0];
	    } else {
	      final String strs[] = str.split(",");
	      int length = strs.length;
	      valArray = new Long[length];
	      if(length < 0) {
	        valArray = new Long[0];
	      }
	      for (int i = 0; i < length; i++) {
	        try {
	          valArray[i] = Long.parseLong(strs[i]);
	        } catch (final Exception e) {
	          Logger.warn(HttpUtils.TAG,
	              "input=" + str + " e=" + e.getMessage(), e);
	        }
	      }
	    }
	    return valArray;
	  }
	 
	/**
	 * Tries Date(String) first, which covers RFC-822-style feed dates, then the literal-Z UTC
	 * format. Then it rewrites the zone into the form SimpleDateFormat's Z pattern accepts: a
	 * trailing "Z" becomes "+0000" and a "+05:30" offset becomes "+0530". It then tries the
	 * millisecond and plain ISO patterns. If nothing parses, it returns 0.
	 */
	public static long parseDate(final String str) {
		long ms;
		try {
			ms = new Date(str).getTime();
		} catch (Exception e) {
			try {
				ms = utcDateFormat.parse(str).getTime();
			} catch (final ParseException ex) {
				String chkStrDate = str;
				if (chkStrDate.endsWith("Z")) {
					chkStrDate = chkStrDate.substring(0, chkStrDate.length() - 1) + "+0000";
				}
				if (chkStrDate.matches(".*[-+]\\d\\d:\\d\\d")) {
					chkStrDate = chkStrDate.substring(0, chkStrDate.lastIndexOf(':'))
							+ "00";
				}
				try {
					ms = isoMillisDateFormat.parse(chkStrDate).getTime();
				} catch (final ParseException pe) {
					try {
						ms = isoDateFormat.parse(chkStrDate).getTime();
					} catch (final ParseException pe2) {
						Logger.verbose(HttpUtils.TAG, "DATEFORMAT3 failed parsing date: "
								+ chkStrDate);
						ms = 0;
					}
				}
			}
		}
		return ms;
	}
	 
	/**
	 * "1:02:03" gives 3,723,000 ms. A fourth colon part is ignored, "2:30" gives 150,000, and a
	 * bare "90" gives 90,000. If that fails, text with exactly one dot keeps the whole seconds, so
	 * "12.5" gives 12,000. Anything else, including null, gives 0.
	 */
	public static int parseDuration(final String str) {
		try {
			try {
				String[] split = splitString(str, ':', 0, false);
				if (split.length == 3 || split.length == 4) {
					int millis = Integer.parseInt(split[0]) * 3600 * 1000;
					millis += Integer.parseInt(split[1]) * 60 * 1000;
					millis += Integer.parseInt(split[2]) * 1000;
					return millis;
				}
				if (split.length == 2) {
					int millis = Integer.parseInt(split[0]) * 60 * 1000;
					millis += Integer.parseInt(split[1]) * 1000;
					return millis;
				}
				return Integer.parseInt(str) * 1000;
			} catch (Exception e) {
				String[] split = splitString(str, '.', 0, false);
				if (split.length == 2) {
					int millis = Integer.parseInt(split[0]) * 1000;
					return millis;
				}
			}
		} catch (Exception e) {
		}
		Logger.verbose(TAG, "Could not parse duration: " + str);
		return 0;
	}
	 
	public static String md5Hex(String source) {
		return toHex(computeDigest("MD5", source));
	}
	
	public static String[] splitSemicolons(final String inList) {
		return splitString(inList, ';', -1, false);
	}
	
	/**
	 * Counts displayed lines, where a newline or every 40 characters without one ends a line, and
	 * stops at the 15th break. If that point is inside the text, it steps back at most 15
	 * characters to the nearest space or newline. Text that never reaches 15 breaks returns its
	 * full length.
	 */
	public static int findBreakIndex(final String part) {
		final int len = part.length();
		char chr = '\n';
		int index = 0;
		int charCount = 0;
		int numBreaks = 0;

		for (; index < len; index++) {
			chr = part.charAt(index);
			if (chr == '\n' || charCount >= 40) {
				numBreaks++;
				charCount = 0;
			}
			if (numBreaks >= 15) {
				break;
			}
			charCount++;
		}

		// step back to the previous line break or space
		for (int si = 0; si < 15; si++) {
			if (index < len - 1 && chr != '\n' && chr != ' ') {
				index--;
				chr = part.charAt(index);
			}
		}
		return index;
	}

	/**
	 * Drops everything from '<' to the next '>', then decodes a fixed set of entities. "&amp;" is
	 * decoded last, so "&amp;#39;" ends up as "&#39;" and is not decoded again.
	 */
	public static String stripHtml(final String str) {
		StringBuilder builder = new StringBuilder();
		boolean tag = false;

		for (int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i);
			if (chr == '<') {
				tag = true;
			} else if (chr == '>') {
				tag = false;
			} else if (!tag) {
				builder.append(chr);
			}
		}
		return builder.toString()
				.replace("&#8212;", "-").replace("&#8216;", "'")
				.replace("&#8217;", "'").replace("&#8220;", "\"")
				.replace("&#8221;", "\"").replace("&#8230;", "...")
				.replace("&#39;", "'").replace("&mdash;", "-")
				.replace("&amp;", "&").replace("&apos;", "'");
	}
	
	/**
	 * Skips only spaces and newlines; tabs and carriage returns stay.
	 */
	public static String trimLeadingWhitespace(final String search) {
		final int maxI = search.length();
		int breakIndex = 0;

		for (; breakIndex < maxI; breakIndex++) {
			char ch = search.charAt(breakIndex);
			if ('\n' != ch && ' ' != ch) {
				break;
			}
		}
		if (breakIndex > 0) {
			return search.substring(breakIndex);
		}
		return search;
	}
	
	/**
	 * XORs each default-charset byte with a fixed constant (the compound ^= narrows each result
	 * back to a byte), then hex-encodes it in upper case. decodeXorHex applies the same XOR to
	 * undo it.
	 */
	public static String encodeXorHex(final String source) {
		if (source == null) {
			return null;
		}
		final byte[] bytes = source.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 0x123;
		}
		final String hex = toHex(bytes);
		return hex;
	}
	
	public static String decodeXorHex(final String hexString) {
		if (hexString == null) {
			return null;
		}
		// Accepts only an even-length string of digits and upper-case A to F, which is exactly
		// what toHex produces. Lower-case hex, odd lengths or other characters are rejected.
		boolean validHex = !HttpUtils.isNullOrEmpty(hexString)
				&& hexString.length() % 2 == 0;
		if (validHex) {
			for (int i = 0; i < hexString.length(); i++) {
				final char chr = hexString.charAt(i);
				final boolean isAZ = chr >= 'A' && chr <= 'F';
				final boolean is09 = chr >= '0' && chr <= '9';
				final boolean correct = isAZ || is09;
				if (!correct) {
					validHex = false;
					break;
				}
			}
		}
		final byte[] buffer;
		if (validHex) {
			buffer = new byte[hexString.length() / 2];
			final byte[] myBuffer = hexString.getBytes();
			// Each pair of hex characters becomes one byte, high nibble first: "3C" gives (3 << 4)
			// + 12 = 60.
			for (int i = 0; i < myBuffer.length; i += 2) {
				final char val1 = hexDigitValue(myBuffer[i]);
				final char val2 = hexDigitValue(myBuffer[i + 1]);
				final byte res = (byte) ((val1 << 4) + val2);
				buffer[i / 2] = res;
			}
		} else {
			// Invalid input gives an empty byte array, so the method returns an empty string, not
			// null.
			buffer = new byte[0];
		}
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] ^= 0x123;
		}
		return new String(buffer);
	}
	
	/**
	 * Splits at the first comma only; input with no comma, or null, comes back unchanged.
	 */
	public static String substringAfterComma(final String input) {
		if (input != null) {
			final int index = input.indexOf(',');
			if (index != -1) {
				return input.substring(index + 1, input.length());
			}
		}
		return input;
	}

	/**
	 * Counterpart of substringAfterComma: the text before the first comma, or the whole input when
	 * there is none.
	 */
	public static String substringBeforeComma(final String input) {
		if (input != null) {
			final int index = input.indexOf(',');
			if (index != -1) {
				return input.substring(0, index);
			}
		}
		return input;
	}
	
	public static boolean fileExists(final String path) {
		return !HttpUtils.isNullOrEmpty(path) && new File(path).exists();
	}

	/**
	 * True only for an existing file shorter than 2000 bytes; a null, empty or missing path gives
	 * false.
	 */
	public static boolean isSmallFile(String path) {
		if (!HttpUtils.isNullOrEmpty(path)) {
			File file = new File(path);
			return file.exists() && file.length() < 2000;
		}
		return false;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original checked exception is
		// thrown as it is. Declaring a RuntimeException return type lets callers write "throw
		// sneakyThrow(e)", which tells the compiler the method never completes normally.
		throw (T) thrown;
	}
	
}
