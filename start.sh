#!/usr/bin/env bash
# Builds the program, then starts the IO module stand-in (stubs/IoModuleStandIn.java) on a
# loopback port and the program connected to it. Lines typed here go to the stand-in.
# Usage: ./start.sh [port] [firmware version]
set -e
cd "$(dirname "$0")"
port=${1:-5000}
mvn -q -B -DskipTests package
(
  for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
  exec java -cp "target/classes:target/lib/*" com.peltetro.cme2.MainApplication "127.0.0.1:$port"
) </dev/null &
exec java stubs/IoModuleStandIn.java "$port" ${2:+"$2"}
