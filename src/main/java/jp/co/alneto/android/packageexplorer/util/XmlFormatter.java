/*
 * Walks a compiled XML resource parser, such as a package manifest, token by token and renders it
 * as HTML with font colors and &nbsp; indentation. formatXml returns the whole document as one
 * buffer. buildXmlMapList returns a list of maps, one per start tag, end tag or processing
 * instruction, each holding its HTML under the key "manifest". Both share formatAttributes,
 * resolveResource and appendIndent, and both leave the parser at the end of the document. On an
 * IOException or parse error they return whatever was built before the failure.
 */
package jp.co.alneto.android.packageexplorer.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLを色付きのHTML形式に整形するクラス
 * 
 */
public class XmlFormatter {
	
	/**
	 * Puts each attribute on its own line, indented one step deeper than its tag, as name="value"
	 * with the value in blue. Returns an empty buffer when there are no attributes, and callers
	 * test for that with toString.
	 */
	private CharSequence formatAttributes(XmlResourceParser xml, Resources res, int level) {
		StringBuffer sb = new StringBuffer();
		
		if (xml.getAttributeCount() == 0) {
			sb.append("");
		} else {
			for (int i = 0; i < xml.getAttributeCount(); ++i) {
				appendIndent(sb, level + 1);
				sb.append(
						xml.getAttributeName(i) +
						"=<font color=\"#2a00ff\">\"" +
						resolveResource(xml.getAttributeValue(i), res) +
						"\"</font>"
						);
				// No break follows the last attribute, so three attributes produce two <br />
				// separators.
				if (i < xml.getAttributeCount() - 1) {
					sb.append("<br />");
				}
			}
		}
		return sb;
	}
	
	private String resolveResource(String attrVal, Resources res) {
		if (attrVal == null || !attrVal.startsWith("@") || res == null) {
			return attrVal;
		}

		try {
			// A non-numeric reference such as "@abc" throws NumberFormatException; an id that is
			// not a string resource throws a RuntimeException. Both fall through to return the
			// original value.
			int i = Integer.parseInt(attrVal.substring(1));

			return res.getString(i);
		}
		catch (NumberFormatException ex) {}	// asset can start with @, but isn't a string resource
		catch (RuntimeException ex) {}		// asset can start with @, but isn't a string resource
		return attrVal;
	}

	public CharSequence formatXml(XmlResourceParser xml, Resources res) {
		StringBuffer sb = new StringBuffer();
		int level = 0;
		
		try {
			int type = xml.getEventType();
			
			// The parser is advanced with nextToken rather than next, so comments, CDATA and
			// processing instructions also arrive as events.
			while (type != XmlResourceParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// do nothing
						break;
						
					case XmlPullParser.START_TAG:
						// The root tag (level 1) gets no indent. A tag at level 3 gets two &nbsp;
						// and its attributes three.
						level++;
						if (level != 1) {
							sb = appendIndent(sb, level - 1);
						}
						sb.append("<font color=\"#3f7f7f\">&lt;" + xml.getName() + "</font>");
						CharSequence attr = formatAttributes(xml, res, level);
						if (!"".equals(attr.toString())) {
							sb.append("<br /><font color=\"#7f007f\">" + attr + "</font>");
						}
						sb.append("<font color=\"#3f7f7f\">&gt;</font><br />");	// end of tag
						break;
					
					case XmlPullParser.END_TAG:
						// Runs before level is decremented, so a closing tag gets the same indent
						// as its opening tag.
						sb = appendIndent(sb, level - 1);
						sb.append("<font color=\"#3f7f7f\">&lt;/" + xml.getName() + "&gt;</font><br />");
						// Stops level from going negative when end tags outnumber start tags.
						if (level > 0) {
							level--;
						}
						break;

					case XmlPullParser.TEXT:
						// Text is appended as is, with no indent or line break.
						sb.append("" + xml.getText());
						break;
						
					case XmlPullParser.CDSECT:
						sb.append("&lt;!CDATA[" + xml.getText() + "]]&gt;");
						break;
						
					case XmlPullParser.PROCESSING_INSTRUCTION:
						sb.append("&lt;?" + xml.getText() + "?&gt;");
						break;

					case XmlPullParser.COMMENT:
						sb.append("&lt;!--" + xml.getText() + "--&gt;");
						break;

					case XmlPullParser.END_DOCUMENT:
						break;
						
					default:
						break;
				}
				type = xml.nextToken();
			}
		} catch (IOException e) {
			// failed to format Xml
			return sb;
		} catch (XmlPullParserException e1) {
			// failed to format Xml
			return sb;
		}
		
		return sb;
	}

	/**
	 * Appends level copies of &nbsp;, so a level of 0 or less adds nothing. A null buffer is
	 * returned as null.
	 */
	protected StringBuffer appendIndent(StringBuffer sb, int level) {
		if (sb == null) {
			sb = null;
		} else {
			for (int i = 0; i < level; ++i) {
				sb.append("&nbsp;");
			}
		}
		return sb;
	}
	
	/**
	 * Text, CDATA and comment tokens produce no row. The rows follow document order, so
	 * concatenating them gives the same markup formatXml would produce, less those tokens.
	 */
	public ArrayList buildXmlMapList(XmlResourceParser xml, Resources res) {
		ArrayList data = new ArrayList();
		int level = 0;
		
		try {
			int type = xml.getEventType();
			
			while (type != XmlResourceParser.END_DOCUMENT) {
				// A fresh map and buffer for each token keep the rows independent; tokens that
				// reach the default case leave theirs unused.
				HashMap item = new HashMap();
				StringBuffer sb = new StringBuffer();

				switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// do nothing
						break;
						
					case XmlPullParser.START_TAG:
						level++;
						if (level != 1) {
							sb = appendIndent(sb, level - 1);
						}
						sb.append("<font color=\"#3f7f7f\">&lt;" + xml.getName() + "</font>");
						CharSequence attr = formatAttributes(xml, res, level);
						if (!"".equals(attr.toString())) {
							sb.append("<br /><font color=\"#7f007f\">" + attr + "</font>");
						}
						sb.append("<font color=\"#3f7f7f\">&gt;</font><br />");	// end of tag
						item.put("manifest", sb.toString());
						data.add(item);
						break;
					
					case XmlPullParser.END_TAG:
						sb = appendIndent(sb, level - 1);
						sb.append("<font color=\"#3f7f7f\">&lt;/" + xml.getName() + "&gt;</font><br />");
						if (level > 0) {
							level--;
						}
						item.put("manifest", sb.toString());
						data.add(item);
						break;
						
					case XmlPullParser.PROCESSING_INSTRUCTION:
						sb.append("&lt;?" + xml.getText() + "?&gt;");
						item.put("manifest", sb.toString());
						data.add(item);
						break;
						
					default:
						break;
				}
				type = xml.nextToken();
			}
		} catch (IOException e) {
			// failed to format Xml
			return data;
		} catch (XmlPullParserException e1) {
			// failed to format Xml
			return data;
		}
		
		return data;
	}



}
