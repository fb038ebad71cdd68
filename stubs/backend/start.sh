#!/usr/bin/env bash
# Start the Zenrelio back-end stand-in in the background and wait until it answers.
# Env: PORT (8089), STATE_DIR (/tmp/zenrelio-backend-stub; holds state.json, server.log, server.pid),
#      PID_FILE ($STATE_DIR/server.pid). Stop with: kill "$(cat "$PID_FILE")"
set -euo pipefail
cd "$(dirname "$0")"

export PORT="${PORT:-8089}"
export STATE_DIR="${STATE_DIR:-/tmp/zenrelio-backend-stub}"
PID_FILE="${PID_FILE:-$STATE_DIR/server.pid}"
LOG_FILE="$STATE_DIR/server.log"
PROBE="http://127.0.0.1:$PORT/common/privacy-policy"
mkdir -p "$STATE_DIR"

if curl -fsS -o /dev/null --max-time 2 "$PROBE" 2>/dev/null; then
  echo "something already answers on port $PORT (pid file: $PID_FILE); not starting another" >&2
  exit 1
fi

nohup node server.js >"$LOG_FILE" 2>&1 &
pid=$!
echo "$pid" >"$PID_FILE"

for _ in $(seq 1 50); do            # up to ~10 s
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "stand-in exited during start; log $LOG_FILE:" >&2
    tail -n 20 "$LOG_FILE" >&2
    rm -f "$PID_FILE"
    exit 1
  fi
  if curl -fsS -o /dev/null --max-time 2 "$PROBE" 2>/dev/null; then
    echo "Zenrelio back-end stand-in up: http://127.0.0.1:$PORT/ (pid $pid in $PID_FILE, log $LOG_FILE)"
    exit 0
  fi
  sleep 0.2
done

echo "stand-in did not answer on port $PORT within 10 s; stopping pid $pid" >&2
kill "$pid" 2>/dev/null || true
rm -f "$PID_FILE"
exit 1
