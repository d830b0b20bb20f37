#!/usr/bin/env python3
"""Stand-in for the object store (Aliyun OSS) the app's OSS SDK uploads to (the real one can't be
had): path-style http://IP:port/<bucket>/<key>, Python 3 standard library.

PUT stores an object when the request is signed (OSS header signature, "OSS <id>:<sig>") with
temporary credentials from sts_token(), for the bucket and key they were issued for, before they
expire; anything else is refused with an OSS error (403). Multipart uploads (the SDK's resumable
upload: POST ?uploads, PUT ?partNumber&uploadId, POST ?uploadId) are signed the same way. GET and
HEAD read an object (buckets are public-read). Objects are kept in memory.

The API stand-in issues the credentials (its token URLs call sts_token); both sides share KEY.

Usage: oss_server.py [--port N] [--key K]   (--port 0 picks a free port; the port is printed as
"PORT <n>" on the first line of standard output)
"""
import argparse
import base64
import calendar
import hashlib
import hmac
import json
import re
import secrets
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

KEY = 'psou-oss-stand-in'
SUBRESOURCES = ('partNumber', 'uploadId', 'uploads')


def _mac(key, text):
    return hmac.new(key.encode(), text.encode(), hashlib.sha1).hexdigest()


def sts_token(bucket, key, seconds=900, secret=KEY):
    """Temporary credentials that allow one PUT of bucket/key, in the form STS hands them out."""
    exp = time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(time.time() + seconds))
    policy = base64.urlsafe_b64encode(json.dumps([bucket, key, exp]).encode()).decode()
    ak = 'STS.' + secrets.token_hex(8)
    return {'AccessKeyId': ak, 'AccessKeySecret': _mac(secret, ak),
            'SecurityToken': policy + '.' + _mac(secret, policy), 'Expiration': exp}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    objects = {}    # (bucket, key) -> (bytes, content type)
    uploads = {}    # upload id -> {'target': (bucket, key), 'type': content type, 'parts': {n: bytes}}
    lock = threading.Lock()
    secret = KEY

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body=b'', ctype='application/xml', extra=None):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.send_header('x-oss-request-id', secrets.token_hex(12))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def error(self, status, code, msg):
        self.send(status, ('<?xml version="1.0" encoding="UTF-8"?><Error><Code>%s</Code><Message>%s'
                           '</Message><RequestId>0</RequestId></Error>' % (code, msg)).encode())

    def target(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        bucket, _, key = path.lstrip('/').partition('/')
        return bucket, key

    def query(self):
        return {k: v[0] for k, v in urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query,
                                                          keep_blank_values=True).items()}

    def refusal(self, bucket, key):
        """Why the PUT's signature and token do not allow it, or None."""
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('OSS ') or ':' not in auth:
            return 'AccessDenied', 'Anonymous user has no right to access this bucket.'
        ak, sig = auth[4:].split(':', 1)
        policy, _, mac = self.headers.get('x-oss-security-token', '').rpartition('.')
        if not policy or not hmac.compare_digest(mac, _mac(self.secret, policy)):
            return 'InvalidSecurityToken', 'The security token you provided is invalid.'
        tb, tk, exp = json.loads(base64.urlsafe_b64decode(policy))
        if calendar.timegm(time.strptime(exp, '%Y-%m-%dT%H:%M:%SZ')) < time.time():
            return 'SecurityTokenExpired', 'The security token you provided has expired.'
        if (tb, tk) != (bucket, key):
            return 'AccessDenied', 'The security token does not allow this object.'
        oss = ''.join('%s:%s\n' % (k, v.strip()) for k, v in
                      sorted((k.lower(), v) for k, v in self.headers.items() if k.lower().startswith('x-oss-')))
        q = self.query()
        sub = '&'.join(k + ('=' + q[k] if q[k] else '') for k in sorted(q) if k in SUBRESOURCES)
        text = '\n'.join([self.command, self.headers.get('Content-MD5', ''), self.headers.get('Content-Type', ''),
                          self.headers.get('Date', ''), oss + '/%s/%s' % (bucket, key) + ('?' + sub if sub else '')])
        want = base64.b64encode(hmac.new(_mac(self.secret, ak).encode(), text.encode(), hashlib.sha1).digest())
        if not hmac.compare_digest(sig.encode(), want):
            return 'SignatureDoesNotMatch', 'The request signature we calculated does not match.'
        return None

    def do_PUT(self):
        bucket, key = self.target()
        data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if not bucket or not key:
            return self.error(400, 'InvalidObjectName', 'The object name is not valid.')
        why = self.refusal(bucket, key)
        if why:
            return self.error(403, *why)
        md5 = self.headers.get('Content-MD5')
        if md5 and md5 != base64.b64encode(hashlib.md5(data).digest()).decode():
            return self.error(400, 'InvalidDigest', 'The Content-MD5 you specified is not valid.')
        q = self.query()
        with self.lock:
            if 'uploadId' in q:
                up = self.uploads.get(q['uploadId'])
                if up is None or up['target'] != (bucket, key):
                    return self.error(404, 'NoSuchUpload', 'The specified upload does not exist.')
                up['parts'][int(q.get('partNumber') or 0)] = data
            else:
                self.objects[(bucket, key)] = (data, self.headers.get('Content-Type', 'application/octet-stream'))
        self.send(200, extra={'ETag': '"%s"' % hashlib.md5(data).hexdigest().upper()})

    def do_POST(self):
        bucket, key = self.target()
        data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        why = self.refusal(bucket, key) if bucket and key else ('InvalidObjectName', 'The object name is not valid.')
        if why:
            return self.error(403, *why)
        q, head = self.query(), '<?xml version="1.0" encoding="UTF-8"?>'
        with self.lock:
            if 'uploads' in q:
                uid = secrets.token_hex(16).upper()
                self.uploads[uid] = {'target': (bucket, key), 'parts': {},
                                     'type': self.headers.get('Content-Type') or 'application/octet-stream'}
                return self.send(200, ('%s<InitiateMultipartUploadResult><Bucket>%s</Bucket><Key>%s</Key><UploadId>%s'
                                       '</UploadId></InitiateMultipartUploadResult>' % (head, bucket, key, uid)).encode())
            up = self.uploads.get(q.get('uploadId'))
            nums = [int(n) for n in re.findall(r'<PartNumber>(\d+)</PartNumber>', data.decode('utf-8', 'replace'))]
            if up is None or up['target'] != (bucket, key) or not nums or any(n not in up['parts'] for n in nums):
                return self.error(400, 'InvalidPart', 'One or more of the specified parts could not be found.')
            body = b''.join(up['parts'][n] for n in nums)
            self.objects[(bucket, key)] = (body, up['type'])
            del self.uploads[q['uploadId']]
        etag = '"%s"' % hashlib.md5(body).hexdigest().upper()
        self.send(200, ('%s<CompleteMultipartUploadResult><Bucket>%s</Bucket><Key>%s</Key><ETag>%s</ETag>'
                        '</CompleteMultipartUploadResult>' % (head, bucket, key, etag)).encode())

    def do_GET(self):
        with self.lock:
            obj = self.objects.get(self.target())
        if obj is None:
            return self.error(404, 'NoSuchKey', 'The specified key does not exist.')
        self.send(200, obj[0], obj[1], {'ETag': '"%s"' % hashlib.md5(obj[0]).hexdigest().upper()})

    do_HEAD = do_GET


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8862)
    ap.add_argument('--key', default=KEY)
    args = ap.parse_args()
    Handler.secret = args.key
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
