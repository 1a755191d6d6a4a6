#!/usr/bin/env bash
# Prepares the local PostgreSQL for the web application and its tools: starts a server on
# 127.0.0.1:5432 when none answers (installing Debian's postgresql where it is missing), then
# creates the role appuser and the databases test and access_control when missing and loads the
# schema (src/main/sql). Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
PGHOST=127.0.0.1
PGPORT=${PGPORT:-5432}
export PGHOST PGPORT

if ! pg_isready -q -h "$PGHOST" -p "$PGPORT" 2>/dev/null; then
  if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  fi
  version=$(ls /etc/postgresql 2>/dev/null | sort -n | tail -1)
  if [ -z "$version" ]; then
    version=$(ls /usr/lib/postgresql | sort -n | tail -1)
    pg_createcluster "$version" main
  fi
  hba=/etc/postgresql/$version/main/pg_hba.conf
  # local trust, as on the development machines
  printf 'local all all trust\nhost all all 127.0.0.1/32 trust\nhost all all ::1/128 trust\n' > "$hba"
  pg_ctlcluster --skip-systemctl-redirect "$version" main start || pg_ctlcluster "$version" main start
  for i in $(seq 30); do pg_isready -q -h "$PGHOST" -p "$PGPORT" && break; sleep 1; done
fi

psql_admin() { psql -v ON_ERROR_STOP=1 -q -U postgres "$@"; }
psql_admin -d postgres -tAc "select 1 from pg_roles where rolname='appuser'" | grep -q 1 \
  || psql_admin -d postgres -c "create role appuser login"
for db in test access_control; do
  psql_admin -d postgres -tAc "select 1 from pg_database where datname='$db'" | grep -q 1 \
    || psql_admin -d postgres -c "create database $db owner appuser"
  # a database that was there before (e.g. test on the development machines) is handed to appuser
  psql_admin -d postgres -c "alter database $db owner to appuser"
  psql_admin -d "$db" -c "alter schema public owner to appuser"
done
for f in src/main/sql/test/*.sql; do
  [ -e "$f" ] && psql -v ON_ERROR_STOP=1 -q -U appuser -d test -f "$f"
done
for f in src/main/sql/access_control/*.sql; do
  [ -e "$f" ] && psql -v ON_ERROR_STOP=1 -q -U appuser -d access_control -f "$f"
done
exit 0
