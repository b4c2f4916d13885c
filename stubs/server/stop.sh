#!/usr/bin/env bash
# Stops the stand-in backend that start.sh started, by its pid.
cd "$(dirname "$0")"
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null
rm -f server.pid
[ -f pg.started ] && pg_ctlcluster "$(cat pg.started)" main stop
rm -f pg.started
