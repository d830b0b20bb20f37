"""Stand-in routes for payments and the wallet (loaded by psou_server.py): certificate and P盘
orders (app_7_7.py/get_order_*, ppan_alipay.py/get_order_*), P盘 balance payments
(ppan_pay.py/pay_*), the wallet (money.py/*) and test-only controls (stub/*).

Billing stays in force: nothing here pays an order. Alipay's stand-in (stubs/java PayTask) never
pays; an order is paid only by a test's own call on stub/pay_order (the payment provider's notice).
P盘 accounts and wallets start with no money; red packets come only from a test's stub/give_package.

State: h.state.extra['pay'] = {'orders': {trade_no: {type, target, price, mid, paid, title}},
'purses': {purse_id: {mid, number, money, info, packages: {pid: {...}}}}, 'codes': {number: code}}.
A paid certificate: h.state.extra['certs'][mid][cert_id] = the epoch second it runs to (read by
psou_server.py's certificates()). P盘 slots and accounts (routes_ppan.py's) through the shared layout:
extra['ppan']['slots'][slot_id] = PPanSlot reply fields + 'mid', extra['ppan']['users'][mid] =
{'money': cents, 'account': ...}. Prices (cents) and durations (days): pay_data.json.
"""
import base64
import functools
import json
import os
import re
import secrets
import time
import urllib.parse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'pay_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)

NOT_LOGGED_IN = {'ret': 1001, 'msg': '请先登录'}
BAD_PARAM = {'ret': 1, 'msg': '参数错误'}


def pay(h):
    return h.state.extra.setdefault('pay', {'orders': {}, 'purses': {}, 'codes': {}})


def ppan(h):
    return h.state.extra.setdefault('ppan', {})


def ppan_user(h, mid):
    return ppan(h).setdefault('users', {}).setdefault(mid, {'money': 0})


def slots(h):
    return ppan(h).setdefault('slots', {})


def yuan(cents):
    return '￥%.2f' % (cents / 100)


def param(h, name):
    try:
        p = json.loads(h.headers.get(name) or '')
        return p if isinstance(p, dict) else None
    except ValueError:
        return None


# -- orders -----------------------------------------------------------------------------------
def order_data(h, trade_no, viewer):
    o = pay(h)['orders'][trade_no]
    info = 'out_trade_no=%s&total_amount=%.2f&subject=%s' % (trade_no, o['price'] / 100,
                                                             urllib.parse.quote(o['title']))
    return {'price': yuan(o['price']), 'title': o['title'], 'desc': o['title'],
            'money': yuan(ppan(h).get('users', {}).get(viewer, {}).get('money', 0)),
            'trade_no': trade_no, 'order_info': info}


def new_order(h, mid, typ, target, price, title):
    trade_no = time.strftime('%Y%m%d%H%M%S') + '%06d' % secrets.randbelow(10 ** 6)
    pay(h)['orders'][trade_no] = {'type': typ, 'target': target, 'price': price, 'mid': mid,
                                  'paid': False, 'title': title}
    return {'ret': 0, 'data': order_data(h, trade_no, mid)}


def settle(h, o):
    """Marks the order paid and gives what it bought."""
    o['paid'] = True
    t, g = o['type'], o['target']
    if t == 'certificate':
        certs = h.state.extra.setdefault('certs', {}).setdefault(o['mid'], {})
        certs[g] = int(max(certs.get(g, 0), time.time()) + DATA['certificates'][g][1] * 86400)
    elif t == 'recharge':
        ppan_user(h, o['mid'])['money'] += o['price']
    elif t == 'renewal':
        s = slots(h)[g['slot_id']]
        s['slot_status'] = 'normal'
        s['expired_time'] = max(s.get('expired_time', 0), 0) + g['days'] * 86400
    elif t == 'assign_tax':
        slots(h)[g['slot_id']].update(slot_status='wait_pay_buyer', assignee=g['assignee'],
                                      buyer_price=g['buyer_price'])
    elif t == 'calculate':
        # A transcode makes the file playable; a play is good for a day.
        f = ppan(h).setdefault('files', {})[g['fid']]
        if g['calculate_type'] == 'transcode':
            f['encode_status'] = 'done'
        elif g['calculate_type'] == 'play':
            f['play_until'] = time.time() + 86400
    elif t == 'assign_payment':
        s = slots(h)[g['slot_id']]
        ppan_user(h, s['mid'])['money'] += o['price']
        s.pop('assignee', None)
        s.update(mid=o['mid'], slot_status='normal')


