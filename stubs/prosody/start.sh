#!/usr/bin/env bash
# Starts a fresh local Prosody (XMPP server) on 127.0.0.1:5222 for runs and tests; prints its pid.
# Usage: start.sh [RUNDIR]   (default /tmp/freshim-prosody; the folder is wiped first)
set -u
RUNDIR="${1:-/tmp/freshim-prosody}"
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

# stop an earlier instance started by this script if it still holds the port
if listening && [ -f "$RUNDIR/prosody.bgpid" ]; then
  old="$(cat "$RUNDIR/prosody.bgpid")"
  if [ -n "$old" ] && kill -0 "$old" 2>/dev/null; then
    kill "$old" 2>/dev/null
    for _ in $(seq 1 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$old" 2>/dev/null || true
  fi
fi
if listening; then
  echo "something else already listens on 127.0.0.1:5222" >&2
  exit 1
fi

rm -rf "$RUNDIR"
mkdir -p "$RUNDIR/data" "$RUNDIR/certs"
sed "s|RUNDIR|$RUNDIR|g" "$HERE/prosody.cfg.lua.in" > "$RUNDIR/prosody.cfg.lua"

setsid nohup prosody --config "$RUNDIR/prosody.cfg.lua" -F > "$RUNDIR/stdout.log" 2>&1 < /dev/null &
pid=$!
echo "$pid" > "$RUNDIR/prosody.bgpid"

for _ in $(seq 1 100); do
  if listening; then echo "$pid"; exit 0; fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.1
done
echo "prosody did not come up on 127.0.0.1:5222" >&2
cat "$RUNDIR/stdout.log" "$RUNDIR/prosody.log" >&2 2>/dev/null
kill "$pid" 2>/dev/null
exit 1
