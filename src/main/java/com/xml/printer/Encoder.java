/*
 * Encodes XML text into Android binary XML. Each entry point sets up a namespace-aware pull parser
 * over a file, string or byte array and hands it to encode. encode builds a chunk tree rooted at
 * an XmlChunk, then writes the tree little-endian through IntWriter into a byte array.
 */
package com.xml.printer;

import android.content.Context;

import com.manager.farmer.application.MyApplication;
import com.xml.printer.chunks.Chunk;
import com.xml.printer.chunks.StringPoolChunk;
import com.xml.printer.chunks.TagChunk;
import com.xml.printer.chunks.XmlChunk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Encoder {

	public byte[] encode(Context context, XmlPullParser in)
			throws IOException, XmlPullParserException {
        // A null context falls back to the application context.
        context = context == null ? MyApplication.getAppContext() : context;
		// XmlChunk 为根节点
		Chunk<XmlChunk.H> root = new XmlChunk(context);
		// XmlPullParser event:
		// START_DOCUMENT, START_TAG, TEXT, END_TAG, END_DOCUMENT
		int etype = in.getEventType();
		// node is the innermost open tag; null means the next start tag hangs directly under the
		// root.
		Chunk node = null;
		while (etype != XmlPullParser.END_DOCUMENT) {
			switch (etype) {
			case XmlPullParser.START_TAG: // TagChunk 为子节点
				// For <a><b/></a>, a's start tag makes a child of root, b's start tag a child of
				// a, b's end tag moves node back to a, and a's end tag finds root, which is not a
				// TagChunk, so node becomes null again.
				node = new TagChunk(node == null ? root : node, in);
				break;
			// Text events add nothing to the tree.
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				Chunk parent = node.getParent();
				node = parent instanceof TagChunk ? (TagChunk) parent : null;
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			etype = in.next();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IntWriter writer = new IntWriter(out);
		// The tree is written only after the whole document is parsed, so the root can write every
		// chunk it holds.
		root.write(writer);
		writer.close();
		return out.toByteArray();
	}

	public byte[] encodeFile(Context context, String xmlPath)
			throws IOException, XmlPullParserException {

		// 初始化
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();

		// namespace: 命名空间
		pullParserFactory.setFeature(
				XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		XmlPullParser in = pullParserFactory.newPullParser();

		// The file stays open until encode returns, because encode reads the parser through to the
		// end of the document.
		try (FileInputStream stream = new FileInputStream(xmlPath)) {
			in.setInput(stream, "UTF-8");
			return encode(context, in);
		}
	}

	public byte[] encodeString(Context context, String xml)
			throws IOException, XmlPullParserException {
		// 初始化
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();

		// namespace: 命名空间
		pullParserFactory.setFeature(
				XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		XmlPullParser in = pullParserFactory.newPullParser();

		// A Reader input gives the parser characters directly, so no charset is given here.
		in.setInput(new StringReader(xml));
		return encode(context, in);
	}

	public byte[] encodeFile(Context context, byte[] xml)
			throws IOException, XmlPullParserException {
		// 初始化
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory
				.newInstance();

		// namespace: 命名空间
		pullParserFactory.setFeature(
				XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		XmlPullParser in = pullParserFactory.newPullParser();

		in.setInput(new ByteArrayInputStream(xml), "UTF-8");
		return encode(context, in);
	}


	/**
	 * Static settings shared by every Encoder: the string pool encoding, UNICODE by default, and a
	 * reference radix of 16.
	 */
	public static class Config {
		public static StringPoolChunk.Encoding encoding = StringPoolChunk.Encoding.UNICODE;
		public static int defaultReferenceRadix = 16;
	}
}