def order_certificate(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    p = param(h, 'psou_param')
    if p is None:
        return BAD_PARAM
    cert = next((c for c in h.state.start['certificates'] if c['cert_id'] == p.get('cert_id')), None)
    if cert is None or cert['cert_id'] not in DATA['certificates']:
        return {'ret': 2, 'msg': '没有该功能'}
    return new_order(h, mid, 'certificate', cert['cert_id'], DATA['certificates'][cert['cert_id']][0],
                     '%s（%d天）' % (cert['name'], DATA['certificates'][cert['cert_id']][1]))


def order_by_tradeno(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    p = param(h, 'psou_param')
    o = pay(h)['orders'].get((p or {}).get('trade_no'))
    if o is None:
        return {'ret': 2, 'msg': '没有该订单'}
    if o['paid']:
        return {'ret': 3, 'msg': '订单已支付'}
    return {'ret': 0, 'data': order_data(h, p['trade_no'], mid)}


def my_slot(h, mid, p):
    s = slots(h).get((p or {}).get('slot_id'))
    return s if s is not None and s.get('mid') == mid else None


def order_ppan(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    kind = h.path.split('?')[0].rsplit('/get_order_', 1)[1]
    p = param(h, 'ppan_param')
    if p is None:
        return BAD_PARAM
    if kind == 'recharge':
        r = DATA['recharge'].get(str(p.get('recharge_id')))
        if r is None:
            return BAD_PARAM
        return new_order(h, mid, 'recharge', None, r[0], 'P盘充值' + r[2])
    if kind == 'file_calculate':
        price = DATA['calculate'].get(p.get('calculate_type'))
        if price is None or not p.get('fid'):
            return BAD_PARAM
        return new_order(h, mid, 'calculate', {'fid': p['fid'], 'calculate_type': p['calculate_type']},
                         price, '文件服务（%s）' % p['calculate_type'])
    if kind == 'assign_payment':
        s = slots(h).get(p.get('slot_id'))
        if s is None or s.get('assignee') != mid or s.get('slot_status') != 'wait_pay_buyer':
            return {'ret': 2, 'msg': '没有待付款的P盘'}
        return new_order(h, mid, 'assign_payment', {'slot_id': s['slot_id']}, s['buyer_price'],
                         'P盘过户付款')
    s = my_slot(h, mid, p)
    if s is None:
        return {'ret': 2, 'msg': '没有该P盘'}
    if kind == 'renewal':
        r = DATA['renewal'].get(str(p.get('renewal_id')))
        if r is None:
            return BAD_PARAM
        return new_order(h, mid, 'renewal', {'slot_id': s['slot_id'], 'days': r[1]}, r[0], 'P盘续费' + r[2])
    if kind == 'assign_tax':
        m = re.fullmatch(r'PSOUPPAN_6_2_BUYERPAY_00(\d)', str(p.get('buyer_pay')))
        if m is None or int(m.group(1)) >= len(DATA['buyer_pay']):
            return BAD_PARAM
        to = next((k for k, u in ppan(h).get('users', {}).items() if u.get('account') == p.get('assignee')), None)
        if to is None:
            return {'ret': 2001, 'msg': '对方不是P盘用户'}
        if to == mid:
            return {'ret': 2002, 'msg': '不能过户给自己'}
        return new_order(h, mid, 'assign_tax', {'slot_id': s['slot_id'], 'assignee': to,
                                                'buyer_price': DATA['buyer_pay'][int(m.group(1))]},
                         DATA['assign_tax'], 'P盘过户税')
    return {'ret': 404, 'msg': '未知订单'}


def pay_balance(h, q, data, typ):
    """ppan_pay.py/pay_*: pays the caller's own order of that type from the P盘 balance."""
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    p = param(h, 'ppan_param')
    o = pay(h)['orders'].get((p or {}).get('trade_no'))
    if o is None or o['mid'] != mid or o['type'] != typ:
        return {'ret': 2, 'msg': '没有该订单'}
    if o['paid']:
        return {'ret': 3, 'msg': '订单已支付'}
    u = ppan(h).get('users', {}).get(mid, {'money': 0})
    if u['money'] < o['price']:
        return {'ret': 1, 'msg': '余额不足'}
    u['money'] -= o['price']
    settle(h, o)
    return {'ret': 0, 'msg': '支付成功'}


# -- wallet (money.py) ------------------------------------------------------------------------
def my_purse(h, q):
    p = pay(h)['purses'].get(h.headers.get('purse_id') or '')
    return p if p is not None and p['mid'] == h.me(q) else None


def request_code(h, q, data):
    if h.me(q) is None:
        return NOT_LOGGED_IN
    if not re.fullmatch(r'1\d{10}', q.get('number', '')):
        return {'ret': 2, 'msg': '手机号码错误'}
    pay(h)['codes'][q['number']] = '%06d' % secrets.randbelow(10 ** 6)
    return {'ret': 0}


def create(h, q, data):
    mid = h.me(q)
    if mid is None:
        return NOT_LOGGED_IN
    number = q.get('number', '')
    if not q.get('code') or pay(h)['codes'].get(number) != q['code']:
        return {'ret': 3, 'msg': '验证码错误'}
    try:
        info = json.loads(base64.b64decode(h.headers.get('info') or ''))
    except ValueError:
        return {'ret': 4, 'msg': '缺少设备信息'}
    del pay(h)['codes'][number]
    purse_id = secrets.token_hex(16)
    pay(h)['purses'][purse_id] = {'mid': mid, 'number': number, 'money': 0, 'info': info, 'packages': {}}
    return {'ret': 0, 'purse': purse_id}


NO_PURSE = {'ret': 1, 'msg': '没有钱包'}


def get_my_money(h, q, data):
    p = my_purse(h, q)
    return NO_PURSE if p is None else {'ret': 0, 'money': p['money']}


def get_package(h, q, data):
    p = my_purse(h, q)
    if p is None:
        return NO_PURSE
    return {'ret': 0, 'packages': [dict(v, pid=k) for k, v in p['packages'].items()]}


def draw_package(h, q, data):
    p = my_purse(h, q)
    if p is None:
        return NO_PURSE
    pk = p['packages'].get(q.get('pid'))
    if pk is None or pk['status'] != 'sealed':
        return {'ret': 2, 'msg': '红包不可领取'}
    pk['status'] = 'got'
    p['money'] += pk['money']
    return {'ret': 0}


def withdraw(h, q, data):
    p = my_purse(h, q)
    if p is None:
        return NO_PURSE
    money = int(q['money']) if q.get('money', '').isdigit() else 0
    account = q.get('account', '')
    if money <= 0 or not 4 <= len(account) <= 30:
        return BAD_PARAM
    if money > p['money']:
        return {'ret': 1, 'msg': '余额不足'}
    p['money'] -= money
    p.setdefault('withdrawals', []).append({'money': money, 'account': account, 'time': time.time()})
    return {'ret': 0}


# -- test-only controls -----------------------------------------------------------------------
def stub_pay_order(h, q, data):
    """Test-only: the payment provider reports the order paid."""
    o = pay(h)['orders'].get(q.get('trade_no'))
    if o is None or o['paid']:
        return {'ret': 2, 'msg': '没有待付款的订单'}
    settle(h, o)
    return {'ret': 0}


def stub_purse_code(h, q, data):
    """Test-only: the SMS code last sent to the number (the phone's inbox)."""
    return {'ret': 0, 'code': pay(h)['codes'].get(q.get('number'), '')}


def stub_give_package(h, q, data):
    """Test-only: a sealed red packet of money cents in the wallet."""
    p = pay(h)['purses'].get(q.get('purse_id'))
    if p is None:
        return NO_PURSE
    pid = secrets.token_hex(8)
    p['packages'][pid] = {'title': q.get('title', '红包'), 'desc': '', 'money': int(q.get('money', 0)),
                          'icon': '', 'status': 'sealed'}
    return {'ret': 0, 'pid': pid}


def stub_ppan_slot(h, q, data):
    """Test-only: a P盘 account (mid, account) and its slot in the shared layout, as the app's
    P盘 requests make them. Other query fields go into the slot."""
    ppan_user(h, q['mid'])['account'] = q.get('account', q['mid'])
    s = {'slot_id': q['slot_id'], 'slot_title': 'P盘', 'slot_size': 1 << 30, 'file_size': 0,
         'slot_status': 'normal', 'slot_type': 'normal', 'expired_time': 0,
         'create_time': time.strftime('%Y-%m-%d %H:%M:%S'), 'price': 0}
    s.update({k: int(v) if k in ('expired_time', 'buyer_price') else v for k, v in q.items() if k != 'account'})
    slots(h)[q['slot_id']] = s
    return {'ret': 0}


def stub_pay_state(h, q, data):
    """Test-only: this area's state."""
    return {'ret': 0, 'pay': pay(h), 'ppan': ppan(h), 'certs': h.state.extra.get('certs', {})}


ROUTES = {
    'app_7_7.py/get_order_certificate_7_7': order_certificate,
    'app_7_7.py/get_order_by_tradeno_7_7': order_by_tradeno,
    'ppan_alipay.py/get_order_*': order_ppan,
    'ppan_pay.py/pay_calculate_trade': functools.partial(pay_balance, typ='calculate'),
    'ppan_pay.py/pay_renewal_trade': functools.partial(pay_balance, typ='renewal'),
    'ppan_pay.py/pay_assign_trade_tax': functools.partial(pay_balance, typ='assign_tax'),
    'ppan_pay.py/pay_assign_trade_payment': functools.partial(pay_balance, typ='assign_payment'),
    'money.py/request_code': request_code,
    'money.py/create': create,
    'money.py/get_my_money': get_my_money,
    'money.py/get_package': get_package,
    'money.py/draw_package': draw_package,
    'money.py/withdraw': withdraw,
    'stub/pay_order': stub_pay_order,
    'stub/purse_code': stub_purse_code,
    'stub/give_package': stub_give_package,
    'stub/ppan_slot': stub_ppan_slot,
    'stub/pay_state': stub_pay_state,
}
