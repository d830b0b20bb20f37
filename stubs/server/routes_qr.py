"""Stand-in API routes for QR codes, PC login and recommended apps (loaded by psou_server.py).

post/share.py/qr_7_2 publishes a QR picture: only for a user whose psou_qr_publish_7_2 certificate
is valid (it starts expired; only a paid order makes it valid, see routes_pay.py). The server reads
the code in the picture with zxing (QRDecode.java beside this file, run on the zxing core jar that
the build copies to target/aar) and adds the item {qid, mid, nickname, title, qrdata, qr_url,
create_time} to extra['feed']['qr'], which routes_feed.py pages (feed.py/get_qr_feed). qr.py/get_info
gives one item; qr/<qid>.jpg is its picture.
m_pc.py/login_pc_by_android records that the PC (mid_pc, from the code it showed) is signed in
as the caller. op.py/get_apk lists the recommended apps of qr_data.json; apk/<name> serves a file.
State: extra['qr'] = {'images': {qid: base64 jpeg}, 'pc': {mid_pc: {mid, time}}}.
stub/qr_state (test-only) answers extra['qr']['pc'].
"""
import base64
import json
import os
import secrets
import subprocess
import time
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'qr_data.json'), encoding='utf-8') as f:
    START = json.load(f)
JAR = os.path.join(HERE, '..', '..', 'target', 'aar', 'zxing-core.jar')
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}


def feed(h):
    return h.state.extra.setdefault('feed', {'web': [], 'qr': [], 'publish': {}, 'done': []})


def qr(h):
    return h.state.extra.setdefault('qr', {'images': {}, 'pc': {}})


def decode(image):
    java = os.path.join(os.environ['JAVA_HOME'], 'bin', 'java') if os.environ.get('JAVA_HOME') else 'java'
    p = subprocess.run([java, '-Djava.awt.headless=true', '-cp', JAR, os.path.join(HERE, 'QRDecode.java')],
                       input=image, capture_output=True, timeout=60)
    return p.stdout.decode('utf-8') if p.returncode == 0 else None


def publish(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    cert = next(c for c in h.certificates(mid) if c['cert_id'] == 'psou_qr_publish_7_2')
    if cert['expired'] <= 0:
        return {'ret': 2, 'msg': '二维码发布功能已过期，请先购买'}
    title = q.get('title', '').strip()
    if not title:
        return {'ret': 3, 'msg': '请填写二维码说明'}
    if not data.startswith(b'\xff\xd8') and not data.startswith(b'\x89PNG'):
        return {'ret': 4, 'msg': '不是图片'}
    text = decode(data)
    if not text:
        return {'ret': 5, 'msg': '图片中没有找到二维码'}
    qid = secrets.token_hex(16)
    qr(h)['images'][qid] = base64.b64encode(data).decode('ascii')
    feed(h)['qr'].append({'qid': qid, 'mid': mid, 'nickname': h.state.devices[mid].get('nickname', ''),
                          'title': title, 'qrdata': text, 'qr_url': '%s/qr/%s.jpg' % (h.base(), qid),
                          'create_time': time.strftime('%Y-%m-%d %H:%M:%S')})
    return {'ret': 0}


def get_info(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    item = next((i for i in feed(h)['qr'] if i['qid'] == q.get('qid')), None)
    if item is None:
        return {'ret': 2, 'msg': '没有该二维码'}
    return {'ret': 0, 'data': {'publish_desc': item['title'], 'qrdata': item['qrdata'], 'qr_url': item['qr_url']}}


def image(h, q, data):
    qid = urllib.parse.urlsplit(h.path).path.rsplit('/', 1)[-1].rsplit('.', 1)[0]
    img = qr(h)['images'].get(qid)
    if img is None:
        return {'ret': 404, 'msg': '没有该文件'}
    return base64.b64decode(img), 'image/jpeg'


def get_apk(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    return {'ret': 0, 'list': [dict(a, apk='%s/apk/%s' % (h.base(), a['apk'])) for a in START['apks']]}


def apk_file(h, q, data):
    name = urllib.parse.urlsplit(h.path).path.rsplit('/', 1)[-1]
    if not any(a['apk'] == name for a in START['apks']):
        return {'ret': 404, 'msg': '没有该文件'}
    return b'PK\x05\x06' + bytes(18), 'application/vnd.android.package-archive'


def login_pc(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    if not q.get('mid_pc'):
        return {'ret': 1, 'msg': '参数错误'}
    qr(h)['pc'][q['mid_pc']] = {'mid': mid, 'time': time.strftime('%Y-%m-%d %H:%M:%S')}
    return {'ret': 0}


def stub_qr_state(h, q, data):
    """Test-only: the PCs signed in by a phone."""
    return {'ret': 0, 'pc': qr(h)['pc']}


ROUTES = {
    'post/share.py/qr_7_2': publish,
    'qr.py/get_info': get_info,
    'qr/*': image,
    'op.py/get_apk': get_apk,
    'apk/*': apk_file,
    'm_pc.py/login_pc_by_android': login_pc,
    'stub/qr_state': stub_qr_state,
}
