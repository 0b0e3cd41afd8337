#!/usr/bin/env python3
"""Stand-in for the Q&A site's web API (www.zhihu.com/api/v4/..., api.zhihu.com/...), for running
and testing the app on a machine that cannot reach the site.

Run: python3 stubs/site_stub.py --port 8765   (then start the JVM with -Dzhihu.site.url=http://127.0.0.1:8765;
the app's OkHttp engine sends every request for *.zhihu.com here, keeping path and query).

All data lives in memory, loaded from stubs/seed.json (or --seed FILE) at start; every response is
computed from that state. Sessions: POST /api/v3/oauth/sign_in {"username": url_token, "password"}
creates one and returns its token, which the app sends as the z_c0 cookie (an
"Authorization: Bearer" header works too). Request signatures (x-zse-96) are accepted as they come.
List pages are {"data": [...], "paging": {"is_end", "next", ...}} with offset/limit; limit defaults
to 3 so that the small seed spans several pages, and "next" is an absolute URL on this server.
Reading: answers and articles carry vote counts and the viewer's vote from the votes state
(POST .../voters {"type": up|down|neutral} changes it); a question's answers are listed oldest first
(sort_by=updated: newest first); GET /api/v4/questions/{id} gives the question, and POST/DELETE
/api/v4/questions/{id}/followers follows or unfollows it;
collections are listed per content with is_favorited, created and filled by the signed-in person; GET
/api/v4/members/{t}/favlists lists the ones {t} made, DELETE /api/v4/collections/{id} deletes one of the viewer's.
Home feed: GET /api/v3/feed/topstory/recommend hands each viewer the next cards of a rotation through
the answers and articles (every call moves on, so a refresh brings new ones), leaving out what they
marked not interested (POST /api/v3/feed/topstory/uninterestv2, item_brief {"type", "id"}) and authors
they blocked (POST/DELETE /api/v4/members/{t}/actions/block, shown as is_blocking on profiles);
POST/DELETE /api/v4/members/{t}/followers follows or unfollows {t}; GET /api/v4/unify-consumption/read_history
pages their reads (seed "read_history": [[url token, type, id], ...]).
Hot list: GET /api/v3/feed/topstory/hot-lists/total ranks the questions by heat (answer up votes, answers,
followers, visits). Daily (news-at.zhihu.com): GET /api/4/news/latest and /api/4/news/before/{yyyymmdd} (the
day before) give two answers or articles, rotating through them by date, with links to them.
Built-in summary: POST /api/v4/zhida/summary streams (server-sent events) the leading sentences of the
answer or article its attachment links to.
Standard library only.
"""
import argparse
import datetime
import json
import re
import secrets
import threading
import time
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlsplit

DEFAULT_LIMIT = 3


