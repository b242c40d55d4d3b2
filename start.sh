#!/usr/bin/env bash
# The start: builds, then runs the app under Robolectric as a person at the TV would (README).
#   ./start.sh [--bd PHONE]    remote keys on standard input, one per line; the app's log: target/start.log
set -euo pipefail
cd "$(dirname "$0")"
bd=""
if [ "${1:-}" = "--bd" ]; then bd=${2:?phone of stubs/data/bd_users.json}; fi
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null >&2
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Dstart.bd="$bd" -Dstart.input=/dev/stdin \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" start.TvStart 2>target/start.log
