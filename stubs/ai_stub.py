#!/usr/bin/env python3
"""Stand-in for a custom AI endpoint in the OpenAI chat-completions style, for the app's AI summary
(settings/custom_ai.json points the app at it).

Run: python3 stubs/ai_stub.py --port 8766 --key test-key
POST /v1/chat/completions {"model", "messages": [{"role", "content"}...], "stream"} with
"Authorization: Bearer <key>"; a wrong or missing key gets 401 {"error": {"message", "type"}}.
The reply summarises the last user message by text work, not canned text: its leading sentences
(up to three) and a count of its sentences and characters. With "stream": true it is sent as
server-sent events, one sentence per `data: {"choices": [{"delta": {"content": ...}}]}` frame, then
`data: [DONE]`; otherwise as one {"choices": [{"message": {"role", "content"}}]} object.
Standard library only.
"""
import argparse
import json
import re
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def summary_sentences(text):
    """The leading sentences of text, then a line counting all of them."""
    sentences = [s.strip() for s in re.findall(r"[^。！？!?.\n]+[。！？!?.]*", text) if s.strip()]
    if not sentences:
        return ["原文没有可总结的内容。"]
    lead = sentences[:3]
    chars = len(re.sub(r"\s", "", text))
    return ["概要：" + lead[0]] + lead[1:] + ["（原文共 %d 句，%d 字）" % (len(sentences), chars)]


class Handler(BaseHTTPRequestHandler):
    key = ""

    def send_json(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split("?")[0].rstrip("/") not in ("/v1/chat/completions", "/chat/completions"):
            return self.send_json(404, {"error": {"message": "no such endpoint: " + self.path, "type": "not_found"}})
        if self.headers.get("Authorization", "") != "Bearer " + self.key:
            return self.send_json(401, {"error": {"message": "Incorrect API key provided", "type": "invalid_request_error"}})
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        users = [m.get("content", "") for m in body.get("messages", []) if m.get("role") == "user"]
        if not users:
            return self.send_json(400, {"error": {"message": "no user message", "type": "invalid_request_error"}})
        parts = summary_sentences(users[-1])
        if not body.get("stream"):
            return self.send_json(200, {"object": "chat.completion", "model": body.get("model"), "choices": [
                {"index": 0, "message": {"role": "assistant", "content": "\n".join(parts)}, "finish_reason": "stop"}]})
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream; charset=utf-8")
        self.end_headers()
        for i, part in enumerate(parts):
            chunk = {"object": "chat.completion.chunk", "model": body.get("model"),
                     "choices": [{"index": 0, "delta": {"content": part + ("\n" if i < len(parts) - 1 else "")}}]}
            self.wfile.write(("data: %s\n\n" % json.dumps(chunk, ensure_ascii=False)).encode())
            self.wfile.flush()
        self.wfile.write(b"data: [DONE]\n\n")


def main():
    parser = argparse.ArgumentParser(description="Stand-in for an OpenAI-style chat-completions endpoint")
    parser.add_argument("--port", type=int, default=8766)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--key", default="test-key")
    args = parser.parse_args()
    Handler.key = args.key
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("ai stub on http://%s:%d (%s)" % (args.host, args.port, time.strftime("%H:%M:%S")), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
