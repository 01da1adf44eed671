#!/usr/bin/env bash
# Starts the app (README): builds it, then runs the Launch class over the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
cd app
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/cp.txt)" com.dorvelio.xqwk.Launch
