#!/usr/bin/env bash
# Compiles the stand-in API server (stubs/server) into target/stub-server and writes target/hosts, the JVM hosts
# file that points the app's server host names at it (STUB_IP, default 127.0.0.1).
# "scripts/stub-server.sh run" then starts the server in the foreground.
set -euo pipefail
cd "$(dirname "$0")/.."
ip=${STUB_IP:-127.0.0.1}
mkdir -p target/stub-server
javac -nowarn -encoding UTF-8 -d target/stub-server $(find stubs/server/java -name '*.java')
sed "s/^/$ip /" stubs/server/hosts.txt > target/hosts
if [ "${1:-}" = run ]; then exec java -cp target/stub-server stubserver.Main --ip "$ip"; fi
