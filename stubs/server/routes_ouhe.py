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

HERE = os.path.dirname(os.path.abspath(__file__))
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}

with open(os.path.join(HERE, 'ouhe_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)

# -- DES (FIPS 46-3), encryption only -----------------------------------------------------------
PC1 = [57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
       63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4]
PC2 = [14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
       41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32]
SHIFTS = [1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1]
IP = [58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
      57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3, 61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7]
FP = [IP.index(i) + 1 for i in range(1, 65)]
E = [32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
     16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1]
P = [16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25]
S = [[int(v) for v in s.split()] for s in (
    '14 4 13 1 2 15 11 8 3 10 6 12 5 9 0 7 0 15 7 4 14 2 13 1 10 6 12 11 9 5 3 8 '
    '4 1 14 8 13 6 2 11 15 12 9 7 3 10 5 0 15 12 8 2 4 9 1 7 5 11 3 14 10 0 6 13',
    '15 1 8 14 6 11 3 4 9 7 2 13 12 0 5 10 3 13 4 7 15 2 8 14 12 0 1 10 6 9 11 5 '
    '0 14 7 11 10 4 13 1 5 8 12 6 9 3 2 15 13 8 10 1 3 15 4 2 11 6 7 12 0 5 14 9',
    '10 0 9 14 6 3 15 5 1 13 12 7 11 4 2 8 13 7 0 9 3 4 6 10 2 8 5 14 12 11 15 1 '
    '13 6 4 9 8 15 3 0 11 1 2 12 5 10 14 7 1 10 13 0 6 9 8 7 4 15 14 3 11 5 2 12',
    '7 13 14 3 0 6 9 10 1 2 8 5 11 12 4 15 13 8 11 5 6 15 0 3 4 7 2 12 1 10 14 9 '
    '10 6 9 0 12 11 7 13 15 1 3 14 5 2 8 4 3 15 0 6 10 1 13 8 9 4 5 11 12 7 2 14',
    '2 12 4 1 7 10 11 6 8 5 3 15 13 0 14 9 14 11 2 12 4 7 13 1 5 0 15 10 3 9 8 6 '
    '4 2 1 11 10 13 7 8 15 9 12 5 6 3 0 14 11 8 12 7 1 14 2 13 6 15 0 9 10 4 5 3',
    '12 1 10 15 9 2 6 8 0 13 3 4 14 7 5 11 10 15 4 2 7 12 9 5 6 1 13 14 0 11 3 8 '
    '9 14 15 5 2 8 12 3 7 0 4 10 1 13 11 6 4 3 2 12 9 5 15 10 11 14 1 7 6 0 8 13',
    '4 11 2 14 15 0 8 13 3 12 9 7 5 10 6 1 13 0 11 7 4 9 1 10 14 3 5 12 2 15 8 6 '
    '1 4 11 13 12 3 7 14 10 15 6 8 0 5 9 2 6 11 13 8 1 4 10 7 9 5 0 15 14 2 3 12',
    '13 2 8 4 6 15 11 1 10 9 3 14 5 0 12 7 1 15 13 8 10 3 7 4 12 5 6 11 0 14 9 2 '
    '7 11 4 1 9 12 14 2 0 6 10 13 15 3 5 8 2 1 14 7 4 10 8 13 15 12 9 0 3 5 6 11')]


def permute(v, table, width):
    return sum(((v >> (width - t)) & 1) << (len(table) - 1 - i) for i, t in enumerate(table))


def subkeys(key):
    k = permute(int.from_bytes(key, 'big'), PC1, 64)
    c, d, keys = k >> 28, k & 0xFFFFFFF, []
    for s in SHIFTS:
        c = ((c << s) | (c >> (28 - s))) & 0xFFFFFFF
        d = ((d << s) | (d >> (28 - s))) & 0xFFFFFFF
        keys.append(permute((c << 28) | d, PC2, 56))
    return keys


def des_block(block, keys):
    v = permute(block, IP, 64)
    l, r = v >> 32, v & 0xFFFFFFFF
    for k in keys:
        x, out = permute(r, E, 32) ^ k, 0
        for i in range(8):
            six = (x >> (42 - 6 * i)) & 0x3F
            out = (out << 4) | S[i][((six & 0x20) >> 4 | (six & 1)) * 16 + ((six >> 1) & 0xF)]
        l, r = r, l ^ permute(out, P, 32)
    return permute((r << 32) | l, FP, 64)


def des_cbc_encrypt(data, key):
    keys, prev, out = subkeys(key), 0, b''
    data += bytes([8 - len(data) % 8]) * (8 - len(data) % 8)
    for i in range(0, len(data), 8):
        prev = des_block(int.from_bytes(data[i:i + 8], 'big') ^ prev, keys)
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
