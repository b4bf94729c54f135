/*
 * Fetches text over HTTP with the Apache client and reads values out of XML replies. Callers build
 * an absolute URL with prependHost; getXMLFromURLPost or getXMLFromURLGet then returns the reply
 * body as a string, or null on failure. getDOM parses that string, and getValue and
 * getElementValue pull text out of the tree. Every request stores its client in _lastHttpClient,
 * and with keepAlive set the next request reuses it, so requests share one client unless keepAlive
 * is false.
 */
package cyvobex.android.phone.LCHApp;

import android.text.Html;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	/**
	 * Used for both the connection timeout and the read timeout, 20 seconds each.
	 */
	public static final int TIMEOUT_MILLISECONDS = 20000;
	private static final String LCH_ANDROID = "LCH Android";

	/**
	 * Client shared across requests; only a request with keepAlive false (or the first request)
	 * builds a new one, which then becomes the shared client.
	 */
	private static DefaultHttpClient _lastHttpClient = null;

	static public final String HTTP_PREFIX = "http://";

	static public String addHttpPrefix(String input) {
		if (input.contains(HTTP_PREFIX)) {
			return input;
		} else {
			return HTTP_PREFIX + input;
		}
	}

	/**
	 * Nothing is inserted between host and slug, so callers pass slugs that begin with /.
	 */
	public static String prependHost(String inputSlug) {
		return LCHApplication.instance.getHost() + inputSlug;
	}

	public static String prependHost(String inputSlug, boolean useHttps) {
		String host = LCHApplication.instance.getHost();
		if (useHttps && !host.contains("https"))
			host = host.replace("http", "https");
		return host + inputSlug;
	}

	/**
	 * The seven-argument URI constructor percent-quotes characters that are illegal in each part,
	 * so a space in the path becomes %20. Malformed input prints the error and returns null.
	 */
	public static URI encodeUrl(String url) {
		URI uri = null;
		try {
			URL urlObj = new URL(url);
			uri = new URI(urlObj.getProtocol(), urlObj.getUserInfo(),
					urlObj.getHost(), urlObj.getPort(), urlObj.getPath(),
					urlObj.getQuery(), urlObj.getRef());

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Posts an empty form to url.
	 */
	public static String getXMLFromURLPost(String url, boolean keepAlive) {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		return getXMLFromURLPost(url, postParameters, keepAlive);

	}

	/**
	 * keepAlive defaults to true, which reuses the shared client.
	 */
	public static String getXMLFromURLPost(String url) {

		boolean keepAlive = true;
		return getXMLFromURLPost(url, keepAlive);
	}

	/**
	 * keepAlive defaults to true, which reuses the shared client.
	 */
	public static String getXMLFromURLPost(String url,
			List<NameValuePair> pps) {

		boolean keepAlive = true;
		return getXMLFromURLPost(url, pps, keepAlive);

	}

	// posts the parameters to the url and returns the response body,
	// trying up to twice
	public static String getXMLFromURLPost(String url,
			List<NameValuePair> postParameters, boolean keepAlive) {
		String xml = null;
		int count = 0;

		Log.i("XMLParser", "Post URL: " + url);

		// defaultHttpClient
		HttpParams httpParameters = new BasicHttpParams();
		// These timeouts take effect only on a newly built client; a reused client keeps the
		// parameters it was created with.
		int timeoutConnection = TIMEOUT_MILLISECONDS;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = TIMEOUT_MILLISECONDS;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = null;
		if (_lastHttpClient == null || !keepAlive)
			httpClient = new DefaultHttpClient(httpParameters);
		else
			httpClient = _lastHttpClient;
		_lastHttpClient = httpClient;

		// ++count runs before the test: it is 1 and then 2 for the two attempts, and 3 ends the
		// loop; the loop also ends as soon as a body has been read.
		while (xml == null && ++count < 3) {
			try {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("User-Agent", LCH_ANDROID);

				httpPost.setEntity(new UrlEncodedFormEntity(postParameters));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				// The body is read as text, decoded as UTF-8 unless the response names its own
				// charset.
				xml = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} catch (Exception e) {
				// Any exception, timeouts included, is reported to Crashlytics and the post is
				// tried again; a failure on the last attempt leaves xml null.
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}

		Log.i("XMLParser", "Post Response: "
				+ (xml == null ? "null" : xml.length() + " chars"));

		return xml;
	}

	public static String getXMLFromURLGet(String inputUrl) {

		boolean keepAlive = true;
		return getXMLFromURLGet(inputUrl, keepAlive);
	}

	// fetches the url with a get and returns the response body
	public static String getXMLFromURLGet(String inputUrl, boolean keepAlive) {
		// Unlike the post path, this makes a single attempt with no retry and returns null on
		// failure.
		URI uri = encodeUrl(inputUrl);

		Log.i("XMLParser", "Get URL: " + inputUrl);

		String xml = null;
		try {
			// default httpclient
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = TIMEOUT_MILLISECONDS;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = TIMEOUT_MILLISECONDS;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = null;
			if (_lastHttpClient == null || !keepAlive)
				httpClient = new DefaultHttpClient(httpParameters);
			else
				httpClient = _lastHttpClient;
			_lastHttpClient = httpClient;

			HttpGet httpGet = new HttpGet(uri);
			httpGet.setHeader("User-Agent", LCH_ANDROID);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			xml = EntityUtils.toString(httpEntity, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (xml != null) {
			Log.i("XMLParser", "Get Response: " + xml.length() + " chars");
		} else
			Log.i(LCHApplication.TAG, "null xml response");

		return xml;
	}

	/**
	 * Returns null for null input or for a parser setup or parse error, so callers need only one
	 * null check.
	 */
	public static Document getDOM(String inputStr) {
		Document doc = null;
		if (inputStr == null)
			return doc;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			// never load external entities referenced by the response
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			// Parsing from a character stream means any encoding declared in the XML is not used
			// to decode it.
			is.setCharacterStream(new StringReader(inputStr));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.i(LCHApplication.TAG, "XMLParser - getDom: "
					+ "ParserConfigurationException" + e.getMessage());
			e.printStackTrace();

		} catch (SAXException e) {
			Log.i(LCHApplication.TAG, "XMLParser - getDom: "
					+ "SAXException " + e.getMessage());
			e.printStackTrace();

		} catch (IOException e) {
			Log.i(LCHApplication.TAG, "XMLParser - getDom: " + "IOException"
					+ e.getMessage());
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Returns the text of the first descendant element named str, or "" when item is null, str is
	 * empty or no such element exists.
	 */
	public static String getValue(Element item, String str) {
		if (item == null || str.length() == 0)
			return "";
		NodeList n = item.getElementsByTagName(str);
		return XMLParser.getElementValue(n.item(0));
	}

	/**
	 * Only direct text children are joined; CDATA sections and text inside nested elements are
	 * skipped.
	 */
	public static String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				String result = "";
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						result += child.getNodeValue();
					}
				}
				// Line breaks become <br /> first so that fromHtml, which collapses whitespace,
				// keeps them: A\r\nB becomes A<br /><br />B and comes back as A, two line breaks,
				// B. Any HTML entities left in the text are decoded as well.
				result = Html
						.fromHtml(
								result.replaceAll("\n", "<br />").replaceAll(
										"\r", "<br />")).toString();

				result = fixNullXmlString(result);

				return result;
			}
		}
		return "";
	}

	public static DefaultHttpClient getLastHttpClient() {
		return _lastHttpClient;
	}

	/**
	 * Only the exact whole text (null) maps to ""; str must not be null.
	 */
	public static String fixNullXmlString(String str) {
		if (str.equals("(null)"))
			return "";
		return str;
	}

}
