/*
 * Frames outgoing JSON messages and writes them to a stream from one daemon thread. sendPacket
 * only queues a message; the thread blocks in nextPacket, prefixes each message with a 64-byte
 * head and writes it. Those 64 bytes line up with the 4-byte lead plus 60-byte head that
 * PacketReader reads. A write error or shutdown() stops the thread, which then drops queued
 * messages, closes the stream, posts Event_DisConnected and wakes threads waiting on this object.
 */
package com.p2p.tcp;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventTCP;
import com.hs.util.file.CustomLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class PacketWriter
{
    private final static String TAG = "TCP_TAG";
    protected boolean m_done;
    protected OutputStream writer;
    protected Thread writerThread;
    protected LinkedBlockingDeque<JSONObject> queue;

    public PacketWriter(OutputStream o)
    {
        queue = new LinkedBlockingDeque<JSONObject>();
        m_done = false;
        writer = o;
        writerThread = new Thread("PacketWriter")
        {
            public void run()
            {
                try {
                    writePackets(this);
                }catch (Exception e) {
                    CustomLog.w(TAG, e);
                }
            }
        };

        writerThread.setDaemon(true);
    }

    protected void writePackets(Thread thread) {
        // The thread check stops this loop for any thread other than the one built in the
        // constructor.
        while (!m_done && (thread == writerThread)) {
            JSONObject object = nextPacket();

            // take() yields null only when interrupted; looping back rechecks m_done, so
            // shutdown() ends the thread.
            if ( object==null ) {
                continue;
            }

            try {
                String strMsg = object.toString();

                CustomLog.i(TAG, "发送消息， 报文体:" + strMsg );

                byte[]  data = strMsg.getBytes();
                // len counts encoded bytes, not characters, so a message with multi-byte
                // characters declares its true body size; getBytes uses the platform default
                // charset.
                int     len = data.length;
                // Layout: a 4-byte lead, a 4-byte check value, a 4-byte body type fixed at 1 here
                // (PacketReader inflates only type 2), a big-endian length such as 0, 0, 1, 44 for
                // 300 bytes, 48 zero bytes, then the body.
                byte[]  sendData = new byte[64+len]; // head + data.

                // protocol magic
                sendData[0] = -9;
                sendData[1] = -51;
                sendData[2] = -17;
                sendData[3] = -2;

                // head magic
                sendData[4] = (byte) 0;
                sendData[5] = (byte) 0;
                sendData[6] = (byte) 16;
                sendData[7] = (byte) 0;

                // compress type
                sendData[8] = (byte) 0;
                sendData[9] = (byte) 0;
                sendData[10] = (byte) 0;
                sendData[11] = (byte) 1;

                // body length
                sendData[12] = (byte) (len >> 24 & 0xFF);
                sendData[13] = (byte) (len >> 16 & 0xFF);
                sendData[14] = (byte) (len >> 8 & 0xFF);
                sendData[15] = (byte) (len & 0xFF);

                for( int i = 16; i < 64; i++ )
                {
                    sendData[i] = 0;
                }

                System.arraycopy( data, 0, sendData, 64, data.length );

                writer.write(sendData);
                writer.flush();
            }
            catch (Exception e) {
                CustomLog.e(TAG, "PacketWriter 发送信息异常:" + e.getMessage());
                e.printStackTrace();
                break;
            }
        }

        // when done, just clear the messages.
        queue.clear();

        // Calling shutdown here as well means a loop ended by a write error also closes the
        // stream.
        shutdown();
        HSEventTCP eTCP = new HSEventTCP( HSEventTCP.enumEvent.Event_DisConnected );
        EventBus.getDefault().post( eTCP );

        synchronized (this)
        {
            notifyAll();
        }
    }

    public boolean IsFinish()
    {
        return m_done;
    }

    public void sendPacket(JSONObject packet)
    {
        // Packets offered after the writer has stopped are discarded without notice.
        if ( !m_done ) {
            queue.add(packet);
        }
    }

    public static int pingCount = 0;
    public JSONObject nextPacket() {
        JSONObject rc = null;
        try
        {
            // Blocks until a packet is queued; an interrupt from shutdown() makes it return null
            // instead.
            rc = queue.take();
        } catch (InterruptedException ie) {
            // ignore if shutting down
            ie.printStackTrace();
        }

        return rc;
    }

    protected byte[] compressionGZip(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(data);
            gz.flush();
            out.flush();
            gz.close();
            result = out.toByteArray();
            out.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void startup() {
        writerThread.start();
    }

    public void shutdown()
    {
        m_done = true;

        synchronized (queue)
        {
            queue.notifyAll();
        }

        // The writer thread is not interrupted when it calls shutdown() on itself, because its
        // loop has already ended by then.
        if (writerThread != null && Thread.currentThread() != writerThread) {
            writerThread.interrupt();
        }

        try {
            writer.close();
        } catch (IOException ioe){
            ioe.printStackTrace();
        }catch (Exception ie){
            ie.printStackTrace();
        }
    }
}
