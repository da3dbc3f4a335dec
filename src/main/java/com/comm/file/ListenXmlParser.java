/*
 * Turns the listening-story XML feed into ListenStory objects with a pull parser. A story start
 * tag opens a new object, its name, url and totalTime children fill it, and the story end tag
 * appends it. Child tags outside any story element are ignored.
 */
package com.comm.file;

import android.util.Xml;

import com.milavan.entity.ListenStory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 听故事列表解析（listeningStorysXml.aspx），格式：
 * &lt;stories&gt;&lt;story&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..&lt;/url&gt;&lt;totalTime&gt;秒数&lt;/totalTime&gt;&lt;/story&gt;...&lt;/stories&gt;
 */
public class ListenXmlParser {

	/**
	 * 解析出每个 story 的 name、url、totalTime；没有内容时返回空列表，不返回 null。
	 */
	public List<ListenStory> parse(InputStream is) throws XmlPullParserException, IOException {
		List<ListenStory> alist = new ArrayList<ListenStory>();
		if (is == null) {
			return alist;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);
		ListenStory story = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("story".equals(tag)) {
					story = new ListenStory();
				} else if (story != null && "name".equals(tag)) {
					story.setName(parser.nextText().trim());
				} else if (story != null && "url".equals(tag)) {
					story.setUrl(parser.nextText().trim());
				} else if (story != null && "totalTime".equals(tag)) {
					story.setTotalTime(parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && "story".equals(parser.getName())) {
				alist.add(story);
				story = null;
			}
			// nextText has already moved to the child's end tag, so next() continues after it.
			event = parser.next();
		}
		// The stream is closed only when parsing finishes; a parse exception propagates before
		// this line.
		is.close();
		return alist;
	}
}
