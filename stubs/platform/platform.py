#!/usr/bin/env python3
"""Stand-in for the signage platform the app talks to (licence, packages, uploads, app update,
streaming), served over HTTPS on 127.0.0.1:443 for the names in stubs/hosts.

Its data folder (stubs/platform/data, or the first argument) holds:
  devices.txt          registered device IDs, one a line
  content/<id>/        the package content of a device (offline/index.html, js/signage_slider.js, ...)
  app-version.txt      the app version offered to the update check
  devices/<id>/        what a device sent: screenshot-*.jpg, system-status.txt, configuration.txt
  stream/<id>.jpg      the last streamed frame of a device
  cert.pem, key.pem, truststore.p12 (password changeit), made at the first start
Commands for a streaming device: POST /streaming/command?device_id=<id> with a JSON body such as
{"command": "download", "force": true}.
"""
import base64, datetime, hashlib, http.server, json, os, socket, ssl, struct, subprocess, sys, threading
import urllib.parse

DATA = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), 'data'))
NAMES = ['player.vendor.example', 'signage.example', 'signage-service.example', 'server.example']
SECRET = 'YOUR_SIGNAGE_SECRET'  # the secret the app's update check hashes with the date
streams = {}  # device id -> (socket, lock)


def path(*parts):
    return os.path.join(DATA, *parts)


def read(name, default=''):
    try:
        with open(path(name)) as f:
            return f.read().strip()
    except FileNotFoundError:
        return default


def content_folder(device):
    return path('content', os.path.basename(device))


def content_files(device):
    root = content_folder(device)
    for folder, _, files in sorted(os.walk(root)):
        for name in sorted(files):
            yield os.path.relpath(os.path.join(folder, name), root)


def content_hash(device):
    digest = hashlib.sha1()
    for name in content_files(device):
        digest.update(name.encode())
        with open(os.path.join(content_folder(device), name), 'rb') as f:
            digest.update(f.read())
    return digest.hexdigest()


def zip_password(device_id):
    # as the app's Config.getZipPassword: HashUtils.sha1 of the device ID, uppercase hex
    return hashlib.sha1(device_id.encode()).hexdigest().upper()


