/*
 * Opens a file and reads its ID3v2 tag header, then walks the tag's frames looking for the lyrics
 * frame "USLT" and keeps that frame's body. All file reading happens in the constructor. readID3V2
 * checks the 10-byte header and the version and works out the tag size. readTagGetLyrics then
 * loads the whole tag into memory and scans the frames. getLyricsText later parses the saved body:
 * an encoding byte, a 3-byte language code, a content descriptor and then the lyric text. The text
 * is decoded with a charset guessed by CharsetDetector.
 */
package com.lge.hifirecorder.utils;

import com.lge.hifirecorder.utils.charset.CharsetDetector;
import com.lge.hifirecorder.utils.charset.CharsetMatch;
import com.lge.utils.VRLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Lyrics {

	private final static String TAG = "VRLYRICS";
	private FileInputStream mp3file_in;
	private byte [] frame_header;
	private int header_size=0;
	public static final byte UNICODE = 1;
	public static final byte ISO = 0;
	public static final byte ID3V2_VERSION = 3;
	private byte encoding;
	private int position;
	private int stop;
	protected String lyrics_text=null;
	/**
	 * Holds the body of the USLT frame. It is null when the file has no tag, an unsupported
	 * version or no lyrics frame, and getLyricsText then returns null.
	 */
	private byte[] ID3v2_content;
	int retureValue;
	/**
	 * Throws only if the file cannot be opened or read. A file without lyrics still builds an
	 * object normally.
	 */
	public Lyrics(String unicodedPath) throws  IOException {
		File file=new File(unicodedPath);
		mp3file_in=new FileInputStream(file);
		readID3V2();
	}
	
	protected void readID3V2() throws IOException{
		byte[] header_bytes= new byte[10];
		retureValue = mp3file_in.read(header_bytes);
		if(!isID3v2Tag(header_bytes)){
			mp3file_in.close();
			return;
		}

		// Accepts major versions up to 3, and version 3 only with revision 0. A header with byte 3
		// = 4 (version 2.4) is rejected.
		if((header_bytes[3] & 0xff) > ID3V2_VERSION ||(header_bytes[3]==ID3V2_VERSION && (header_bytes[4] & 0xff)>0)){
			mp3file_in.close();
			return;
		}
		
		// The tag size is syncsafe, with 7 bits per byte. Bytes 6 to 9 of 00 00 02 01 give (2 <<
		// 7) + 1 = 257 bytes after the header.
		header_size=(header_bytes[9]&0xff)+((header_bytes[8]&0xff)<<7)+((header_bytes[7]&0xff)<<14)+((header_bytes[6]&0xff)<<21);
		if(!readTagGetLyrics()){
			VRLog.e(TAG, "Error in reading tag and getting lyrics");
		}

	}
	
	
	private boolean readTagGetLyrics() throws IOException {
		byte[] bytes=readFrames();
		if(bytes==null){
			mp3file_in.close();
			return false;
		}
		retureValue = mp3file_in.read(bytes);
		String frame_Id;
		long  frame_header_length;
		ByteArrayInputStream zrontanInput= new ByteArrayInputStream(bytes);
		boolean lyrics=false;
		while(zrontanInput.available()>0 && !lyrics){
			
			frame_header=new byte[10];
			retureValue = zrontanInput.read(frame_header);
			// A zero byte where a frame ID should start marks padding after the last frame, so the
			// scan stops there.
			if(frame_header[0]==0){
				zrontanInput.close();
				mp3file_in.close();
				return false;
			}

			StringBuffer sb = new StringBuffer(4);
			for (int i = 0 ; i < 4 ; i++) {
				sb.append((char)(frame_header[i]&0xFF));
			}
			frame_Id = sb.toString();
			
			frame_header_length = getFrameHeaderLength();
			// Frame sizes outside 1 to 1000000 end the scan before any allocation.
			if(frame_header_length<1 || frame_header_length>1000000 ){
				zrontanInput.close();
				mp3file_in.close();
				return false;
			}
			
			ID3v2_content=new byte[(int) frame_header_length];
			retureValue = zrontanInput.read(ID3v2_content);
			
			if(frame_Id==null){
				ID3v2_content=null;
				break;
			}else if(frame_Id.equals("USLT")){
				lyrics=true;
			}else{
				ID3v2_content=null;
			}
		}
		zrontanInput.close();
		mp3file_in.close();
		return retureValue >= 0;
		
	}
	
	private byte[] readFrames() {
		byte[] bytes=null;
		try{
			bytes=new byte[header_size];
		}catch(OutOfMemoryError e){
			VRLog.w(TAG,"readID3V2() header_size :: "+header_size);
			VRLog.w(TAG,"readID3V2() ERROR :: "+e.toString());
		}
		return bytes;
	}
	
	private long getFrameHeaderLength() {
		int shift_data= 7 ;
		long frameHeader_length=0;
		for(int k=4;k<8;k++){
			// Reads bytes 4 to 7 as a big-endian size. 00 00 01 10 gives 256 + 16 = 272. If the
			// top byte is 0x80 or more, the int shift makes the size negative, and the range check
			// rejects it.
			frameHeader_length += (frame_header[k]&0xFF)<<((shift_data-k)*8);
		}
	
		return frameHeader_length;
	}
	
	public String getLyricsText() throws FileNotFoundException, IOException {
		
		if(ID3v2_content==null){
			return null;
		}
		
		position = 0;
		stop = ID3v2_content.length -1;
		
		encoding = ID3v2_content[position];
		position++;
		
		try
		{
			// A body shorter than 4 bytes makes arraycopy throw, and that gives null.
			byte[] Language = new byte[3];
			System.arraycopy(ID3v2_content, position, Language, 0, Language.length);
			position += Language.length;
		}
		catch(Exception e)
		{
			return null;
		}
		
		try
		{
			// first text is the content descriptor, second is the lyrics
			parseText();
			lyrics_text = parseText();

			return lyrics_text;
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
	private String guessEncoding(byte[]buff) {

		String encoding = "";
		try {
			CharsetDetector cd = new CharsetDetector();

			cd.setText(buff);

			CharsetMatch cm = cd.detect();
			if (cm != null) {
				encoding = cm.getName();
				VRLog.d(TAG, "chMatch   ============================> "
						+ cm.getName() + "   ============ filesize :::::: 0");
			}
		} catch (Exception e) {
			encoding = "EUC-KR";
			return encoding;
		}
		if(encoding!=null)
		return encoding;
		else
		return "EUC-KR";
	}	

	/**
	 * Scans for a terminator: one zero byte for ISO, or two zero bytes stepped two at a time
	 * otherwise. Without a terminator the text runs to the end of the body. For the ISO body
	 * 0,'e','n','g',0,'h','i', stop is 6. The first call finds the zero at 4, giving an empty
	 * descriptor. The second reaches index 6, moves it to 7 and returns "hi".
	 */
	private String parseText() throws Exception
	{
		try
		{
			int index;
			for (index = position ; 
					(encoding == ISO && ID3v2_content[index] != 0 && index < stop) ||
					(encoding != ISO && index < (stop - 1)
							&& !(ID3v2_content[index] == 0 && ID3v2_content[index + 1] == 0));
			index = (encoding == ISO) ? (index + 1) : (index + 2));
			if (encoding == ISO && index == stop && ID3v2_content[index] != 0 ||
					encoding == UNICODE && index == (stop - 1) && (ID3v2_content[index] != 0 || ID3v2_content[index + 1] != 0))
			{
				index = stop + 1;
			}
			try {
				byte[] bufferString = new byte[index-position];
				for(int i=position; i<index; i++) {
					bufferString[i-position] = ID3v2_content[i];
				}

				String name9 = new String(ID3v2_content, position, index - position, "GBK");
				VRLog.d(TAG, "Character Set = " + guessEncoding(bufferString));
				// Decoding uses the guessed charset rather than the encoding byte. If it fails,
				// the exception goes up and getLyricsText returns null.
				String stringValue = new String(ID3v2_content, position, index - position, guessEncoding(bufferString));
				position = (encoding == ISO) ? (index + 1) : (index + 2);
				return stringValue;
			}
			catch (UnsupportedEncodingException e)
			{
				throw(new Exception());
			}
		}
		catch (Exception e)
		{
			throw(new Exception());
		}
	}
	
	/**
	 * Besides the "ID3" mark, each size byte must be below 0x80 for the syncsafe size to be valid.
	 */
	private boolean isID3v2Tag(byte[] ID3v2Header)
	{
		if (ID3v2Header.length != 10)
		{
			return false;
		}
		if (ID3v2Header[0] != 'I' || ID3v2Header[1] != 'D' || ID3v2Header[2] != '3')
		{
			return false;
		}
		if (ID3v2Header[3] == (byte) 0xff || ID3v2Header[4] == (byte) 0xff)
		{
			return false;
		}
		if ((ID3v2Header[6] & 0xff) > 127 || (ID3v2Header[7] & 0xff) > 127 ||
				(ID3v2Header[8] & 0xff) > 127 || (ID3v2Header[9] & 0xff) > 127)
		{
			return false;
		}
		return true;
	}
}
