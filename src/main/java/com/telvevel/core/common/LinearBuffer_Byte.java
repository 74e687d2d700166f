package com.telvevel.core.common;

/**
 * Byte buffer of a fixed capacity that is filled from the front.
 */
public class LinearBuffer_Byte
{
	private final byte[] m_buffer;
	private int m_size;

	public LinearBuffer_Byte(int capacity)
	{
		m_buffer = new byte[capacity];
	}

	/**
	 * Appends the first len bytes of src.
	 */
	public void write(byte[] src, int len)
	{
		System.arraycopy(src, 0, m_buffer, m_size, len);
		m_size += len;
	}

	public byte[] getBuffer()
	{
		return m_buffer;
	}

	public int size()
	{
		return m_size;
	}
}
