"""Stand-in web pages for the in-app browser (雪刃浏览器), served by psou_server.py on 127.0.0.1:
web/<any path> answers a small file whose Content-Type follows its extension, so the browser's
resource sniffer gets real replies to its HEAD requests. page.html is a page with a video, a
download and an app link; .m3u8 is a playlist of .ts segments."""
import urllib.parse

PAGE = '''<html><head><meta charset="utf-8"><title>测试视频页</title></head><body>
<h3>测试视频页</h3>
<video controls src="clip.mp4"></video>
<p><a href="file.zip">下载压缩包</a> <a href="psouapp://open">打开应用</a></p>
</body></html>'''

PLAYLIST = '''#EXTM3U
#EXT-X-TARGETDURATION:10
#EXTINF:10.0,
seg0.ts
#EXT-X-ENDLIST
'''

TYPES = {
    'html': 'text/html; charset=utf-8',
    'mp4': 'video/mp4',
    'm3u8': 'application/vnd.apple.mpegurl',
    'ts': 'video/mp2t',
    'zip': 'application/zip',
    'bin': 'application/octet-stream',
}


def web_file(h, q, data):
    name = urllib.parse.urlsplit(h.path).path.rsplit('/', 1)[-1]
    ext = name.rsplit('.', 1)[-1].lower() if '.' in name else ''
    if ext not in TYPES:
        return {'ret': 404, 'msg': '没有该文件'}
    if ext == 'html':
        body = PAGE.encode('utf-8')
    elif ext == 'm3u8':
        body = PLAYLIST.encode('utf-8')
    else:
        body = bytes(range(256)) * 4
    return body, TYPES[ext]


ROUTES = {'web/*': web_file}
