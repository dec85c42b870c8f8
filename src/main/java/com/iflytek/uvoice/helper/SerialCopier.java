/*
 * Deep-copies an object by writing it with Java serialization into a byte array and reading it
 * back. Any failure, such as a non-serializable member, prints the stack trace and returns null.
 */
package com.iflytek.uvoice.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 深度克隆对象
 */
public class SerialCopier {
	
	public static Object deepCopy(Object obj)
	{
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			return oi.readObject();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
