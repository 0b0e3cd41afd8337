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
pages their reads (seed "read_history": [[url token, type, id], ...]); a signed-in GET of an answer or
article moves it to the top of that history.
Hot list: GET /api/v3/feed/topstory/hot-lists/total ranks the questions by heat (answer up votes, answers,
followers, visits). Daily (news-at.zhihu.com): GET /api/4/news/latest and /api/4/news/before/{yyyymmdd} (the
day before) give two answers or articles, rotating through them by date, with links to them.
Comments (seed "comments", "segments", "stickers"): GET /api/v4/comment_v5/{answers|articles}/{id}/root_comment
?order_by=score|ts[&segment_id=] pages the root comments (score: most liked and replied first; ts: newest first),
GET /api/v4/comment_v5/comment/{id} gives one and .../{id}/child_comment its replies (oldest first); POST
/api/v4/comment_v5/{answers|articles}/{id}/comment {content, reply_comment_id?, segment_id?} adds one (not
empty), DELETE /api/v4/comment_v5/comment/{id} deletes one of the viewer's with its replies. GET
/api/v4/{answers|articles}/{id}/segment_infos lists the paragraphs (<p data-pid>) with commented segments;
GET /api/v4/sticker-groups/emoji gives the emoji stickers.
Notifications (api.zhihu.com) come from what happens here: a vote up, a follow, a comment on one's answer or
article or a reply to one's comment (read off the comments kept), and the seed's votes, follows and
"invitations" ([inviter, invitee, question]).
GET /notifications/v3/entries gives the unread count of each kind (comment, vote_thank, follow, invite),
GET /notifications/v3/timeline/entry/{kind} pages that kind newest first and marks it read. Private
messages (seed "messages": [sender, receiver, text, time]): GET /api/v4/inbox lists each thread's latest
message, GET /api/v4/chat?sender_id={peer} a thread newest first, POST /api/v4/messages {"content",
"receiver_id"} sends one (a blank one is refused).
Search: GET /api/v4/search_v3?q= pages the people, questions, answers and articles holding q (any case; an
empty q is refused) and counts the query; /api/v4/search/suggest?q= gives names and titles holding q;
/api/v4/search/hot_search the most searched queries, then the hottest questions' titles.
Follow tab (signed in): GET /api/v3/moments pages the updates (answers, articles, pins, questions asked) of the
people the viewer follows, newest first; /api/v3/moments/recent lists those people with their unseen count;
/api/v3/moments/{t}/activities pages {t}'s updates and marks them seen; /api/v3/feed/topstory/follow_wonderful
pages the answers and articles of people whom the viewer's followees follow. Video: GET lens.zhihu.com/api/v4/videos/{id} (seed "videos") gives its
playlist, whose play_url is /video-files/{id}.mp4 here: an MP4 made by the stub whose track is a tone (it has no video encoder).
Pins: GET /api/v4/pins/{id} (text, pictures, link card, poll as bottom_poll.voting, is_liked); POST/DELETE
/api/v4/pins/{id}/like; POST /api/v4/polls/{poll id}/votes {"option_ids"} votes once. Topics: GET /api/v4/topics/{id}
and /api/v4/topics/{id}/feeds/timeline_activity (answers to its questions and pins about it, newest first).
Columns: GET /api/v4/columns/{id}, /items (newest first), /pinned-items (seed "pinned"). POST/DELETE
/api/v4/{topics|columns}/{id}/followers follows or unfollows. Publishing: POST /api/v4/content/publish
{"action": "answer"|"pin", "data"} adds the viewer's answer to the question or pin (with its pictures and topic_ids),
refusing empty ones; POST /api/v4/pins/topic_suggest {"title", "content"} suggests topics. Pictures: POST
/api/v4/uploaded_images {"image_hash": md5, "source"} answers an image id and, when the bytes are new, an upload
token; PUT /{image id} on the image host (*.zhimg.com, sent here too) with header x-oss-security-token keeps the
bytes; GET /api/v4/uploaded_images/{image id} gives original_src, and GET /{image id} serves the bytes. The pictures the
seed names on the image host (in answer bodies, avatars, stickers) are served the same way, each a PNG made here.
Built-in summary: POST /api/v4/zhida/summary streams (server-sent events) the leading sentences of the
answer or article its attachment links to.
Read credit: POST /api/v4/aigc/vote/read_events {"client_id", "events": [{content_type, content_id, evidence
{foreground_duration_ms, max_scroll_ratio, opened_at}}]} credits each read of at least 15 s over a quarter of
the content, once per person and content, up to a cap of 20.
Logins: GET /api/v3/oauth/captcha says a captcha is needed and hands out a ticket cookie (capsion_ticket); PUT
draws a new 4-digit picture (img_base64, a PNG) for the ticket; POST {input_text} checks the answer (a wrong one
spends the picture). POST /api/v3/oauth/sign_in/digits {phone_no} (seed people's "phone"), once the ticket's
captcha is answered, issues a 6-digit SMS code and prints it to the log (the phone network's stand-in); POST
/api/v3/oauth/sign_in {grant_type: phone_digits, username: phone, digits} signs in with it. QR login: POST
/api/v3/account/api/login/qrcode gives a token and its link (https://www.zhihu.com/account/scan/login/{token}),
GET .../qrcode/{token}/scan_info stays {"status": 0} until a signed-in client POSTs .../qrcode/{token}/confirm,
then answers a session for that person. Identities: GET /account/sub/list lists the viewer's main account and
sub-accounts; POST /account/sub/register creates the one sub-account a main account may have, POST
/account/sub/switch {"id"} signs in as another of them (both answer {account, access_token, cookie}).
Stub only: GET /_stub/login-codes shows the open captcha answers and unused SMS codes, for tests.
Standard library only.
"""
import argparse
import base64
import datetime
import json
import math
import re
import secrets
import struct
import threading
import time
import zlib
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlsplit

DEFAULT_LIMIT = 3
NOTIFICATION_ENTRIES = ("comment", "vote_thank", "follow", "invite")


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
        self.videos = {str(v["id"]): v for v in seed.get("videos", [])}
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
        self.read_credits = set()  # (person url token, content type, content id) credited for reading
        self.uninterested = set()  # (person url token, content type, content id)
        self.blocks = set()  # (blocker, blocked) url tokens
        # comment id -> {id, resource [kind, id], author, content, created, likes, root, reply_to, segment}
        self.comments = {str(c["id"]): dict(c) for c in seed.get("comments", [])}
        # segment id -> {resource [kind, id], pid, start, end}: a commented range of a paragraph
        self.segments = {str(g["id"]): g for g in seed.get("segments", [])}
        self.stickers = seed.get("stickers", [])
        self.notifications = []  # dicts: to, entry, actor (url tokens), action, target text and link, excerpt
        self.notification_serial = 1200000000
        self.comment_reads = set()  # (person url token, comment id) of comment notifications they have seen
        self.messages = []  # dicts: id, sender, receiver (url tokens), content, created; oldest first
        self.seed_notifications(seed)
        self.search_counts = {}  # query -> how many times it was searched
        self.moments_seen = {}  # (viewer, followee url token) -> newest activity time the viewer has seen
        self.images = {}  # image id "v2-<md5>" -> (content type, bytes), uploaded through PUT on the image host
        # the pictures the seed names on the image host (answer bodies, avatars, stickers), each a PNG made here
        for name in re.findall(r"zhimg\.com/([\w.-]+)", json.dumps(seed)):
            self.images[name] = ("image/png", picture_png(name))
        self.upload_tokens = {}  # access token -> image id it may be uploaded to
        self.init_login()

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

    # --- phone, QR and identity logins ---
    def init_login(self):
        self.captchas = {}  # capsion ticket -> {"answer", "verified"}
        self.sms_codes = {}  # phone -> code sent and not yet used
        self.qr_logins = {}  # QR token -> url token of the person who confirmed it, or None while pending
        self.sub_accounts = {}  # sub-account url token -> main account url token

    def new_captcha(self, ticket):
        answer = "".join(secrets.choice("0123456789") for _ in range(4))
        self.captchas[ticket] = {"answer": answer, "verified": False}
        return base64.b64encode(captcha_png(answer)).decode()

    def check_captcha(self, ticket, text):
        captcha = self.captchas.get(ticket)
        if captcha is None or captcha["answer"] != (text or "").strip():
            self.captchas.pop(ticket, None)  # a wrong answer spends the picture
            return False
        captcha["verified"] = True
        return True

    def person_by_phone(self, phone):
        return next((p for p in self.people.values() if p.get("phone") == phone), None)

    def send_sms(self, ticket, phone):
        """Issues a code for phone once the ticket's captcha is answered; the code goes to the log."""
        captcha = self.captchas.get(ticket)
        if captcha is None or not captcha["verified"]:
            return "请先输入正确的图形验证码"
        if self.person_by_phone(phone) is None:
            return "该手机号未注册"
        del self.captchas[ticket]
        self.sms_codes[phone] = "%06d" % secrets.randbelow(1000000)
        print("SMS to %s: code %s" % (phone, self.sms_codes[phone]), flush=True)
        return None

    def phone_sign_in(self, phone, digits):
        if not phone or self.sms_codes.get(phone) != (digits or "").strip():
            return None
        del self.sms_codes[phone]
        return self.new_token(self.person_by_phone(phone)["url_token"])

    def identity_json(self, tok):
        main = self.sub_accounts.get(tok)
        p = self.people[tok]
        return {"id": p["id"], "name": p["name"], "url_token": tok, "is_main": main is None,
                "can_create_sub_account": main is None and tok not in self.sub_accounts.values(),
                "sub_account_control_status": 0}

    def identities(self, viewer):
        main = self.sub_accounts.get(viewer, viewer)
        return [self.identity_json(t) for t in [main] + [s for s, m in self.sub_accounts.items() if m == main]]

    def identity_change(self, tok):
        token = self.new_token(tok)
        return {"account": self.identity_json(tok), "access_token": token["access_token"], "cookie": token["cookie"]}

    def register_sub_account(self, viewer):
        if not self.identity_json(viewer)["can_create_sub_account"]:
            return None
        main = self.people[viewer]
        tok = "%s-%d" % (viewer, len(self.sub_accounts) + 1)
        self.people[tok] = {"id": secrets.token_hex(16), "url_token": tok, "name": main["name"] + " 的新账号",
                            "headline": "", "gender": -1}
        self.sub_accounts[tok] = viewer
        return self.identity_change(tok)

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
            "excerpt": re.sub(r"<[^>]+>", "", a["content"]),
            "question": {"id": q["id"], "type": "question", "title": q["title"]},
            "author": self.author_json(a["author"], viewer),
            "voteup_count": votes["voteup_count"], "comment_count": self.comment_count("answer", aid),
            "created_time": a.get("created", 0), "updated_time": a.get("created", 0),
            "relationship": {"voting": votes["voting"]},
        }

    def article_json(self, a, viewer):
        votes = self.vote_json("article", str(a["id"]), viewer)
        return {
            "id": a["id"], "type": "article", "title": a["title"], "content": a["content"],
            "author": self.author_json(a["author"], viewer),
            "voteup_count": votes["voteup_count"], "comment_count": self.comment_count("article", str(a["id"])),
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
        if vote_type == "up":
            self.notify_vote(kind, cid, viewer)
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
        content = [{"type": "text", "content": p["text"]}]
        content += [dict(i, type="image") for i in p.get("images", [])]
        if p.get("link"):
            content.append(dict(p["link"], type="link_card"))
        body = {
            "id": str(p["id"]), "type": "pin", "author": self.person_json(self.people[p["author"]], viewer),
            "content": content, "excerpt_title": p["text"][:50],
            "like_count": len(p.get("likes", [])), "comment_count": 0, "is_liked": viewer in p.get("likes", []),
            "created": p.get("created", 0), "updated": p.get("created", 0),
            "topics": [self.topic_json(self.topics[str(t)]) for t in p.get("topics", []) if str(t) in self.topics],
        }
        if p.get("poll"):
            body["bottom_poll"] = {"voting": self.poll_json(p["poll"], viewer)}
        return body

    def poll_json(self, poll, viewer):
        """A pin's poll; votes maps each voter to the option ids they chose."""
        votes = poll.get("votes", {})
        return {
            "id": poll["id"], "title": poll.get("title", ""), "is_voted": viewer in votes, "is_reviewing": False,
            "voting_count": sum(len(v) for v in votes.values()), "member_count": len(votes),
            "max_selections": poll.get("max_selections", 1), "end_at": poll.get("end_at", -1),
            "options": [{"id": o["id"], "title": o["title"], "is_voted": o["id"] in votes.get(viewer, []),
                         "voting_count": sum(1 for v in votes.values() if o["id"] in v)} for o in poll["options"]],
        }

    # --- pins, topics, columns, publishing ---
    def vote_poll(self, poll_id, viewer, option_ids):
        """The viewer's vote in a poll; an error text when it can't be taken, else the poll."""
        pin = next((p for p in self.pins.values() if p.get("poll", {}).get("id") == poll_id), None)
        if pin is None:
            return "投票不存在"
        poll = pin["poll"]
        known = [o["id"] for o in poll["options"]]
        if viewer in poll.setdefault("votes", {}):
            return "已经投过票了"
        if not option_ids or len(option_ids) > poll.get("max_selections", 1) or any(i not in known for i in option_ids):
            return "选项无效"
        if 0 <= poll.get("end_at", -1) <= time.time():
            return "投票已结束"
        poll["votes"][viewer] = list(option_ids)
        return {"voting": self.poll_json(poll, viewer)}

    def topic_detail(self, t, viewer):
        tid = str(t["id"])
        return dict(self.topic_json(t), introduction=t.get("excerpt", ""),
                    followers_count=sum(1 for _, x in self.topic_follows if x == tid),
                    questions_count=sum(1 for q in self.questions.values() if tid in [str(x) for x in q.get("topics", [])]),
                    is_following=(viewer, tid) in self.topic_follows)

    def topic_feed(self, tid, viewer):
        """Answers to the topic's questions and pins about it, newest first."""
        items = [(a.get("created", 0), {"type": "topic_feed", "target": self.feed_target("answer", a, viewer)})
                 for a in self.answers.values()
                 if tid in [str(t) for t in self.questions[str(a["question"])].get("topics", [])]]
        items += [(p.get("created", 0), {"type": "topic_feed", "target": self.pin_json(p, viewer)})
                  for p in self.pins.values() if tid in [str(t) for t in p.get("topics", [])]]
        return [i for _, i in sorted(items, key=lambda x: -x[0])]

    def column_article_json(self, a, viewer):
        text = a["content"].replace("<p>", "").replace("</p>", "\n").strip()
        return {"id": a["id"], "type": "article", "title": a["title"], "excerpt": text[:100],
                "author": self.person_json(self.people[a["author"]], viewer), "comment_count": 0,
                "voteup_count": self.vote_json("article", str(a["id"]), viewer)["voteup_count"],
                "created": a.get("created", 0)}

    def column_articles(self, cid, viewer):
        """A column's articles, newest first."""
        articles = sorted((a for a in self.articles.values() if str(a.get("column")) == cid), key=lambda a: -a.get("created", 0))
        return [self.column_article_json(a, viewer) for a in articles]

    def publish(self, viewer, action, data):
        """A new answer or pin by the viewer from the editor's publish request; an error text when refused."""
        html = (data.get("hybrid") or {}).get("html", "")
        text = re.sub(r"<[^>]*>", "", html).strip()
        now = int(time.time())
        if action == "answer":
            qid = str(data.get("question_id", ""))
            if qid not in self.questions:
                return "问题不存在"
            if not text:
                return "回答内容不能为空"
            aid = str(max(int(k) for k in self.answers) + 1)
            self.answers[aid] = {"id": int(aid), "question": int(qid), "author": viewer, "content": html, "created": now}
            self.votes[("answer", aid)] = {}
            return {"publish": {"id": aid, "type": "answer"}}
        if action == "pin":
            images = [{"url": m["image"]["url"], "original_url": m["image"].get("originalUrl", m["image"]["url"]),
                       "width": m["image"].get("width", 0), "height": m["image"].get("height", 0)}
                      for m in (data.get("media") or {}).get("medias", [])]
            if not text and not images:
                return "想法内容不能为空"
            topics = [str(t) for t in data.get("topic_ids", [])]
            if any(t not in self.topics for t in topics):
                return "话题不存在"
            pid = str(max(int(k) for k in self.pins) + 1)
            self.pins[pid] = {"id": pid, "author": viewer, "text": text, "created": now, "likes": [],
                              "images": images, "topics": topics}
            return {"publish": {"id": pid, "type": "pin"}}
        return "未知的发布类型"

    def topic_suggestions(self, title, content):
        """Topics whose name holds the typed query (title), else those named in the content."""
        if title:
            found = [t for t in self.topics.values() if title.lower() in t["name"].lower()]
        else:
            found = [t for t in self.topics.values() if t["name"] in content]
        return [{"id": str(t["id"]), "name": t["name"], "topic_id": int(t["id"]),
                 "discuss_count": "%d 讨论" % len(self.topic_feed(str(t["id"]), None))} for t in found]

    # --- home feed ---
    def feed_target(self, kind, c, viewer):
        """A recommend card's target: an answer (with its question) or an article."""
        text = re.sub(r"<p[^>]*>", "", c["content"]).replace("</p>", "\n").strip()
        text = re.sub(r"<[^>]+>", "", c["content"].replace("</p>", "\n")).strip()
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

    def record_read(self, viewer, kind, cid):
        """A read by a signed-in viewer is kept once, as their newest."""
        if viewer is not None:
            entry = (viewer, kind, cid)
            if entry in self.read_history:
                self.read_history.remove(entry)
            self.read_history.append(entry)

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

    # --- comments ---
    def comment_count(self, kind, cid):
        return sum(1 for c in self.comments.values() if c["resource"] == [kind, int(cid)])

    def comment_json(self, c, viewer, with_children=True):
        cid = str(c["id"])
        children = self.child_comments(cid)
        target = self.comments.get(str(c.get("reply_to")))
        body = {
            "id": cid, "type": "comment", "content": c["content"], "created_time": c.get("created", 0),
            "like_count": len(c.get("likes", [])), "liked": viewer in c.get("likes", []),
            "author": self.person_json(self.people[c["author"]], viewer),
            "reply_comment_id": str(c.get("reply_to") or "0"), "reply_root_comment_id": str(c.get("root") or "0"),
            # the person replied to, when that is not the thread's root comment
            "reply_to_author": self.person_json(self.people[target["author"]], viewer)
            if target is not None and c.get("reply_to") != c.get("root") else None,
            "can_delete": c["author"] == viewer, "child_comment_count": len(children),
            "child_comments": [self.comment_json(x, viewer, False) for x in children[:2]] if with_children else [],
        }
        return body

    def child_comments(self, cid):
        return sorted((c for c in self.comments.values() if str(c.get("root")) == cid), key=lambda c: c.get("created", 0))

    def root_comments(self, kind, rid, viewer, order, segment_id=None):
        """A content's root comments (one segment's only, when given): score = likes plus replies, best first; ts = newest first."""
        roots = [c for c in self.comments.values() if c["resource"] == [kind, int(rid)] and not c.get("root")
                 and (segment_id is None or str(c.get("segment")) == segment_id)]
        if order == "ts":
            roots.sort(key=lambda c: -c.get("created", 0))
        else:
            roots.sort(key=lambda c: (-(len(c.get("likes", [])) + len(self.child_comments(str(c["id"])))), -c.get("created", 0)))
        return [self.comment_json(c, viewer) for c in roots]

    def add_comment(self, kind, rid, viewer, content, reply_to=None, segment_id=None):
        """A new comment (a reply when reply_to names a comment of the same content); an error text if refused."""
        if not content.strip():
            return "评论内容不能为空"
        target = self.comments.get(str(reply_to)) if reply_to else None
        if reply_to and (target is None or target["resource"] != [kind, int(rid)]):
            return "回复的评论不存在"
        if segment_id and (segment_id not in self.segments or self.segments[segment_id]["resource"] != [kind, int(rid)]):
            return "段落不存在"
        cid = str(max([int(k) for k in self.comments] + [1001000000]) + 1)
        root = (target.get("root") or target["id"]) if target else None
        self.comments[cid] = {"id": int(cid), "resource": [kind, int(rid)], "author": viewer, "content": content,
                              "created": int(time.time()), "likes": [], "root": root,
                              "reply_to": target["id"] if target else None,
                              "segment": None if target else segment_id}
        return self.comment_json(self.comments[cid], viewer)

    def delete_comment(self, cid, viewer):
        """Deletes the viewer's comment with its replies; False when it is not theirs."""
        c = self.comments.get(cid)
        if c is None or c["author"] != viewer:
            return False
        for k in [k for k, x in self.comments.items() if k == cid or str(x.get("root")) == cid]:
            del self.comments[k]
        return True

    def segment_infos(self, kind, rid, html):
        """The paragraphs (<p data-pid>) of the content with commented segments, and those segments."""
        paragraphs = []
        for pid, inner in re.findall(r'<p data-pid="([^"]+)"[^>]*>(.*?)</p>', html, re.S):
            marks = [{"segment_id": k, "start_offset": g["start"], "end_offset": g["end"],
                      "comment_count": sum(1 for c in self.comments.values() if str(c.get("segment")) == k)}
                     for k, g in self.segments.items() if g["resource"] == [kind, int(rid)] and g["pid"] == pid]
            if marks:
                paragraphs.append({"pid": pid, "text": re.sub(r"<[^>]+>", "", inner), "marks": marks})
        return paragraphs
    # --- notifications and private messages ---
    def seed_notifications(self, seed):
        """The notifications the seed's votes, follows and invitations made, and its private messages."""
        for (kind, cid), votes in sorted(self.votes.items()):
            for tok, v in votes.items():
                if v == 1:
                    thing = self.answers[cid] if kind == "answer" else self.articles[cid]
                    self.notify_vote(kind, cid, tok, created=thing.get("created", 0) + 3600)
        for i, (a, b) in enumerate(self.follows):
            self.notify(b, "follow", a, "关注了你", self.people[a]["name"], self.person_link(a), created=1760600000 + i)
        for inviter, invitee, qid in seed.get("invitations", []):
            q = self.questions[str(qid)]
            self.notify(invitee, "invite", inviter, "邀请你回答", q["title"],
                        "https://www.zhihu.com/question/%s" % qid, created=q.get("created", 0) + 7200)
        for sender, receiver, text, created in seed.get("messages", []):
            self.add_message(sender, receiver, text, created)

    @staticmethod
    def person_link(tok):
        return "https://www.zhihu.com/people/%s" % tok

    def content_target(self, kind, cid):
        """The (text, link) of an answer (its question's title) or an article."""
        if kind == "answer":
            a = self.answers[cid]
            return self.questions[str(a["question"])]["title"], "https://www.zhihu.com/question/%s/answer/%s" % (a["question"], cid)
        return self.articles[cid]["title"], "https://zhuanlan.zhihu.com/p/%s" % cid

    def notify(self, to, entry, actor, action, target_text, target_link, excerpt="", created=None):
        """A new notification of kind `entry` for `to`; none for what people do to their own things."""
        if to == actor or to not in self.people:
            return
        self.notification_serial += 1
        self.notifications.append({"id": str(self.notification_serial), "to": to, "entry": entry,
                                   "actor": actor, "action": action, "target_text": target_text,
                                   "target_link": target_link, "excerpt": excerpt, "read": False,
                                   "created": int(time.time()) if created is None else created})

    def notify_vote(self, kind, cid, voter, created=None):
        """Tells the author of an answer or article that `voter` voted it up (once per voter and content)."""
        text, link = self.content_target(kind, cid)
        thing = self.answers[cid] if kind == "answer" else self.articles[cid]
        self.notifications = [n for n in self.notifications
                              if not (n["entry"] == "vote_thank" and n["actor"] == voter and n["target_link"] == link)]
        self.notify(thing["author"], "vote_thank", voter, "赞同了你的" + ("回答" if kind == "answer" else "文章"),
                    text, link, created=created)

    def comment_notifications(self, viewer):
        """Comments on the viewer's answers and articles and replies to the viewer's comments, read off the
        comments the stub keeps (self.comments, where comments are served), newest state every time."""
        found = []
        comments = getattr(self, "comments", {})
        for c in comments.values():
            kind, rid = c["resource"][0], str(c["resource"][1])
            thing = (self.answers if kind == "answer" else self.articles).get(rid)
            replied = comments.get(str(c.get("reply_to"))) if c.get("reply_to") else None
            if c["author"] == viewer or thing is None:
                continue
            if replied is not None and replied["author"] == viewer:
                action = "回复了你的评论"
            elif replied is None and thing["author"] == viewer:
                action = "评论了你的" + ("回答" if kind == "answer" else "文章")
            else:
                continue
            text, link = self.content_target(kind, rid)
            found.append({"id": "c%s" % c["id"], "to": viewer, "entry": "comment", "actor": c["author"],
                          "action": action, "target_text": text, "target_link": link,
                          "excerpt": re.sub(r"<[^>]+>", "", c["content"]),
                          "created": c.get("created", 0), "read": (viewer, str(c["id"])) in self.comment_reads})
        return found

    def notifications_of(self, viewer):
        return [n for n in self.notifications if n["to"] == viewer] + self.comment_notifications(viewer)

    def notification_entries(self, viewer):
        mine = self.notifications_of(viewer)
        return [{"id": e, "unread_count": sum(1 for n in mine if n["entry"] == e and not n["read"])}
                for e in NOTIFICATION_ENTRIES]

    def timeline(self, viewer, entry):
        """The viewer's notifications of one kind, newest first, as they were before this read marks them read."""
        mine = sorted((n for n in self.notifications_of(viewer) if n["entry"] == entry),
                      key=lambda n: (-n["created"], n["id"]))
        items = [{"id": n["id"], "is_read": n["read"], "created_time": n["created"],
                  "actors": [{"text": self.people[n["actor"]]["name"], "link": self.person_link(n["actor"])}],
                  "action": n["action"], "target": {"text": n["target_text"], "link": n["target_link"]},
                  "excerpt": n["excerpt"]} for n in mine]
        for n in mine:
            n["read"] = True
            if n["id"].startswith("c"):
                self.comment_reads.add((viewer, n["id"][1:]))
        return items

    def add_message(self, sender, receiver, content, created=None):
        m = {"id": str(1100000000 + len(self.messages)), "sender": sender, "receiver": receiver,
             "content": content, "created": int(time.time()) if created is None else created}
        self.messages.append(m)
        return m

    def message_json(self, m):
        def who(tok):
            p = self.people[tok]
            return {"id": p["id"], "url_token": tok, "name": p["name"], "avatar_url": p.get("avatar_url", "")}
        return {"id": m["id"], "type": "common", "content_type": 0, "content": m["content"],
                "created_time": m["created"], "sender": who(m["sender"]), "receiver": who(m["receiver"])}

    def inbox(self, viewer):
        """The latest message of each of the viewer's threads, newest first."""
        latest = {}
        for m in self.messages:
            if viewer in (m["sender"], m["receiver"]):
                latest[m["receiver"] if m["sender"] == viewer else m["sender"]] = m
        return [self.message_json(m) for m in sorted(latest.values(), key=lambda m: (-m["created"], m["id"]))]

    def chat(self, viewer, peer):
        """The messages between the viewer and `peer`, newest first."""
        return [self.message_json(m) for m in reversed(self.messages) if {m["sender"], m["receiver"]} == {viewer, peer}]
    # --- search ---
    def search_matches(self, q, viewer):
        """People, questions, answers and articles whose name, title or text holds q (any case)."""
        q = q.lower()
        found = [("people", self.person_json(p, viewer)) for p in self.people.values()
                 if q in p["name"].lower() or q in p.get("headline", "").lower()]
        found += [("question", self.question_json(x, viewer)) for x in self.questions.values()
                  if q in x["title"].lower() or q in x.get("detail", "").lower()]
        found += [("answer", self.feed_target("answer", a, viewer)) for a in self.answers.values()
                  if q in a["content"].lower() or q in self.questions[str(a["question"])]["title"].lower()]
        found += [("article", self.feed_target("article", a, viewer)) for a in self.articles.values()
                  if q in a["title"].lower() or q in a["content"].lower()]
        return [{"type": "search_result", "object": obj} for _, obj in found]

    def search(self, q, viewer):
        self.search_counts[q] = self.search_counts.get(q, 0) + 1
        return self.search_matches(q, viewer)

    def suggest(self, q):
        """Up to ten names and titles holding q, people first."""
        q = q.lower()
        words = [p["name"] for p in self.people.values() if q in p["name"].lower()]
        words += [x["title"] for x in self.questions.values() if q in x["title"].lower()]
        words += [a["title"] for a in self.articles.values() if q in a["title"].lower()]
        return [{"type": "suggest_query", "query": w, "icon_url": "", "label": ""} for w in words[:10]]

    def hot_search(self, viewer):
        """The most searched queries first, then the hottest questions' titles, ten in all."""
        searched = sorted(self.search_counts.items(), key=lambda kv: (-kv[1], kv[0]))
        items = [{"query": q, "hot_show": "%d 次搜索" % n, "label": "热"} for q, n in searched]
        for h in self.hot_list(viewer):
            if len(items) >= 10:
                break
            if all(i["query"] != h["target"]["title"] for i in items):
                items.append({"query": h["target"]["title"], "hot_show": h["detail_text"], "label": ""})
        return items[:10]

    # --- follow tab ---
    def activities(self, tok, viewer):
        """What one person did, newest first: answers, articles, pins and questions asked."""
        actor = self.person_json(self.people[tok], viewer)
        acts = []
        for a in self.answers.values():
            if a["author"] == tok:
                acts.append(("ANSWER_CREATE", "回答了问题", a.get("created", 0), self.feed_target("answer", a, viewer)))
        for a in self.articles.values():
            if a["author"] == tok:
                acts.append(("MEMBER_CREATE_ARTICLE", "发表了文章", a.get("created", 0), self.feed_target("article", a, viewer)))
        for p in self.pins.values():
            if p["author"] == tok:
                acts.append(("MOMENTS_PIN", "发布了想法", p.get("created", 0),
                             {"id": int(p["id"]), "type": "pin", "excerpt": p["text"], "author": actor,
                              "voteup_count": len(p.get("likes", [])), "comment_count": 0}))
        for x in self.questions.values():
            if x["author"] == tok:
                acts.append(("QUESTION_CREATE", "提出了问题", x.get("created", 0), self.question_json(x, viewer)))
        acts.sort(key=lambda t: -t[2])
        return [{"id": "%s-%s-%s" % (tok, verb, target["id"]), "type": "feed", "verb": verb,
                 "action_text": text, "created_time": created, "actors": [actor], "target": target}
                for verb, text, created, target in acts]

    def followees(self, viewer):
        return [b for a, b in self.follows if a == viewer and (viewer, b) not in self.blocks]

    def moments(self, viewer):
        """The updates of everyone the viewer follows, newest first."""
        items = [act for tok in self.followees(viewer) for act in self.activities(tok, viewer)]
        return sorted(items, key=lambda act: -act["created_time"])

    def recent_followees(self, viewer):
        """Followed people with updates, latest first, each with how many the viewer has not seen."""
        rows = []
        for tok in self.followees(viewer):
            times = [act["created_time"] for act in self.activities(tok, viewer)]
            if times:
                seen = self.moments_seen.get((viewer, tok), 0)
                rows.append((max(times), {"actor": self.person_json(self.people[tok], viewer),
                                          "unread_count": sum(1 for t in times if t > seen)}))
        return [row for _, row in sorted(rows, key=lambda r: -r[0])]

    def person_activities(self, tok, viewer):
        """One person's updates; reading them marks them seen for the viewer."""
        items = self.activities(tok, viewer)
        if viewer is not None and items:
            self.moments_seen[(viewer, tok)] = max(act["created_time"] for act in items)
        return items

    def follow_wonderful(self, viewer):
        """Recommendations: answers and articles by people whom the viewer's followees follow (and the
        viewer does not), each saying through whom."""
        followed = self.followees(viewer)
        via = {}
        for a, b in self.follows:
            if a in followed and b != viewer and b not in followed and (viewer, b) not in self.blocks:
                via.setdefault(b, a)
        pool = [("answer", a) for a in sorted(self.answers.values(), key=lambda a: a["id"])]
        pool += [("article", a) for a in sorted(self.articles.values(), key=lambda a: a["id"])]
        return [{"id": "wonderful-%s-%s" % (kind, c["id"]), "type": "feed",
                 "action_text": "%s 关注了作者" % self.people[via[c["author"]]]["name"],
                 "target": self.feed_target(kind, c, viewer)}
                for kind, c in pool if c["author"] in via]

    # --- video ---
    def video_json(self, vid, host):
        v = self.videos[vid]
        return {"id": vid, "title": v["title"], "duration": v.get("seconds", 2), "cover_url": "",
                "playlist": {"SD": {"play_url": "http://%s/video-files/%s.mp4" % (host, vid), "format": "mp4",
                                    "width": 0, "height": 0, "duration": v.get("seconds", 2)}}}

    def video_file(self, vid):
        """The video's file, made here: an MP4 whose one track is a tone as long as the video, 16-bit
        PCM ('sowt'), as the stand-in has no video encoder."""
        seconds, rate = self.videos[vid].get("seconds", 2), 8000
        samples = seconds * rate
        pcm = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(samples))

        def box(kind, *parts):
            data = b"".join(parts)
            return struct.pack(">I", 8 + len(data)) + kind + data

        def full(kind, *parts):  # a full box of version 0, flags 0
            return box(kind, b"\0\0\0\0", *parts)
        matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        ftyp = box(b"ftyp", b"isom", struct.pack(">I", 512), b"isommp41")

        def moov(offset):
            entry = box(b"sowt", bytes(6), struct.pack(">H", 1), bytes(8), struct.pack(">HHHHI", 1, 16, 0, 0, rate << 16))
            stbl = box(b"stbl", full(b"stsd", struct.pack(">I", 1), entry), full(b"stts", struct.pack(">III", 1, samples, 1)),
                       full(b"stsc", struct.pack(">IIII", 1, 1, samples, 1)), full(b"stsz", struct.pack(">II", 2, samples)),
                       full(b"stco", struct.pack(">II", 1, offset)))
            minf = box(b"minf", full(b"smhd", bytes(4)),
                       box(b"dinf", full(b"dref", struct.pack(">I", 1), box(b"url ", struct.pack(">I", 1)))), stbl)
            mdia = box(b"mdia", full(b"mdhd", struct.pack(">IIIIHH", 0, 0, rate, samples, 0x55C4, 0)),
                       full(b"hdlr", bytes(4), b"soun", bytes(12), b"tone\0"), minf)
            tkhd = box(b"tkhd", b"\0\0\0\3", struct.pack(">IIIII", 0, 0, 1, 0, samples), bytes(8),
                       struct.pack(">HHHH", 0, 0, 0x100, 0), matrix, bytes(8))
            mvhd = full(b"mvhd", struct.pack(">IIIIIH", 0, 0, rate, samples, 0x10000, 0x100), bytes(10), matrix,
                        bytes(24), struct.pack(">I", 2))
            return box(b"moov", mvhd, box(b"trak", tkhd, mdia))
        head = ftyp + moov(0)
        return ftyp + moov(len(head) + 8) + box(b"mdat", pcm)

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


# 5x7 digit glyphs for the captcha picture, one string of five bits per row
DIGITS_5X7 = {
    "0": "01110 10001 10011 10101 11001 10001 01110", "1": "00100 01100 00100 00100 00100 00100 01110",
    "2": "01110 10001 00001 00010 00100 01000 11111", "3": "11110 00001 00001 01110 00001 00001 11110",
    "4": "00010 00110 01010 10010 11111 00010 00010", "5": "11111 10000 11110 00001 00001 10001 01110",
    "6": "00110 01000 10000 11110 10001 10001 01110", "7": "11111 00001 00010 00100 01000 01000 01000",
    "8": "01110 10001 10001 01110 10001 10001 01110", "9": "01110 10001 10001 01111 00001 00010 01100",
}


def captcha_png(text, scale=6):
    """A grey-scale PNG of text drawn in DIGITS_5X7 with specks of noise."""
    width, height = (len(text) * 6 + 2) * scale, 11 * scale
    rows = []
    for y in range(height):
        row = bytearray([0])  # filter type none
        for x in range(width):
            cx, cy = x // scale - 1, y // scale - 2
            glyph = DIGITS_5X7.get(text[cx // 6]) if 0 <= cx < len(text) * 6 and cx % 6 < 5 and 0 <= cy < 7 else None
            ink = glyph is not None and glyph.split()[cy][cx % 6] == "1"
            row.append(30 if ink else (200 if secrets.randbelow(12) == 0 else 245))
        rows.append(bytes(row))

    return png(width, height, 0, rows)


def picture_png(name, width=160, height=90):
    """A colour PNG for a picture the seed names: a band of a colour taken from the name over white."""
    colour = struct.pack(">I", zlib.crc32(name.encode()))[1:]
    return png(width, height, 2, [b"\0" + (colour if y < height * 2 // 3 else b"\xff\xff\xff") * width
                                  for y in range(height)])


def png(width, height, colour_type, rows):
    """A PNG of 8-bit rows (each led by its filter byte): colour type 0 grey, 2 RGB."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, colour_type, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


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
            if self.get_login(parts, query, viewer):
                return
            if parts == ["api", "v4", "me"]:
                if viewer is None:
                    return self.error(401, "请求需要登录")
                return self.send_json(200, self.site.person_json(self.site.people[viewer], viewer))
            if self.get_reading(parts, url.path, query, viewer) or self.get_comments(parts, url.path, query, viewer):
                return
            if self.get_notifications(parts, url.path, query, viewer):
                return
            if self.get_search_follow_video(parts, url.path, query, viewer):
                return
            if self.get_pages(parts, url.path, query, viewer):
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
            if self.post_login(path, body):
                return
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
            if self.post_reading(path, body) or self.post_comment(path, body):
                return
            if self.post_message(path, body):
                return
            if self.toggle_on(path, True) or self.post_publishing(path, body):
                return
            if path == "/api/v4/zhida/summary":
                return self.zhida_summary(body)
            if path == "/api/v4/aigc/vote/read_events":
                return self.read_events(body)
            return self.error(404, "no such endpoint: " + path)

    def read_events(self, body):
        """Credits each eligible read once per person and content; the tally is capped at 20."""
        viewer = self.viewer()
        if viewer is None:
            return self.error(401, "请求需要登录")
        credits, accepted, rejected, cap = self.site.read_credits, 0, 0, 20
        for event in body.get("events", []):
            evidence = event.get("evidence", {})
            key = (viewer, event.get("content_type"), str(event.get("content_id")))
            mine = sum(1 for c in credits if c[0] == viewer)
            if (evidence.get("foreground_duration_ms", 0) >= 15000 and evidence.get("max_scroll_ratio", 0) >= 0.25
                    and evidence.get("opened_at", 0) > 0 and key not in credits and mine < cap):
                credits.add(key)
                accepted += 1
            else:
                rejected += 1
        credit = sum(1 for c in credits if c[0] == viewer)
        return self.send_json(200, {"credit": credit, "progress": credit * 100 // cap, "cap": cap,
                                    "accepted_events": accepted, "rejected_events": rejected})

    def do_DELETE(self):
        path = urlsplit(self.path).path
        with self.site.lock:
            blocked = self.block_target(path)
            if blocked is not None:
                self.site.blocks.discard((self.viewer(), blocked))
                return self.send_json(200, {"success": True})
            if self.follow_member(path, False) or self.follow_question(path, False):
                return
            if self.toggle_on(path, False):
                return
            parts = [p for p in path.split("/") if p]
            if parts[:4] == ["api", "v4", "comment_v5", "comment"] and len(parts) == 5:
                if not self.site.delete_comment(parts[4], self.viewer()):
                    return self.error(403, "只能删除自己的评论")
                return self.send_json(200, {"success": True})
            if parts[:3] == ["api", "v4", "collections"] and len(parts) == 4:
                c = self.site.collections.get(parts[3])
                if c is None or c["creator"] != self.viewer():
                    return self.error(403, "不是你的收藏夹")
                del self.site.collections[parts[3]]
                self.site.collection_follows = [f for f in self.site.collection_follows if f[1] != parts[3]]
                return self.send_json(200, {"success": True})
            return self.error(404, "no such endpoint: " + path)

    # --- phone, QR and identity logins ---
    def login_ticket(self):
        """The captcha ticket cookie (capsion_ticket) this client holds, or a new one."""
        cookie = SimpleCookie(self.headers.get("Cookie", ""))
        return cookie["capsion_ticket"].value if "capsion_ticket" in cookie else "cap." + secrets.token_hex(8)

    def send_ticket_json(self, status, body, ticket):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Set-Cookie", "capsion_ticket=%s; Path=/" % ticket)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def put_captcha(self):
        """PUT /api/v3/oauth/captcha: a new captcha picture for this client's ticket."""
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with self.site.lock:
            ticket = self.login_ticket()
            return self.send_ticket_json(200, {"img_base64": self.site.new_captcha(ticket)}, ticket)

    def get_login(self, parts, query, viewer):
        """Captcha need, QR login state, identities, the stub-only codes; False if none matched."""
        site = self.site
        if parts == ["api", "v3", "oauth", "captcha"]:
            self.send_ticket_json(200, {"show_captcha": True}, self.login_ticket())
        elif parts[:6] == ["api", "v3", "account", "api", "login", "qrcode"] and parts[7:] == ["scan_info"]:
            if parts[6] not in site.qr_logins:
                self.error(404, "二维码已失效，请刷新")
            elif site.qr_logins[parts[6]] is None:
                self.send_json(200, {"status": 0})
            else:
                self.send_json(200, dict(site.new_token(site.qr_logins.pop(parts[6])), status=1))
        elif parts == ["account", "sub", "list"]:
            if viewer is None:
                self.error(401, "请求需要登录")
            else:
                self.send_json(200, {"data": site.identities(viewer)})
        elif parts == ["_stub", "login-codes"]:
            # stub only: what a person would read off the captcha picture and the SMS
            self.send_json(200, {"captchas": [c["answer"] for c in site.captchas.values()], "sms": site.sms_codes})
        else:
            return False
        return True

    def post_login(self, path, body):
        """Captcha check, SMS code, phone sign-in, QR login, sub-accounts; False if none matched."""
        site, viewer = self.site, self.viewer()
        parts = [p for p in path.split("/") if p]
        if path == "/api/v3/oauth/captcha":
            if site.check_captcha(self.login_ticket(), body.get("input_text")):
                self.send_json(200, {"success": True})
            else:
                self.error(400, "图形验证码错误，请重新输入")
        elif path == "/api/v3/oauth/sign_in/digits":
            refused = site.send_sms(self.login_ticket(), body.get("phone_no"))
            if refused:
                self.error(400, refused)
            else:
                self.send_json(200, {"success": True})
        elif path == "/api/v3/oauth/sign_in" and body.get("grant_type") == "phone_digits":
            token = site.phone_sign_in(body.get("username"), body.get("digits"))
            if token is None:
                self.error(401, "短信验证码错误或已过期")
            else:
                self.send_json(200, token)
        elif path == "/api/v3/account/api/login/qrcode":
            token = "qr" + secrets.token_hex(12)
            site.qr_logins[token] = None
            self.send_json(200, {"token": token, "link": "https://www.zhihu.com/account/scan/login/%s?/api/login" % token,
                                 "expires_at": int(time.time()) + 600})
        elif parts[:6] == ["api", "v3", "account", "api", "login", "qrcode"] and parts[7:] == ["confirm"]:
            if viewer is None:
                self.error(401, "请求需要登录")
            elif site.qr_logins.get(parts[6], "") is not None:
                self.error(404, "二维码已失效，请刷新")
            else:
                site.qr_logins[parts[6]] = viewer
                self.send_json(200, {"success": True})
        elif path in ("/account/sub/register", "/account/sub/switch"):
            change = None
            if viewer is not None and path.endswith("register"):
                change = site.register_sub_account(viewer)
            elif viewer is not None:
                change = next((site.identity_change(i["url_token"]) for i in site.identities(viewer)
                               if i["id"] == body.get("id")), None)
            if viewer is None:
                self.error(401, "请求需要登录")
            elif change is None:
                self.error(403, "当前账号暂不能创建新账号" if path.endswith("register") else "没有这个账号")
            else:
                self.send_json(200, change)
        else:
            return False
        return True

    def get_pages(self, parts, path, query, viewer):
        """Pins, topics and their feeds, columns and their articles, uploaded images; False if none matched."""
        site = self.site
        if parts[:3] == ["api", "v4", "pins"] and len(parts) == 4:
            pin = site.pins.get(parts[3])
            if pin is None:
                self.error(404, "想法不存在")
            else:
                self.send_json(200, site.pin_json(pin, viewer))
        elif parts[:3] == ["api", "v4", "topics"] and len(parts) in (4, 6):
            topic = site.topics.get(parts[3])
            if topic is None:
                self.error(404, "话题不存在")
            elif len(parts) == 4:
                self.send_json(200, site.topic_detail(topic, viewer))
            elif parts[4] == "feeds":
                self.send_json(200, self.page(site.topic_feed(parts[3], viewer), path, query))
            else:
                return False
        elif parts[:3] == ["api", "v4", "columns"] and len(parts) in (4, 5):
            column = site.columns.get(parts[3])
            if column is None:
                self.error(404, "专栏不存在")
            elif len(parts) == 4:
                self.send_json(200, dict(site.column_json(column, viewer),
                                         is_following=(viewer, parts[3]) in site.column_follows))
            elif parts[4] == "items":
                self.send_json(200, self.page(site.column_articles(parts[3], viewer), path, query))
            elif parts[4] == "pinned-items":
                pinned = [site.column_article_json(site.articles[str(i)], viewer) for i in column.get("pinned", [])]
                self.send_json(200, {"data": pinned})
            else:
                return False
        elif parts[:3] == ["api", "v4", "uploaded_images"] and len(parts) == 4:
            if parts[3] not in site.images:
                self.error(404, "图片不存在")
            else:
                self.send_json(200, {"image_id": parts[3], "status": "success",
                                     "original_src": "https://picx.zhimg.com/%s" % parts[3]})
        elif len(parts) == 1 and parts[0] in site.images:
            kind, data = site.images[parts[0]]
            self.send_response(200)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
        else:
            return False
        return True

    def toggle_on(self, path, on):
        """POST/DELETE on /api/v4/topics/{id}/followers, /api/v4/columns/{id}/followers (follow) and
        /api/v4/pins/{id}/like; answers with the new count. False when the path is none of these."""
        parts = [p for p in path.split("/") if p]
        site, viewer = self.site, self.viewer()
        kinds = {("topics", "followers"): (site.topics, "topic_follows"),
                 ("columns", "followers"): (site.columns, "column_follows"), ("pins", "like"): (site.pins, None)}
        if parts[:2] != ["api", "v4"] or len(parts) != 5 or (parts[2], parts[4]) not in kinds:
            return False
        things, follows = kinds[(parts[2], parts[4])]
        if viewer is None:
            self.error(401, "请求需要登录")
        elif parts[3] not in things:
            self.error(404, "内容不存在")
        elif follows is None:
            likes = things[parts[3]].setdefault("likes", [])
            if on and viewer not in likes:
                likes.append(viewer)
            elif not on and viewer in likes:
                likes.remove(viewer)
            self.send_json(200, {"is_liked": on, "like_count": len(likes)})
        else:
            pairs, pair = getattr(site, follows), (viewer, parts[3])
            if on and pair not in pairs:
                pairs.append(pair)
            elif not on and pair in pairs:
                pairs.remove(pair)
            count = sum(1 for _, x in pairs if x == parts[3])
            self.send_json(200, {"followers": count, "followers_count": count, "is_following": on})
        return True

    def post_publishing(self, path, body):
        """Poll votes, publishing, topic suggestions, image upload requests; False if none matched."""
        site, viewer = self.site, self.viewer()
        parts = [p for p in path.split("/") if p]
        is_vote = len(parts) == 5 and parts[:3] == ["api", "v4", "polls"] and parts[4] == "votes"
        if not is_vote and parts not in (["api", "v4", "content", "publish"], ["api", "v4", "pins", "topic_suggest"],
                                         ["api", "v4", "uploaded_images"]):
            return False
        if viewer is None:
            self.error(401, "请求需要登录")
        elif parts[2] == "polls":
            result = site.vote_poll(parts[3], viewer, [str(i) for i in body.get("option_ids", [])])
            self.error(400, result) if isinstance(result, str) else self.send_json(200, result)
        elif parts[2] == "content":
            result = site.publish(viewer, body.get("action"), body.get("data") or {})
            self.error(400, result) if isinstance(result, str) else self.send_json(200, result)
        elif parts[2] == "pins":
            self.send_json(200, {"data": {"list": site.topic_suggestions(body.get("title", ""), body.get("content", ""))}})
        else:
            image_id = "v2-" + str(body.get("image_hash", ""))
            if not re.fullmatch(r"v2-[0-9a-f]{32}", image_id):
                return self.error(400, "image_hash 应为 32 位 md5") or True
            upload = {"upload_file": {"image_id": image_id, "state": 1 if image_id in site.images else 2}}
            if image_id not in site.images:
                token = secrets.token_hex(16)
                site.upload_tokens[token] = image_id
                upload["upload_token"] = {"access_id": "stub-id", "access_key": "stub-key", "access_token": token}
            self.send_json(200, upload)
        return True

    def do_PUT(self):
        """The image host's upload: PUT /{image id} with the token from POST /api/v4/uploaded_images."""
        if urlsplit(self.path).path == "/api/v3/oauth/captcha":
            return self.put_captcha()
        path = urlsplit(self.path).path.strip("/")
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with self.site.lock:
            if self.site.upload_tokens.get(self.headers.get("x-oss-security-token")) != path:
                return self.error(403, "上传凭证无效")
            del self.site.upload_tokens[self.headers["x-oss-security-token"]]
            self.site.images[path] = (self.headers.get("Content-Type", "application/octet-stream"), data)
            return self.send_json(200, {"image_id": path})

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
                self.site.notify(pair[1], "follow", viewer, "关注了你", self.site.people[viewer]["name"],
                                 self.site.person_link(viewer))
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

    def get_notifications(self, parts, path, query, viewer):
        """Notification counts and timelines, the inbox and a message thread; False if none matched."""
        site = self.site
        if parts == ["notifications", "v3", "entries"]:
            body = None if viewer is None else {"data": site.notification_entries(viewer)}
        elif parts[:4] == ["notifications", "v3", "timeline", "entry"] and len(parts) == 5:
            if parts[4] not in NOTIFICATION_ENTRIES:
                self.error(404, "no such notification entry: " + parts[4])
                return True
            body = None if viewer is None else self.page(site.timeline(viewer, parts[4]), path, query)
        elif parts == ["api", "v4", "inbox"]:
            body = None if viewer is None else self.page(site.inbox(viewer), path, query)
        elif parts == ["api", "v4", "chat"]:
            peer = site.person(query.get("sender_id", [""])[0])
            if peer is None:
                self.error(404, "用户不存在")
                return True
            body = None if viewer is None else self.page(site.chat(viewer, peer["url_token"]), path, query)
        else:
            return False
        if body is None:
            self.error(401, "请求需要登录")
        else:
            self.send_json(200, body)
        return True

    def post_message(self, path, body):
        """POST /api/v4/messages: the viewer sends a private message; False when the path is not this endpoint."""
        if path != "/api/v4/messages":
            return False
        viewer, receiver = self.viewer(), self.site.person(str(body.get("receiver_id", "")))
        content = str(body.get("content", "")).strip()
        if viewer is None:
            self.error(401, "请求需要登录")
        elif receiver is None or receiver["url_token"] == viewer:
            self.error(400, "不能给该用户发私信")
        elif not content:
            self.error(400, "私信内容不能为空")
        else:
            self.send_json(200, self.site.message_json(self.site.add_message(viewer, receiver["url_token"], content)))
        return True

    def get_reading(self, parts, path, query, viewer):
        """Answers, articles, a question's answers, relationships, collections; False if none matched."""
        site = self.site
        if parts[:3] == ["api", "v4", "answers"] and len(parts) in (4, 5):
            answer = site.answers.get(parts[3])
            if answer is None:
                self.error(404, "回答不存在")
            elif len(parts) == 4:
                site.record_read(viewer, "answer", parts[3])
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
                site.record_read(viewer, "article", parts[3])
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

    def get_search_follow_video(self, parts, path, query, viewer):
        """Search, the follow tab's lists, video info and files; False if none matched."""
        site = self.site
        q = query.get("q", [""])[0].strip()
        if parts == ["api", "v4", "search", "suggest"]:
            self.send_json(200, {"suggest": site.suggest(q) if q else []})
        elif parts == ["api", "v4", "search", "hot_search"]:
            self.send_json(200, {"hot_search_queries": site.hot_search(viewer)})
        elif parts == ["api", "v4", "search_v3"]:
            if not q:
                self.error(400, "搜索词不能为空")
            else:
                results = site.search(q, viewer) if query.get("offset", ["0"])[0] == "0" else site.search_matches(q, viewer)
                self.send_json(200, self.page(results, path, query))
        elif parts[:3] == ["api", "v3", "moments"] or parts == ["api", "v3", "feed", "topstory", "follow_wonderful"]:
            if viewer is None:
                self.error(401, "请求需要登录")
            elif parts == ["api", "v3", "moments"]:
                self.send_json(200, self.page(site.moments(viewer), path, query))
            elif parts == ["api", "v3", "moments", "recent"]:
                self.send_json(200, {"data": site.recent_followees(viewer)})
            elif parts[:3] == ["api", "v3", "moments"] and len(parts) == 5 and parts[4] == "activities":
                person = site.person(parts[3])
                if person is None:
                    self.error(404, "用户不存在")
                else:
                    self.send_json(200, self.page(site.person_activities(person["url_token"], viewer), path, query))
            elif parts == ["api", "v3", "feed", "topstory", "follow_wonderful"]:
                self.send_json(200, self.page(site.follow_wonderful(viewer), path, query))
            else:
                return False
        elif parts[:3] == ["api", "v4", "videos"] and len(parts) == 4:
            if parts[3] not in site.videos:
                self.error(404, "视频不存在")
            else:
                self.send_json(200, site.video_json(parts[3], self.headers.get("Host")))
        elif parts[:1] == ["video-files"] and len(parts) == 2 and parts[1].endswith(".mp4") and parts[1][:-4] in site.videos:
            data = site.video_file(parts[1][:-4])
            self.send_response(200)
            self.send_header("Content-Type", "video/mp4")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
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

    def comment_resource(self, parts):
        """(kind, id) of /api/v4/comment_v5/{answers|articles}/{id}/..., when that content exists."""
        kinds = {"answers": (self.site.answers, "answer"), "articles": (self.site.articles, "article")}
        if parts[:3] != ["api", "v4", "comment_v5"] or len(parts) != 6 or parts[3] not in kinds:
            return None
        things, kind = kinds[parts[3]]
        return (kind, parts[4]) if parts[4] in things else None

    def get_comments(self, parts, path, query, viewer):
        """Root comments, one comment, its replies, segment infos, stickers; False if none matched."""
        site = self.site
        resource = self.comment_resource(parts)
        if resource is not None and parts[5] == "root_comment":
            segment = query.get("segment_id", [None])[0]
            items = site.root_comments(resource[0], resource[1], viewer, query.get("order_by", ["score"])[0], segment)
            self.send_json(200, self.page(items, path, query))
        elif parts[:4] == ["api", "v4", "comment_v5", "comment"] and len(parts) in (5, 6):
            c = site.comments.get(parts[4])
            if c is None:
                self.error(404, "评论不存在")
            elif len(parts) == 5:
                self.send_json(200, site.comment_json(c, viewer))
            elif parts[5] == "child_comment":
                self.send_json(200, self.page([site.comment_json(x, viewer, False) for x in site.child_comments(parts[4])], path, query))
            else:
                return False
        elif parts[:2] == ["api", "v4"] and len(parts) == 5 and parts[2] in ("answers", "articles") and parts[4] == "segment_infos":
            kind, things = ("answer", site.answers) if parts[2] == "answers" else ("article", site.articles)
            if parts[3] not in things:
                self.error(404, "内容不存在")
            else:
                self.send_json(200, {"data": site.segment_infos(kind, parts[3], things[parts[3]]["content"])})
        elif parts == ["api", "v4", "sticker-groups", "emoji"]:
            self.send_json(200, {"data": {"id": "emoji", "title": "表情", "stickers": site.stickers}})
        else:
            return False
        return True

    def post_comment(self, path, body):
        """POST /api/v4/comment_v5/{answers|articles}/{id}/comment; False if the path is another."""
        parts = [p for p in path.split("/") if p]
        resource = self.comment_resource(parts)
        if parts[:3] != ["api", "v4", "comment_v5"] or len(parts) != 6 or parts[5] != "comment":
            return False
        if self.viewer() is None:
            self.error(401, "请求需要登录")
        elif resource is None:
            self.error(404, "内容不存在")
        else:
            result = self.site.add_comment(resource[0], resource[1], self.viewer(), str(body.get("content", "")),
                                           body.get("reply_comment_id"), body.get("segment_id"))
            if isinstance(result, str):
                self.error(400, result)
            else:
                self.send_json(200, result)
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