class Site:
    """The site's state: seed data plus sessions; every read is computed from it."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        self.people = {p["url_token"]: dict(p) for p in seed["people"]}
        self.follows = [tuple(f) for f in seed.get("follows", [])]  # (follower, followee) url tokens
        self.topics = {str(t["id"]): t for t in seed.get("topics", [])}
        self.questions = {str(q["id"]): q for q in seed.get("questions", [])}
        self.answers = {str(a["id"]): a for a in seed.get("answers", [])}
        self.articles = {str(a["id"]): a for a in seed.get("articles", [])}
        self.columns = {str(c["id"]): c for c in seed.get("columns", [])}
        self.collections = {str(c["id"]): c for c in seed.get("collections", [])}
        self.pins = {str(p["id"]): p for p in seed.get("pins", [])}
        # (person url token, thing id) pairs
        self.question_follows = [(p, str(q)) for p, q in seed.get("question_follows", [])]
        self.topic_follows = [(p, str(t)) for p, t in seed.get("topic_follows", [])]
        self.column_follows = [(p, str(c)) for p, c in seed.get("column_follows", [])]
        self.collection_follows = [(p, str(c)) for p, c in seed.get("collection_follows", [])]
        self.sessions = {}  # token -> url token
        # ("answer" | "article", id) -> {url token: 1 up | -1 down}
        self.votes = {("answer", k): dict(a.get("votes", {})) for k, a in self.answers.items()}
        self.votes.update({("article", k): dict(a.get("votes", {})) for k, a in self.articles.items()})
        # home feed: per viewer (url token, or None when signed out) how many cards were handed out
        self.feed_cursor = {}
        self.feed_served = 0
        # (person url token, content type, content id), newest last
        self.read_history = [(p, t, str(i)) for p, t, i in seed.get("read_history", [])]
        self.uninterested = set()  # (person url token, content type, content id)
        self.blocks = set()  # (blocker, blocked) url tokens

    # --- sessions ---
    def sign_in(self, username, password):
        person = self.people.get(username)
        if person is None or person.get("password") != password:
            return None
        return self.new_token(username)

    def new_token(self, url_token):
        token = "stub." + secrets.token_hex(16)
        self.sessions[token] = url_token
        return {"access_token": token, "refresh_token": "refresh." + secrets.token_hex(8),
                "token_type": "bearer", "expires_in": 15552000,
                "user_id": self.people[url_token]["id"], "cookie": {"z_c0": token}}

    def refresh(self, old_token):
        url_token = self.sessions.pop(old_token)
        return self.new_token(url_token)

    def person(self, key):
        """A person by url token or id."""
        if key in self.people:
            return self.people[key]
        return next((p for p in self.people.values() if p["id"] == key), None)

    # --- JSON views ---
    def person_json(self, p, viewer):
        tok = p["url_token"]
        return {
            "id": p["id"], "url_token": tok, "name": p["name"], "type": "people",
            "headline": p.get("headline", ""), "gender": p.get("gender", -1),
            "avatar_url": p.get("avatar_url", ""),
            "answer_count": sum(1 for a in self.answers.values() if a["author"] == tok),
            "articles_count": sum(1 for a in self.articles.values() if a["author"] == tok),
            "question_count": sum(1 for q in self.questions.values() if q["author"] == tok),
            "follower_count": sum(1 for _, b in self.follows if b == tok),
            "following_count": sum(1 for a, _ in self.follows if a == tok),
            "is_following": (viewer, tok) in self.follows,
            "is_followed": (tok, viewer) in self.follows,
            "is_blocking": (viewer, tok) in self.blocks,
        }

    def topic_json(self, t):
        return {"id": str(t["id"]), "type": "topic", "name": t["name"], "excerpt": t.get("excerpt", ""),
                "avatar_url": t.get("avatar_url", "")}

    def question_json(self, q, viewer):
        qid = str(q["id"])
        return {
            "id": q["id"], "type": "question", "title": q["title"], "detail": q.get("detail", ""),
            "created": q.get("created", 0),
            "answer_count": sum(1 for a in self.answers.values() if str(a["question"]) == qid),
            "follower_count": sum(1 for _, x in self.question_follows if x == qid),
            "visit_count": q.get("visit_count", 0), "comment_count": 0,
            "author": self.person_json(self.people[q["author"]], viewer),
            "topics": [self.topic_json(self.topics[str(t)]) for t in q.get("topics", [])],
            "relationship": {"is_following": (viewer, qid) in self.question_follows},
        }

    def column_json(self, c, viewer):
        cid = str(c["id"])
        return {
            "id": cid, "type": "column", "title": c["title"], "intro": c.get("intro", ""),
            "articles_count": sum(1 for a in self.articles.values() if str(a.get("column")) == cid),
            "followers": sum(1 for _, x in self.column_follows if x == cid),
            "author": self.person_json(self.people[c["author"]], viewer),
        }

    def collection_json(self, c, viewer):
        cid = str(c["id"])
        return {
            "id": c["id"], "type": "collection", "title": c["title"], "description": c.get("description", ""),
            "answer_count": sum(1 for kind, _ in c.get("items", []) if kind == "answer"),
            "follower_count": sum(1 for _, x in self.collection_follows if x == cid),
            "updated_time": c.get("updated_time", 0),
            "creator": self.person_json(self.people[c["creator"]], viewer),
        }

    def author_json(self, tok, viewer):
        """A person as the author of an answer or article, with the badge line when they have one."""
        p = self.people[tok]
        return dict(self.person_json(p, viewer), badge_v2={"title": p.get("badge", "")})

    def vote_json(self, kind, cid, viewer):
        votes = self.votes[(kind, cid)]
        return {"voteup_count": sum(1 for v in votes.values() if v == 1), "voting": votes.get(viewer, 0)}

    def answer_json(self, a, viewer):
        aid = str(a["id"])
        q = self.questions[str(a["question"])]
        votes = self.vote_json("answer", aid, viewer)
        return {
            "id": a["id"], "type": "answer", "content": a["content"],
            "excerpt": a["content"].replace("<p>", "").replace("</p>", ""),
            "question": {"id": q["id"], "type": "question", "title": q["title"]},
            "author": self.author_json(a["author"], viewer),
            "voteup_count": votes["voteup_count"], "comment_count": 0,
            "created_time": a.get("created", 0), "updated_time": a.get("created", 0),
            "relationship": {"voting": votes["voting"]},
        }

    def article_json(self, a, viewer):
        votes = self.vote_json("article", str(a["id"]), viewer)
        return {
            "id": a["id"], "type": "article", "title": a["title"], "content": a["content"],
            "author": self.author_json(a["author"], viewer),
            "voteup_count": votes["voteup_count"], "comment_count": 0,
            "created": a.get("created", 0), "updated": a.get("created", 0),
            "relationship": {"voting": votes["voting"]},
        }

    def question_answers(self, qid, viewer, newest=False):
        """A question's answers, oldest first (newest first when asked)."""
        answers = sorted((a for a in self.answers.values() if str(a["question"]) == qid),
                         key=lambda a: a.get("created", 0), reverse=newest)
        return [self.answer_json(a, viewer) for a in answers]

    def endorsement_text(self, aid, viewer):
        """Who of the people the viewer follows voted the answer up, as the site words it."""
        followed = [b for a, b in self.follows if a == viewer]
        names = [self.people[t]["name"] for t, v in self.votes[("answer", aid)].items() if v == 1 and t in followed]
        if not names:
            return ""
        if len(names) == 1:
            return "%s 赞同了该回答" % names[0]
        return "%s 等 %d 人赞同了该回答" % (names[0], len(names))

    def vote(self, kind, cid, viewer, vote_type):
        votes = self.votes[(kind, cid)]
        votes.pop(viewer, None)
        if vote_type in ("up", "down"):
            votes[viewer] = 1 if vote_type == "up" else -1
        return self.vote_json(kind, cid, viewer)

    def content_collections(self, kind, cid, viewer):
        """The viewer's collections, each telling whether the content is in it."""
        key = [kind, int(cid)]
        return [dict(self.collection_json(c, viewer), is_public=c.get("is_public", True),
                     is_favorited=key in [list(i) for i in c.get("items", [])], item_count=len(c.get("items", [])))
                for c in self.collections.values() if c["creator"] == viewer]

    def set_collected(self, kind, cid, viewer, add_ids, remove_ids):
        """Adds the content to or takes it out of the viewer's collections; False if one is not theirs."""
        ids = add_ids + remove_ids
        if any(i not in self.collections or self.collections[i]["creator"] != viewer for i in ids):
            return False
        key = [kind, int(cid)]
        for i in ids:
            c = self.collections[i]
            items = [list(x) for x in c.get("items", []) if list(x) != key]
            c["items"] = items + [key] if i in add_ids else items
            c["updated_time"] = int(time.time())
        return True

    def create_collection(self, viewer, title, description, is_public):
        cid = str(max([int(k) for k in self.collections] + [901000000]) + 1)
        self.collections[cid] = {"id": int(cid), "title": title, "description": description, "creator": viewer,
                                 "is_public": bool(is_public), "updated_time": int(time.time()), "items": []}
        return self.collection_json(self.collections[cid], viewer)

    def collection_items(self, cid, viewer):
        items = []
        for kind, iid in self.collections[cid].get("items", []):
            thing = self.answers.get(str(iid)) if kind == "answer" else self.articles.get(str(iid))
            if thing is not None:
                content = self.answer_json(thing, viewer) if kind == "answer" else self.article_json(thing, viewer)
                items.append({"created": thing.get("created", 0), "content": content})
        return items

    def pin_json(self, p, viewer):
        return {
            "id": str(p["id"]), "type": "pin", "author": self.person_json(self.people[p["author"]], viewer),
            "content": [{"type": "text", "content": p["text"]}],
            "like_count": len(p.get("likes", [])), "comment_count": 0,
            "created": p.get("created", 0), "updated": p.get("created", 0),
        }

    # --- home feed ---
    def feed_target(self, kind, c, viewer):
        """A recommend card's target: an answer (with its question) or an article."""
        text = c["content"].replace("<p>", "").replace("</p>", "\n").strip()
        body = {"id": c["id"], "type": kind, "excerpt": text[:100], "content": c["content"],
                "author": self.person_json(self.people[c["author"]], viewer),
                "voteup_count": self.vote_json(kind, str(c["id"]), viewer)["voteup_count"], "comment_count": 0,
                "created_time": c.get("created", 0)}
        if kind == "answer":
            body["question"] = self.question_json(self.questions[str(c["question"])], viewer)
        else:
            body["title"] = c["title"]
        return body

    def feed_pool(self, viewer):
        """Answers then articles, less what the viewer marked not interested or whose author is blocked."""
        pool = [("answer", a) for a in sorted(self.answers.values(), key=lambda a: a["id"])]
        pool += [("article", a) for a in sorted(self.articles.values(), key=lambda a: a["id"])]
        return [(k, c) for k, c in pool if (viewer, k, str(c["id"])) not in self.uninterested
                and (viewer, c["author"]) not in self.blocks]

    def recommend(self, viewer, limit):
        """The next `limit` cards for this viewer: every call moves on through the pool, wrapping round."""
        pool = self.feed_pool(viewer)
        start = self.feed_cursor.get(viewer, 0)
        self.feed_cursor[viewer] = start + limit
        cards = []
        for i in range(start, start + limit if pool else start):
            kind, c = pool[i % len(pool)]
            self.feed_served += 1
            cards.append({"id": "feed-%d" % self.feed_served, "type": "feed",
                          "brief": json.dumps({"type": kind, "id": c["id"]}),
                          "target": self.feed_target(kind, c, viewer)})
        return cards

    def read_history_json(self, viewer):
        """The viewer's reads, newest first, in the site's read_history card shape."""
        items = []
        for _, kind, cid in reversed([r for r in self.read_history if r[0] == viewer]):
            c = self.answers.get(cid) if kind == "answer" else self.articles.get(cid) if kind == "article" else None
            title = (self.questions[str(c["question"])]["title"] if kind == "answer" else c["title"]) if c else ""
            items.append({"card_type": "common", "data": {
                "header": {"icon": "", "title": title},
                "extra": {"content_type": kind, "content_token": cid}}})
        return items

    # --- hot list and Daily ---
    def hot_list(self, viewer):
        """Questions ranked by heat: up votes of their answers, answers, followers and visits."""
        def heat(q):
            qid = str(q["id"])
            ups = sum(self.vote_json("answer", str(a["id"]), viewer)["voteup_count"]
                      for a in self.answers.values() if str(a["question"]) == qid)
            j = self.question_json(q, viewer)
            return ups * 100 + j["answer_count"] * 50 + j["follower_count"] * 20 + j["visit_count"]
        ranked = sorted(self.questions.values(), key=lambda q: (-heat(q), q["id"]))
        return [{"id": "hot-%s" % q["id"], "type": "hot_list_feed", "detail_text": "%d 热度" % heat(q),
                 "target": dict(self.question_json(q, viewer), excerpt=q.get("detail", "")), "children": []}
                for q in ranked]

    def daily(self, day):
        """The Daily of one date: two answers or articles, the rotation moving on by one a day."""
        pool = [("answer", a) for a in sorted(self.answers.values(), key=lambda a: a["id"])]
        pool += [("article", a) for a in sorted(self.articles.values(), key=lambda a: a["id"])]
        stories = []
        for i in range(min(2, len(pool))):
            kind, c = pool[(day.toordinal() + i) % len(pool)]
            if kind == "answer":
                title = self.questions[str(c["question"])]["title"]
                url = "https://www.zhihu.com/question/%s/answer/%s" % (c["question"], c["id"])
            else:
                title, url = c["title"], "https://zhuanlan.zhihu.com/p/%s" % c["id"]
            hint = "%s · %d 赞同" % (self.people[c["author"]]["name"], self.vote_json(kind, str(c["id"]), None)["voteup_count"])
            stories.append({"id": c["id"], "title": title, "url": url, "hint": hint, "image": "", "images": []})
        return {"date": day.strftime("%Y%m%d"), "stories": stories, "top_stories": stories}

    # --- lists of one person ---
    def member_list(self, kind, tok, viewer):
        """All items of one of a person's lists, or None for an unknown list."""
        if kind == "followers":
            return [self.person_json(self.people[a], viewer) for a, b in self.follows if b == tok]
        if kind == "followees":
            return [self.person_json(self.people[b], viewer) for a, b in self.follows if a == tok]
        if kind == "following-questions":
            return [self.question_json(self.questions[q], viewer) for p, q in self.question_follows if p == tok]
        if kind == "questions":
            return [self.question_json(q, viewer) for q in self.questions.values() if q["author"] == tok]
        if kind == "following-columns":
            return [self.column_json(self.columns[c], viewer) for p, c in self.column_follows if p == tok]
        if kind == "favlists":
            return [self.collection_json(c, viewer) for c in self.collections.values() if c["creator"] == tok]
        if kind == "following-favlists":
            return [self.collection_json(self.collections[c], viewer) for p, c in self.collection_follows if p == tok]
        if kind == "following-topic-contributions":
            def contributions(tid):
                return sum(1 for a in self.answers.values() if a["author"] == tok
                           and tid in [str(t) for t in self.questions[str(a["question"])].get("topics", [])])
            return [{"topic": self.topic_json(self.topics[t]), "contributions_count": contributions(t)}
                    for p, t in self.topic_follows if p == tok]
        if kind == "column-contributions":
            ids = sorted({str(a["column"]) for a in self.articles.values() if a["author"] == tok and a.get("column")})
            return [{"column": self.column_json(self.columns[c], viewer),
                     "contributions_count": sum(1 for a in self.articles.values()
                                                if a["author"] == tok and str(a.get("column")) == c)} for c in ids]
        if kind == "answers":
            answers = sorted((a for a in self.answers.values() if a["author"] == tok), key=lambda a: -a.get("created", 0))
            return [self.feed_target("answer", a, viewer) for a in answers]
        if kind == "moments":
            pins = sorted((p for p in self.pins.values() if p["author"] == tok), key=lambda p: -p.get("created", 0))
            return [self.pin_json(p, viewer) for p in pins]
        return None


