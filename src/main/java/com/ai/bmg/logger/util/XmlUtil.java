package com.ai.bmg.logger.util;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {

	/**
	 * Reads the whole document from the stream and returns its root element.
	 */
	public static Element parseXml(InputStream in) throws Exception{
		// A fresh reader on each call, so calls share no parser state.
		SAXReader reader = new SAXReader();
		return reader.read(in).getRootElement();
	}

}
