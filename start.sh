#!/usr/bin/env bash
# The start: builds, then runs the app under Robolectric as a person at the TV would (README).
#   ./start.sh [--bd PHONE] [-Dstandin.data=DIR]
# Remote keys on standard input, one per line; the app's and the backend stand-in's log: target/start.log
set -euo pipefail
cd "$(dirname "$0")"
bd=""
opts=()
while [ $# -gt 0 ]; do
    case "$1" in
        --bd) bd=${2:?phone of stubs/data/bd_users.json}; shift 2 ;;
        -D*) opts+=("$1"); shift ;;
        *) echo "usage: ./start.sh [--bd PHONE] [-Dstandin.data=DIR]" >&2; exit 2 ;;
    esac
done
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null >&2
# The JVM runs as the TV box, as in the tests: its MAC is the box's Wi-Fi MAC, not this machine's.
exec build/tvbox/bin/java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Dstart.bd="$bd" -Dstart.input=/dev/stdin "${opts[@]}" \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" start.TvStart 2>target/start.log