class Handler(BaseHTTPRequestHandler):
    site = None  # set in main

    def send_json(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, status, message):
        self.send_json(status, {"error": {"code": status, "message": message}})

    def token(self):
        auth = self.headers.get("Authorization", "")
        if auth.lower().startswith("bearer "):
            return auth[7:].strip()
        cookie = SimpleCookie(self.headers.get("Cookie", ""))
        return cookie["z_c0"].value if "z_c0" in cookie else None

    def viewer(self):
        """The url token of the signed-in person, or None."""
        return self.site.sessions.get(self.token())

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        if "json" in self.headers.get("Content-Type", ""):
            return json.loads(raw or "{}")
        return {k: v[0] for k, v in parse_qs(raw).items()}

    def page(self, items, path, query):
        offset = int(query.get("offset", ["0"])[0])
        limit = min(int(query.get("limit", [str(DEFAULT_LIMIT)])[0]), 20)
        end = offset + limit >= len(items)

        def link(at):
            q = {k: v[0] for k, v in query.items()}
            q.update(offset=at, limit=limit)
            return "http://%s%s?%s" % (self.headers.get("Host"), path, urlencode(q))
        return {"data": items[offset:offset + limit],
                "paging": {"is_end": end, "is_start": offset == 0, "totals": len(items),
                           "next": link(offset + limit), "previous": link(max(offset - limit, 0))}}

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = parse_qs(url.query)
        with self.site.lock:
            viewer = self.viewer()
            if parts == ["api", "v3", "feed", "topstory", "recommend"]:
                limit = min(int(query.get("limit", [str(DEFAULT_LIMIT)])[0]), 20)
                page = int(query.get("page_number", ["1"])[0])
                q = {k: v[0] for k, v in query.items()}
                q.update(page_number=page + 1)
                return self.send_json(200, {
                    "data": self.site.recommend(viewer, limit),
                    "paging": {"is_end": False, "is_start": page == 1, "next": "http://%s%s?%s" % (
                        self.headers.get("Host"), url.path, urlencode(q))}})
            # hot list; Daily: news/latest is today's, news/before/{yyyymmdd} the day before that date
            if parts == ["api", "v3", "feed", "topstory", "hot-lists", "total"]:
                return self.send_json(200, self.page(self.site.hot_list(viewer), url.path, query))
            if parts == ["api", "4", "news", "latest"] or (parts[:4] == ["api", "4", "news", "before"] and len(parts) == 5):
                try:
                    day = datetime.date.today() if len(parts) == 4 else datetime.datetime.strptime(parts[4], "%Y%m%d").date() - datetime.timedelta(days=1)
                except ValueError:
                    return self.error(400, "日期应为 yyyymmdd")
                return self.send_json(200, self.site.daily(day))
            if parts == ["api", "v4", "unify-consumption", "read_history"]:
                if viewer is None:
                    return self.error(401, "请求需要登录")
                return self.send_json(200, self.page(self.site.read_history_json(viewer), url.path, query))
            if parts == ["api", "v4", "me"]:
                if viewer is None:
                    return self.error(401, "请求需要登录")
                return self.send_json(200, self.site.person_json(self.site.people[viewer], viewer))
            if self.get_reading(parts, url.path, query, viewer):
                return
            # /api/v4/members/{t}[/{list}], /people/{id}[/{list}], /api/v4/v2/pins/{t}/moments
            if parts[:3] == ["api", "v4", "members"] and len(parts) in (4, 5):
                key, kind = parts[3], (parts[4] if len(parts) == 5 else None)
            elif parts[:1] == ["people"] and len(parts) in (2, 3):
                key, kind = parts[1], (parts[2] if len(parts) == 3 else None)
            elif parts[:4] == ["api", "v4", "v2", "pins"] and len(parts) == 6 and parts[5] == "moments":
                key, kind = parts[4], "moments"
            else:
                return self.error(404, "no such endpoint: " + url.path)
            person = self.site.person(key)
            if person is None:
                return self.error(404, "用户不存在")
            if kind is None:
                return self.send_json(200, self.site.person_json(person, viewer))
            items = self.site.member_list(kind, person["url_token"], viewer)
            if items is None:
                return self.error(404, "no such list: " + kind)
            return self.send_json(200, self.page(items, url.path, query))

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.read_body()
        with self.site.lock:
            if path == "/api/v3/oauth/sign_in":
                token = self.site.sign_in(body.get("username"), body.get("password"))
                if token is None:
                    return self.error(401, "用户名或密码错误")
                return self.send_json(200, token)
            if path == "/api/account/prod/token/refresh":
                if self.viewer() is None:
                    return self.error(401, "请求需要登录")
                return self.send_json(200, self.site.refresh(self.token()))
            if path == "/api/v3/feed/topstory/uninterestv2":
                if self.viewer() is None:
                    return self.error(401, "请求需要登录")
                brief = json.loads(body.get("item_brief") or "{}")
                self.site.uninterested.add((self.viewer(), brief.get("type"), str(brief.get("id"))))
                return self.send_json(200, {"success": True})
            blocked = self.block_target(path)
            if blocked is not None:
                self.site.blocks.add((self.viewer(), blocked))
                return self.send_json(200, {"success": True})
            if self.follow_member(path, True) or self.follow_question(path, True):
                return
            if self.post_reading(path, body):
                return
            if path == "/api/v4/zhida/summary":
                return self.zhida_summary(body)
            return self.error(404, "no such endpoint: " + path)

    def do_DELETE(self):
        path = urlsplit(self.path).path
        with self.site.lock:
            blocked = self.block_target(path)
            if blocked is not None:
                self.site.blocks.discard((self.viewer(), blocked))
                return self.send_json(200, {"success": True})
            if self.follow_member(path, False) or self.follow_question(path, False):
                return
            parts = [p for p in path.split("/") if p]
            if parts[:3] == ["api", "v4", "collections"] and len(parts) == 4:
                c = self.site.collections.get(parts[3])
                if c is None or c["creator"] != self.viewer():
                    return self.error(403, "不是你的收藏夹")
                del self.site.collections[parts[3]]
                self.site.collection_follows = [f for f in self.site.collection_follows if f[1] != parts[3]]
                return self.send_json(200, {"success": True})
            return self.error(404, "no such endpoint: " + path)

    def block_target(self, path):
        """The url token of /api/v4/members/{t}/actions/block when signed in and {t} exists, else None."""
        parts = [p for p in path.split("/") if p]
        if parts[:3] != ["api", "v4", "members"] or parts[4:] != ["actions", "block"] or self.viewer() is None:
            return None
        person = self.site.person(parts[3])
        return person["url_token"] if person else None

    def follow_member(self, path, follow):
        """POST/DELETE /api/v4/members/{t}/followers: the viewer follows or unfollows {t}; answers
        with {t}'s new follower_count. False when the path is not this endpoint."""
        parts = [p for p in path.split("/") if p]
        if parts[:3] != ["api", "v4", "members"] or parts[4:] != ["followers"]:
            return False
        viewer, person = self.viewer(), self.site.person(parts[3])
        if viewer is None:
            self.error(401, "请求需要登录")
        elif person is None or person["url_token"] == viewer:
            self.error(400, "不能关注该用户")
        else:
            pair = (viewer, person["url_token"])
            if follow and pair not in self.site.follows:
                self.site.follows.append(pair)
            elif not follow and pair in self.site.follows:
                self.site.follows.remove(pair)
            self.send_json(200, {"follower_count": self.site.person_json(person, viewer)["follower_count"]})
        return True

    def follow_question(self, path, follow):
        """POST/DELETE /api/v4/questions/{id}/followers: the viewer follows or unfollows the question;
        answers with its new follower_count. False when the path is not this endpoint."""
        parts = [p for p in path.split("/") if p]
        if parts[:3] != ["api", "v4", "questions"] or parts[4:] != ["followers"]:
            return False
        viewer, qid = self.viewer(), parts[3]
        if viewer is None:
            self.error(401, "请求需要登录")
        elif qid not in self.site.questions:
            self.error(404, "问题不存在")
        else:
            pair = (viewer, qid)
            if follow and pair not in self.site.question_follows:
                self.site.question_follows.append(pair)
            elif not follow and pair in self.site.question_follows:
                self.site.question_follows.remove(pair)
            self.send_json(200, {"follower_count": self.site.question_json(self.site.questions[qid], viewer)["follower_count"]})
        return True

    def get_reading(self, parts, path, query, viewer):
        """Answers, articles, a question's answers, relationships, collections; False if none matched."""
        site = self.site
        if parts[:3] == ["api", "v4", "answers"] and len(parts) in (4, 5):
            answer = site.answers.get(parts[3])
            if answer is None:
                self.error(404, "回答不存在")
            elif len(parts) == 4:
                self.send_json(200, site.answer_json(answer, viewer))
            elif parts[4] == "relationship":
                self.send_json(200, {"text": site.endorsement_text(parts[3], viewer)})
            else:
                return False
        elif parts[:3] == ["api", "v4", "articles"] and len(parts) == 4:
            article = site.articles.get(parts[3])
            if article is None:
                self.error(404, "文章不存在")
            else:
                self.send_json(200, site.article_json(article, viewer))
        elif parts[:3] == ["api", "v4", "questions"] and len(parts) == 5 and parts[4] in ("answers", "feeds"):
            if parts[3] not in site.questions:
                self.error(404, "问题不存在")
            else:
                newest = query.get("sort_by", [""])[0] == "updated"
                self.send_json(200, self.page(site.question_answers(parts[3], viewer, newest), path, query))
        elif parts[:3] == ["api", "v4", "questions"] and len(parts) == 4:
            if parts[3] not in site.questions:
                self.error(404, "问题不存在")
            else:
                self.send_json(200, site.question_json(site.questions[parts[3]], viewer))
        elif parts[:3] == ["api", "v4", "collections"] and len(parts) == 5 and parts[4] == "items":
            if parts[3] not in site.collections:
                self.error(404, "收藏夹不存在")
            else:
                self.send_json(200, self.page(site.collection_items(parts[3], viewer), path, query))
        elif parts[:2] == ["collections", "contents"] and len(parts) == 4 and parts[2] in ("answer", "article"):
            if viewer is None:
                self.error(401, "请求需要登录")
            else:
                self.send_json(200, self.page(site.content_collections(parts[2], parts[3], viewer), path, query))
        else:
            return False
        return True

    def post_reading(self, path, body):
        """Votes, new collections, adding to collections; False if none matched."""
        site = self.site
        viewer = self.viewer()
        parts = [p for p in path.split("/") if p]
        kinds = {"answers": (site.answers, "answer"), "articles": (site.articles, "article")}
        if parts[:2] == ["api", "v4"] and len(parts) == 5 and parts[2] in kinds and parts[4] == "voters":
            things, kind = kinds[parts[2]]
            if viewer is None:
                self.error(401, "请求需要登录")
            elif parts[3] not in things:
                self.error(404, "内容不存在")
            elif body.get("type") not in ("up", "down", "neutral"):
                self.error(400, "type 应为 up、down 或 neutral")
            else:
                self.send_json(200, site.vote(kind, parts[3], viewer, body["type"]))
        elif parts == ["api", "v4", "collections"]:
            if viewer is None:
                self.error(401, "请求需要登录")
            elif not body.get("title"):
                self.error(400, "收藏夹标题不能为空")
            else:
                self.send_json(200, site.create_collection(viewer, body["title"], body.get("description", ""),
                                                           body.get("is_public", True)))
        elif parts[:2] == ["collections", "contents"] and len(parts) == 4 and parts[2] in ("answer", "article"):
            things = site.answers if parts[2] == "answer" else site.articles
            add = [i for i in body.get("add_collections", "").split(",") if i]
            remove = [i for i in body.get("remove_collections", "").split(",") if i]
            if viewer is None:
                self.error(401, "请求需要登录")
            elif parts[3] not in things:
                self.error(404, "内容不存在")
            elif not site.set_collected(parts[2], parts[3], viewer, add, remove):
                self.error(403, "不是你的收藏夹")
            else:
                self.send_json(200, {"success": True})
        else:
            return False
        return True

    def zhida_summary(self, body):
        """POST /api/v4/zhida/summary {"attachments": [{"type": "DOC", "value": content URL, "title"}]}:
        streams a summary of the answer or article (its leading sentences and their count) as
        server-sent events `data: {"event": "message", "data": {"text"}}`, then {"event": "done"};
        failures come as {"event": "error", "data": {"message", "error": {"message"}}}."""
        frames = []
        docs = [a for a in body.get("attachments", []) if a.get("type", "DOC") == "DOC"]
        m = re.search(r"/(answer|p)/(\d+)", docs[0].get("value", "")) if docs else None
        thing = None
        if m:
            thing = (self.site.answers if m.group(1) == "answer" else self.site.articles).get(m.group(2))
        if self.viewer() is None:
            frames.append({"event": "error", "data": {"error": {"message": "请求需要登录"}}})
        elif thing is None:
            frames.append({"event": "error", "data": {"message": "找不到要总结的内容"}})
        else:
            text = re.sub(r"\s+", " ", re.sub(r"<[^>]+>", " ", thing.get("content", ""))).strip()
            sentences = [x.strip() for x in re.findall(r"[^。！？!?.]+[。！？!?.]*", text) if x.strip()]
            for sentence in sentences[:3]:
                frames.append({"event": "message", "data": {"text": sentence}})
            frames.append({"event": "message", "data": {"text": "（全文 %d 句，%d 字）" % (len(sentences), len(text))}})
            frames.append({"event": "done", "data": {}})
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream; charset=utf-8")
        self.end_headers()
        for frame in frames:
            self.wfile.write(("data: %s\n\n" % json.dumps(frame, ensure_ascii=False)).encode())
            self.wfile.flush()


def main():
    parser = argparse.ArgumentParser(description="Stand-in server for the site's API")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--seed", default=str(Path(__file__).with_name("seed.json")))
    args = parser.parse_args()
    Handler.site = Site(json.loads(Path(args.seed).read_text(encoding="utf-8")))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("site stub on http://%s:%d (%s)" % (args.host, args.port, time.strftime("%H:%M:%S")), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
