/*
 * Wraps one TCP socket with a packet reader and a packet writer built on its streams. StartConnect
 * opens the socket, wraps its streams and starts both helpers, sendPacket hands JSON commands to
 * the writer, and shutdown tears it all down. Every method shares the socket, stream and helper
 * fields, and isConnection reads them to judge whether the link is usable.
 */
package com.p2p.tcp;

import android.content.Context;

import com.hs.util.file.CustomLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class HSTcpConnection
{
	protected PacketWriter m_packetWriter;
	protected PacketReader m_packetReader;

	protected Socket		socket;							
	protected OutputStream	writer;							
	protected DataInputStream		reader;
	
	/**
	 * Counter reset to 0 on each successful StartConnect.
	 */
	protected int csn =0;
	
	public HSTcpConnection(Context ctx)
	{
	}
	
	public interface ConnectObserver
	{
		public void handleReceiveMessage(JSONObject joMsg);
		public void reConnect();
	}
	
	/**
	 * Blocks on the reader's monitor until another thread notifies it, skipping the wait if m_done
	 * is already true, then stops the writer; always returns 0.
	 */
	public int WaitReadWrite() throws InterruptedException
	{
		if(m_packetReader!=null)
		{
			synchronized (m_packetReader)
			{
				CustomLog.w("m_packetReader!=null, wait...");
				if(m_packetReader.m_done!=true)
					m_packetReader.wait();
			}
		}
		if(m_packetWriter!=null)
			m_packetWriter.shutdown();
		return 0;
	}

	public boolean StartConnect(String host,int port)
	{
		try {
			CustomLog.v("TCP_TAG","TcpConnection connection socket host:port="+host+":"+port);
			socket = new Socket(host,port);
			// Reads on this socket throw after 50 seconds without data.
			socket.setSoTimeout(50*1000);//read timeout 50s
			initReaderAndWriter();

			m_packetWriter = new PacketWriter(writer);
			m_packetReader = new PacketReader(reader);

		} catch (UnknownHostException e) {
			// Any failure releases whatever was opened; the fields are then null, so the
			// isConnection check below yields false and nothing is started.
			shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			shutdown();
			e.printStackTrace();
		}
		catch (Exception e) {
			shutdown();
			e.printStackTrace();
		}

		if(isConnection()==true)
		{
			csn = 0;
			startup();
			return true;
		}
		return false;
	}	

	/**
	 * The checks run in order, so the helpers are consulted only once the socket is known to be
	 * open and connected; a finished reader or writer counts as a dropped link.
	 */
	public boolean isConnection()
	{
		boolean connect = true;
		if(socket == null)
			connect = false;
		else if(socket.isClosed())
			connect = false;
		else if(!socket.isConnected())
			connect = false;
		else if (m_packetReader.IsFinish())
		{
			connect = false;
		} 
		else if (m_packetWriter.IsFinish())
		{
			connect = false;
		}
		return connect;
	}
	public int getLocalPort()
	{
		if(isConnection())
			return socket.getLocalPort();
		else
			return -1;
	}

	protected void initReaderAndWriter() throws IOException
	{
		reader = new DataInputStream(socket.getInputStream());
		writer = socket.getOutputStream();
	}
	
	
	public void sendPacket(JSONObject joCmd) 
	{
		if(m_packetWriter!=null)
			m_packetWriter.sendPacket(joCmd);
	}

	protected void startup() 
	{
		if(m_packetReader!=null)
			m_packetReader.startup();
		if(m_packetWriter!=null)
			m_packetWriter.startup();
	}

	/**
	 * Stops the helpers before closing the streams and socket, nulling each field so later checks
	 * treat the connection as gone.
	 */
	public void shutdown()
	{
		if(isConnection())
			CustomLog.v("TCP_TAG","TCP Close");
		if(m_packetReader!=null)
		{
			m_packetReader.shutdown();
			m_packetReader = null;
		}
		if(m_packetWriter!=null)
		{
			m_packetWriter.shutdown();
			m_packetWriter = null;
		}
		

		try
		{
			if(reader!=null)
			{
				reader.close();
				reader = null;
			}
			if(writer!=null)
			{
				writer.close();
				writer = null;
			}	
			
			if(socket!=null)
			{
				socket.close();
				socket =null;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			System.gc();
		}

	}
}
