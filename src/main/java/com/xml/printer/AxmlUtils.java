/*
 * Converts Android binary XML (axml) to text and back. Decoding points AXMLPrinter's static output
 * stream at a buffer or file, runs the printer, then closes that stream. Because that stream is
 * shared static state, decode calls must not overlap. Encoding hands the text to Encoder with the
 * application context from MyApplication, so every encode call needs the application to be set up.
 */
package com.xml.printer;

import com.manager.farmer.application.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import org.xmlpull.v1.XmlPullParserException;

/**
 * axml工具类
 * 
 */
public class AxmlUtils {

	/** 将axml文件数数据变成xml字符串 */
	public static String decode(byte[] axmlData) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(axmlData);
		ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
		// Whatever AXMLPrinter prints to out while decoding becomes the result, so out must be
		// replaced before decode runs.
		AXMLPrinter.out = new PrintStream(outByteArray);

		AXMLPrinter.decode(in);

		byte[] ret = outByteArray.toByteArray();

		// close the stream
		IOUtils.closeQuietly(outByteArray);
		AXMLPrinter.out.close();

		// The printed bytes are read as UTF-8.
		return new String(ret, "UTF-8");
	}

	/** 将axml文件数数据变成xml字节数组 */
	public static byte[] decodeByte(byte[] axmlData) throws IOException {
		ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
		AXMLPrinter.out = new PrintStream(outByteArray);
		// Unlike decode(byte[]), this returns the raw printed bytes without turning them into a
		// string.
		AXMLPrinter.decode(new ByteArrayInputStream(axmlData));
		AXMLPrinter.out.close();
		return outByteArray.toByteArray();
	}

	/** 把xml文本字符串编码为二进制xml */
	public static byte[] encode(String xmlString) throws IOException,
			XmlPullParserException {
		Encoder encoder = new Encoder();
		// Same steps as encodeString, and both give the same result for the same text.
		byte[] encData = encoder.encodeString(MyApplication
				.getAppContext(), xmlString);
		return encData;
	}

	/** 把xml文本文件编码为二进制xml */
	public static byte[] encode(File file) throws IOException,
			XmlPullParserException {
		Encoder encoder = new Encoder();
		byte[] encData = encoder.encodeFile(MyApplication
				.getAppContext(), file.getAbsolutePath());
		return encData;
	}

	/** 把xml文本文件编码为二进制xml文件 */
	public static void encode(String textFilePath, String outPath)
			throws IOException, XmlPullParserException {
		Encoder encoder = new Encoder();
		byte[] encData = encoder.encodeFile(MyApplication
				.getAppContext(), textFilePath);
		// The encoded bytes replace any existing file at outPath.
		FileUtils.writeByteArrayToFile(new File(outPath),
				encData);
	}

	/** 把xml文本字符串编码为二进制xml */
	public static byte[] encodeString(String xmlString) throws IOException,
			XmlPullParserException {
		Encoder encoder = new Encoder();
		byte[] encData = encoder.encodeString(MyApplication
				.getAppContext(), xmlString);
		return encData;
	}

	/** 把xml文件数据编码为二进制xml文件数据 */
	public static byte[] encodeByte(byte[] src) throws IOException,
			XmlPullParserException {
		Encoder encoder = new Encoder();
		// The bytes are read by the parser as UTF-8 XML text.
		byte[] encodeData = encoder.encodeFile(MyApplication.getAppContext(),
				src);
		return encodeData;
	}

	public static String decode(File axmlFile) throws IOException {
		return decode(FileUtils.readFileToByteArray(axmlFile));
	}

	public static byte[] decode(String axmlFilePath) {
		ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
		AXMLPrinter.out = new PrintStream(outByteArray);
		// AXMLPrinter.main reads the file at the given path.
		AXMLPrinter.main(new String[] { axmlFilePath });
		AXMLPrinter.out.close();
		return outByteArray.toByteArray();
	}

	public static void decode(String axmlFilePath, String outPath)
			throws FileNotFoundException {
		// A PrintStream opened on a File creates outPath or empties it before decoding starts.
		AXMLPrinter.out = new PrintStream(new File(outPath));
		AXMLPrinter.main(new String[] { axmlFilePath });
		AXMLPrinter.out.close();
	}
}
