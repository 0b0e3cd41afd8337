#!/usr/bin/env python3
"""Stand-in for a WebDAV server (the app's WebDAV sync backs up to one), keeping files in memory.

Run: python3 stubs/webdav_stub.py --port 8767 --user alice --password secret
then enter http://127.0.0.1:8767/ (or any folder below it) with that name and password in the
app's WebDAV settings. Every request needs HTTP basic auth with them (else 401). PUT stores a file
(409 when its folder is missing), GET returns it, DELETE removes a file or folder, MKCOL makes a
folder (405 when the path exists, 409 when its parent is missing), PROPFIND (Depth 0 or 1) answers
207 multistatus with each resource's href, type, length and modification time. Standard library only.
"""
import argparse
import base64
import threading
import time
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, urlsplit
from xml.sax.saxutils import escape


class Store:
    """Folders as a set of paths ("/" and "/a/b/"), files as path -> (bytes, mtime)."""

    def __init__(self):
        self.lock = threading.Lock()
        self.folders = {"/"}
        self.files = {}


def parent(path):
    trimmed = path.rstrip("/")
    return trimmed[: trimmed.rfind("/") + 1] or "/"


class Handler(BaseHTTPRequestHandler):
    store = None
    credentials = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, status, body=b"", content_type="text/plain; charset=utf-8", headers=()):
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def authorized(self):
        header = self.headers.get("Authorization", "")
        ok = header.startswith("Basic ") and base64.b64decode(header[6:]).decode("utf-8", "replace") == self.credentials
        if not ok:
            self.reply(401, b"Unauthorized", headers=[("WWW-Authenticate", 'Basic realm="webdav"')])
        return ok

    def target(self):
        return unquote(urlsplit(self.path).path) or "/"

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length", "0") or 0))

    def do_OPTIONS(self):
        self.reply(200, headers=[("DAV", "1"), ("Allow", "OPTIONS, GET, PUT, DELETE, MKCOL, PROPFIND")])

    def do_GET(self):
        if not self.authorized():
            return
        path = self.target()
        with self.store.lock:
            entry = self.store.files.get(path)
        if entry is None:
            return self.reply(404, b"Not Found")
        self.reply(200, entry[0], "application/octet-stream")

    def do_PUT(self):
        if not self.authorized():
            return
        path = self.target()
        data = self.body()
        with self.store.lock:
            if parent(path) not in self.store.folders or path.endswith("/"):
                status = 409
            else:
                status = 204 if path in self.store.files else 201
                self.store.files[path] = (data, time.time())
        self.reply(status)

    def do_DELETE(self):
        if not self.authorized():
            return
        path = self.target()
        with self.store.lock:
            folder = path.rstrip("/") + "/"
            if path in self.store.files:
                del self.store.files[path]
                status = 204
            elif folder in self.store.folders and folder != "/":
                self.store.folders = {f for f in self.store.folders if not f.startswith(folder)}
                self.store.files = {p: e for p, e in self.store.files.items() if not p.startswith(folder)}
                status = 204
            else:
                status = 404
        self.reply(status)

    def do_MKCOL(self):
        if not self.authorized():
            return
        folder = self.target().rstrip("/") + "/"
        with self.store.lock:
            if folder in self.store.folders or folder.rstrip("/") in self.store.files:
                status = 405
            elif parent(folder) not in self.store.folders:
                status = 409
            else:
                self.store.folders.add(folder)
                status = 201
        self.reply(status)

    def do_PROPFIND(self):
        if not self.authorized():
            return
        self.body()
        path = self.target()
        depth = self.headers.get("Depth", "1")
        folder = path.rstrip("/") + "/"
        with self.store.lock:
            if path in self.store.files:
                entries = [(path, self.store.files[path])]
            elif folder in self.store.folders:
                entries = [(folder, None)]
                if depth != "0":
                    entries += [(f, None) for f in sorted(self.store.folders) if f != folder and parent(f) == folder]
                    entries += [(p, e) for p, e in sorted(self.store.files.items()) if parent(p) == folder]
            else:
                return self.reply(404, b"Not Found")
        responses = []
        for href, entry in entries:
            if entry is None:
                props = "<d:resourcetype><d:collection/></d:resourcetype>"
            else:
                props = (
                    "<d:resourcetype/>"
                    f"<d:getcontentlength>{len(entry[0])}</d:getcontentlength>"
                    f"<d:getlastmodified>{formatdate(entry[1], usegmt=True)}</d:getlastmodified>"
                )
            responses.append(
                f"<d:response><d:href>{escape(quote(href))}</d:href><d:propstat><d:prop>{props}</d:prop>"
                "<d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>"
            )
        xml = '<?xml version="1.0" encoding="utf-8"?><d:multistatus xmlns:d="DAV:">' + "".join(responses) + "</d:multistatus>"
        self.reply(207, xml.encode("utf-8"), "application/xml; charset=utf-8")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8767)
    parser.add_argument("--user", default="alice")
    parser.add_argument("--password", default="secret")
    args = parser.parse_args()
    Handler.store = Store()
    Handler.credentials = f"{args.user}:{args.password}"
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
