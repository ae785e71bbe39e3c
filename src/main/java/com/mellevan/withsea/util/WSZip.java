/*
 * Compresses and decompresses byte arrays with the LZMA coder, using one layout: five coder
 * property bytes, an eight-byte original length converted by BitConverter, then the compressed
 * stream. encode writes that layout and decode reads it back. Both return a ZipResult holding the
 * compressed and original arrays, and wrap any failure in WSException.
 */
package com.mellevan.withsea.util;

import SevenZip.Compression.LZMA.Decoder;
import SevenZip.Compression.LZMA.Encoder;

import com.mellevan.withsea.exception.WSException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

//데이터를 압축 하는 클래스
public class WSZip {

	/*
	데이터를 압축 풀어주는 메소드
	 */
	public static ZipResult decode(byte[] zipContent) throws WSException
	{
		ByteArrayInputStream bis = null;
	    ByteArrayOutputStream bos = null;
		try
		{
	        //압축된 데이터를 풀어줌

	        Decoder coder = new Decoder();

	        bis = new ByteArrayInputStream(zipContent);
	        bos = new ByteArrayOutputStream();

	        // The first five bytes hold the coder properties that encode writes through
	        // WriteCoderProperties.
	        byte[] properties = new byte[5];
	        bis.read(properties, 0, 5);

	        byte[] fileLengthB = new byte[8];
	        bis.read(fileLengthB, 0, 8);
	        // The next eight bytes give the uncompressed size, which tells Code how many bytes to
	        // produce.
	        long fileLength = BitConverter.toInt64(fileLengthB, 0);
	                    
	        coder.SetDecoderProperties(properties);
	        coder.Code(bis, bos, fileLength);

	        ZipResult ret = new ZipResult();
	        // zipByte refers to the caller's input array itself.
	        ret.zipByte = zipContent;
	        ret.oriByte = bos.toByteArray();

	        return ret;
		}
		catch (Exception e) {
			throw new WSException(e);
		} finally
		{
			// Close failures are only logged, so a result already built is still returned.
			try
			{
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			} catch (Exception e)
			{
				WSUtil.saveExceptionInfo(e);
			}
		}
	}


	/*
	데이터를 압축하는 메소드
	 */
	public static ZipResult encode(byte[] oriContent) throws WSException
	{
		ByteArrayInputStream bis = null;
	    ByteArrayOutputStream bos = null;
		
		try
		{
	           
	        //데이터를 압축함
	        Encoder coder = new Encoder();
	        bis = new ByteArrayInputStream(oriContent);
	        bos = new ByteArrayOutputStream();
	        
	        coder.WriteCoderProperties(bos);
	        // The original length is written after the properties so decode knows how much output
	        // to expect.
	        byte[] sizeByte = BitConverter.getBytes((long)oriContent.length);
	                    
	        bos.write(sizeByte, 0, 8);
	        coder.Code(bis, bos, -1, -1, null);

	        ZipResult ret = new ZipResult();
	        ret.zipByte = bos.toByteArray();
	        ret.oriByte = oriContent;

	        return ret;
		}
		catch (Exception e) {
			throw new WSException(e);
		} finally
		{
			try
			{
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			} catch (Exception e)
			{
				WSUtil.saveExceptionInfo(e);
			}
		}
	}


	public static class ZipResult
	{
	    public byte[] zipByte;
	    public byte[] oriByte;

	}

}
