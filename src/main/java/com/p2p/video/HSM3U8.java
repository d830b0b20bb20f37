/*
 * Parses an HLS playlist from a local file into either a list of variant streams or a list of
 * media segments, then lets callers copy those lists out or write the segments back as playlist
 * text. LoadM3U8File picks the playlist kind from the first tag that marks it and fills only the
 * matching list. The method and URI of the latest key tag are stamped onto each later segment.
 * Localization and WriteCurrentSequencesToString rewrite segment and key references as bare file
 * names.
 */
package com.p2p.video;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.hs.util.file.CustomLog;
import com.p2p.main.HSObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class HSM3U8 extends HSObject
{
	public enum typeM3U8
	{
		streams,
		sequence,
		unknown,
		error
	}
	
	protected typeM3U8 m_type = typeM3U8.unknown;	
	// stream
	protected ArrayList<Stream> m_listStream = new ArrayList<HSM3U8.Stream>();
	// sequence 
	protected ArrayList<Sequence> m_listSequence = new ArrayList<HSM3U8.Sequence>();
		
	// info
	protected String m_strTARGETDURATION = "";
	
	public HSM3U8()
	{
		
	}
	
	/**
	 * Copies only the type and target duration, so both lists of the new object start empty.
	 */
	public HSM3U8(HSM3U8 hs)
	{
		this.m_type = hs.m_type;
		this.m_strTARGETDURATION = hs.m_strTARGETDURATION;
	}
	
	/**
	 * A valid URL is reduced to its file name, e.g. a URL whose path ends in seg1.ts becomes
	 * seg1.ts, and other values are kept as they are. The key fields are set one by one because
	 * the Sequence copy constructor takes only the URL and duration.
	 */
	public Sequence Localization(Sequence seq)
	{
		Sequence out = null;
		out = new Sequence(seq);
		
		if(URLUtil.isValidUrl(seq.m_strURL))
		{
			String strUrl = URLUtil.guessFileName(seq.m_strURL, null, null);
			out.m_strURL = strUrl;
		}else
		{
			out.m_strURL = seq.m_strURL;
		}	
		
		out.m_strMETHOD = seq.m_strMETHOD;
		out.m_strKey = seq.m_strKey;
		out.m_strV = seq.m_strV;
		out.m_strKeyURI = seq.m_strKeyURI;
		
		return out;	
	}
	
	// Returns 1 when parsing stopped on an invalid file, 0 at end of file or on failure
	public int LoadM3U8File(String strFilePath )
	{
		StringBuilder strB = new StringBuilder();
		// The lists are not cleared here. Each is cleared only once its kind is detected, so a
		// second load keeps the list of the other kind.
		m_type = typeM3U8.unknown;
		
		FileReader fr = null;	
		BufferedReader br = null;
		
		try 
		{	
			fr = new FileReader( new File(strFilePath) );
			br = new BufferedReader( fr );
						
			int iWhileCount = 0;
			String strINF = "";
			boolean bHasINF = false;
			String strMethod = "";
			String strURI = "";
			Stream stream = null;
			boolean isStream = false;
			while( true)
			{
				String strVal = br.readLine();
				if( strVal == null)
								return 0;
				CustomLog.v("m3u8", strVal);
				
				// Blank lines are skipped before the counter moves, so blank lines before the
				// header do not fail it.
				if(TextUtils.isEmpty(strVal))
					continue;
				
				if( m_type == typeM3U8.error)
					break;
				
				
				if( ( m_type ==  typeM3U8.unknown ) )
				{
					// The counter is 0 only for the first non-blank line, which must be exactly
					// the header. Anything else sets error and breaks, giving a return of 1.
					if( iWhileCount == 0)
					{
						if( !strVal.equals("#EXTM3U"))
						{							
							m_type = typeM3U8.error;
							break;
						}else
						{
							iWhileCount++;
							continue;
						}							
					} 
					else if( strVal.startsWith("#EXT-X-STREAM-INF:"))
					{
						m_type = typeM3U8.streams;
						m_listStream.clear();
					}else if( strVal.startsWith("#EXT-X-MEDIA-SEQUENCE:"))
					{
						m_type = typeM3U8.sequence;
						m_listSequence.clear();
					}else if( strVal.startsWith("#EXT-X-TARGETDURATION:"))
					{
						m_type = typeM3U8.sequence;
						m_listSequence.clear();						
					}
				}
				
				// Key values persist across lines. For example, METHOD=AES-128,URI="k.key" yields
				// AES-128 and k.key once the quotes are removed.
				if( strVal.startsWith("#EXT-X-KEY:"))
				{
					strMethod = GetParam( strVal , "METHOD");
					strURI = GetParam( strVal , "URI");
					strURI = strURI.replaceAll( "\"" , "");
					strURI = strURI.replaceAll(  "'" , "");
				}
				
				if( strVal.startsWith("#EXT-X-TARGETDURATION:"))
				{
					m_strTARGETDURATION = strVal.substring("#EXT-X-TARGETDURATION:".length());
				}
				
				if( m_type == typeM3U8.sequence )
				{					
					// The duration is the text between the tag and the first comma, e.g.
					// #EXTINF:9.009, gives 9.009. With no comma it runs to the end of the line.
					if( strVal.startsWith("#EXTINF:"))
					{
						bHasINF =true;
						int index = strVal.indexOf(",");
						if( index == -1 )
							index = strVal.length();
						strINF = strVal.substring("#EXTINF:".length() , index);
					} 
					else if( !strVal.startsWith("#EXT"))
					{						
						if(  bHasINF )
						{	
							Sequence seq = new Sequence( strVal , strINF);
							seq.m_strKeyURI = strURI;
							seq.m_strMETHOD = strMethod;			
							
							m_listSequence.add(seq);
							
							strINF = "";
							bHasINF = false;
						}
					}
					iWhileCount++;
					// Sequence files never reach the stream branch or the counter increment below.
					continue;
				}				
				
				if( m_type == typeM3U8.streams )
				{
					if( strVal.startsWith("#EXT-X-STREAM-INF:"))
					{
						isStream = true;
						stream = new Stream();
						
						// Takes the value up to the next comma, e.g.
						// BANDWIDTH=1280000,RESOLUTION=1280x720 gives 1280x720. An empty value is
						// replaced by a fixed placeholder label.
						int index = strVal.indexOf("RESOLUTION=");
						if( index != -1)
						{
							String strValsub = strVal.substring(index );
							int index1 = strValsub.indexOf(",");
							if( index1 == -1 )
								index1 = strValsub.length();
							stream.m_strResolution = strValsub.substring("RESOLUTION=".length() , index1);
							
							if(TextUtils.isEmpty(stream.m_strResolution))
								stream.m_strResolution = "未知码率";
						}
						
						index = strVal.indexOf("NAME=");
						if( index != -1)
						{
							String strValsub = strVal.substring(index );
							int index1 = strValsub.indexOf(",");
							if( index1 == -1 )
								index1 = strValsub.length();
							stream.m_strName = strValsub.substring("NAME=".length() , index1);
							stream.m_strName = stream.m_strName.replaceAll("\"", "");
						}
					}else if(!strVal.startsWith("#EXT"))
					{
						// The URI line after a stream tag completes that stream. URI lines with no
						// pending stream tag are ignored.
						if( isStream == true )
						{
							stream.m_strStream = strVal;
							m_listStream.add(stream);
							
							stream = null;
							isStream = false;
						}
					}
				}	
				
				iWhileCount++;
			}			
			
		} catch (FileNotFoundException e)
		{				
			e.printStackTrace();
			
			try 
			{
				if( fr!= null)
					fr.close();
				
				if( br != null )
					br.close();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			
			return 0;
		} catch (IOException e)
		{	
			e.printStackTrace();
			
			try 
			{
				if( fr!= null)
					fr.close();
				
				if( br != null )
					br.close();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			
			return 0;
		}catch (Exception e) 
		{
			return 0;
		}finally 
		{
			try 
			{		
				if( fr!= null)
					fr.close();
				
				if( br != null )
					br.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}			
		}
		
		return 1;		
	}
	
	public typeM3U8 GetCurrentM3U8FileType()
	{
		return m_type;
	}
	
	/**
	 * Clears the caller's list and adds the same Stream objects, so edits to them show here too.
	 * It always returns 0.
	 */
	public int GetStreamList( ArrayList<Stream> liststream )
	{
		liststream.clear();
		liststream.addAll( m_listStream);
		
		return 0;
	}
	
	public int GetSequenceList( ArrayList<Sequence> listsequence)
	{
		listsequence.clear();
		listsequence.addAll( m_listSequence);
		
		return 0;
	}
	
	public String WriteCurrentSequencesToString()
	{
		StringBuilder strB = new StringBuilder();
		strB.append( "#EXTM3U\n");		
		strB.append( "#EXT-X-TARGETDURATION:" + m_strTARGETDURATION + "\n");
		strB.append( "#EXT-X-MEDIA-SEQUENCE:" + 0 + "\n");
		String strKeyURI = "";
		int index = 0;
		for (Sequence seq : m_listSequence)
		{
			if(  !TextUtils.isEmpty(seq.m_strMETHOD) )
			{
				// A key line is written only when the segment has a method and a non-empty key URI
				// that differs from the last one written. Its URI becomes key.N, where N is the
				// segment's position. Example: if segments 0 to 2 share a key and segment 3 has
				// another, key.0 is written before segment 0 and key.3 before segment 3.
				if( !seq.m_strKeyURI.equals(strKeyURI) )
				{	
					if(!TextUtils.isEmpty(seq.m_strKeyURI))
					{
						strB.append("#EXT-X-KEY:METHOD=" + seq.m_strMETHOD+ ",");
					
						strB.append( String.format("URI=\"key.%d\"\n", index));
					
						strKeyURI = seq.m_strKeyURI;
					}
				}
			}
			
			strB.append("#EXTINF:" + seq.m_strINF + ",\n");
			strB.append(seq.m_strURL + "\n");
			
			index++;
		}
		strB.append("#EXT-X-ENDLIST\n");
		return strB.toString();
	}
	
	public int AddSequence( Sequence seq)
	{		
		m_listSequence.add(seq);
		
		return 0;
	}
	
	/**
	 * Returns the text after strP= up to the next comma or line end, or an empty string when the
	 * name is absent. Quotes are kept.
	 */
	public String GetParam( String strV , String strP)
	{
		String str = "";
		int index = strV.indexOf(strP + "=");
		if( index != -1)
		{
			String strValsub = strV.substring(index );
			int index1 = strValsub.indexOf(",");
			if( index1 == -1 )
				index1 = strValsub.length();
			str = strValsub.substring((strP + "=").length() , index1);
		}
		
		return str;
	}
	
	public int GetSequenceCount()
	{
		return m_listSequence.size();
	}
	
	public typeM3U8 GetType()
	{
		return m_type;
	}
	
	public class Stream
	{		
		public String m_strResolution = "";
		public String m_strName = "";
		public String m_strStream = "";
	}
	
	public class Sequence
	{
		public String m_strURL = "";
		public String m_strINF = "";
		public String m_strKey = "";
		public String m_strV = "";
		
		public String m_strMETHOD = "";
		public String m_strKeyURI = "";
		
		public Sequence( String strURI , String strINF )
		{
			m_strURL = strURI;
			m_strINF = strINF;
		}
		
		/**
		 * Copies only the URL and duration, so the key, method and key URI start empty.
		 */
		public Sequence( Sequence seq )
		{
			m_strURL = seq.m_strURL;
			m_strINF = seq.m_strINF;
		}
		
		public int SetKey( String strKey , String strV)
		{
			m_strKey = strKey;
			m_strV = strV;
			
			return 0;
		}
	}

}
