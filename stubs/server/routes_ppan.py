"""Stand-in API routes for P盘, the cloud storage slots (ppan_login.py, ppan_slot.py, ppan_file.py,
ppan_alipay.py/get_info_*, ppan_market.py), loaded by psou_server.py. Orders and payments
(ppan_alipay.py/get_order_*, ppan_pay.py) are the payment routes' and share this state.

State, in h.state.extra['ppan'], created by requests:
  users: {mid: {money (cents, starts at 0), mobile, cookie, token, account, pwd, sex, zhifubao}}
         keyed by the device mid that opened the account;
  slots: {slot_id: {slot_id, slot_size, file_size, slot_title, slot_status, slot_type,
         expired_time (seconds left; 0 = expired), create_time, price, mid (the owner's key in
         users), assignee and buyer_price (while a transfer waits on its buyer)}};
  files: {file_id: {...the PPanSlotFile reply fields, slot_id, file_md5, url, error}};
  requirements: {mid: {file_type [keys], file_count, slot_size, price, public, desc, time (epoch s)}};
  codes / sms: the last SMS code and the texts sent to each number.
A P盘 session is the ppan_cookie header; an unknown one (or an unknown token_6_2) answers ret -2.
The credentials at login come in token_6_2 as HSDes hex keyed by the device mid's first 8 chars.
Rules (ppan_data.json): 5 slots per account, 1 GB and 7 days each; an expired slot takes no new
files; an offline download fetches its URL on a thread and fails when it does not fit its slot.
Renewal and recharge options and the transfer tax are the payment routes' (pay_data.json), so the
info screens show what the orders charge.
Uploads go to the object store (oss_server.py, at PSOU_OSS, default http://127.0.0.1:8862) with
credentials for that one object (get_upload_token); complete_upload reads the object back and
takes it when its size and MD5 are the requested ones; finished uploads are downloaded from there.
Downloaded bytes are kept in memory only. A finished download pushes the owner's P网 link
{"name":"ppan","data":{"exec":...}} so the app refreshes.
Test hook: test/ppan_sms?number= (the texts the phone got).
"""
import hashlib
import json
import os
import secrets
import threading
import time
import urllib.parse
import urllib.request

import hsdes
from oss_server import sts_token

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'ppan_data.json'), encoding='utf-8') as _f:
    DATA = json.load(_f)
with open(os.path.join(HERE, 'pay_data.json'), encoding='utf-8') as _f:
    PRICES = json.load(_f)
CATEGORY = {ext: cat for cat, exts in DATA['categories'].items() for ext in exts.split()}
LETTER = {'video': 'V', 'image': 'I', 'audio': 'A', 'zip': 'Z'}
REFUSED = {'ret': -2, 'msg': '请重新登录P盘'}
BUCKET = 'psou-ppan'
BLOBS = {}   # file_id -> bytes of finished offline downloads (memory only)


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def ppan(state):
    return state.extra.setdefault('ppan', {})


def users(h):
    return ppan(h.state).setdefault('users', {})


def slots(state):
    return ppan(state).setdefault('slots', {})


def files(state):
    return ppan(state).setdefault('files', {})


def param(h):
    """ppan_param: JSON whose UTF-8 bytes came as ISO-8859-1 chars."""
    raw = h.headers.get('ppan_param', '')
    try:
        raw = raw.encode('latin-1').decode('utf-8')
    except (UnicodeEncodeError, UnicodeDecodeError):
        pass
    try:
        p = json.loads(raw)
    except ValueError:
        return {}
    return p if isinstance(p, dict) else {}


def session(h, q):
    """The account key (a mid in users) of the call's ppan_cookie, or None."""
    c = h.headers.get('ppan_cookie', '')
    if h.me(q) is None or not c:
        return None
    return next((k for k, u in users(h).items() if u.get('cookie') == c), None)


def category(name):
    return CATEGORY.get(name.rsplit('.', 1)[-1].lower() if '.' in name else '', 'other')


