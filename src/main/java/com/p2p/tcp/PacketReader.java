/*
 * Reads length-framed JSON messages from a stream on its own daemon thread and posts each one on
 * EventBus as an HSEventTCP Event_RecvMsg. A frame is a 4-byte lead value, then a 60-byte head
 * holding a check value, a body type and a big-endian body length, then the body. The body is
 * gunzipped when the type is 2 and used as is otherwise. The thread runs from startup() until
 * shutdown() or any error other than a JSON parse error. It then shuts the reader down, posts
 * Event_DisConnected and wakes threads waiting on this object.
 */
package com.p2p.tcp;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventTCP;
import com.hs.util.file.CustomLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketReader
{
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run()
        {
            byte[]  buf;

            CustomLog.v(TAG,"--------------START READER THREAD-----------------");

            while (!m_done)
            {
                try {
                    // read the packets from the socket and set them to our collector

                    buf = new byte[4];
                    // at the end of the stream readFully throws EOFException, which ends the loop.
                    reader.readFully(buf);

                    // The masks undo sign extension of Java's signed bytes. Lead bytes 0, 0, 1, 4
                    // give 260, and a byte of -1 contributes only 0xff to its slot.
                    int type = (0xff000000 & (buf[0] << 24)) + (0x00ff0000 & (buf[1] << 16)) + (0x0000ff00 & (buf[2] << 8)) + (0x000000ff & buf[3]);
                    // A lead value that does not match is read as a byte count to skip, so 260
                    // discards 260 bytes before the next 4-byte read; zero or negative values skip
                    // nothing.
                    if (type!= -90112051) {
                        // we do not want these bytes.
                        if (type>0) reader.skip(type);
                        continue;
                    }

                    buf = new byte[60]; // head
                    // wait until the whole head has arrived.
                    reader.readFully(buf);

                    // check the magic bytes in the head.
                    type = (0xff000000 & (buf[0] << 24)) + (0x00ff0000 & (buf[1] << 16)) + (0x0000ff00 & (buf[2] << 8)) + (0x000000ff & buf[3]);
                    // After a bad check value, the rest of the head and the buffered data cannot
                    // be relied on, so everything currently available is discarded and framing
                    // restarts at the next lead.
                    if (type!= 4096) {
                        // oops! the below data is incorrect!! skip them!
                        reader.skip(reader.available());
                        continue;
                    }

                    // decode type.
                    type = (0xff000000 & (buf[4] << 24)) + (0x00ff0000 & (buf[5] << 16)) + (0x0000ff00 & (buf[6] << 8)) + (0x000000ff & buf[7]);
                    if (type != 0 && type != 1 && type != 2) {
                        // unknown packet!
                        reader.skip(reader.available());
                        continue;
                    }

                    // decode length.
                    int msg_len = (0xff000000 & (buf[8] << 24)) + (0x00ff0000 & (buf[9] << 16)) + (0x0000ff00 & (buf[10] << 8)) + (0x000000ff & buf[11]);

                    CustomLog.i(TAG,"PacketReader read bodyLength = " + msg_len);

                    // read the body.
                    buf = new byte[0];
                    if (msg_len > 0) {
                        // The buffer starts at no more than 1024 bytes, so a large declared length
                        // does not allocate everything up front.
                        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(msg_len, 1024));
                        byte[] buf_2 = new byte[1024];
                        int b = 0;

                        // For a length of 2500, reads ask for up to 1024, then 1024, then exactly
                        // 452 bytes. Capping the last read at the remainder keeps the next frame's
                        // bytes in the stream, and a short read just adds another pass.
                        while (b < msg_len) {
                            int l = msg_len - b;
                            int rc = 0;

                            if (l > 1024)
                            {
                                rc = reader.read(buf_2);
                            } else {
                                rc = reader.read(buf_2, 0, l);
                            }

                            if (rc < 0) {
                                // end of stream reached before the whole body arrived.
                                throw new EOFException();
                            }

                            body.write(buf_2, 0, rc);
                            b += rc;
                        }

                        buf = body.toByteArray();
                    }

                    if (!m_done) {
                        try
                        {
                            String strMsg = null;
                            // Type 2 bodies are inflated first; in either case the bytes become
                            // text with the platform default charset.
                            if (type==2) { // gzip
                                strMsg = new String( decompressionGZip( buf ) );

                            } else {
                                // not gzip.
                                strMsg = new String( buf );
                            }

                            CustomLog.v(TAG, "收到消息， 报文体:" + strMsg );
                            JSONObject joPacket = new JSONObject(strMsg);
                            // Notify all packet listeners that a packet was received.
                            HSEventTCP eTCP = new HSEventTCP( HSEventTCP.enumEvent.Event_RecvMsg, joPacket );
                            EventBus.getDefault().post( eTCP );

                        }
                        catch (JSONException e)
                        {
                            // A body that is not valid JSON is logged and skipped, and the loop
                            // continues with the next frame.
                            CustomLog.w(TAG, "PacketReader 消息解析异常：" + e.toString() );
                            e.printStackTrace();
                        }
                    }else
                    {
                        CustomLog.w(TAG, "PacketReader 消息分发异常");
                    }
                } catch (Exception e) {
                    // Any other exception, including the EOFException at end of stream, ends the
                    // loop.
                    e.printStackTrace();

                    CustomLog.w(TAG, "PacketReader  消息操作有异常:" + e.toString() );
                    break;
                }
            }

            m_done = true;
            CustomLog.w(TAG, "------PacketReader  m_done : " + m_done);
            shutdown();
            HSEventTCP eTCP = new HSEventTCP( HSEventTCP.enumEvent.Event_DisConnected );
            EventBus.getDefault().post( eTCP );

            // Threads waiting on this PacketReader are woken only after the thread has finished
            // and Event_DisConnected is posted.
            synchronized (PacketReader.this)
            {
                PacketReader.this.notifyAll();
            }
        }
    };

    private final static String TAG = "TCP_TAG";
    protected boolean m_done = false;
    protected DataInputStream reader;
    protected Thread readerThread;

    public PacketReader( DataInputStream i )
    {
        reader = i;
        readerThread = new Thread(mRunnable, "PacketReader");
        readerThread.setDaemon(true);
    }

    public boolean IsFinish()
    {
        return  m_done;
    }

    /**
     * Inflates in 1024-byte steps until the stream reports -1. On any failure the exception is
     * printed and null is returned.
     */
    protected byte[] decompressionGZip(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayInputStream i = new ByteArrayInputStream(data);
            GZIPInputStream gz = new GZIPInputStream(i);
            byte[] b = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                int count = gz.read(b, 0, b.length);
                if (count == -1) {
                    break;
                }
                out.write(b, 0, count);
            }
            result = out.toByteArray();
            out.flush();
            out.close();
            gz.close();
            i.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void startup() {
        readerThread.start();
    }

    public void shutdown() {
        // m_done is set before closing, so the loop exits at its next check even if closing or
        // interrupting throws.
        m_done = true;
        try {
            reader.close();
            reader = null;
            readerThread.interrupt();
            readerThread = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }
}
