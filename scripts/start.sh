#!/usr/bin/env bash
# Starts the web application in Jetty 9.4 on http://127.0.0.1:${JETTY_PORT:-8080}/netvision,
# with the shipped settings tree work/ (NS_WDIR, HPD_ROOT as environment variables and system
# properties) and the local PostgreSQL prepared by setup-db.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/setup-db.sh
export NS_WDIR="$PWD/work" HPD_ROOT="$PWD/work/hpd"
export MAVEN_OPTS="${MAVEN_OPTS:-} --add-exports=java.sql.rowset/com.sun.rowset=ALL-UNNAMED"
exec mvn -B jetty:run -Djetty.port="${JETTY_PORT:-8080}"
