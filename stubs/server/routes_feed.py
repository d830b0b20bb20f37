"""Stand-in API routes for feeds, sharing a web page and the jobs the server hands out (loaded by
psou_server.py).

Shared pages, QR items, publish requests and job reports live in the server's state
(extra['feed']), created by requests (the QR publish adds QR items {qid, mid, nickname, title,
qrdata, qr_url, create_time} to extra['feed']['qr']). routes_feed.json beside this file holds the
start data: the feed categories, items shared by other users, and a page to share (/page/<name>).
get_web_info answers for a cid from the shares, that start data and the web pages of
search_data.json.
A publish request gets an object path in the object store (oss_server.py, at the address in the
PSOU_OSS environment variable, default http://127.0.0.1:8862) and a token URL that hands out
credentials for that one object; complete_upload reads the uploaded page back from the store for
its title and description. job.py/get hands a device its publish requests whose upload never
completed, as "dspider" jobs.
"""
import json
import os
import re
import secrets
import time
import urllib.parse
import urllib.request

from oss_server import sts_token

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'routes_feed.json'), encoding='utf-8') as f:
    START = json.load(f)
with open(os.path.join(HERE, 'search_data.json'), encoding='utf-8') as f:
    SEARCH_PAGES = json.load(f)['webpages']
PAGE = 5
BUCKET = 'psou-webpage'
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}
SPIDER_HEADER = {'User-Agent': 'Mozilla/5.0 (Linux; Android 9; PSOU) Mobile Safari/537.36',
                 'Accept': 'text/html,application/xhtml+xml', 'Accept-Language': 'zh-CN,zh;q=0.9'}


def feed(h):
    return h.state.extra.setdefault('feed', {'web': [], 'qr': [], 'publish': {}, 'done': []})


def page_of(items, q):
    items = sorted(items, key=lambda i: i['create_time'], reverse=True)
    n = int(q.get('page') or 0) * PAGE
    return items[n:n + PAGE]


