#!/usr/bin/env bash
# Starts the web application in Jetty 9.4 on http://127.0.0.1:${JETTY_PORT:-8080}/netvision,
# with the shipped settings tree work/ (NS_WDIR, HPD_ROOT as environment variables and system
# properties) and the local PostgreSQL prepared by setup-db.sh. Beside it, unless a server already
# answers there, the MongoDB stand-in (README "Stand-ins") runs on the host and port of hpd.conf's
# MONGODB_SERVER (mvn exec:java, log in target/mongo-standin.log) for as long as Jetty runs.
# work/webapps/ROOT is served in /netvision and also as the root web app at / (pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/setup-db.sh
export NS_WDIR="$PWD/work" HPD_ROOT="$PWD/work/hpd"
mkdir -p work/webapps/ROOT
export MAVEN_OPTS="${MAVEN_OPTS:-} --add-exports=java.sql.rowset/com.sun.rowset=ALL-UNNAMED"
mongo_server=$(grep -m1 '^MONGODB_SERVER ' work/hpd/conf/hpd.conf || true)
read -r _ _ mongo_host mongo_port _ <<<"$mongo_server"
answers() { (exec 3<>"/dev/tcp/$mongo_host/$mongo_port") 2>/dev/null; }
if [ -n "${mongo_port:-}" ] && ! answers; then
  mkdir -p target
  mvn -B -q compile exec:java >target/mongo-standin.log 2>&1 &
  mongo_pid=$!
  trap 'kill "$mongo_pid" 2>/dev/null || true' EXIT
  until answers; do
    kill -0 "$mongo_pid" 2>/dev/null || { echo "the MongoDB stand-in did not start, see target/mongo-standin.log" >&2; exit 1; }
    sleep 1
  done
fi
mvn -B jetty:run -Djetty.port="${JETTY_PORT:-8080}"
