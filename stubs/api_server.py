#!/usr/bin/env python3
"""Stand-in for the Pentana app's API server.

The real server can't be had, so this serves the endpoints the Android app calls
(under /api/v1), keeping all state in memory, seeded from seed.json. Every answer
is computed from that state and the request. Python 3.11 standard library only.

Usage: python3 stubs/api_server.py [--port N] [--seed FILE]
  Binds 127.0.0.1 (default port 8765; 0 picks a free one) and prints one line,
  http://127.0.0.1:PORT/api/v1, once it is listening. Set STUB_API_LOG=1 to log requests.
"""
import argparse
import base64
import json
import os
import re
import secrets
import sys
import threading
from datetime import datetime, timedelta, timezone
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIX = "/api/v1"
MAX_UPLOAD = 5 * 1024 * 1024
TICKET_TYPES = ("question", "bug", "suggestion")
LOCK = threading.Lock()
S = {}  # the state, filled by load_seed()


class ApiError(Exception):
    def __init__(self, status, message, errors=None):
        super().__init__(message)
        self.status, self.message, self.errors = status, message, errors


def invalid(message, field=None):
    return ApiError(422, message, {field: [message]} if field else None)


def now():
    return datetime.now(timezone.utc).replace(microsecond=0)


def iso(dt):
    return dt.strftime("%Y-%m-%dT%H:%M:%SZ") if dt else None


def money(d):
    return str(Decimal(d).quantize(Decimal("0.01")))


def next_id(name):
    S["ids"][name] = S["ids"].get(name, 0) + 1
    return S["ids"][name]


# ---------------------------------------------------------------- seed

