package com.ai.bmg.logger.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {

	/**
	 * Java serialization, each byte kept as one ISO-8859-1 character, so the string survives a
	 * round trip through Redis (UTF-8 on the wire) unchanged.
	 */
	public static String serialize(Object obj) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// close flushes the stream's buffered block data. Reading bos before this would give a
		// truncated stream.
		oos.close();
		return bos.toString("ISO-8859-1");
	}

	public static Object serializeToObject(String str) throws Exception{
		// Must use the same ISO-8859-1 mapping as serialize. Any other charset changes bytes above
		// 0x7F and corrupts the stream.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(str.getBytes("ISO-8859-1")));
		try{
			return ois.readObject();
		}finally{
			ois.close();
		}
	}

}
