"""Stand-in for the app's content server, which can't be had here: a small working replacement.

It serves what the app reads, each answer computed from data.json beside this file:
  /config.json                    the config Main.getBase reads, with sourceurl naming the draw sources below
  /<source> (data's "sources")    the newest draw as <scorelist><score>ISSUE,n1,...,n7</score></scorelist>
  /live_newslist.php?id=N&page=P  list N's pagetitle, topnews and one page of items ("newslinst")
  /live_news.php?id=X             one item's news_title and news_content
  /live_history.php?page=P        one page of draws, newest first, with each ball's colour and alias
Anything else, an unknown id or a bad page gets 404.
Usage: python3 stubs/server.py [port]   (default 8088, bound to 127.0.0.1)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8088


def page(items, number):
    if number < 1:
        raise ValueError(number)
    size = DATA["page_size"]
    return items[(number - 1) * size:number * size]


def newest_first():
    return sorted(DATA["draws"], key=lambda d: (int(d["year"]), int(d["times"])), reverse=True)


def lookup(groups, key, number, default):
    return next((g[key] for g in groups if number in g["keyvalues"]), default)


def config():
    answer = dict(DATA["config"])
    answer["sourceurl"] = ["http://127.0.0.1:%d/%s" % (PORT, s) for s in DATA["sources"]]
    return answer


def draw_source():
    draw = newest_first()[0]
    score = ",".join([draw["times"]] + ["%02d" % n for n in draw["numbers"]])
    return "<?xml version='1.0' encoding='utf-8'?><scorelist><score>%s</score></scorelist>" % score


def news_list(query):
    news = DATA["lists"][query["id"][0]]
    items = page(news["items"], int(query["page"][0]))
    return {"pagetitle": news["pagetitle"], "topnews": news["topnews"],
            "newslinst": [{k: item[k] for k in ("news_id", "news_type", "news_title", "news_url")}
                          for item in items]}


def news_item(query):
    for news in DATA["lists"].values():
        for item in news["items"]:
            if str(item["news_id"]) == query["id"][0]:
                return {"news_title": item["news_title"], "news_content": item["news_content"]}
    raise KeyError(query["id"][0])


def history(query):
    config = DATA["config"]
    rows = []
    for draw in page(newest_first(), int(query.get("page", ["1"])[0])):
        row = {"h_id": draw["year"] + draw["times"], "h_year": draw["year"], "h_times": draw["times"]}
        for i, n in enumerate(draw["numbers"], 1):
            row["h_b%d" % i] = str(n)
            row["h_b%dstr" % i] = lookup(config["valalias"], "keyname", n, "")
            row["h_b%dc" % i] = lookup(config["valcolor"], "keycolor", n, "#000000")
        rows.append(row)
    return {"hlist": rows}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query, path = parse_qs(url.query), url.path.lstrip("/")
        try:
            if path == "config.json":
                body = json.dumps(config(), ensure_ascii=False)
            elif path in DATA["sources"]:
                body = draw_source()
            elif path == "live_newslist.php":
                body = json.dumps(news_list(query), ensure_ascii=False)
            elif path == "live_news.php":
                body = json.dumps(news_item(query), ensure_ascii=False)
            elif path == "live_history.php":
                body = json.dumps(history(query), ensure_ascii=False)
            else:
                raise KeyError(path)
            self.answer(200, body)
        except (KeyError, ValueError):
            self.answer(404, "Not Found")

    def answer(self, status, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
