#!/usr/bin/env bash
# Start the app's Parse back end in the background: a PostgreSQL (with PostGIS) cluster in $PARSE_STATE_DIR/pg on
# 127.0.0.1:$PG_PORT, then parse-server (index.js) on 127.0.0.1:$PARSE_PORT/parse; returns once it answers.
# Installs nothing: needs Debian's postgresql and postgresql-15-postgis-3, and `npm ci` in this folder.
# Env: PARSE_PORT (1337), PG_PORT (55432), PARSE_STATE_DIR (/tmp/zenrelio-parse; holds pg/, server.log, server.pid).
# Stop with: bash stop.sh (same PARSE_STATE_DIR).
set -euo pipefail
cd "$(dirname "$0")"

export PARSE_PORT="${PARSE_PORT:-1337}"
PG_PORT="${PG_PORT:-55432}"
PARSE_STATE_DIR="${PARSE_STATE_DIR:-/tmp/zenrelio-parse}"
export DATABASE_URI="postgres://parse@127.0.0.1:$PG_PORT/parse"
PG_BIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
PROBE="http://127.0.0.1:$PARSE_PORT/parse/health"
mkdir -p "$PARSE_STATE_DIR"

# PostgreSQL refuses to run as root: then the cluster belongs to the postgres user
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if [ "$(id -u)" = 0 ]; then chown postgres "$PARSE_STATE_DIR"; fi

if [ ! -s "$PARSE_STATE_DIR/pg/PG_VERSION" ]; then
  as_pg "$PG_BIN/initdb" -D "$PARSE_STATE_DIR/pg" -U postgres --auth=trust -E UTF8 >"$PARSE_STATE_DIR/initdb.log"
fi
if ! as_pg "$PG_BIN/pg_ctl" -D "$PARSE_STATE_DIR/pg" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PARSE_STATE_DIR/pg" -l "$PARSE_STATE_DIR/pg.log" -w \
    -o "-h 127.0.0.1 -p $PG_PORT -k $PARSE_STATE_DIR/pg" start >/dev/null
fi
psql_pg() { "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -qtA "$@"; }
if [ -z "$(psql_pg -c "select 1 from pg_roles where rolname='parse'")" ]; then
  psql_pg -c "create role parse login superuser" -c "create database parse owner parse"
  psql_pg -d parse -c "create extension if not exists postgis"
fi

if curl -fsS -o /dev/null --max-time 2 "$PROBE" 2>/dev/null; then
  echo "something already answers on port $PARSE_PORT; not starting another" >&2
  exit 1
fi
nohup node index.js >"$PARSE_STATE_DIR/server.log" 2>&1 &
pid=$!
echo "$pid" >"$PARSE_STATE_DIR/server.pid"
for _ in $(seq 1 150); do            # up to ~30 s
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "parse-server exited during start; log $PARSE_STATE_DIR/server.log:" >&2
    tail -n 20 "$PARSE_STATE_DIR/server.log" >&2
    exit 1
  fi
  if curl -fsS -o /dev/null --max-time 2 "$PROBE" 2>/dev/null; then
    echo "Parse server up: http://127.0.0.1:$PARSE_PORT/parse/ (pid $pid in $PARSE_STATE_DIR/server.pid, log $PARSE_STATE_DIR/server.log)"
    exit 0
  fi
  sleep 0.2
done
echo "parse-server did not answer on port $PARSE_PORT within 30 s; stopping pid $pid" >&2
kill "$pid" 2>/dev/null || true
exit 1