def own_slot(h, me, sid, usable=False):
    """The caller's slot; with usable, (None, error) unless it is normal and not expired."""
    s = slots(h.state).get(sid)
    if s is None or s['mid'] != me:
        return None, {'ret': 2, 'msg': '没有该P盘'}
    if usable and s['expired_time'] <= 0:
        return None, {'ret': 4, 'msg': 'P盘已过期，请续期后再使用'}
    if usable and (s['slot_status'] != 'normal' or s['slot_type'] != 'normal'):
        return None, {'ret': 5, 'msg': '该P盘当前不能存放文件'}
    return s, None


def used(state, sid):
    return sum(max(f['file_size'], 0) for f in files(state).values() if f['slot_id'] == sid)


def oss_url(f):
    return '%s/%s/%s' % (os.environ.get('PSOU_OSS', 'http://127.0.0.1:8862'), BUCKET, f['oss_upload_path'])


def file_view(h, f):
    v = {k: f[k] for k in ('file_id', 'slot_id', 'file_name', 'file_size', 'file_type', 'existence',
                           'transfer_type', 'local_path', 'oss_upload_path', 'oss_bucketname', 'create_time')}
    url = '' if f['existence'] != 'done' else oss_url(f) if f['transfer_type'] == 'ugc' else \
        '%s/ppan_file.py/download?fid=%s' % (h.base(), f['file_id'])
    v.update(download_url=url, preview_url=url, file_preview=url if f['file_type'] == 'I' else '')
    return v


def push(state, mid, **data):
    """Queues a push to the device of account mid (sent on its P网 link, or when it joins)."""
    state.messages.append({'from': '', 'to': mid, 'time': now(), 'push': {'name': 'ppan', 'data': data}})


# -- ppan_login.py ----------------------------------------------------------------------------
def request_code(h, q, data):
    number = q.get('number', '')
    if h.me(q) is None:
        return REFUSED
    if len(number) != 11 or not number.isdigit():
        return {'ret': 2, 'msg': '手机号码格式错误'}
    code = '%06d' % secrets.randbelow(1000000)
    ppan(h.state).setdefault('codes', {})[number] = code
    ppan(h.state).setdefault('sms', {}).setdefault(number, []).append('P盘验证码：%s' % code)
    return {'ret': 0}


def login(h, q, data):
    me = h.me(q)
    if me is None:
        return REFUSED
    us, token = users(h), h.headers.get('token_6_2', '')
    if token:
        key = next((k for k, u in us.items() if u.get('token') == token), None)
        if key is None:
            cred = hsdes.decode(token, me[:8])
            try:
                cred = json.loads(cred) if cred else None
            except ValueError:
                cred = None
            if not isinstance(cred, dict):
                return {'ret': -2, 'msg': '登录凭据无效，请重新登录'}
            key, res = check_credentials(h, me, cred)
            if key is None:
                return res
        u = us[key]
        u['cookie'] = secrets.token_hex(16)
        u.setdefault('token', secrets.token_hex(16))
    else:
        key = session(h, q)
        if key is None:
            return REFUSED
        u = us[key]
    return {'ret': 0, 'user_info': {k: u.get(k, '') for k in ('money', 'sex', 'cookie', 'token', 'zhifubao', 'account')}}


def check_credentials(h, me, cred):
    us, mobile = users(h), str(cred.get('mobile', ''))
    if 'code' in cred:
        codes = ppan(h.state).setdefault('codes', {})
        if not mobile or codes.get(mobile) != cred['code']:
            return None, {'ret': 2, 'msg': '验证码错误'}
        del codes[mobile]
        key = next((k for k, u in us.items() if u.get('mobile') == mobile), None)
        if key is None:
            if me in us:
                return None, {'ret': 4, 'msg': '该设备已绑定其他手机号'}
            account = str(10000000 + len(us))
            pwd = '%06d' % secrets.randbelow(1000000)
            us[me] = {'money': 0, 'mobile': mobile, 'account': account, 'pwd': pwd, 'sex': 0,
                      'zhifubao': '', 'time': now()}
            ppan(h.state)['sms'][mobile].append('您的P盘账号：%s，初始密码：%s' % (account, pwd))
            key = me
        return key, None
    key = next((k for k, u in us.items() if mobile and mobile in (u.get('account'), u.get('mobile'))), None)
    if key is None or us[key].get('pwd') != cred.get('pwd'):
        return None, {'ret': 3, 'msg': '账号或密码错误'}
    return key, None