def load_seed(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    start = now()
    today = start.date()

    def at(hours):
        return None if hours is None else start + timedelta(hours=hours)

    S.clear()
    S["tokens"] = {}
    S["users"] = {u["id"]: dict(u, credit=Decimal(u.get("credit", "0"))) for u in seed["users"]}
    S["bills"] = [dict(b, amount=Decimal(b["amount"])) for b in seed.get("bills", [])]
    S["proofs"] = [{"id": p["id"], "user_id": p["user_id"], "amount": Decimal(p["amount_claimed"]),
                    "status": p["status"], "admin_note": p.get("admin_note"),
                    "rejected_at": at(p.get("rejected_offset_hours"))} for p in seed.get("proofs", [])]
    S["notifications"] = [{"id": n["id"], "user_id": n["user_id"], "title": n["title"], "body": n["body"],
                           "created_at": at(n["created_offset_hours"]),
                           "read_at": at(n["created_offset_hours"] + 1) if n.get("read") else None}
                          for n in seed.get("notifications", [])]
    S["lunches"] = {}
    for l in seed.get("lunches", []):
        S["lunches"][l["id"]] = {
            "id": l["id"], "date": today + timedelta(days=l["day_offset"]),
            "caterer": l.get("caterer"), "menu": l.get("menu"), "open_flag": l.get("is_open", True),
            "deadline": at(l.get("deadline_offset_hours")),
            "menus": l.get("menus", []), "options": l.get("options", []),
            "responses": {r["user_id"]: r["lunch_option_id"] for r in l.get("responses", [])}}
    S["activities"] = [{"id": a["id"], "title": a["title"], "starts_at": at(a.get("starts_offset_hours")),
                        "registration_open": a.get("registration_open", True),
                        "registrations": {r["user_id"]: r["status"] for r in a.get("registrations", [])}}
                       for a in seed.get("activities", [])]
    S["tickets"] = {}
    for t in seed.get("tickets", []):
        S["tickets"][t["id"]] = {
            "id": t["id"], "user_id": t["user_id"], "type": t["type"], "subject": t["subject"],
            "status": t["status"], "closed_at": at(t.get("closed_offset_hours")),
            "closed_by_committee": t.get("closed_by_committee", False),
            "messages": [{"id": m["id"], "user_id": m["user_id"], "body": m["body"],
                          "created_at": at(m["offset_hours"]), "attachment_id": m.get("attachment_id")}
                         for m in t["messages"]]}
    S["attachments"] = {a["id"]: {"id": a["id"], "ticket_id": a["ticket_id"], "content_type": a["content_type"],
                                  "data": base64.b64decode(a["base64"])} for a in seed.get("attachments", [])}
    S["releases"] = seed.get("android_releases", [])
    S["ids"] = {
        "proof": max([p["id"] for p in S["proofs"]], default=0),
        "ticket": max(S["tickets"], default=0),
        "message": max([m["id"] for t in S["tickets"].values() for m in t["messages"]], default=0),
        "attachment": max(S["attachments"], default=0),
    }


# ---------------------------------------------------------------- views

def user_json(u):
    return {"id": u["id"], "name": u["name"], "nickname": u.get("nickname"), "email": u["email"],
            "is_admin": bool(u.get("is_admin"))}


def notifications_page(user):
    mine = sorted((n for n in S["notifications"] if n["user_id"] == user["id"]),
                  key=lambda n: (n["created_at"], n["id"]), reverse=True)
    return {"data": [{"id": n["id"], "title": n["title"], "body": n["body"], "read_at": iso(n["read_at"]),
                      "created_at": iso(n["created_at"])} for n in mine],
            "unread_count": sum(1 for n in mine if n["read_at"] is None)}


def lunch_is_open(l):
    return bool(l["open_flag"]) and (l["deadline"] is None or l["deadline"] > now())


def lunch_options(l):
    return [o for m in l["menus"] for o in m["options"]] + list(l["options"])


def opt_json(o):
    return {"lunch_option_id": o["lunch_option_id"], "meal_option_id": o["meal_option_id"], "name": o["name"]}


def lunch_json(l, user):
    pick = l["responses"].get(user["id"])
    opt = next((o for o in lunch_options(l) if o["lunch_option_id"] == pick), None)
    return {"id": l["id"], "date": l["date"].isoformat(), "caterer": l["caterer"], "menu": l["menu"],
            "is_open": lunch_is_open(l), "responded": user["id"] in l["responses"], "deadline": iso(l["deadline"]),
            "menus": [{"id": m["id"], "caterer": m.get("caterer"), "menu": m.get("menu"),
                       "options": [opt_json(o) for o in m["options"]]} for m in l["menus"]],
            "options": [opt_json(o) for o in l["options"]],
            # A pick among flat options (a lunch without menus) is named by its meal option alone.
            "my_lunch_option_id": opt["lunch_option_id"] if opt and l["menus"] else None,
            "my_meal_option_id": opt["meal_option_id"] if opt else None}


def sorted_lunches():
    return sorted(S["lunches"].values(), key=lambda l: (l["date"], l["id"]))


def is_committee(user_id):
    return bool(S["users"][user_id].get("is_admin"))


def ticket_json(t):
    last = t["messages"][-1]
    return {"id": t["id"], "type": t["type"], "subject": t["subject"], "status": t["status"],
            "last_message_at": iso(last["created_at"]), "last_message_from_committee": is_committee(last["user_id"])}


def message_json(m, user, origin):
    aid = m["attachment_id"]
    return {"id": m["id"], "body": m["body"], "from_committee": is_committee(m["user_id"]),
            "is_mine": m["user_id"] == user["id"], "created_at": iso(m["created_at"]),
            "attachment_url": f"{origin}{PREFIX}/support-attachments/{aid}" if aid else None}


def ticket_detail(t, user, origin):
    return dict(ticket_json(t), closed_at=iso(t["closed_at"]), closed_by_committee=bool(t["closed_by_committee"]),
                messages=[message_json(m, user, origin) for m in t["messages"]])


def newest_first(tickets):
    return sorted(tickets, key=lambda t: (t["messages"][-1]["created_at"], t["id"]), reverse=True)


def visible_ticket(user, tid):
    t = S["tickets"].get(tid)
    if t is None or not (t["user_id"] == user["id"] or user.get("is_admin")):
        raise ApiError(404, "Not found.")
    return t


# ---------------------------------------------------------------- request helpers

def json_body(req):
    try:
        data = json.loads(req.body or b"{}")
    except ValueError:
        raise ApiError(400, "The request body is not valid JSON.")
    if not isinstance(data, dict):
        raise ApiError(400, "The request body must be a JSON object.")
    return data


def parse_multipart(content_type, body):
    """Split a multipart/form-data body into {name: {"data", "filename", "content_type"}}."""
    m = re.search(r'boundary\s*=\s*"?([^";]+)"?', content_type or "", re.I)
    if not m or not content_type.lower().startswith("multipart/form-data"):
        raise invalid("Expected a multipart/form-data body.")
    fields = {}
    for chunk in body.split(b"--" + m.group(1).strip().encode())[1:]:
        if chunk.startswith(b"--"):
            break  # closing delimiter
        if chunk.startswith(b"\r\n"):
            chunk = chunk[2:]
        head, sep, data = chunk.partition(b"\r\n\r\n")
        if not sep:
            continue
        if data.endswith(b"\r\n"):
            data = data[:-2]
        params, ptype = {}, None
        for line in head.decode("utf-8", "replace").splitlines():
            key, colon, value = line.partition(":")
            if colon and key.strip().lower() == "content-type":
                ptype = value.strip()
                continue
            # name / filename may come in one Content-Disposition line or several, quoted or not
            for k, v in re.findall(r'(?<![\w*-])(name|filename)\s*=\s*("[^"]*"|[^;,\s]*)', line, re.I):
                params[k.lower()] = v.strip('"')
        if "name" in params:
            fields[params["name"]] = {"data": data, "filename": params.get("filename"), "content_type": ptype}
    return fields


def text_field(fields, name):
    part = fields.get(name)
    return None if part is None else part["data"].decode("utf-8", "replace")


def image_type(data):
    if data[:3] == b"\xff\xd8\xff":
        return "image/jpeg"
    if data[:4] == b"\x89PNG":
        return "image/png"
    return None


# ---------------------------------------------------------------- handlers

def login(req):
    data = json_body(req)
    errors = {f: [f"The {f} field is required."] for f in ("email", "password")
              if not isinstance(data.get(f), str) or not data[f].strip()}
    if errors:
        raise ApiError(422, next(iter(errors.values()))[0], errors)
    email = data["email"].strip().lower()
    user = next((u for u in S["users"].values() if u["email"].lower() == email), None)
    if user is None or user["password"] != data["password"]:
        raise ApiError(401, "These credentials do not match our records.")
    token = secrets.token_hex(32)
    S["tokens"][token] = user["id"]
    return 200, {"token": token, "user": user_json(user)}


def get_me(req):
    return 200, {"data": user_json(req.user)}


def patch_me(req):
    data = json_body(req)
    if "nickname" not in data:
        raise invalid("The nickname field must be present.", "nickname")
    nick = data["nickname"]
    if nick is not None and not isinstance(nick, str):
        raise invalid("The nickname must be a string.", "nickname")
    nick = (nick or "").strip() or None
    if nick is not None and len(nick) > 50:
        raise invalid("The nickname may not be longer than 50 characters.", "nickname")
    req.user["nickname"] = nick
    return 200, {"data": user_json(req.user)}


def logout(req):
    S["tokens"].pop(req.token, None)
    return 204, None


def get_notifications(req):
    return 200, notifications_page(req.user)


def read_notifications(req):
    stamp = now()
    for n in S["notifications"]:
        if n["user_id"] == req.user["id"] and n["read_at"] is None:
            n["read_at"] = stamp
    return 200, notifications_page(req.user)


def android_latest(req):
    if not S["releases"]:
        raise ApiError(404, "No release published.")
    r = max(S["releases"], key=lambda r: r["version_code"])
    return 200, {"version_code": r["version_code"], "version_name": r["version_name"],
                 "download_url": r["download_url"], "notes": r.get("notes", "")}


def dashboard(req):
    uid, stamp = req.user["id"], now()
    unpaid = [b["amount"] for b in S["bills"] if b["user_id"] == uid and not b.get("paid")]
    credit = req.user["credit"]
    pending = [p["amount"] for p in S["proofs"] if p["user_id"] == uid and p["status"] == "pending"]
    mine = sorted((a for a in S["activities"] if uid in a["registrations"] and a["starts_at"]
                   and a["starts_at"] > stamp), key=lambda a: (a["starts_at"], a["id"]))
    return 200, {"data": {
        "dues": {"amount_due": money(max(sum(unpaid, Decimal(0)) - max(credit, Decimal(0)), Decimal(0))),
                 "unpaid_count": len(unpaid), "credit": money(credit),
                 "in_review": money(sum(pending, Decimal(0))) if pending else None},
        "rejected_proofs": [{"id": p["id"], "amount_claimed": money(p["amount"]), "admin_note": p["admin_note"],
                             "rejected_at": iso(p["rejected_at"])}
                            for p in S["proofs"] if p["user_id"] == uid and p["status"] == "rejected"],
        "lunches": [{"id": l["id"], "date": l["date"].isoformat(), "caterer": l["caterer"], "menu": l["menu"],
                     "is_open": lunch_is_open(l), "responded": uid in l["responses"],
                     "menus": [{"caterer": m.get("caterer"), "menu": m.get("menu")} for m in l["menus"]],
                     "vote_deadline": iso(l["deadline"])}
                    for l in sorted_lunches() if l["date"] >= stamp.date()],
        "activities": [{"id": a["id"], "title": a["title"], "starts_at": iso(a["starts_at"]),
                        "status": a["registrations"][uid]} for a in mine],
        "open_activities_count": sum(1 for a in S["activities"] if a["registration_open"] and a["starts_at"]
                                     and a["starts_at"] > stamp and uid not in a["registrations"]),
        "support_waiting": [{"id": t["id"], "subject": t["subject"]} for t in newest_first(
            t for t in S["tickets"].values() if t["user_id"] == uid and t["status"] == "waiting_on_member")],
    }}


def create_proof(req):
    fields = parse_multipart(req.headers.get("Content-Type"), req.body)
    amount = (text_field(fields, "amount") or "").strip()
    if not re.fullmatch(r"\d+(\.\d{1,2})?", amount) or Decimal(amount) <= 0:
        raise invalid("The amount must be a number greater than 0 with at most 2 decimals.", "amount")
    photo = fields.get("photo")
    if photo is None or not photo["data"]:
        raise invalid("A photo of the payment is required.", "photo")
    if len(photo["data"]) > MAX_UPLOAD:
        raise invalid("The photo may not be larger than 5 MB.", "photo")
    if image_type(photo["data"]) is None:
        raise invalid("The photo must be a JPEG or PNG image.", "photo")
    uid = req.user["id"]
    for p in S["proofs"]:
        if p["user_id"] == uid and p["status"] == "rejected":
            p["status"] = "resubmitted"
    proof = {"id": next_id("proof"), "user_id": uid, "amount": Decimal(amount), "status": "pending",
             "admin_note": None, "rejected_at": None}
    S["proofs"].append(proof)
    return 201, {"data": {"id": proof["id"], "amount_claimed": money(proof["amount"]), "status": "pending"}}


def list_lunches(req):
    return 200, {"data": [lunch_json(l, req.user) for l in sorted_lunches()]}


def respond_lunch(req, lunch_id):
    lunch = S["lunches"].get(int(lunch_id))
    if lunch is None:
        raise ApiError(404, "Not found.")
    data = json_body(req)
    if "lunch_option_id" not in data:
        raise invalid("The lunch option id field must be present.", "lunch_option_id")
    if not lunch_is_open(lunch):
        raise ApiError(422, "Ordering for this lunch is closed.")
    pick = data["lunch_option_id"]
    if pick is not None and (isinstance(pick, bool) or not isinstance(pick, int)
                             or pick not in [o["lunch_option_id"] for o in lunch_options(lunch)]):
        raise invalid("The selected option is not on this lunch.", "lunch_option_id")
    lunch["responses"][req.user["id"]] = pick
    return 200, {"data": lunch_json(lunch, req.user)}


def list_tickets(req):
    user = req.user
    tickets = [t for t in S["tickets"].values() if user.get("is_admin") or t["user_id"] == user["id"]]
    return 200, {"data": [ticket_json(t) for t in newest_first(tickets)]}


def show_ticket(req, tid):
    return 200, {"data": ticket_detail(visible_ticket(req.user, int(tid)), req.user, req.origin)}


def create_ticket(req):
    fields = parse_multipart(req.headers.get("Content-Type"), req.body)
    ttype = (text_field(fields, "type") or "").strip()
    subject = (text_field(fields, "subject") or "").strip()
    body = (text_field(fields, "body") or "").strip()
    shot = fields.get("screenshot")
    shot = shot if shot and shot["data"] else None
    errors = {}
    if ttype not in TICKET_TYPES:
        errors["type"] = ["The type must be question, bug or suggestion."]
    if not subject:
        errors["subject"] = ["The subject field is required."]
    elif len(subject) > 150:
        errors["subject"] = ["The subject may not be longer than 150 characters."]
    if not body:
        errors["body"] = ["The body field is required."]
    elif len(body) > 5000:
        errors["body"] = ["The body may not be longer than 5000 characters."]
    if shot and len(shot["data"]) > MAX_UPLOAD:
        errors["screenshot"] = ["The screenshot may not be larger than 5 MB."]
    elif shot and image_type(shot["data"]) is None:
        errors["screenshot"] = ["The screenshot must be a JPEG or PNG image."]
    if errors:
        raise ApiError(422, "The given data was invalid.", errors)
    tid, stamp = next_id("ticket"), now()
    aid = None
    if shot:
        aid = next_id("attachment")
        S["attachments"][aid] = {"id": aid, "ticket_id": tid, "content_type": image_type(shot["data"]),
                                 "data": shot["data"]}
    t = {"id": tid, "user_id": req.user["id"], "type": ttype, "subject": subject, "status": "open",
         "closed_at": None, "closed_by_committee": False,
         "messages": [{"id": next_id("message"), "user_id": req.user["id"], "body": body, "created_at": stamp,
                       "attachment_id": aid}]}
    S["tickets"][tid] = t
    return 201, {"data": ticket_detail(t, req.user, req.origin)}


def reply_ticket(req, tid):
    t = visible_ticket(req.user, int(tid))
    data = json_body(req)
    body = data.get("body")
    body = body.strip() if isinstance(body, str) else ""
    if not body:
        raise invalid("The body field is required.", "body")
    if len(body) > 5000:
        raise invalid("The body may not be longer than 5000 characters.", "body")
    if t["status"] == "closed":
        raise ApiError(422, "This ticket is closed.")
    msg = {"id": next_id("message"), "user_id": req.user["id"], "body": body, "created_at": now(),
           "attachment_id": None}
    t["messages"].append(msg)
    if t["user_id"] == req.user["id"]:
        t["status"] = "open"
    elif req.user.get("is_admin"):
        t["status"] = "waiting_on_member"
    return 201, {"data": message_json(msg, req.user, req.origin)}


def resolve_ticket(req, tid):
    t = visible_ticket(req.user, int(tid))
    if t["status"] == "closed":
        raise ApiError(422, "This ticket is already closed.")
    t.update(status="closed", closed_at=now(), closed_by_committee=bool(req.user.get("is_admin")))
    return 200, {"data": ticket_detail(t, req.user, req.origin)}


def get_attachment(req, aid):
    a = S["attachments"].get(int(aid))
    t = a and S["tickets"].get(a["ticket_id"])
    if not t or not (t["user_id"] == req.user["id"] or req.user.get("is_admin")):
        raise ApiError(404, "Not found.")
    return 200, (a["content_type"], a["data"])


# (method, path regex, handler, needs auth)
ROUTES = [
    ("POST", r"/login", login, False),
    ("GET", r"/me", get_me, True),
    ("PATCH", r"/me", patch_me, True),
    ("POST", r"/logout", logout, True),
    ("GET", r"/notifications", get_notifications, True),
    ("POST", r"/notifications/read", read_notifications, True),
    ("GET", r"/android/latest", android_latest, False),
    ("GET", r"/dashboard", dashboard, True),
    ("POST", r"/proofs", create_proof, True),
    ("GET", r"/lunches", list_lunches, True),
    ("POST", r"/lunches/(\d+)/respond", respond_lunch, True),
    ("GET", r"/support-tickets", list_tickets, True),
    ("POST", r"/support-tickets", create_ticket, True),
    ("GET", r"/support-tickets/(\d+)", show_ticket, True),
    ("POST", r"/support-tickets/(\d+)/replies", reply_ticket, True),
    ("POST", r"/support-tickets/(\d+)/resolve", resolve_ticket, True),
    ("GET", r"/support-attachments/(\d+)", get_attachment, True),
]


# ---------------------------------------------------------------- HTTP plumbing

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "PentanaStub/1"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_API_LOG"):
            super().log_message(fmt, *args)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass  # trailers
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def dispatch(self, method):
        self.body = self.read_body()
        path = self.path.split("?", 1)[0].rstrip("/")
        self.origin = "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])
        try:
            if not path.startswith(PREFIX):
                raise ApiError(404, "Not found.")
            path = path[len(PREFIX):]
            route = next(((h, m, auth) for meth, pat, h, auth in ROUTES
                          for m in [re.fullmatch(pat, path)] if m and meth == method), None)
            if route is None:
                raise ApiError(404, "Not found.")
            handler, match, auth = route
            with LOCK:
                if auth:
                    header = self.headers.get("Authorization", "")
                    self.token = header[7:].strip() if header[:7].lower() == "bearer " else ""
                    uid = S["tokens"].get(self.token)
                    if uid is None:
                        raise ApiError(401, "Unauthenticated.")
                    self.user = S["users"][uid]
                status, payload = handler(self, *match.groups())
        except ApiError as e:
            status, payload = e.status, {"message": e.message}
            if e.errors:
                payload["errors"] = e.errors
        self.send_response(status)
        if status == 204:
            self.end_headers()
            return
        if isinstance(payload, tuple):
            ctype, data = payload
        else:
            ctype, data = "application/json; charset=utf-8", json.dumps(payload).encode()
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PATCH(self):
        self.dispatch("PATCH")


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the Pentana API server.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    load_seed(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print(f"http://127.0.0.1:{server.server_address[1]}{PREFIX}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
