#!/usr/bin/env python3
"""Stand-in for the scoreboard site that the app talks to (contract: shared/site.md).

One HTTP server on 127.0.0.1:PORT answering every host the app names; the app reaches it through
the JVM's http.proxyHost/http.proxyPort, so requests arrive in absolute form and are dispatched by
path; query values are URL-decoded, as the site's scripts receive them. The catalogue and the
newest app version come from site.json beside this file; users and records live in memory for the
life of the process; Mii and flag files are served from files/; crash reports are appended to
crash.log beside this file.

    python3 stubs/site.py PORT
"""
import datetime
import email.parser
import email.policy
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, unquote_plus

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')
CRASH_LOG = os.path.join(HERE, 'crash.log')
with open(os.path.join(HERE, 'site.json')) as f:
    DATA = json.load(f)

users = {}      # id -> dict(login, password, email, fullname, country, birthday, token)
records = {}    # (user id, record id) -> dict(category, value)
lock = threading.Lock()


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d_%H:%M:%S')


def catalogue(mode):
    """Rows of a table as (change time, fields), in a stable order."""
    subs = DATA['subcategories']
    if mode == 'consoles':
        return [(c['changed'], [c['id'], c['name'], c['symbol']]) for c in DATA['consoles']]
    if mode == 'games':
        return [(g['changed'], [g['id'], g['console'], g['name']]) for g in DATA['games']]
    if mode == 'categories':
        rows = [(s['changed'], [s['game'], s['category'], s['id']]) for s in subs]
        return rows + [(r['changed'], [0, r['category'], r['subcategory']]) for r in DATA['removed_categories']]
    if mode == 'subcategories':
        return [(s['changed'], [s['id'], s['game'], s['category'], s['name'], s['type']]) for s in subs]
    return None


def latest(*modes):
    return max(changed for m in modes for changed, _ in catalogue(m))


def csv(q):
    rows = catalogue(q.get('mode'))
    if rows is None:
        return 'error'
    last = q.get('last', '0')
    changed = [fields for when, fields in rows if last == '0' or when > last]
    if 'start' not in q:
        return '%d<br>' % len(changed)
    start, limit = int(q['start']), int(q.get('limit', len(changed)))
    page = changed[start:start + limit]
    return '<br>'.join([str(start)] + ['##'.join(str(v) for v in row) for row in page])


def subcategory_type(category):
    for s in DATA['subcategories']:
        if s['id'] == category:
            return s['type']
    return 0


def stats(user_id):
    """Points and medals of every user, computed now from the records held."""
    points = {u: 0 for u in users}
    medals = {u: [0, 0, 0] for u in users}
    best = {}   # category -> user -> best value
    for (user, _), r in records.items():
        higher_first = subcategory_type(r['category']) % 2 == 1
        mine = best.setdefault(r['category'], {})
        if user not in mine or (r['value'] > mine[user] if higher_first else r['value'] < mine[user]):
            mine[user] = r['value']
    for category, values in best.items():
        ranked = sorted(values, key=values.get, reverse=subcategory_type(category) % 2 == 1)
        for place, user in enumerate(ranked, 1):
            points[user] += len(ranked) - place + 1
            if place <= 3:
                medals[user][place - 1] += 1
    me = user_id
    points_rank = 1 + sum(1 for u in users if points[u] > points[me])
    medals_rank = 1 + sum(1 for u in users if medals[u] > medals[me])
    g, s, b = medals[me]
    return '##'.join(str(v) for v in (points_rank, points[me], medals_rank, g, s, b, g + s + b, me))


def find_user(field, value):
    return next((i for i, u in users.items() if u[field] == value), None)


