#!/usr/bin/env python3
"""Stand-in for GitHub's releases (github.com/{owner}/{repo}/releases/...), api.github.com/repos and
the hub.gitmirror.com mirror, for the app's update check on a machine that cannot reach GitHub.

Run: python3 stubs/release_stub.py --port 8768 [--release 1.2.0:120]   (then start the JVM with
-Dzhihu.github.url=http://127.0.0.1:8768; the app's OkHttp engine sends every request for github.com,
api.github.com and hub.gitmirror.com here, keeping path and query).

State lives in memory. POST /repos/{o}/{r}/releases {"tag_name", "version_name", "version_code",
"commit", "notes", "prerelease", "assets": {"ANDROID_FULL": "<apk bytes as text>", ...}} publishes a
release (a tag published again is replaced, as the nightly tag is); its update.json is computed from
its assets: {"versionName", "versionCode", "commit", "notes", "assets": {target: {"url", "size",
"sha256"}}}. GET /{o}/{r}/releases/download/{tag}/{name} serves a release's file,
/{o}/{r}/releases/latest/download/{name} the newest release that is not a prerelease. The mirror's
form, /https://github.com/..., is served the same. GET /repos/{o}/{r} gives the repository with its
star count; PUT/DELETE /user/starred/{o}/{r} stars or unstars it. Standard library only.
"""
import argparse
import hashlib
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

ASSET_NAMES = {"ANDROID_FULL": "app-full-release.apk", "ANDROID_LITE": "app-lite-release.apk"}


class Releases:
    """Every repository's releases, in publishing order, and its stars."""

    def __init__(self):
        self.lock = threading.Lock()
        self.repos = {}  # "o/r" -> list of releases
        self.stars = {}  # "o/r" -> count

    def publish(self, repo, body):
        tag = body["tag_name"]
        files = {}
        assets = {}
        for target, content in body.get("assets", {}).items():
            data = content.encode("utf-8")
            name = ASSET_NAMES.get(target, target.lower() + ".apk")
            files[name] = data
            assets[target] = {
                "url": f"https://github.com/{repo}/releases/download/{tag}/{name}",
                "size": len(data),
                "sha256": hashlib.sha256(data).hexdigest(),
            }
        manifest = {
            "versionName": body.get("version_name", tag.lstrip("v")),
            "versionCode": int(body["version_code"]),
            "commit": body.get("commit", ""),
            "notes": body.get("notes", ""),
            "assets": assets,
        }
        files["update.json"] = json.dumps(manifest, ensure_ascii=False).encode("utf-8")
        release = {"tag": tag, "prerelease": bool(body.get("prerelease", False)), "files": files}
        with self.lock:
            releases = [r for r in self.repos.get(repo, []) if r["tag"] != tag]
            releases.append(release)
            self.repos[repo] = releases
        return manifest

    def file(self, repo, tag, name):
        with self.lock:
            releases = self.repos.get(repo, [])
            if tag is None:
                stable = [r for r in releases if not r["prerelease"]]
                release = stable[-1] if stable else None
            else:
                release = next((r for r in releases if r["tag"] == tag), None)
            return None if release is None else release["files"].get(name)


class Handler(BaseHTTPRequestHandler):
    releases = None

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, content_type="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def path_parts(self):
        path = urlsplit(self.path).path
        # The mirror takes the whole GitHub URL as its path.
        for prefix in ("/https://github.com", "/https:/github.com"):
            if path.startswith(prefix + "/"):
                path = path[len(prefix):]
        return [p for p in path.split("/") if p]

    def do_GET(self):
        parts = self.path_parts()
        if len(parts) == 3 and parts[0] == "repos":
            return self.get_repo(parts[1] + "/" + parts[2])
        if len(parts) == 6 and parts[2:5] == ["releases", "latest", "download"]:
            return self.get_file(parts[0] + "/" + parts[1], None, parts[5])
        if len(parts) == 6 and parts[2:4] == ["releases", "download"]:
            return self.get_file(parts[0] + "/" + parts[1], parts[4], parts[5])
        self.send(404, {"message": "Not Found"})

    def do_POST(self):
        parts = self.path_parts()
        if len(parts) == 4 and parts[0] == "repos" and parts[3] == "releases":
            length = int(self.headers.get("Content-Length", "0"))
            body = json.loads(self.rfile.read(length) or b"{}")
            return self.send(201, self.releases.publish(parts[1] + "/" + parts[2], body))
        self.send(404, {"message": "Not Found"})

    def do_PUT(self):
        self.star(+1)

    def do_DELETE(self):
        self.star(-1)

    def get_file(self, repo, tag, name):
        data = self.releases.file(repo, tag, name)
        if data is None:
            return self.send(404, b"Not Found", "text/plain")
        kind = "application/json" if name.endswith(".json") else "application/vnd.android.package-archive"
        self.send(200, data, kind)

    def get_repo(self, repo):
        with self.releases.lock:
            stars = self.releases.stars.get(repo, 0)
        owner = repo.split("/")[0]
        self.send(200, {
            "full_name": repo,
            "html_url": f"https://github.com/{repo}",
            "stargazers_count": stars,
            "owner": {"login": owner, "avatar_url": f"https://avatars.githubusercontent.com/{owner}"},
        })

    def star(self, delta):
        parts = self.path_parts()
        if len(parts) != 4 or parts[:2] != ["user", "starred"]:
            return self.send(404, {"message": "Not Found"})
        repo = parts[2] + "/" + parts[3]
        with self.releases.lock:
            self.releases.stars[repo] = max(0, self.releases.stars.get(repo, 0) + delta)
        self.send_response(204)
        self.end_headers()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8768)
    parser.add_argument("--repo", default="example-owner/Zhihu-Hyperion")
    parser.add_argument("--release", help="publish NAME:CODE at start, e.g. 1.2.0:120")
    args = parser.parse_args()
    Handler.releases = Releases()
    if args.release:
        name, code = args.release.split(":")
        Handler.releases.publish(args.repo, {
            "tag_name": "v" + name, "version_name": name, "version_code": int(code),
            "assets": {target: f"apk {target} {name}" for target in ASSET_NAMES},
        })
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
