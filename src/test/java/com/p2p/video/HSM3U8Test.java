package com.p2p.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.p2p.video.HSM3U8.Sequence;
import com.p2p.video.HSM3U8.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The playlists the download list reads: variants, segments with their keys, the local copy. */
@RunWith(RobolectricTestRunner.class)
public class HSM3U8Test {
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * LoadM3U8File gives 0 for a playlist and 1 for a file that is not one.
     */
    HSM3U8 Load(String strText, int nExpected) throws Exception {
        File f = m_tmp.newFile();
        Files.write(f.toPath(), strText.getBytes("UTF-8"));
        HSM3U8 m = new HSM3U8();
        assertEquals(nExpected, m.LoadM3U8File(f.getAbsolutePath()));
        return m;
    }

    @Test
    public void VariantPlaylistGivesItsStreams() throws Exception {
        // CRLF line endings are read like LF.
        HSM3U8 m = Load("#EXTM3U\r\n#EXT-X-VERSION:3\r\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=1280x720\r\nhd/index.m3u8\r\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360,NAME=\"low\"\r\nhttp://cdn.example/sd.m3u8\r\n", 0);
        assertEquals(HSM3U8.typeM3U8.streams, m.GetType());
        ArrayList<Stream> lst = new ArrayList<>();
        m.GetStreamList(lst);
        assertEquals(2, lst.size());
        assertEquals("1280x720", lst.get(0).m_strResolution);
        // A stream with no NAME gets "", not null.
        assertEquals("", lst.get(0).m_strName);
        // Relative and absolute stream URIs are kept as written.
        assertEquals("hd/index.m3u8", lst.get(0).m_strStream);
        assertEquals("low", lst.get(1).m_strName);
        assertEquals("http://cdn.example/sd.m3u8", lst.get(1).m_strStream);
    }

    @Test
    public void MediaPlaylistKeepsEachSegmentsKeyAndWritesTheLocalCopy() throws Exception {
        HSM3U8 m = Load("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:7\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k1.bin\"\n#EXTINF:10.0,first\na.ts\n#EXTINF:9.5,\nb.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"http://keys.example/k2\",IV=0x00000000000000000000000000000001\n"
                + "#EXTINF:3,\nhttp://cdn.example/c.ts?x=1\n#EXT-X-ENDLIST\n", 0);
        assertEquals(HSM3U8.typeM3U8.sequence, m.GetType());
        ArrayList<Sequence> lst = new ArrayList<>();
        m.GetSequenceList(lst);
        assertEquals(3, lst.size());
        // m_strINF holds only the duration; the title "first" is dropped.
        assertEquals("10.0", lst.get(0).m_strINF);
        // b.ts has no key tag of its own and keeps k1 from the tag before a.ts.
        assertEquals("k1.bin", lst.get(1).m_strKeyURI);
        assertEquals("AES-128", lst.get(1).m_strMETHOD);
        assertEquals("http://keys.example/k2", lst.get(2).m_strKeyURI);

        // As the download writes it: segments under local names, one key tag per key change.
        HSM3U8 local = new HSM3U8(m);
        for (Sequence s : lst)
            local.AddSequence(local.Localization(s));
        String strLocal = local.WriteCurrentSequencesToString();
        // The media sequence restarts at 0, and the IV is not written.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.0\"\n#EXTINF:10.0,\na.ts\n#EXTINF:9.5,\nb.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.2\"\n#EXTINF:3,\nc.ts\n#EXT-X-ENDLIST\n", strLocal);
        // The local copy loads back as a playlist with all three segments.
        assertEquals(3, Load(strLocal, 0).GetSequenceCount());
    }

    @Test
    public void OtherFilesAreNoPlaylist() throws Exception {
        HSM3U8 m = Load("<html><body>404</body></html>\n", 1);
        assertEquals(HSM3U8.typeM3U8.error, m.GetType());
        // A header with no tags or segments still loads (returns 0) but is of type unknown.
        assertTrue(Load("#EXTM3U\n", 0).GetType() == HSM3U8.typeM3U8.unknown);
    }
}
