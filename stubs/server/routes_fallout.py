"""Stand-in for the Fallout story server (fallout_db.py): the IDE uploads its items here, the
player downloads scenes and commits the steps marked "commit". Loaded by psou_server.py.

State (in h.state.extra['fallout'], created by requests): items per scenario and type, the commits
received, and each device's save (the progress blob handed back by commit_action).
"""
import base64
import email.parser
import gzip
import json
import time

TAGS = ['Fregment', 'Effective', 'Interactor', 'Action', 'Scene']
NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}


def state(h):
    return h.state.extra.setdefault('fallout', {'scenarios': {}, 'commits': [], 'saves': {}})


def form_field(h, data, name):
    """One text field of a multipart/form-data body."""
    msg = email.parser.BytesParser().parsebytes(
        b'Content-Type: ' + h.headers.get('Content-Type', '').encode() + b'\r\n\r\n' + data)
    for part in msg.get_payload() if msg.is_multipart() else []:
        if part.get_param('name', header='content-disposition') == name:
            return part.get_payload(decode=True).decode('utf-8')
    return None


def upload_data(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    if q.get('type') not in TAGS or not q.get('scenario'):
        return {'ret': 2, 'msg': '参数错误'}
    try:
        items = json.loads(gzip.decompress(base64.b64decode(form_field(h, data, 'psou_data'))))
    except (TypeError, ValueError, OSError):
        return {'ret': 3, 'msg': '数据错误'}
    store = state(h)['scenarios'].setdefault(q['scenario'], {t: {} for t in TAGS})[q['type']]
    for item in items:
        if isinstance(item, dict) and item.get('id'):
            store[item['id']] = item
    return {'ret': 0, 'count': len(items)}


def scene_data(scenario, sid):
    """The scene with everything it plays: actions, their interactors and effects (and the effects
    the interactors' entries name), and the effects' fragments."""
    out = {t: {} for t in TAGS}

    def take(tag, iid):
        item = scenario[tag].get(iid)
        if item is not None:
            out[tag][iid] = item
        return item or {}

    for seq in take('Scene', sid).get('data', []):
        for ie in take('Action', seq.get('aid', '')).get('data', []):
            take('Effective', ie.get('eid', ''))
            for ane in take('Interactor', ie.get('iid', '')).get('data', []):
                take('Effective', ane.get('eid', ''))
    for fe in list(out['Effective'].values()):
        for fid in fe.get('data', []):
            take('Fregment', fid)
    return {t: list(v.values()) for t, v in out.items()}


def get_scene_data_by_sid(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    for scenario in state(h)['scenarios'].values():
        if q.get('sid', '') in scenario['Scene']:
            return {'ret': 0, 'sid': q['sid'], 'data': scene_data(scenario, q['sid'])}
    return {'ret': 2, 'msg': '没有该场景'}


def get_scene_list_by_scenario(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    scenario = state(h)['scenarios'].get(q.get('scenario', ''))
    if scenario is None:
        return {'ret': 2, 'msg': '没有该剧本'}
    return {'ret': 0, 'sid': '', 'data': {t: list(scenario[t].values()) for t in TAGS}}


def commit_action(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    scenario = state(h)['scenarios'].get(q.get('scenario', ''), {})
    if q.get('action', '') not in scenario.get('Action', {}):
        return {'ret': 2, 'msg': '没有该动作'}
    st = state(h)
    st['commits'].append({'mid': mid, 'scenario': q['scenario'], 'scene': q.get('scene', ''),
                          'action': q['action'], 's': h.headers.get('s', ''),
                          'time': time.strftime('%Y-%m-%d %H:%M:%S')})
    save = json.loads(st['saves'].get(mid) or '{"actions": []}')
    save['actions'].append(q['action'])
    st['saves'][mid] = json.dumps(save)
    return {'ret': 0, 'data': st['saves'][mid]}


ROUTES = {
    'fallout_db.py/upload_data': upload_data,
    'fallout_db.py/get_scene_data_by_sid': get_scene_data_by_sid,
    'fallout_db.py/get_scene_list_by_scenario': get_scene_list_by_scenario,
    'fallout_db.py/commit_action': commit_action,
}
