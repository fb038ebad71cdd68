#!/usr/bin/env bash
# Stop what start.sh started: parse-server, then its PostgreSQL cluster. Env: PARSE_STATE_DIR as for start.sh.
PARSE_STATE_DIR="${PARSE_STATE_DIR:-/tmp/zenrelio-parse}"
PG_BIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
kill "$(cat "$PARSE_STATE_DIR/server.pid" 2>/dev/null)" 2>/dev/null
if [ "$(id -u)" = 0 ]; then as_pg="runuser -u postgres --"; else as_pg=; fi
$as_pg "$PG_BIN/pg_ctl" -D "$PARSE_STATE_DIR/pg" -m fast stop >/dev/null 2>&1 || true
