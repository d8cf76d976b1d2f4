#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: a small server on 127.0.0.1 that answers
the app's form posts to /app_est/<name>.php. Every answer is computed from seed.json beside this file
and from what the app posted before (payments, tokens), which is kept in DATA/state.json.

    python3 stubs/server/server.py [--port 8765] [--data stubs/server/run]

It prints "listening on PORT" once ready (--port 0 picks a free port).
"""
import argparse
import json
import os
import re
from datetime import date, datetime
from decimal import Decimal, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = json.load(open(os.path.join(HERE, "seed.json")))
CENT = Decimal("0.01")


def money(value):
    return str(Decimal(value).quantize(CENT, ROUND_HALF_UP))


def day(text):
    """A date as the app sends it: yyyy-MM-dd, or d-M-yyyy from its date fields."""
    for fmt in ("%Y-%m-%d", "%d-%m-%Y"):
        try:
            return datetime.strptime(text.strip(), fmt).date()
        except ValueError:
            pass
    raise ValueError("bad date " + text)


def in_range(text, form):
    d = day(text)
    return day(form["fdt"]) <= d <= day(form["tdt"])


def customer(sl):
    return next(c for c in SEED["customers"] if c["sl"] == sl)


def name_of(table, sl):
    return next((r["nm"] for r in SEED[table] if r["sl"] == sl), sl)


def taxes(cust, taxable):
    """9% CGST and 9% SGST inside the home state, else 18% IGST; the total rounded to the rupee."""
    taxable = Decimal(taxable).quantize(CENT, ROUND_HALF_UP)
    if customer(cust)["state"] == SEED["home_state"]:
        cgst = sgst = (taxable * Decimal("0.09")).quantize(CENT, ROUND_HALF_UP)
        igst = Decimal(0)
    else:
        cgst = sgst = Decimal(0)
        igst = (taxable * Decimal("0.18")).quantize(CENT, ROUND_HALF_UP)
    gst = cgst + sgst + igst
    total = taxable + gst
    net = total.quantize(Decimal(1), ROUND_HALF_UP)
    return {"taxable": taxable, "cgst": cgst, "sgst": sgst, "igst": igst, "gst": gst,
            "total": total, "round": net - total, "net": net}


def bill_row(bill):
    t = taxes(bill["cust"], bill["taxable"])
    return {"invdt": bill["invdt"], "sl": bill["sl"], "Taxable_Amount": money(t["taxable"]),
            "igst_am": money(t["igst"]), "cgst_am": money(t["cgst"]), "sgst_am": money(t["sgst"]),
            "gst_am": money(t["gst"]), "Round_Off": money(t["round"]), "Invoice_Amount": money(t["net"])}


def estimate_items(est):
    rows = []
    for item in est["items"]:
        area = (Decimal(item["l"]) * Decimal(item["w"]) * Decimal(item["pcs"]) / 1000000).quantize(Decimal("0.001"), ROUND_HALF_UP)
        amount = (area * Decimal(item["rsmm"])).quantize(CENT, ROUND_HALF_UP)
        rows.append(dict(item, asqmt=str(area), rsmm=money(item["rsmm"]), tamm=money(amount)))
    return rows


def estimate_row(est):
    total = sum(Decimal(r["tamm"]) for r in estimate_items(est))
    return {"sl": est["sl"], "cdt": est["cdt"], "cno": est["cno"], "unit": est["unit"], "iamm": money(total)}


def listing(rows):
    if rows:
        return {"error": False, "item": rows}
    return {"error": True, "message": "No data found", "item": []}


class Backend:
    def __init__(self, data):
        self.data = data
        self.pdf_dir = os.path.join(data, "pdf")
        os.makedirs(self.pdf_dir, exist_ok=True)
        self.state_file = os.path.join(data, "state.json")
        if os.path.exists(self.state_file):
            self.state = json.load(open(self.state_file))
        else:
            self.state = {"payments": [dict(p, sl=str(i + 1)) for i, p in enumerate(SEED["payments"])], "tokens": {}}
            self.save()

    def save(self):
        with open(self.state_file, "w") as f:
            json.dump(self.state, f, indent=1)

    def user(self, mob):
        return next((u for u in SEED["users"] if u["username"] == mob), None)

    def customers_of(self, mob):
        """A customer user sees their own customer's records; staff see every customer's."""
        u = self.user(mob)
        if u is None:
            return set()
        return {u["cust"]} if "cust" in u else {c["sl"] for c in SEED["customers"]}

    def login(self, f):
        u = self.user(f["username"])
        if u is None or u["password"] != f["password"]:
            return {"error": True, "message": "Invalid username or password"}
        return {"error": False, "name": u["name"], "mob": u["mob"], "type": u["type"], "stat": u["stat"],
                "nav": [{"menu": SEED["menus"][sl], "sl": sl} for sl in u["nav"]],
                "cust": [{"nm": c["nm"], "sl": c["sl"], "sl1": c["sl1"]} for c in SEED["customers"]],
                "bank": SEED["banks"], "pmod": SEED["paymodes"]}

    def token(self, f):
        if f["token"] == "":
            self.state["tokens"].pop(f["mob"], None)
            answer = "Token cleared"
        else:
            self.state["tokens"][f["mob"]] = {"typ": f["typ"], "token": f["token"]}
            answer = "Token saved"
        self.save()
        return answer

    def project(self, f):
        mine = self.customers_of(f["mob"])
        return listing([{"sl": p["sl"], "nm": p["nm"]} for p in SEED["projects"] if p["cust"] in mine])

    def bill(self, f):
        mine = self.customers_of(f["mob"])
        return listing([bill_row(b) for b in SEED["bills"] if b["cust"] in mine and b["pno"] == f["pno"]])

    def sales_bill(self, f):
        return listing([bill_row(b) for b in SEED["bills"] if b["cust"] == f["cust"]
                        and f["pno"] in ("0", b["pno"]) and in_range(b["invdt"], f)])

    def est(self, f):
        mine = self.customers_of(f["mob"])
        return listing([estimate_row(e) for e in SEED["estimates"] if e["cust"] in mine])

    def sales_est(self, f):
        return listing([estimate_row(e) for e in SEED["estimates"] if e["cust"] == f["cust"] and in_range(e["cdt"], f)])

    def est_dtl(self, f):
        est = next((e for e in SEED["estimates"] if e["sl"] == f["sl"]), None)
        if est is None:
            return {"error": True, "message": "No such estimate"}
        items = estimate_items(est)
        t = taxes(est["cust"], sum(Decimal(r["tamm"]) for r in items))
        return {"error": False, "item": items, "total_details": [{
            "Total_Amount_Before_Tax": money(t["taxable"]), "CGST": money(t["cgst"]), "SGST": money(t["sgst"]),
            "IGST": money(t["igst"]), "GST": money(t["gst"]), "Total": money(t["total"]),
            "ROUND_OFF": money(t["round"]), "Net_Payable": money(t["net"])}]}

    def bank(self, f):
        return listing(SEED["banks"])

    def paymode(self, f):
        return listing(SEED["paymodes"])

    def customer(self, f):
        return listing([{"sl": c["sl"], "nm": c["nm"]} for c in SEED["customers"]])

    def payments(self, f):
        """Stores a pending payment; the customer is the one posted, else the paying user's own."""
        missing = [k for k in ("mob", "refno", "bank", "am", "remk", "mtd") if k not in f]
        if missing:
            return {"error": True, "message": "Missing " + ", ".join(missing)}
        try:
            Decimal(f["am"])
            when = day(f["date"]).isoformat() if f.get("date") else date.today().isoformat()
        except Exception:
            return {"error": True, "message": "Invalid amount or date"}
        u = self.user(f["mob"]) or {}
        payment = {k: f.get(k, "") for k in ("mob", "refno", "bank", "mtd", "am", "remk", "lat", "lng")}
        payment.update(sl=str(len(self.state["payments"]) + 1), cust=f.get("cust") or u.get("cust", ""),
                       date=when, stat="0")
        self.state["payments"].append(payment)
        self.save()
        return {"error": False, "message": "Payment saved", "sl": payment["sl"]}

    def payment_list(self, f):
        """A user's payments (mob), or a customer's in a state ("" all) and date range."""
        if "mob" in f:
            rows = [p for p in self.state["payments"] if p["mob"] == f["mob"]]
        else:
            rows = [p for p in self.state["payments"] if p["cust"] == f["cust"]
                    and f["stat"] in ("", p["stat"]) and in_range(p["date"], f)]
        return listing([dict(p, bank=name_of("banks", p["bank"]), mtd=name_of("paymodes", p["mtd"])) for p in rows])

    def custenq_pdf(self, f):
        """Writes pdf/<mob>.pdf, the user's statement of bills and payments."""
        mine = self.customers_of(f["mob"])
        if not mine:
            return "false"
        lines = ["Statement for " + self.user(f["mob"])["name"], "", "Bills"]
        for b in SEED["bills"]:
            if b["cust"] in mine:
                r = bill_row(b)
                lines.append("%s  Bill %s  Taxable %s  GST %s  Invoice %s" % (
                    r["invdt"], r["sl"], r["Taxable_Amount"], r["gst_am"], r["Invoice_Amount"]))
        lines += ["", "Payments"]
        for p in self.state["payments"]:
            if p["cust"] in mine:
                lines.append("%s  Ref %s  Amount %s  %s" % (p["date"], p["refno"], money(p["am"]),
                                                            "Approved" if p["stat"] == "1" else "Pending"))
        with open(os.path.join(self.pdf_dir, f["mob"] + ".pdf"), "wb") as out:
            out.write(pdf(lines))
        return "true"


