#!/usr/bin/env bash
# Starts PostgreSQL and the Supabase stand-in (server.js) on http://127.0.0.1:54321 with a fresh
# database holding this folder's auth.sql and the app's supabase/schema.sql. stop.sh ends it.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
if ! command -v node >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq nodejs npm
fi

"$here/stop.sh" >/dev/null 2>&1 || true
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$ver main" || pg_createcluster "$ver" main >/dev/null
pg_lsclusters -h | awk -v v="$ver" '$1==v && $2=="main" {print $4}' | grep -q online || pg_ctlcluster "$ver" main start
port=$(pg_lsclusters -h | awk -v v="$ver" '$1==v && $2=="main" {print $3}')

runuser -u postgres -- psql -q -p "$port" -v ON_ERROR_STOP=1 <<'SQL'
drop database if exists dayplanner;
do $$ begin
    if not exists (select from pg_roles where rolname = 'dayplanner') then
        create role dayplanner login superuser password 'dayplanner';
    end if;
end $$;
create database dayplanner owner dayplanner;
SQL
url="postgres://dayplanner:dayplanner@127.0.0.1:$port/dayplanner"
psql -q "$url" -v ON_ERROR_STOP=1 -f "$here/auth.sql" -f "$root/supabase/schema.sql" >/dev/null

cd "$here"
[ -d node_modules ] || npm ci --silent --no-audit --no-fund
DATABASE_URL="$url" nohup node server.js > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 50); do
    if curl -s -o /dev/null "http://127.0.0.1:54321/"; then echo "Supabase stand-in on http://127.0.0.1:54321"; exit 0; fi
    sleep 0.2
done
cat server.log
exit 1
