package com.p2p;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * A second device that a test plays against the stand-in: its session through the API's own
 * requests and, once it joins P网, a push link speaking the framing the app's com.p2p.tcp speaks.
 */
public class OtherDevice {
    public String m_strMID;
    public String m_strCookie;
    protected Socket m_socket;

    public OtherDevice(String strNickName) throws Exception {
        // strNickName goes into the query unencoded and must be URL-safe. get_mid gives a token,
        // and login trades it for the cookie.
        JSONObject jo = Call("m.py/get_mid?aid=" + strNickName + "&serial=s&name=n", null);
        m_strMID = jo.getString("mid");
        m_strCookie = Call("m.py/login?brand=b&device_name=d&mid=" + m_strMID + "&token=" + jo.getString("token"),
                null).getString("cookie");
        Call("u.py/update_info?nickname=" + strNickName + "&desc=hi&cookie=" + m_strCookie, null);
    }

    public static JSONObject Call(String strPath, byte[] body) throws Exception {
        // s_nPort is only set once StartServer has run.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestBase.s_nPort + "/" + strPath)
                .openConnection();
        if (body != null) {
            // A body turns the request into a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        try (InputStream in = new GZIPInputStream(c.getInputStream())) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public JSONObject Send(String strMID, String strText) throws Exception {
        return Call("post/msg.py/text?cookie=" + m_strCookie + "&mid=" + strMID, strText.getBytes(StandardCharsets.UTF_8));
    }

    public JSONObject UploadAvatar() throws Exception {
        // A fresh TYPE_INT_RGB image is all black.
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Call("post/avatar.py/upload?cookie=" + m_strCookie, out.toByteArray());
    }

    /** Joins P网 and returns the server's answer to the login. */
    public JSONObject JoinPNet() throws Exception {
        m_socket = new Socket("127.0.0.1", AppTestBase.s_nTcpPort);
        // With this timeout, Read throws after 10 s of silence instead of blocking.
        m_socket.setSoTimeout(10000);
        byte[] body = new JSONObject().put("name", "login").put("type", "request")
                .put("data", new JSONObject().put("mid", m_strMID).put("cookie", m_strCookie)).toString().getBytes();
        // The 64-byte head is four big-endian ints and 48 zero bytes, and the fourth int is the
        // body length. A 100-byte body makes a 164-byte packet with 100 at offset 12.
        ByteBuffer bb = ByteBuffer.allocate(64 + body.length).putInt(0xF7CDEFFE).putInt(0x1000).putInt(1)
                .putInt(body.length).put(new byte[48]).put(body);
        OutputStream out = m_socket.getOutputStream();
        out.write(bb.array());
        return Read();
    }

    /** Reads the next packet the server pushes. */
    public JSONObject Read() throws Exception {
        // DataInputStream buffers nothing, so a new one per call loses no bytes between packets.
        DataInputStream in = new DataInputStream(m_socket.getInputStream());
        byte[] head = new byte[64];
        in.readFully(head);
        // The length is read from offset 12, where JoinPNet writes it.
        byte[] body = new byte[ByteBuffer.wrap(head).getInt(12)];
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    public void Close() throws Exception {
        // This does nothing when JoinPNet never ran.
        if (m_socket != null)
            m_socket.close();
    }
}