def make_certificate():
    if os.path.exists(path('truststore.p12')):
        return
    san = 'subjectAltName=' + ','.join('DNS:' + n for n in NAMES + ['localhost'])
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj',
                    '/CN=signage.example', '-addext', san, '-keyout', path('key.pem'), '-out', path('cert.pem')],
                   check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'platform', '-file', path('cert.pem'),
                    '-keystore', path('truststore.p12'), '-storetype', 'PKCS12', '-storepass', 'changeit'],
                   check=True, capture_output=True)


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, body, status=200, kind='application/json'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def keep(self, device_id, name, data, mode='wb'):
        folder = path('devices', os.path.basename(device_id) or 'unknown')
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name), mode) as f:
            f.write(data)

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        if url.path == '/offline/check-license':
            return self.answer({'error': 'not_licensed'})  # the licence server refuses every device
        if url.path == '/offline/check-changed':
            device = query.get('device_id', '')
            changed = os.path.exists(os.path.join(content_folder(device), 'offline', 'index.html')) and \
                read(os.path.join('downloaded', os.path.basename(device))) != content_hash(device)[:12]
            return self.answer({'changed': changed})
        if url.path == '/offline/download':
            return self.download(query.get('device', ''))
        if url.path.startswith('/packages/'):
            return self.package(os.path.basename(url.path))
        if url.path == '/streaming' and self.headers.get('Upgrade', '').lower() == 'websocket':
            return self.stream(query.get('device_id', ''))
        self.answer({'error': 'not_found'}, 404)

    def download(self, device):
        if device not in read('devices.txt').split():
            return self.answer({'error': 'device_not_found'})
        if not os.path.exists(os.path.join(content_folder(device), 'offline', 'index.html')):
            return self.answer({'error': 'no_package'})
        digest = content_hash(device)
        name = f'{device}-{digest[:12]}.zip'
        os.makedirs(path('packages'), exist_ok=True)
        if not os.path.exists(path('packages', name)):
            subprocess.run(['zip', '-q', '-r', '-P', zip_password(device), path('packages', name), '.'],
                           cwd=content_folder(device), check=True)
        self.answer({'package_url': '/packages/' + name})

    def package(self, name):
        if not os.path.exists(path('packages', name)):
            return self.answer({'error': 'not_found'}, 404)
        with open(path('packages', name), 'rb') as f:
            self.answer(f.read(), kind='application/zip')
        device, digest = name[:-len('.zip')].rsplit('-', 1)
        os.makedirs(path('downloaded'), exist_ok=True)
        with open(path('downloaded', device), 'w') as f:
            f.write(digest)

    def do_POST(self):
        url = urllib.parse.urlparse(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if url.path == '/devices/screenshotupload':
            fields = self.multipart(body)
            device = fields.get('deviceId', b'').decode()
            stamp = datetime.datetime.now().strftime('%Y%m%d-%H%M%S-%f')
            self.keep(device, f'screenshot-{stamp}.jpg', fields.get('uploadFile', b''))
            return self.answer({'status': 'ok'})
        form = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode()).items()}
        if url.path in ('/devices/offline-system-status', '/devices/offline-configuration'):
            name = 'system-status.txt' if 'status' in url.path else 'configuration.txt'
            lines = f'# {datetime.datetime.now().isoformat()}\n' + ''.join(f'{k}={v}\n' for k, v in form.items())
            self.keep(form.get('device_id', ''), name, lines, 'a')
            return self.answer({'status': 'ok'})
        if url.path == '/app/android-update':
            token = hashlib.sha1((SECRET + datetime.date.today().isoformat()).encode()).hexdigest()
            if form.get('secure') != token:
                return self.answer({'error': 'wrong_token'})
            if not read('app-version.txt'):
                return self.answer({'error': 'no_version'})
            return self.answer({'version': read('app-version.txt'), 'downloadUrl': 'https://signage.example/app/download.apk'})
        if url.path == '/streaming/command':
            device = urllib.parse.parse_qs(url.query).get('device_id', [''])[0]
            if device not in streams:
                return self.answer({'error': 'not_connected'}, 404)
            self.send_frame(device, body)
            return self.answer({'status': 'sent'})
        self.answer({'error': 'not_found'}, 404)

    def multipart(self, body):
        boundary = self.headers.get('Content-Type', '').split('boundary=')[-1].encode()
        fields = {}
        for part in body.split(b'--' + boundary):
            head, _, value = part.partition(b'\r\n\r\n')
            if b'name="' in head:
                fields[head.split(b'name="')[1].split(b'"')[0].decode()] = value[:-2] if value.endswith(b'\r\n') else value
        return fields

    # streaming: a WebSocket (RFC 6455) whose text frames carry JSON
    def stream(self, device):
        accept = base64.b64encode(hashlib.sha1((self.headers['Sec-WebSocket-Key'] +
                                                '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest())
        self.send_response(101)
        self.send_header('Upgrade', 'websocket')
        self.send_header('Connection', 'Upgrade')
        self.send_header('Sec-WebSocket-Accept', accept.decode())
        self.end_headers()
        streams[device] = (self.connection, threading.Lock())
        os.makedirs(path('stream'), exist_ok=True)
        try:
            while True:
                opcode, payload = self.read_frame()
                if opcode == 8:
                    break
                if opcode == 1:
                    message = json.loads(payload)
                    if message.get('type') == 'frame':
                        with open(path('stream', os.path.basename(device) + '.jpg'), 'wb') as f:
                            f.write(base64.b64decode(message['image']))
                    with open(path('stream', os.path.basename(device) + '.page'), 'w') as f:
                        f.write(message.get('page', ''))
        except (ConnectionError, OSError, struct.error):
            pass
        finally:
            streams.pop(device, None)
            self.close_connection = True

    def read_frame(self):
        first, second = self.rfile.read(2)
        length = second & 0x7f
        if length == 126:
            length = struct.unpack('>H', self.rfile.read(2))[0]
        elif length == 127:
            length = struct.unpack('>Q', self.rfile.read(8))[0]
        mask = self.rfile.read(4) if second & 0x80 else b'\0\0\0\0'
        data = self.rfile.read(length)
        return first & 0x0f, bytes(b ^ mask[i % 4] for i, b in enumerate(data))

    def send_frame(self, device, payload):
        connection, lock = streams[device]
        head = bytes([0x81])
        if len(payload) < 126:
            head += bytes([len(payload)])
        elif len(payload) < 65536:
            head += bytes([126]) + struct.pack('>H', len(payload))
        else:
            head += bytes([127]) + struct.pack('>Q', len(payload))
        with lock:
            connection.sendall(head + payload)

    def log_message(self, format, *args):
        sys.stderr.write('platform: ' + format % args + '\n')


def main():
    os.makedirs(path('content'), exist_ok=True)
    make_certificate()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(path('cert.pem'), path('key.pem'))
    server = http.server.ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print(f'platform stand-in on https://127.0.0.1:443, data in {DATA}', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
