#!/usr/bin/env bash
# Stops the Supabase stand-in that start.sh started (PostgreSQL keeps running).
here="$(cd "$(dirname "$0")" && pwd)"
[ -f "$here/server.pid" ] && kill "$(cat "$here/server.pid")" 2>/dev/null
rm -f "$here/server.pid"
