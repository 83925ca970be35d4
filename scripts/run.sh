#!/usr/bin/env bash
# Startet das Programm (braucht einen Desktop; ohne: xvfb-run -a scripts/run.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/servers.sh >/dev/null
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djavax.net.ssl.trustStore=data/ssl/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/classes:$(cat target/classpath.txt)" Control.Main "$@"