# -- ppan_slot.py: slots ----------------------------------------------------------------------
def slot_view(s, status=None):
    v = {k: s[k] for k in ('slot_id', 'slot_size', 'file_size', 'slot_title', 'slot_type', 'create_time')}
    v.update(slot_status=status or s['slot_status'], price=s.get('buyer_price', s['price']) if status else s['price'])
    v['expired_time'] = max(s['expired_time'], 0)
    return v


def get_slots(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    out = [slot_view(s) for s in slots(h.state).values() if s['mid'] == me]
    out += [slot_view(s, 'need_payment') for s in slots(h.state).values()
            if s.get('assignee') == me and s['slot_status'] == 'wait_pay_buyer']
    return {'ret': 0, 'slots': out}


def create_slot(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    mine = [s for s in slots(h.state).values() if s['mid'] == me]
    if len(mine) >= DATA['slot_count']:
        return {'ret': 1001, 'msg': 'P盘数量已达上限',
                'buymore_prompt': '每个P云账户最多创建%d个P盘，您已达到上限。要购买更多P盘吗？' % DATA['slot_count']}
    sid = secrets.token_hex(8)
    slots(h.state)[sid] = {'slot_id': sid, 'slot_size': DATA['slot_size'], 'file_size': 0,
                           'slot_title': 'P盘%d' % (len(mine) + 1), 'slot_status': 'normal',
                           'slot_type': 'normal', 'expired_time': DATA['slot_days'] * 86400,
                           'create_time': now(), 'price': 0, 'mid': me}
    return {'ret': 0, 'slot_id': sid}


def del_slot(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    s, err = own_slot(h, me, param(h).get('slot_id'))
    if err:
        return err
    for fid in [f for f, v in files(h.state).items() if v['slot_id'] == s['slot_id']]:
        del files(h.state)[fid]
        BLOBS.pop(fid, None)
    del slots(h.state)[s['slot_id']]
    return {'ret': 0}


def rename_slot(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    p = param(h)
    s, err = own_slot(h, me, p.get('slot_id'))
    if err:
        return err
    name = urllib.parse.unquote_plus(p.get('new_name', '')).strip()
    if not name:
        return {'ret': 3, 'msg': '名称不能为空'}
    s['slot_title'] = name
    return {'ret': 0}


def refuse_assign(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    s = slots(h.state).get(param(h).get('slot_id'))
    if s is None or s.get('assignee') != me or s['slot_status'] != 'wait_pay_buyer':
        return {'ret': 2, 'msg': '没有待接收的P盘'}
    s['slot_status'] = 'refused'
    del s['assignee']
    return {'ret': 0}


# -- ppan_slot.py: files ----------------------------------------------------------------------
def get_slotfiles(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    sid = h.headers.get('ppan_slot_id', '')
    s = slots(h.state).get(sid)
    if s is None or me not in (s['mid'], s.get('assignee')):
        return {'ret': 2, 'msg': '没有该P盘'}
    fl = sorted((f for f in files(h.state).values() if f['slot_id'] == sid), key=lambda f: f['create_time'])
    return {'ret': 0, 'slot_id': sid, 'files': [file_view(h, f) for f in fl]}


def new_file(slot, name, transfer, **kw):
    fid = secrets.token_hex(8)
    f = {'file_id': fid, 'slot_id': slot['slot_id'], 'file_name': name, 'file_size': 0,
         'file_type': LETTER.get(category(name), 'other'), 'existence': 'newfile', 'transfer_type': transfer,
         'local_path': '', 'oss_upload_path': '', 'oss_bucketname': '', 'file_md5': '', 'create_time': now()}
    f.update(kw)
    return f


def request_upload(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    p = param(h)
    s, err = own_slot(h, me, p.get('slot_id'), True)
    if err:
        return err
    size = int(p.get('file_size') or 0)
    if size <= 0 or not p.get('file_name'):
        return {'ret': 3, 'msg': '文件为空'}
    if used(h.state, s['slot_id']) + size > s['slot_size']:
        return {'ret': 6, 'msg': 'P盘空间不足'}
    f = new_file(s, p['file_name'], 'ugc', file_size=size, local_path=p.get('local_path', ''),
                 file_md5=p.get('file_md5', ''), oss_bucketname=BUCKET)
    f['oss_upload_path'] = 'ppan/%s/%s' % (s['slot_id'], f['file_id'])
    files(h.state)[f['file_id']] = f
    return {'ret': 0, 'file_id': f['file_id']}


def upload_file(h, me, fid):
    """The caller's upload that waits for its object, in a usable slot: (file, None) or (None, error)."""
    f = files(h.state).get(fid)
    if f is None or f['transfer_type'] != 'ugc' or f['existence'] == 'done':
        return None, {'ret': 2, 'msg': '没有该上传'}
    s, err = own_slot(h, me, f['slot_id'], True)
    return (None, err) if err else (f, None)


def get_upload_token(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    f, err = upload_file(h, me, param(h).get('file_id'))
    if err:
        return err
    return {'ret': 0, 'token': {'Credentials': sts_token(BUCKET, f['oss_upload_path'])}}


def complete_upload(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    f, err = upload_file(h, me, param(h).get('file_id'))
    if err:
        return err
    try:
        with urllib.request.urlopen(oss_url(f), timeout=10) as r:
            body = r.read()
    except OSError:
        return {'ret': 3, 'msg': '文件没有上传'}
    if len(body) != f['file_size'] or (f['file_md5'] and hashlib.md5(body).hexdigest() != f['file_md5'].lower()):
        return {'ret': 4, 'msg': '上传的文件不完整'}
    f['existence'] = 'done'
    slots(h.state)[f['slot_id']]['file_size'] = used(h.state, f['slot_id'])
    return {'ret': 0}


def del_slot_file(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    f = files(h.state).get(param(h).get('file_id'))
    if f is None or slots(h.state)[f['slot_id']]['mid'] != me:
        return {'ret': 2, 'msg': '没有该文件'}
    if f['existence'] == 'downloading':
        return {'ret': 3, 'msg': '离线下载中，不能删除'}
    del files(h.state)[f['file_id']]
    BLOBS.pop(f['file_id'], None)
    slots(h.state)[f['slot_id']]['file_size'] = used(h.state, f['slot_id'])
    return {'ret': 0}


def request_download(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    p = param(h)
    f = files(h.state).get(p.get('file_id') or '')
    s, err = own_slot(h, me, f['slot_id'] if f else p.get('slot_id'), True)
    if err:
        return err
    url = p.get('download_url', '') or (f or {}).get('url', '')
    if urllib.parse.urlsplit(url).scheme not in ('http', 'https', 'ftp'):
        return {'ret': 3, 'msg': '网址错误'}
    if f is None:
        name = p.get('file_name') or os.path.basename(urllib.parse.urlsplit(url).path) or 'index.html'
        f = new_file(s, urllib.parse.unquote(name), 'http', url=url)
        files(h.state)[f['file_id']] = f
    elif f['existence'] == 'downloading':
        return {'ret': 7, 'msg': '任务已在下载中'}
    f.update(existence='downloading', file_size=0, current_size=0, error='')
    threading.Thread(target=fetch, args=(h.state, f, me), daemon=True).start()
    return {'ret': 0, 'file_id': f['file_id']}


def fetch(state, f, me):
    """The offline download itself: reads the URL, keeps the bytes, marks the file done or error."""
    body, err = b'', ''
    try:
        with urllib.request.urlopen(f['url'], timeout=30) as r:
            total = int(r.headers.get('Content-Length') or 0)
            with state.lock:
                f['total_size'] = total
            while True:
                chunk = r.read(65536)
                if not chunk:
                    break
                body += chunk
                with state.lock:
                    f['current_size'] = len(body)
    except Exception as e:
        err = '下载失败：%s' % e
    with state.lock:
        s = slots(state).get(f['slot_id'])
        if s is None or f['file_id'] not in files(state):
            return
        if not err and used(state, s['slot_id']) + len(body) > s['slot_size']:
            err = 'P盘空间不足'
        if err:
            f.update(existence='error', error=err)
        else:
            BLOBS[f['file_id']] = body
            f.update(existence='done', file_size=len(body), total_size=len(body), current_size=len(body))
            s['file_size'] = used(state, s['slot_id'])
            push(state, me, exec='REFLUSH_SLOTS')
            push(state, me, exec='REFLUSH_SLOTFILE', slot_id=s['slot_id'])
        state.save()


def get_download_taskinfo(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    out = []
    for fid in param(h).get('task_list') or []:
        f = files(h.state).get(fid)
        if f is None or f['transfer_type'] != 'http' or slots(h.state)[f['slot_id']]['mid'] != me:
            continue
        status = {'done': 'done', 'error': 'error'}.get(f['existence'], 'downloading')
        out.append({'file_id': fid, 'total_size': f.get('total_size', 0), 'status': status,
                    'current_size': f.get('current_size', 0)})
    return {'ret': 0, 'task_list': out, 'delay_query': 3}


def download(h, q, data):
    body = BLOBS.get(q.get('fid', ''))
    if body is None:
        return {'ret': 2, 'msg': '没有该文件'}
    return body, 'application/octet-stream'


# -- ppan_file.py -----------------------------------------------------------------------------
def get_info_by_fid(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    f = files(h.state).get(param(h).get('fid'))
    s = slots(h.state).get(f['slot_id']) if f else None
    if f is None or me not in (s['mid'], s.get('assignee')) or f['existence'] != 'done':
        return {'ret': 3, 'msg': '文件不存在或尚未完成'}
    url = file_view(h, f)['download_url']
    desc = '离线下载自 %s' % f['url'] if f['transfer_type'] == 'http' else '上传于 %s' % f['create_time']
    return {'ret': 0, 'data': {
        'info_title': '文件说明', 'price': '免费', 'page_title': f['file_name'], 'description': desc,
        'download_url': url, 'image_preview': url if f['file_type'] == 'I' else '',
        'file_info': {'file_name': f['file_name'], 'file_size': f['file_size'], 'file_type': f['file_type'],
                      'snapshot_status': 'done', 'snapshot_list': [],
                      'encode_status': f.get('encode_status', 'origal'),
                      'cdn_remain': int(f['play_until'] - time.time()) if f.get('play_until', 0) > time.time() else -1,
                      'cdn_url': url}}}


# -- ppan_alipay.py: info ---------------------------------------------------------------------
def get_info_assign(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    s, err = own_slot(h, me, param(h).get('slot_id'), True)
    if err:
        return dict(err, ret=1001)
    return {'ret': 0, 'data': {'type': 'new', 'tax': PRICES['assign_tax'], 'assignee': ''}}


def get_info_renewal(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    s, err = own_slot(h, me, param(h).get('slot_id'))
    if err:
        return err
    return {'ret': 0, 'data': {'renewal': PRICES['renewal']}}


def get_info_recharge(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    u = users(h)[me]
    return {'ret': 0, 'data': {'recharge': PRICES['recharge']},
            'user_info': {'mobile_number': u.get('mobile', ''), 'account': u.get('account', ''), 'money': u['money']}}


# -- ppan_market.py ---------------------------------------------------------------------------
def requirements(h):
    return ppan(h.state).setdefault('requirements', {})


def mine_view(r):
    return {'file_count': r['file_count'], 'price': r['price'], 'slot_size': r['slot_size'],
            'status': 1 if r['public'] else 0, 'file_type': json.dumps(r['file_type']), 'desc': r['desc']}


def get_requirement_mine(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    r = requirements(h).get(me)
    if r is None:
        return {'ret': 1001, 'msg': '尚未设置需求', 'template': DATA['template']}
    return {'ret': 0, 'template': DATA['template'], 'mine': mine_view(r)}


def update_requirement_mine(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    p, t = param(h), DATA['template']
    types = p.get('file_type') or []
    if not 1 <= len(types) <= 3 or any(x not in t['file_type'] for x in types):
        return {'ret': 2, 'msg': '请选择1到3种文件类型'}
    for k in ('file_count', 'slot_size', 'price'):
        if p.get(k) not in t[k]:
            return {'ret': 3, 'msg': '需求选项无效'}
    desc = urllib.parse.unquote_plus(p.get('desc', '')).strip()
    if not desc:
        return {'ret': 4, 'msg': '需求描述不能为空'}
    requirements(h)[me] = {'file_type': types, 'file_count': p['file_count'], 'slot_size': p['slot_size'],
                           'price': p['price'], 'public': bool(p.get('public')), 'desc': desc, 'time': time.time()}
    return {'ret': 0}


def get_requirement_list(h, q, data):
    me = session(h, q)
    if me is None:
        return REFUSED
    page = int(q.get('page') or 0)
    rs = sorted(((k, r) for k, r in requirements(h).items() if r['public']), key=lambda x: x[1]['time'],
                reverse=True)[page * 10:page * 10 + 10]
    out = []
    for k, r in rs:
        v = mine_view(r)
        del v['status']
        v.update(account=users(h)[k].get('account', ''), money='¥%.2f' % (DATA['template']['price'][r['price']] / 100),
                 volume='%d个P盘' % sum(1 for s in slots(h.state).values() if s['mid'] == k))
        out.append(v)
    return {'ret': 0, 'template': DATA['template'], 'list': out}


def matches(h, s, r):
    t = DATA['template']
    fl = [f for f in files(h.state).values() if f['slot_id'] == s['slot_id'] and f['existence'] == 'done']
    cats = {t['file_type'][x][0] for x in r['file_type']}
    return (len(fl) >= t['file_count'][r['file_count']][0] and s['slot_size'] >= t['slot_size'][r['slot_size']][0] << 30
            and any(category(f['file_name']) in cats for f in fl))


def get_slot_matched(h, q, data):
    """The caller's usable slots that meet some other account's public requirement."""
    me = session(h, q)
    if me is None:
        return REFUSED
    rs = [r for k, r in requirements(h).items() if k != me and r['public']]
    return {'ret': 0, 'slots': [slot_view(s) for s in slots(h.state).values()
                                if s['mid'] == me and s['slot_status'] == 'normal' and s['expired_time'] > 0
                                and any(matches(h, s, r) for r in rs)]}


# -- test hooks -------------------------------------------------------------------------------
def test_sms(h, q, data):
    return {'ret': 0, 'sms': ppan(h.state).get('sms', {}).get(q.get('number', ''), [])}


ROUTES = {
    'ppan_login.py/request_code': request_code,
    'ppan_login.py/login': login,
    'ppan_slot.py/get_slots': get_slots,
    'ppan_slot.py/create_slot': create_slot,
    'ppan_slot.py/del_slot': del_slot,
    'ppan_slot.py/rename_slot': rename_slot,
    'ppan_slot.py/refuse_assign': refuse_assign,
    'ppan_slot.py/get_slotfiles': get_slotfiles,
    'ppan_slot.py/request_upload': request_upload,
    'ppan_slot.py/get_upload_token': get_upload_token,
    'ppan_slot.py/complete_upload': complete_upload,
    'ppan_slot.py/del_slot_file': del_slot_file,
    'ppan_slot.py/request_download': request_download,
    'ppan_slot.py/get_download_taskinfo': get_download_taskinfo,
    'ppan_file.py/download': download,
    'ppan_file.py/get_info_by_fid': get_info_by_fid,
    'ppan_alipay.py/get_info_assign': get_info_assign,
    'ppan_alipay.py/get_info_renewal': get_info_renewal,
    'ppan_alipay.py/get_info_recharge': get_info_recharge,
    'ppan_market.py/get_requirement_mine': get_requirement_mine,
    'ppan_market.py/update_requirement_mine': update_requirement_mine,
    'ppan_market.py/get_requirement_list': get_requirement_list,
    'ppan_market.py/get_slot_matched': get_slot_matched,
    'test/ppan_sms': test_sms,
}
