"""Stand-in API routes for the OUHE scene player (ouhe_v1.py/*), loaded by psou_server.py.

get_next_scene hands each device the scenes of ouhe_data.json in order, one per request, and keeps
the save the app sends in its db_list header; after the last scene it answers that there is none.
A scene goes out in the form the app reads: gzip, then DES/CBC (key "ouhe_v10", zero IV, PKCS5),
then Base64. get_package_url_by_id answers where a resource package is; the package itself
(ouhe_v1/pkg/<id>) is a zip of plain placeholder images (a solid shape on a plain ground, each
described in ouhe_data.json), built on request.
"""
import base64
import gzip
import io
import json
import os
import struct
import zipfile
import zlib

import hsdes

HERE = os.path.dirname(os.path.abspath(__file__))
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}

with open(os.path.join(HERE, 'ouhe_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)


# -- the scene's encoding ------------------------------------------------------------------------
def des_cbc_encrypt(data, key):
    """HSDes's *_ouhe_v1 DES/CBC/PKCS5 (zero IV), on hsdes.py's DES."""
    keys, prev, out = hsdes.subkeys(key), 0, b''
    data += bytes([8 - len(data) % 8]) * (8 - len(data) % 8)
    for i in range(0, len(data), 8):
        prev = hsdes.block(int.from_bytes(data[i:i + 8], 'big') ^ prev, keys)
        out += prev.to_bytes(8, 'big')
    return out


def encode_scene(scene):
    return base64.b64encode(des_cbc_encrypt(gzip.compress(json.dumps(scene, ensure_ascii=False).encode('utf-8')),
                                            b'ouhe_v10')).decode('ascii')


# -- placeholder images and their packages -------------------------------------------------------
def rgba(s):
    s = s.lstrip('#')
    return bytes.fromhex(s if len(s) == 8 else s + 'FF')


def png(spec):
    """[w, h, ground, 'rect'|'oval', colour, [x, y, w, h]]: one solid shape on a plain ground."""
    w, h, ground, shape, colour, (sx, sy, sw, sh) = spec
    ground, colour = rgba(ground), rgba(colour)

    def inside(x, y):
        if shape == 'oval':
            return ((x + 0.5 - sx - sw / 2) / (sw / 2)) ** 2 + ((y + 0.5 - sy - sh / 2) / (sh / 2)) ** 2 <= 1
        return sx <= x < sx + sw and sy <= y < sy + sh
    raw = b''.join(b'\x00' + b''.join(colour if inside(x, y) else ground for x in range(w)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def package(h, q, data):
    images = DATA['packages'].get(h.path.split('?')[0].rsplit('/', 1)[-1])
    if images is None:
        return b'', 'application/zip'
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for name, spec in images.items():
            z.writestr(name, png(spec))
    return buf.getvalue(), 'application/zip'


# -- ouhe_v1.py ----------------------------------------------------------------------------------
def get_next_scene(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    me = h.state.extra.setdefault('ouhe', {}).setdefault(mid, {'next': 0, 'db_list': ''})
    if h.headers.get('db_list'):
        me['db_list'] = h.headers['db_list']
    if me['next'] >= len(DATA['scenes']):
        return {'ret': 2, 'msg': '没有新的场景了'}
    me['next'] += 1
    return {'ret': 0, 'data': encode_scene(DATA['scenes'][me['next'] - 1])}


def get_package_url_by_id(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    if q.get('id') not in DATA['packages']:
        return {'ret': 2, 'msg': '没有该资源包'}
    return {'ret': 0, 'url': '%s/ouhe_v1/pkg/%s' % (h.base(), q['id'])}


ROUTES = {
    'ouhe_v1.py/get_next_scene': get_next_scene,
    'ouhe_v1.py/get_package_url_by_id': get_package_url_by_id,
    'ouhe_v1/pkg/*': package,
}
