#!/usr/bin/env python3
# Stand-in for the Google Maps web service (geocode, time zone and Places Autocomplete), which
# cannot be reached here. It answers the three requests the app makes from Debian tzdata's
# /usr/share/zoneinfo/zone.tab: a city is the last part of a zone id with '_' as space.
# Usage: python3 stubs/maps_service.py [PORT]   (default 8089; 0 picks a free port)
# Binds 127.0.0.1 and prints "listening on PORT" once serving.
import json
import math
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

ZONE_TAB = "/usr/share/zoneinfo/zone.tab"


def iso6709(text, degree_digits):
    # One coordinate: sign, degrees, minutes[, seconds] -> decimal degrees.
    sign = -1 if text[0] == "-" else 1
    digits = text[1:]
    value = int(digits[:degree_digits]) + int(digits[degree_digits:degree_digits + 2]) / 60.0
    if len(digits) > degree_digits + 2:
        value += int(digits[degree_digits + 2:degree_digits + 4]) / 3600.0
    return sign * value


def load_zones():
    zones = []
    with open(ZONE_TAB, encoding="utf-8") as f:
        for line in f:
            if line.startswith("#") or not line.strip():
                continue
            fields = line.rstrip("\n").split("\t")
            coords, zone_id = fields[1], fields[2]
            split = max(coords.rfind("+"), coords.rfind("-"))
            lat = iso6709(coords[:split], 2)
            lng = iso6709(coords[split:], 3)
            city = zone_id.split("/")[-1].replace("_", " ")
            zones.append((city, zone_id, lat, lng))
    return zones


ZONES = load_zones()


def distance(lat1, lng1, lat2, lng2):
    # Great-circle angle between two points (haversine).
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * math.asin(min(1.0, math.sqrt(a)))


def autocomplete(query):
    text = query.get("input", [""])[0].lower()
    cities = sorted({z[0] for z in ZONES if text and z[0].lower().startswith(text)})
    if not cities:
        return {"status": "ZERO_RESULTS", "predictions": []}
    return {"status": "OK", "predictions": [{"description": c} for c in cities]}


def geocode(query):
    address = query.get("address", [""])[0].strip().lower()
    for city, zone_id, lat, lng in ZONES:
        if city.lower() == address:
            return {"status": "OK", "results": [{"geometry": {"location": {"lat": lat, "lng": lng}}}]}
    return {"status": "ZERO_RESULTS", "results": []}


def timezone(query):
    try:
        lat, lng = (float(v) for v in query.get("location", [""])[0].split(","))
    except ValueError:
        return {"status": "INVALID_REQUEST"}
    nearest = min(ZONES, key=lambda z: distance(lat, lng, z[2], z[3]))
    return {"status": "OK", "timeZoneId": nearest[1]}


ROUTES = {
    "/maps/api/place/autocomplete/json": autocomplete,
    "/maps/api/geocode/json": geocode,
    "/maps/api/timezone/json": timezone,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        body = json.dumps(route(parse_qs(url.query))).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        sys.stderr.write("%s\n" % (format % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
