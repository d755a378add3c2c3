#!/usr/bin/env bash
# "Start the app": launch the manifest's launcher activity under Robolectric (plain java, no
# surefire) and print its visible views. Builds first if needed. Usage: ./start.sh [id-to-click]
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/test-classpath.txt ] && [ -f target/test-classes/com/zenletix/videointerview/StartApp.class ] \
  || mvn -q -B test-compile
CP=$(cat target/test-classpath.txt)
# Robolectric looks for android-all in the local Maven repository: use the one the build used
REPO=$(tr ':' '\n' <<<"$CP" | sed -n 's|/org/robolectric/android-all/.*||p' | head -1)
exec java -XX:TieredStopAtLevel=1 -Drobolectric.usePreinstrumentedJars=false \
  ${REPO:+-Dmaven.repo.local="$REPO"} -Dapp.click="${1:-}" \
  -cp "target/test-classes:target/classes:$CP" com.zenletix.videointerview.StartApp