def get(path, q, raw_query):
    if path == '/modules/android/timestamp.php':
        return '<br>'.join([now(), latest('consoles'), latest('games'), latest('categories', 'subcategories')])
    if path == '/csv.php':
        return csv(q)
    if path == '/modules/android/check.php':
        login = q.get('user_login', '')
        if find_user('login', login) is not None:
            return login + '##login'
        if find_user('email', q.get('user_email', '')) is not None:
            return login + '##email'
        return login + '##ok'
    if path == '/modules/android/register.php':
        fields = ['user_login', 'user_password', 'user_email', 'user_fullname', 'user_country', 'user_birthday']
        if any(not q.get(f) for f in fields) or find_user('login', q['user_login']) is not None \
                or find_user('email', q['user_email']) is not None:
            return 'error'
        users[len(users) + 1] = dict(login=q['user_login'], password=q['user_password'], email=q['user_email'],
                                     fullname=q['user_fullname'], country=q['user_country'],
                                     birthday=q['user_birthday'], token=secrets.token_hex(8))
        return 'ok'
    if path == '/modules/android/login.php':
        i = find_user('login', q.get('user_login'))
        if i is None or users[i]['password'] != q.get('user_password'):
            return 'error'
        u = users[i]
        return '##'.join([str(i), u['login'], u['email'], u['country'], '1', u['token']])
    if path == '/modules/android/stats.php':
        try:
            user_id = int(q.get('user_id', ''))
        except ValueError:
            return 'error'
        return stats(user_id) if user_id in users else 'error'
    if path == '/modules/android/crash.php':
        stack = unquote_plus(raw_query.partition('stack=')[2])
        with open(CRASH_LOG, 'a') as log:
            log.write('%s version=%s user=%s stack=%s\n' % (now(), q.get('version', ''), q.get('user', ''), stack))
        return 'ok'
    if path == '/modules/android/update.php':
        return '%d##%s##%s' % (DATA['version']['code'], DATA['version']['name'], now())
    return None


def post_record(content_type, body):
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b'Content-Type: ' + content_type.encode() + b'\r\n\r\n' + body)
    if not message.is_multipart():
        return 'error'
    fields, picture = {}, None
    for part in message.iter_parts():
        name = part.get_param('name', header='content-disposition')
        if name == 'picture' and part.get_filename():
            picture = part.get_payload(decode=True)
        elif name:
            fields[name] = part.get_payload(decode=True).decode().strip()
    try:
        record_id, user_id, category, value = (int(fields[f]) for f in
                                                ('record_id', 'user_id', 'category_id', 'record_value'))
    except (KeyError, ValueError):
        return 'error'
    if not picture or user_id not in users:
        return 'error'
    records[(user_id, record_id)] = dict(category=category, value=value)
    return 'ok'


class Handler(BaseHTTPRequestHandler):

    def split(self):
        target = self.path
        if '://' in target:
            target = '/' + target.split('://', 1)[1].partition('/')[2]
        path, _, query = target.partition('?')
        params = {k: unquote_plus(v) for k, v in (p.partition('=')[::2] for p in query.split('&') if p)}
        return unquote(path), params, query

    def answer(self, code, body, content_type='text/html'):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path, q, raw = self.split()
        if path.startswith('/miis/') or path.startswith('/images/flags/'):
            file = os.path.normpath(os.path.join(FILES, path.lstrip('/')))
            if file.startswith(FILES) and os.path.isfile(file):
                with open(file, 'rb') as f:
                    return self.answer(200, f.read(), 'image/jpeg' if file.endswith('.jpg') else 'image/gif')
            return self.answer(404, b'not found')
        with lock:
            text = get(path, q, raw)
        self.answer(404, b'not found') if text is None else self.answer(200, text.encode())

    def do_POST(self):
        path, _, _ = self.split()
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if path != '/modules/android/record.php':
            return self.answer(404, b'not found')
        with lock:
            text = post_record(self.headers.get('Content-Type', ''), body)
        self.answer(200, text.encode())

    def log_message(self, fmt, *args):
        sys.stderr.write('site: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('site stand-in on port', server.server_port, flush=True)
    server.serve_forever()
