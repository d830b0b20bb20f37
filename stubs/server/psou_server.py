#!/usr/bin/env python3
"""Stand-in for the app's API server (the real one can't be had): the endpoints the app calls,
over plain HTTP as com.hs.http speaks it (http://IP:port/<cmd>?...&cookie=..., gzip bodies,
{"ret":0,...} / {"ret":n,"msg":...}).

State (devices, users, messages) is created by requests and kept in memory, or in
<data>/state.json when --data is given. The app list is start data: psou_data.json beside this
file. Billing and licences stay in force: certificates start expired.

Usage: psou_server.py [--port N] [--tcp-port N] [--data DIR]   (0 picks a free port; the ports
are printed as "PORT <n>" and "TCP <n>" on the first two lines of standard output). The TCP port
is the P网 push stand-in, psou_push.py.
"""
import argparse
import gzip
import json
import os
import re
import secrets
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import psou_push

HERE = os.path.dirname(os.path.abspath(__file__))


class State:
    def __init__(self, data_dir):
        self.lock = threading.Lock()
        self.path = os.path.join(data_dir, 'state.json') if data_dir else None
        self.devices = {}   # mid -> {token, aid, serial, name, nickname, desc, avatar, brand, device_name}
        self.cookies = {}   # cookie -> mid
        self.messages = []  # {from, to, text, time}
        self.avatars = {}   # mid -> png bytes (kept in memory only)
        self.extra = {}     # one entry per routes_*.py module: the state its requests create
        self.pnet = {}      # mid -> its open push link (psou_push.Link), not saved
        if self.path and os.path.exists(self.path):
            with open(self.path, encoding='utf-8') as f:
                saved = json.load(f)
            self.devices, self.cookies, self.messages = saved['devices'], saved['cookies'], saved['messages']
            self.extra = saved.get('extra', {})
        with open(os.path.join(HERE, 'psou_data.json'), encoding='utf-8') as f:
            self.start = json.load(f)

    def save(self):
        if self.path:
            with open(self.path, 'w', encoding='utf-8') as f:
                json.dump({'devices': self.devices, 'cookies': self.cookies, 'messages': self.messages,
                           'extra': self.extra}, f, ensure_ascii=False)


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    state = None

    def log_message(self, fmt, *args):
        pass

    # -- plumbing ---------------------------------------------------------------------------
    def reply(self, obj, status=200):
        body = gzip.compress(json.dumps(obj, ensure_ascii=False).encode('utf-8'))
        self.send_response(status)
        self.send_header('Content-Type', 'text/html; charset=utf-8')
        self.send_header('Content-Encoding', 'gzip')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def raw(self, data, ctype, rate=0):
        # A Range request (bytes=a- or bytes=a-b) gets that part (206), or 416 past the end; with a
        # rate (bytes per second) the body goes out at that pace, as over a real link.
        status, size, a = 200, len(data), 0
        m = re.match(r'bytes=(\d+)-(\d*)$', self.headers.get('Range', ''))
        if m:
            a = int(m.group(1))
            if a >= size:
                self.send_response(416)
                self.send_header('Content-Range', 'bytes */%d' % size)
                self.send_header('Content-Length', '0')
                self.end_headers()
                return
            data, status = data[a:int(m.group(2) or size - 1) + 1], 206
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Accept-Ranges', 'bytes')
        if status == 206:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (a, a + len(data) - 1, size))
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command == 'HEAD':
            return
        step = rate // 10 if rate else max(len(data), 1)
        try:
            for i in range(0, len(data), step):
                self.wfile.write(data[i:i + step])
                if rate:
                    time.sleep(0.1)
        except (BrokenPipeError, ConnectionResetError):
            self.close_connection = True

    def body(self):
        n = int(self.headers.get('Content-Length') or 0)
        data = self.rfile.read(n) if n else b''
        if self.headers.get('Content-Encoding', '').lower() == 'gzip' and data:
            data = gzip.decompress(data)
        return data

    def base(self):
        return 'http://%s:%d' % (self.server.server_address[0], self.server.server_address[1])

    def do_GET(self):
        self.dispatch(b'')

    def do_HEAD(self):
        self.dispatch(b'')

    def do_POST(self):
        self.dispatch(self.body())

    def dispatch(self, data):
        url = urllib.parse.urlsplit(self.path)
        cmd = url.path.lstrip('/')
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        if cmd.startswith('avatar/'):
            png = self.state.avatars.get(cmd[len('avatar/'):].rsplit('.', 1)[0])
            if png is None:
                self.send_error(404)
            else:
                self.raw(png, 'image/png')
            return
        # A key ending in '*' takes every command that starts with the rest of it.
        fn = ROUTES.get(cmd) or next((f for k, f in ROUTES.items()
                                      if k.endswith('*') and cmd.startswith(k[:-1])), None)
        if fn is None:
            self.reply({'ret': 404, 'msg': '未知接口 ' + cmd})
            return
        with self.state.lock:
            res = fn(self, q, data)
            self.state.save()
        # A route answers a dict (JSON), (bytes, content type[, rate]) for a file, or None (404).
        if res is None:
            self.send_error(404)
        elif isinstance(res, tuple):
            self.raw(*res)
        else:
            self.reply(res)

    def me(self, q):
        return self.state.cookies.get(q.get('cookie', ''))

    def user_info(self, mid, viewer=None):
        d = self.state.devices[mid]
        return {'mid': mid, 'nickname': d.get('nickname', ''), 'desc': d.get('desc', ''),
                'avatar': bool(d.get('avatar')),
                'avatar_url': '%s/avatar/%s.png' % (self.base(), mid) if d.get('avatar') else '',
                'online': mid in self.state.pnet,
                'friend': mid in self.state.extra.get('neighbor', {}).get('friends', {}).get(viewer, [])}

    def certificates(self, mid):
        """The start certificates, with 'expired' (seconds left) from extra['certs'][mid][cert_id],
        the time a paid order runs to (routes_pay.py)."""
        until = self.state.extra.get('certs', {}).get(mid, {})
        return [dict(c, expired=max(c['expired'], int(until.get(c['cert_id'], 0) - time.time())))
                for c in self.state.start['certificates']]


NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}


# -- m.py: device session ---------------------------------------------------------------------
def get_mid(h, q, data):
    if not q.get('aid') and not q.get('serial'):
        return {'ret': 1, 'msg': '缺少设备信息'}
    mid = secrets.token_hex(16)
    token = secrets.token_hex(16)
    h.state.devices[mid] = {'token': token, 'aid': q.get('aid', ''), 'serial': q.get('serial', ''),
                            'name': q.get('name', ''), 'nickname': '', 'desc': '', 'avatar': False}
    return {'ret': 0, 'mid': mid, 'token': token}


def login(h, q, data):
    d = h.state.devices.get(q.get('mid', ''))
    if d is None or d['token'] != q.get('token'):
        return {'ret': 2, 'msg': '设备认证失败'}
    d['brand'], d['device_name'] = q.get('brand', ''), q.get('device_name', '')
    for c in [c for c, m in h.state.cookies.items() if m == q['mid']]:
        del h.state.cookies[c]
    cookie = secrets.token_hex(16)
    h.state.cookies[cookie] = q['mid']
    return {'ret': 0, 'cookie': cookie, 'user_info': h.user_info(q['mid'])}


def clear(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    del h.state.cookies[q['cookie']]
    return {'ret': 0}


# -- u.py / avatar: profile -------------------------------------------------------------------
def get_info(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    if q.get('mid') not in h.state.devices:
        return {'ret': 2, 'msg': '没有该用户'}
    return {'ret': 0, 'user_info': h.user_info(q['mid'], h.me(q))}


def update_info(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    nickname = q.get('nickname', '').strip()
    if not nickname:
        return {'ret': 2, 'msg': '昵称不能为空'}
    if len(nickname) > 32:
        return {'ret': 3, 'msg': '昵称太长'}
    d = h.state.devices[mid]
    d['nickname'], d['desc'] = nickname, q.get('desc', '')
    return {'ret': 0}


def upload_avatar(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    if not data.startswith(b'\x89PNG') and not data.startswith(b'\xff\xd8'):
        return {'ret': 2, 'msg': '不是图片'}
    h.state.avatars[mid] = data
    h.state.devices[mid]['avatar'] = True
    return {'ret': 0, 'avatar_url': '%s/avatar/%s.png' % (h.base(), mid)}


# -- app list, messages -----------------------------------------------------------------------
def applist(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    return {'ret': 0, 'apps': h.state.start['apps'], 'certificates': h.certificates(h.me(q))}


def msg_text(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    to = q.get('mid', '')
    text = data.decode('utf-8', 'replace').strip()
    if to not in h.state.devices:
        return {'ret': 2, 'msg': '没有该用户'}
    if not text:
        return {'ret': 3, 'msg': '消息不能为空'}
    h.state.messages.append({'from': mid, 'to': to, 'text': text, 'time': now()})
    return {'ret': 0}


ROUTES = {
    'm.py/get_mid': get_mid,
    'm.py/login': login,
    'm.py/clear': clear,
    'u.py/get_info': get_info,
    'u.py/update_info': update_info,
    'post/avatar.py/upload': upload_avatar,
    'app_7_7.py/applist': applist,
    'post/msg.py/text': msg_text,
    'test/push_drop': psou_push.drop,
}


def load_routes():
    """Each routes_<area>.py beside this file adds its endpoints: ROUTES = {cmd: fn(h, q, data)}."""
    import importlib.util
    for name in sorted(os.listdir(HERE)):
        if name.startswith('routes_') and name.endswith('.py'):
            spec = importlib.util.spec_from_file_location(name[:-3], os.path.join(HERE, name))
            mod = importlib.util.module_from_spec(spec)
            spec.loader.exec_module(mod)
            ROUTES.update(mod.ROUTES)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8860)
    ap.add_argument('--tcp-port', type=int, default=8861)
    ap.add_argument('--data', default=None)
    args = ap.parse_args()
    if args.data:
        os.makedirs(args.data, exist_ok=True)
    load_routes()
    Handler.state = State(args.data)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    print('TCP %d' % psou_push.start(Handler.state, args.tcp_port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
