"""Stand-in API routes for neighbours and follows (P网 list, neighbor.py/*), loaded by
psou_server.py. Neighbours are the other devices the server knows, grouped by whether they are on
the push link now; follows are created by neighbor.py/add and kept in the server's state."""

NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}


def friends(h):
    return h.state.extra.setdefault('neighbor', {'friends': {}})['friends']


def item(h, mid):
    info, d = h.user_info(mid), h.state.devices[mid]
    return {'mid': mid, 'nickname': info['nickname'], 'desc': info['desc'], 'avatar': info['avatar_url'],
            'location': '', 'brand': d.get('brand', ''), 'device_name': d.get('device_name', ''),
            'online': info['online']}


def get_neighbors(h, q, data):
    me = h.me(q)
    if me is None:
        return NOT_LOGGED_IN
    groups = {True: [], False: []}
    for mid in h.state.devices:
        if mid != me:
            groups[mid in h.state.pnet].append(item(h, mid))
    return {'ret': 0, 'groups': [{'name': name, 'list': groups[on]}
                                 for on, name in ((True, '在线'), (False, '离线')) if groups[on]]}


def add(h, q, data):
    me, mid = h.me(q), q.get('mid', '')
    if me is None:
        return NOT_LOGGED_IN
    if mid not in h.state.devices or mid == me:
        return {'ret': 2, 'msg': '没有该用户'}
    mine = friends(h).setdefault(me, [])
    if mid in mine:
        return {'ret': 3, 'msg': '已关注该设备'}
    mine.append(mid)
    return {'ret': 0}


def remove(h, q, data):
    me, mid = h.me(q), q.get('mid', '')
    if me is None:
        return NOT_LOGGED_IN
    mine = friends(h).get(me, [])
    if mid not in mine:
        return {'ret': 3, 'msg': '未关注该设备'}
    mine.remove(mid)
    return {'ret': 0}


def get_friends(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    return {'ret': 0, 'list': [item(h, mid) for mid in friends(h).get(q.get('mid', ''), [])]}


ROUTES = {
    'neighbor.py/get_7_1': get_neighbors,
    'neighbor.py/add': add,
    'neighbor.py/remove': remove,
    'neighbor.py/get_friends': get_friends,
}
