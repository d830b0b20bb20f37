"""Stand-in for the web servers the download list fetches from (loaded by psou_server.py): files
under files/..., answered with Range support by psou_server's raw(). The files are generated
here, nothing is fetched: a zip (paced, so a download can be paused and resumed), two pictures of
one name in two folders, and an HLS stream: a variant playlist with two streams, each a media
playlist of four paced segments under two AES-128 keys. The segments are plain generated TS
packets (the standard library has no AES; the app only fetches and stores them). Each request is
noted in the server state (extra['files']['requests']: path and Range header).
"""
import hashlib
import io
import random
import struct
import urllib.parse
import zipfile
import zlib

ZIP_RATE = 512 * 1024        # bytes per second for the zip
SEGMENT_RATE = 16 * 1024     # and for each segment


def png(w, h, top, bottom):
    rows = b''.join(b'\x00' + bytes(top if y < h // 2 else bottom) * w for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def zip_file():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_STORED) as z:
        z.writestr(zipfile.ZipInfo('data.bin', (2024, 1, 1, 0, 0, 0)), random.Random(10).randbytes(1024 * 1024))
    return buf.getvalue()


def segment(name):
    body = hashlib.sha256(name.encode()).digest() * 5   # 160 bytes of payload per packet
    return b''.join(b'\x47' + struct.pack('>HB', (0x4000 if i == 0 else 0) | 0x100, 0x10 | i % 16)
                    + body + b'\xff' * 24 for i in range(40))


def media_playlist(variant):
    lines = ['#EXTM3U', '#EXT-X-VERSION:3', '#EXT-X-TARGETDURATION:4', '#EXT-X-MEDIA-SEQUENCE:0']
    for n, inf in enumerate(['4.0', '4.0', '4.0', '2.5']):
        if n % 2 == 0:
            lines.append('#EXT-X-KEY:METHOD=AES-128,URI="key%d.bin"' % (n // 2))
        lines += ['#EXTINF:%s,' % inf, 'seg%d.ts' % n]
    return '\n'.join(lines + ['#EXT-X-ENDLIST', ''])


def make_files():
    files = {
        'soft/psou_tools.zip': (zip_file(), 'application/zip', ZIP_RATE),
        'pic/photo.png': (png(96, 64, (220, 40, 40), (40, 40, 220)), 'image/png'),
        'pic2/photo.png': (png(64, 96, (40, 160, 40), (240, 200, 0)), 'image/png'),
        'hls/master.m3u8': (('#EXTM3U\n'
                             '#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360,NAME="360p"\nlow/index.m3u8\n'
                             '#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=1280x720,NAME="720p"\nhigh/index.m3u8\n'
                             ).encode(), 'application/vnd.apple.mpegurl'),
    }
    for v in ('low', 'high'):
        files['hls/%s/index.m3u8' % v] = (media_playlist(v).encode(), 'application/vnd.apple.mpegurl')
        for n in range(4):
            name = 'hls/%s/seg%d.ts' % (v, n)
            files[name] = (segment(name), 'video/mp2t', SEGMENT_RATE)
        for k in range(2):
            name = 'hls/%s/key%d.bin' % (v, k)
            files[name] = (hashlib.md5(name.encode()).digest(), 'application/octet-stream')
    return files


FILES = make_files()


def get_file(h, q, data):
    path = urllib.parse.unquote(urllib.parse.urlsplit(h.path).path)[len('/files/'):]
    h.state.extra.setdefault('files', {'requests': []})['requests'].append([path, h.headers.get('Range', '')])
    return FILES.get(path)


ROUTES = {'files/*': get_file}
