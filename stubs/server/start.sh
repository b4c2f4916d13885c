#!/usr/bin/env bash
# Stand-in backend of the dictionary app: installs what is missing, starts PostgreSQL and
# parse-server (cloud code and the translate service) on 127.0.0.1:1337, waits for it and seeds
# it. stop.sh stops what it started.
set -euo pipefail
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
if ! command -v pg_ctlcluster >/dev/null || ! command -v node >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends postgresql nodejs npm curl
fi
PGVER=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | awk '{print $1"/"$2}' | grep -qx "$PGVER/main" || pg_createcluster "$PGVER" main
echo "listen_addresses = '127.0.0.1'" > "/etc/postgresql/$PGVER/main/conf.d/listen.conf"
pg_ctlcluster "$PGVER" main status >/dev/null 2>&1 || { pg_ctlcluster "$PGVER" main start; echo "$PGVER" > pg.started; }
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 \
  || su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='parse'\"" | grep -q 1 \
  || su postgres -c "createdb -O parse parse"

[ -d node_modules ] || npm ci --no-audit --no-fund
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "parse-server already running (pid $(cat server.pid))"
else
  node index.js > server.log 2>&1 &
  echo $! > server.pid
fi
for i in $(seq 1 120); do
  curl -fs http://127.0.0.1:1337/parse/health >/dev/null && break
  sleep 0.5
done
curl -fs http://127.0.0.1:1337/parse/health >/dev/null || { cat server.log; exit 1; }
node seed.js
echo "parse-server up (pid $(cat server.pid))"
