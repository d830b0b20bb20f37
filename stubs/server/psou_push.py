"""Stand-in for the P网 push server (the real one can't be had), Python 3 standard library.

Started by psou_server.py (--tcp-port) and sharing its state. Framing as com.p2p.tcp speaks it:
the client sends F7 CD EF FE, a 60-byte head [0x1000, type, body length, 48 zero bytes] and a
JSON body; the server answers FA A0 FF CD, a 60-byte head [0x1000, 0 (plain), length, pad] and
a JSON body, each packet in one write. Requests: login {mid, cookie} (checked against the API
server's sessions), keepalive. Messages sent to a logged-in device (post/msg.py/text) are pushed
to it as {"type":"push","name":"msg","data":{mid,nickname,content,time}}, and other areas' pushes
(a message with 'push': {name, data}) as given; those sent while it is away go out at its next login.
"""
import json
import socket
import socketserver
import struct
import threading

MAGIC_IN = b'\xf7\xcd\xef\xfe'
MAGIC_OUT = b'\xfa\xa0\xff\xcd'


def frame(obj):
    body = json.dumps(obj, ensure_ascii=False).encode('utf-8')
    return MAGIC_OUT + struct.pack('>III', 0x1000, 0, len(body)) + bytes(48) + body


class Link(socketserver.BaseRequestHandler):
    state = None

    def reply(self, req, ret, msg=''):
        self.request.sendall(frame({'tid': req.get('tid'), 'type': 'response', 'name': req.get('name'),
                                    'seq': req.get('seq'), 'ret': ret, 'msg': msg}))

    def handle(self):
        st, s, buf, self.mid, self.dropped = self.state, self.request, b'', None, False
        s.settimeout(0.2)
        try:
            while not self.dropped:
                try:
                    chunk = s.recv(65536)
                    if not chunk:
                        break
                    buf += chunk
                except socket.timeout:
                    pass
                while len(buf) >= 64:
                    if buf[:4] != MAGIC_IN or struct.unpack('>I', buf[4:8])[0] != 0x1000:
                        return
                    n = struct.unpack('>I', buf[12:16])[0]
                    if len(buf) < 64 + n:
                        break
                    req, buf = json.loads(buf[64:64 + n].decode('utf-8')), buf[64 + n:]
                    with st.lock:
                        if not self.answer(req):
                            return
                if self.mid:
                    with st.lock:
                        self.deliver()
        finally:
            with st.lock:
                if self.mid and st.pnet.get(self.mid) is self:
                    del st.pnet[self.mid]

    def answer(self, req):
        st, data = self.state, req.get('data') or {}
        if req.get('name') == 'login':
            if not data.get('mid') or st.cookies.get(data.get('cookie', '')) != data['mid']:
                self.reply(req, 1001, '请先登录')
                return False
            old = st.pnet.get(data['mid'])
            if old is not None:
                old.dropped = True
            self.mid = data['mid']
            st.pnet[self.mid] = self
        elif req.get('name') != 'keepalive' or not self.mid:
            self.reply(req, 1, '未知请求')
            return False
        self.reply(req, 0)
        return True

    def deliver(self):
        st = self.state
        for m in st.messages:
            if m['to'] == self.mid and not m.get('pushed'):
                d = st.devices.get(m['from'], {})
                p = m.get('push') or {'name': 'msg', 'data': {
                    'mid': m['from'], 'nickname': d.get('nickname', ''), 'content': m['text'],
                    'time': m['time']}}
                self.request.sendall(frame({'tid': 1000, 'type': 'push', 'seq': 0, **p}))
                m['pushed'] = True
                st.save()


def drop(h, q, data):
    """Test hook: closes a device's push link (the device sees its connection drop)."""
    link = h.state.pnet.get(q.get('mid', ''))
    if link is None:
        return {'ret': 2, 'msg': '设备不在线'}
    link.dropped = True
    return {'ret': 0}


def start(state, port):
    """Serves the push port on its own thread; returns the port."""
    Link.state = state
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(('127.0.0.1', port), Link)
    server.daemon_threads = True
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server.server_address[1]