def pdf(lines, per_page=45):
    """A plain PDF of text lines in Helvetica, 45 lines a page."""
    pages = [lines[i:i + per_page] for i in range(0, len(lines), per_page)] or [[]]
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", None, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for page in pages:
        text = "".join("(%s) Tj T* " % re.sub(r"([()\\])", r"\\\1", l) for l in page)
        stream = "BT /F1 11 Tf 14 TL 50 800 Td %sET" % text
        objects.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
        objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                       "/Contents %d 0 R >>" % len(objects))
        kids.append("%d 0 R" % len(objects))
    objects[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), len(kids))
    out = b"%PDF-1.4\n"
    offsets = []
    for n, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (n, body)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode()
    out += "".join("%010d 00000 n \n" % o for o in offsets).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode()
    return out


ACTIONS = {"login", "token", "project", "bill", "sales_bill", "est", "sales_est", "est_dtl", "bank", "paymode",
           "customer", "payments", "payment_list", "custenq_pdf"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        m = re.fullmatch(r"/app_est/pdf/([\w.-]+\.pdf)", self.path)
        path = m and os.path.join(self.server.backend.pdf_dir, m.group(1))
        if not path or not os.path.exists(path):
            return self.answer(404, b"Not found", "text/plain")
        self.answer(200, open(path, "rb").read(), "application/pdf")

    def do_POST(self):
        m = re.fullmatch(r"/app_est/(\w+)\.php", self.path)
        if not m or m.group(1) not in ACTIONS:
            return self.answer(404, b"Not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            result = getattr(self.server.backend, m.group(1))(form)
        except (KeyError, ValueError, StopIteration) as e:
            result = {"error": True, "message": "Bad request: %s" % e}
        if isinstance(result, str):
            return self.answer(200, result.encode(), "text/plain")
        self.answer(200, json.dumps(result).encode(), "application/json")

    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(HERE, "run"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.backend = Backend(args.data)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