def get_categories(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    return {'ret': 0, 'categories': START['categories']}


def get_share_feed(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    cat = q.get('category', '')
    items = [i for i in START['web'] + feed(h)['web'] if not cat or i['category'] == cat]
    return {'ret': 0, 'list': page_of(items, q)}


def get_user_feed(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    return {'ret': 0, 'list': page_of([i for i in feed(h)['web'] if i['mid'] == q.get('mid')], q)}


def get_qr_feed(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    mid = q.get('mid', '')
    return {'ret': 0, 'mid': mid, 'list': page_of([i for i in feed(h)['qr'] if not mid or i['mid'] == mid], q)}


def remover(kind, id_name):
    def remove(h, q, data):
        mid = h.me(q)
        if mid is None:
            return NOT_LOGGED_IN
        items = feed(h)[kind]
        item = next((i for i in items if i[id_name] == q.get(id_name)), None)
        if item is None:
            return {'ret': 2, 'msg': '没有该分享'}
        if item['mid'] != mid:
            return {'ret': 3, 'msg': '只能删除自己的分享'}
        items.remove(item)
        return {'ret': 0}
    return remove


def get_web_info(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    cid = q.get('cid')
    item = next((i for i in feed(h)['web'] + START['web'] if i['cid'] == cid), None)
    if item is None:
        w = next((w for w in SEARCH_PAGES if w['cid'] == cid), None)
        if w is None:
            return {'ret': 2, 'msg': '没有该分享'}
        when = time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(time.time() - w['days_ago'] * 86400))
        item = dict(w, create_time=when)
    return {'ret': 0, 'data': {k: item.get(k, '') for k in ('title', 'domain', 'url', 'desc', 'mid', 'nickname', 'create_time')}}


# -- sharing a web page -----------------------------------------------------------------------
def get_url(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    try:
        body = json.loads(data.decode('utf-8') or '{}')
    except ValueError:
        return {'ret': 2, 'msg': '请求格式错误'}
    extras = body.get('buddle', {})
    texts = [body.get('url', '')] + list(extras.values()) + body.get('list_clipdata', [])
    for t in texts:
        m = re.search(r'https?://[^\s<>"\']+', t)
        if m:
            return {'ret': 0, 'url': m.group(0), 'subject': extras.get('android.intent.extra.SUBJECT', '')}
    return {'ret': 1, 'url': next((t for t in texts if t), ''), 'msg': '没有找到网址'}


def request_publish(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    url = q.get('url', '')
    if not re.match(r'https?://[^/\s]+', url):
        return {'ret': 2, 'msg': '网址格式不正确'}
    cid = secrets.token_hex(8)
    p = {'cid': cid, 'mid': mid, 'url': url, 'path': 'webpage/%s/%s.html' % (mid, cid),
         'ticket': secrets.token_hex(8), 'uploaded': False, 'title': '', 'desc': ''}
    feed(h)['publish'][cid] = p
    return dict(publish_info(h, p), ret=0, cid=cid, header=SPIDER_HEADER)


def publish_info(h, p):
    return {'oss_bucket': BUCKET, 'oss_path': p['path'],
            'oss_token_url': '%s/feed_7_2.py/oss_token?cid=%s&ticket=%s' % (h.base(), p['cid'], p['ticket'])}


def oss_token(h, q, data):
    p = feed(h)['publish'].get(q.get('cid', ''))
    if p is None or p['ticket'] != q.get('ticket'):
        res = {'ret': 2, 'msg': '没有该发布请求'}
    else:
        res = {'ret': 0, 'token': {'Credentials': sts_token(BUCKET, p['path'])}}
    return json.dumps(res).encode(), 'application/json; charset=utf-8'


def complete_upload(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    p = feed(h)['publish'].get(q.get('cid', ''))
    if p is None or p['mid'] != mid:
        return {'ret': 2, 'msg': '没有该发布请求'}
    try:
        oss = os.environ.get('PSOU_OSS', 'http://127.0.0.1:8862')
        with urllib.request.urlopen('%s/%s/%s' % (oss, BUCKET, p['path']), timeout=10) as r:
            html = r.read().decode('utf-8', 'replace')
    except OSError:
        return {'ret': 3, 'msg': '网页没有上传'}
    title = re.search(r'<title[^>]*>(.*?)</title>', html, re.S | re.I)
    desc = re.search(r'<meta\s+name="description"\s+content="([^"]*)"', html, re.I)
    p.update(uploaded=True, title=title.group(1).strip() if title else p['url'],
             desc=desc.group(1) if desc else '')
    return {'ret': 0, 'data': {'title': p['title'], 'desc': p['desc']}}


def publish_web_feed(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    p = feed(h)['publish'].get(q.get('cid', ''))
    if p is None or p['mid'] != mid or not p['title']:
        return {'ret': 2, 'msg': '网页还没有上传'}
    del feed(h)['publish'][p['cid']]
    feed(h)['web'].append({'cid': p['cid'], 'mid': mid, 'nickname': h.user_info(mid)['nickname'],
                           'title': p['title'], 'url': p['url'], 'domain': urllib.parse.urlsplit(p['url']).netloc,
                           'desc': q.get('desc') or p['desc'], 'category': '',
                           'create_time': time.strftime('%Y-%m-%d %H:%M:%S')})
    return {'ret': 0}


def page(h, q, data):
    name = h.path.split('?')[0].rsplit('/', 1)[-1]
    if name not in START['pages']:
        return {'ret': 404, 'msg': '没有该网页'}
    return START['pages'][name].encode('utf-8'), 'text/html; charset=utf-8'


# -- jobs -------------------------------------------------------------------------------------
def get_jobs(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    jobs = [{'name': 'upload_webpage_feed_to_oss', 'type': 'dspider', 'delay': 0,
             'data': {'cid': p['cid'], 'url': p['url'], 'header': SPIDER_HEADER},
             'oss': publish_info(h, p)}
            for p in feed(h)['publish'].values() if p['mid'] == mid and not p['uploaded']]
    return {'ret': 0, 'jobs': {'list': jobs}}


def complete_job(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    try:
        result = json.loads(data.decode('utf-8'))
    except ValueError:
        result = {'ret': -1, 'msg': data.decode('utf-8', 'replace')}
    feed(h)['done'].append({'mid': mid, 'name': q.get('name', ''), 'result': result})
    p = feed(h)['publish'].get(result.get('cid', ''))
    if p is not None and p['mid'] == mid and result.get('ret') == 0:
        p['uploaded'] = True
    return {'ret': 0}


ROUTES = {
    'feed_7_2.py/get_categories': get_categories,
    'feed_7_2.py/get_share_feed': get_share_feed,
    'feed.py/get_user_feed': get_user_feed,
    'feed.py/get_qr_feed': get_qr_feed,
    'feed.py/remove_web_feed': remover('web', 'cid'),
    'feed.py/remove_qr_feed': remover('qr', 'qid'),
    'feed_7_2.py/get_web_info': get_web_info,
    'post/share.py/get_url': get_url,
    'feed_7_2.py/request_publish': request_publish,
    'feed_7_2.py/oss_token': oss_token,
    'feed_7_2.py/complete_upload': complete_upload,
    'feed_7_2.py/publish_web_feed': publish_web_feed,
    'page/*': page,
    'job.py/get': get_jobs,
    'post/job.py/complete': complete_job,
}
