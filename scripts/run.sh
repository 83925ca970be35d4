#!/usr/bin/env bash
# Startet das Programm (braucht einen Desktop; ohne: xvfb-run -a scripts/run.sh).
# Mit "--class Klasse" startet statt Control.Main eine andere Hauptklasse (z.B. das Beispiel).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/servers.sh >/dev/null
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
main=Control.Main
if [ "${1:-}" = "--class" ]; then main=$2; shift 2; fi
# Einstellungen (-Dschluessel=wert) gehen an Java, alle anderen Argumente an das Programm
opts=(); args=()
for a in "$@"; do case "$a" in -D*) opts+=("$a") ;; *) args+=("$a") ;; esac; done
exec java -Djavax.net.ssl.trustStore=data/ssl/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    "${opts[@]}" -cp "target/classes:$(cat target/classpath.txt)" "$main" "${args[@]}"
