"""Stand-in for the PSOU server's search endpoints (compound.py, magnet.py), loaded by
psou_server.py. It searches the magnets and web pages of search_data.json for the query the app
sends: a JSON list of compounds {tag, list:[words]}; an item matches when each compound has a word
in its title (or a web page's description), case ignored. Results come a page at a time in the
sort order asked for, tagged with the caller's sid. Compounds of more than one word that searches
carry are kept and offered as suggestions, with the ones in the data file.
"""
import html
import json
import os
import time
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'search_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)

PAGE = 5
DAY = 86400
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}


def created(item):
    return time.time() - item['days_ago'] * DAY


def fmt(t):
    return time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(t))


# sort name -> (which items, order key)
SORTS = {
    'time_new_old': (lambda m: True, lambda m: -created(m)),
    'time_new_old_big2G': (lambda m: m['size'] > 2 * 1024 ** 3, lambda m: -created(m)),
    'size_small_big': (lambda m: True, lambda m: m['size']),
    'size_big_small': (lambda m: True, lambda m: -m['size']),
    'size_big_small_day7': (lambda m: created(m) > time.time() - 7 * DAY, lambda m: -m['size']),
}


def parse(h, q):
    """Returns (compounds as lists of lower-case words, page, error reply or None)."""
    if h.me(q) is None:
        return None, 0, NOT_LOGGED_IN
    try:
        query = json.loads(q.get('query', ''))
        words = [[w.lower() for w in [c.get('tag', '')] + c.get('list', []) if w] for c in query]
        page = int(q.get('page', '0'))
    except (ValueError, AttributeError, TypeError):
        return None, 0, {'ret': 2, 'msg': '搜索条件错误'}
    words = [c for c in words if c]
    if not words or page < 0 or not q.get('sid'):
        return None, 0, {'ret': 2, 'msg': '搜索条件错误'}
    if q.get('sort', 'time_new_old') not in SORTS:
        return None, 0, {'ret': 3, 'msg': '不支持的排序方式'}
    learned = h.state.extra.setdefault('search', {'compounds': []})['compounds']
    for c in words:
        s = '$'.join(dict.fromkeys(c))
        if '$' in s and s not in learned:
            learned.append(s)
    return words, page, None


def matches(words, text):
    text = text.lower()
    return all(any(w in text for w in c) for c in words)


def search_magnet(h, q, data):
    words, page, err = parse(h, q)
    if err:
        return err
    keep, key = SORTS[q.get('sort', 'time_new_old')]
    found = sorted((m for m in DATA['magnets'] if keep(m) and matches(words, m['title'])), key=key)
    return {'ret': 0, 'sid': q['sid'], 'list': [
        {'title': urllib.parse.quote(m['title']), 'size': m['size'], 'count': m['count'], 'ot': m['ot'],
         'btih': m['id'], 'create_time': fmt(created(m))} for m in found[page * PAGE:(page + 1) * PAGE]]}


def search_webpage(h, q, data):
    words, page, err = parse(h, q)
    if err:
        return err
    # Web pages have no size: every sort lists them newest first.
    found = sorted((w for w in DATA['webpages'] if matches(words, w['title'] + ' ' + w['desc'])),
                   key=lambda w: -created(w))
    return {'ret': 0, 'sid': q['sid'], 'list': [
        {'cid': w['cid'], 'title': urllib.parse.quote(w['title']), 'desc': urllib.parse.quote(w['desc']),
         'domain': w['domain'], 'create_time': fmt(created(w))} for w in found[page * PAGE:(page + 1) * PAGE]]}


def search_compounds(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    tag = q.get('tag', '').lower()
    if not tag:
        return {'ret': 2, 'msg': '缺少关键词'}
    page = int(q.get('page', '0') or 0)
    learned = h.state.extra.get('search', {}).get('compounds', [])
    found = [c for c in dict.fromkeys(DATA['compounds'] + learned) if tag in c.split('$')]
    return {'ret': 0, 'tag': q['tag'], 'list': [{'compounds': c} for c in found[page * 20:(page + 1) * 20]]}


def get_btih(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    m = next((m for m in DATA['magnets'] if m['id'] == q.get('code')), None)
    if m is None:
        return {'ret': 2, 'msg': '没有该资源'}
    return {'ret': 0, 'btih': m['btih'], 'source': m['source']}


def get_fanyi(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    if not q.get('title'):
        return {'ret': 2, 'msg': '没有要翻译的标题'}
    return {'ret': 0, 'url': '%s/magnet.py/fanyi?text=%s' % (h.base(), urllib.parse.quote(q['title']))}


def fanyi_page(h, q, data):
    """The translation page the browser opens: the title, and each word the glossary knows."""
    text = q.get('text', '')
    words = ' '.join(DATA['glossary'].get(w.lower(), w) for w in text.split())
    page = '<html><meta charset="utf-8"><body><p>%s</p><p>%s</p></body></html>' % (
        html.escape(text), html.escape(words))
    return page.encode('utf-8'), 'text/html; charset=utf-8'


ROUTES = {
    'compound.py/search_magnet_7_3': search_magnet,
    'compound.py/search_webpage_7_3': search_webpage,
    'compound.py/search_compunds_7_3': search_compounds,
    'magnet.py/get_btih_by_code': get_btih,
    'magnet.py/get_fanyi_via_google': get_fanyi,
    'magnet.py/fanyi': fanyi_page,
}
